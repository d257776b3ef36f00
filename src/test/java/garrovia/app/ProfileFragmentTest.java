/*
 * Tests ProfileFragment inside HomeActivity against the Parse backend. The profile helper puts the
 * fragment in place before the activity starts, either the user's own profile through the bottom
 * bar or another user's through "SELECTED-USER". The tests check the user's own profile, with
 * paging of ten posts, social links, settings and a like. They also check tracking and untracking
 * another user through the follower count and the FOLLOWINGS rows, and that a comment's slow audio
 * loads without blocking.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import garrovia.app.Fragments.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest
{
    /**
     * Reads the text of a TextView that the activity currently shows; the id must name a TextView,
     * or the cast throws.
     */
    private static String text(HomeActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * HomeActivity showing the profile (SELECTED-USER's, or mine through the bottom bar), put in
     * place before the activity starts so Home's global feed never loads.
     */
    private static HomeActivity profile(String selectedUser)
    {
        // Only create() has run here, so the fragment is chosen before start and resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity activity = controller.get();
        if (selectedUser == null)
        {
            activity.findViewById(R.id.profileAction).performClick();
        }
        else
        {
            // SELECTED-USER is written before the fragment is created, so the fragment reads it
            // when it loads.
            new TinyDB(activity).putString("SELECTED-USER", selectedUser);
            activity.loadFragment(new ProfileFragment());
        }
        controller.start().resume().visible();
        return activity;
    }

    @Test
    public void myProfileShowsMeTenPostsAPageAndSettings() throws Exception
    {
        ParseUser me = Backend.signUp();
        me.put(Configurations.USER_BIO, "About me");
        me.put(Configurations.USER_FB, "myfb");
        me.save();
        // Eleven posts make one full page of ten plus one more that loads only on scroll.
        for (int i = 0; i < 11; i++)
        {
            Backend.newPost("mine " + i, Configurations.BUZZ_TOPICS, Collections.singletonList("Topic"));
        }
        HomeActivity activity = profile(null);
        Backend.waitFor("my first page", () -> activity.findViewById(R.id.tvBio) != null
                && ((RecyclerView) activity.findViewById(R.id.rvPosts)).getAdapter() != null);
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(me.getUsername(), text(activity, R.id.tvUserName));
        assertEquals("About me", text(activity, R.id.tvBio));
        // Only USER_FB is set, so the Facebook action shows and Twitter stays hidden, and Follow
        // is hidden on the user's own profile.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionFB).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.actionTwitter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.actionFollow).getVisibility());
        activity.findViewById(R.id.actionFB).performClick();
        // The link is the Facebook URL with the saved handle "myfb" appended.
        assertEquals("http://www.facebook.com/myfb", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.actionSettings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Scrolling by the content height minus the viewport height reaches the bottom, which
        // loads the second page: 10 + 1 = 11 items.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        Backend.waitFor("the second page", () -> rv.getAdapter().getItemCount() == 11);

        // The first row is "mine 10", the newest post, which is why the query below checks that
        // post.
        rv.getChildAt(0).findViewById(R.id.actionLike).performClick();
        // The progress HUD hides once the like has been saved.
        Backend.waitFor("the like", () -> !Configurations.hud.isShowing());
        assertEquals(Collections.singletonList(me.getObjectId()), new ParseQuery<ParseObject>(Configurations.BUZZ_CLASS_NAME)
                .whereEqualTo(Configurations.BUZZ_USER_POINTER, me).whereEqualTo(Configurations.BUZZ_TEXT, "mine 10")
                .getFirst().getList(Configurations.BUZZ_LIKED_BY));
    }

    @Test
    public void anotherProfileTracksAndStopsTracking() throws Exception
    {
        ParseUser other = Backend.signUp();
        ParseUser me = Backend.signUp();
        HomeActivity activity = profile(other.getObjectId());
        Backend.waitFor("the profile", () -> activity.findViewById(R.id.tvUserName) != null
                && text(activity, R.id.tvUserName).equals(other.getUsername()));
        assertEquals("Track", text(activity, R.id.tvActionText));
        assertEquals(View.GONE, activity.findViewById(R.id.actionSettings).getVisibility());
        Backend.waitFor("no trackers", () -> text(activity, R.id.tvFollowerCount).equals("0"));
        // The query runs again on each count(), so one query object checks both the tracking and
        // the untracking.
        ParseQuery<ParseObject> mine = new ParseQuery<ParseObject>(Configurations.FOLLOWINGS_CLASS)
                .whereEqualTo(Configurations.FOLLOWINGS_FOLLOWER, me)
                .whereEqualTo(Configurations.FOLLOWINGS_FOLLOWED, other);

        // Tracking adds one FOLLOWINGS row and moves the follower count from "0" to "1"; a second
        // tap removes the row and brings the count back to "0".
        activity.findViewById(R.id.actionFollow).performClick();
        Backend.waitFor("tracking", () -> text(activity, R.id.tvActionText).equals("Stop Tracking"));
        assertEquals("1", text(activity, R.id.tvFollowerCount));
        assertEquals(1, mine.count());

        activity.findViewById(R.id.actionFollow).performClick();
        Backend.waitFor("not tracking", () -> text(activity, R.id.tvActionText).equals("Track"));
        assertEquals("0", text(activity, R.id.tvFollowerCount));
        assertEquals(0, mine.count());
    }

    @Test
    public void aCommentsAudioLoadsWithoutHoldingTheScreen() throws Exception
    {
        ParseUser me = Backend.signUp();
        ParseObject post = Backend.newPost("commented");
        // The audio takes three seconds to load, as over a slow network.
        Backend.newAudioComment(post, me, 3000);
        HomeActivity activity = profile(null);
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("my post", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        Backend.row(rv, 0).findViewById(R.id.actionComments).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView comments = sheet.findViewById(R.id.rvComments);
        Backend.waitFor("the comment", () -> comments.getChildCount() == 1);
        // Passes the comment list and the fragment now in the frame to a shared check on how the
        // first comment loads.
        Backend.assertFirstCommentLoadsInBackground(comments, activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
    }
}
