/*
 * Stands in for eu.dkaratzas.android.inapp.update.Constants (the android-inapp-update library by
 * dkaratzas), which no package registry serves. Only the update modes the app names are here.
 */
package eu.dkaratzas.android.inapp.update;

public class Constants
{
    public enum UpdateMode
    {
        FLEXIBLE,
        IMMEDIATE
    }
}
