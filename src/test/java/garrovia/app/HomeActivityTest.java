/*
 * Drives HomeActivity under Robolectric against the backend. Each test signs a user up, builds the
 * activity, and then waits with Backend.waitFor for the fragment in R.id.frameLayout to change as
 * bar and toolbar views are clicked. The first test also checks that start-up saves the Parse
 * installation with the user's id and the Firebase device token. It then checks that back returns
 * to the tab stored under LAST_FRAGMENT.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.iid.FirebaseInstanceId;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import garrovia.app.Fragments.HomeFragment;
import garrovia.app.Fragments.ProfileFragment;
import garrovia.app.Fragments.SearchFragment;
import garrovia.app.Fragments.TopicsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
    /**
     * A null here, before any fragment is attached, simply fails the instanceof checks, so waitFor
     * keeps polling.
     */
    private static Object shown(HomeActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void startRegistersTheInstallationAndTheBarSwitchesTabs() throws Exception
    {
        ParseUser user = Backend.signUp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.waitFor("Home", () -> shown(activity) instanceof HomeFragment);
        // The installation is saved asynchronously, so its object id stays null until the save
        // returns; only then is its userID worth comparing.
        Backend.waitFor("the installation", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        assertEquals(user.getObjectId(), ParseInstallation.getCurrentInstallation().getString("userID"));
        String token = FirebaseInstanceId.getInstance().getToken();
        Backend.waitFor("the device token", () -> {
            try
            {
                // fetch() reloads the installation from the server, because the local copy may
                // lack the token; a failed fetch counts as not yet, and the wait polls again.
                return token.equals(ParseInstallation.getCurrentInstallation().fetch().getString("deviceToken"));
            }
            catch (Exception e)
            {
                return false;
            }
        });

        activity.findViewById(R.id.searchAction).performClick();
        Backend.waitFor("Search", () -> shown(activity) instanceof SearchFragment);
        activity.findViewById(R.id.chatAction).performClick();
        Backend.waitFor("Topics", () -> shown(activity) instanceof TopicsFragment);
        activity.findViewById(R.id.profileAction).performClick();
        Backend.waitFor("Profile", () -> shown(activity) instanceof ProfileFragment);
        assertEquals(user.getObjectId(), new TinyDB(activity).getString("SELECTED-USER"));

        // Back is expected to show the tab named by LAST_FRAGMENT, so TOPICS is written before
        // pressing back.
        new TinyDB(activity).putString("LAST_FRAGMENT", "TOPICS");
        activity.onBackPressed();
        Backend.waitFor("Topics again", () -> shown(activity) instanceof TopicsFragment);
    }

    @Test
    public void theBellOpensNotificationsAndTheSearchIconSearch() throws Exception
    {
        Backend.signUp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.waitFor("Home", () -> shown(activity) instanceof HomeFragment);
        activity.findViewById(R.id.actionBell).performClick();
        // The bell starts an activity rather than swapping a fragment; Robolectric records the
        // intent instead of launching it.
        assertEquals(NotificationsScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.actionSearch).performClick();
        Backend.waitFor("Search", () -> shown(activity) instanceof SearchFragment);
    }
}
