/*
 * Stands in for eu.dkaratzas.android.inapp.update.InAppUpdateManager (the android-inapp-update
 * library by dkaratzas, over Google Play's in-app updates), which no package registry serves.
 * Only the members the app calls are here. The stand-in's store never has an update to offer, so
 * checkForAppUpdate does nothing and the activity never gets a result for the request code.
 */
package eu.dkaratzas.android.inapp.update;

import android.app.Activity;

public class InAppUpdateManager
{
    private final Activity activity;
    private final int requestCode;
    private boolean resumeUpdates = true;
    private Constants.UpdateMode mode = Constants.UpdateMode.FLEXIBLE;

    private InAppUpdateManager(Activity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static InAppUpdateManager Builder(Activity activity, int requestCode)
    {
        return new InAppUpdateManager(activity, requestCode);
    }

    public InAppUpdateManager resumeUpdates(boolean resumeUpdates)
    {
        this.resumeUpdates = resumeUpdates;
        return this;
    }

    public InAppUpdateManager mode(Constants.UpdateMode mode)
    {
        this.mode = mode;
        return this;
    }

    /**
     * No update is ever available here, so nothing is shown and nothing is started.
     */
    public void checkForAppUpdate()
    {
    }
}
