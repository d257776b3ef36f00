/*
 * Checks the post list on HomeActivity's Home screen: trending order and paging, the exclusion of
 * posts blocked or reported by the viewer, the interests strip, the following tab with its empty
 * view, and a failed feed query. Post texts carry a timestamp or nanoTime, so Backend.row can tell
 * this run's rows apart from older data. Each activity is built only after its data is saved, so
 * the first query sees it.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest
{
    @Test
    public void trendingShowsInterestsAndPagesOfTenWithoutBlockedOrReportedPosts() throws Exception
    {
        ParseUser me = Backend.signUp();
        // top is both the unique part of the texts and the base of the played counts. Post i gets
        // top - i, so posts 0 to 9 are expected on the first page of ten and post 10 on the
        // second. The blocked and reported posts tie with post 0.
        long top = System.currentTimeMillis();
        String t = "trend " + top + " ";
        for (int i = 0; i < 11; i++)
        {
            Backend.newPost(t + i, Configurations.BUZZ_PLAYED_COUNT, top - i);
        }
        Backend.newPost(t + "blocked", Configurations.BUZZ_PLAYED_COUNT, top, Configurations.BLOCKED_BY, Arrays.asList(me.getObjectId()));
        Backend.newPost(t + "reported", Configurations.BUZZ_PLAYED_COUNT, top, Configurations.REPORTED_BY, Arrays.asList(me.getObjectId()));
        // getFirst throws if the interests class has no rows; the top interest by audio count is
        // expected as the strip's first entry.
        ParseObject topInterest = new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS)
                .orderByDescending(Configurations.BUZZ_INTERESTS_AUDIO_COUNT).getFirst();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("the first page", () -> Backend.row(rv, t + 9) != null);
        // Exactly ten rows, though eleven eligible posts exist and two more are excluded, so the
        // excluded ones must not take slots.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertNull(Backend.row(rv, t + "blocked"));
        assertNull(Backend.row(rv, t + "reported"));
        RecyclerView interests = activity.findViewById(R.id.rvTopCommunities);
        assertEquals(topInterest.getString(Configurations.BUZZ_INTERESTS_TITLE),
                ((TextView) interests.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Scrolling to the bottom (content height minus viewport height) triggers the next page;
        // post 10 appears only after this.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        Backend.waitFor("the second page", () -> Backend.row(rv, t + 10) != null);
    }

    @Test
    public void followingShowsTheTrackedUsersPostsOnceAndTheEmptyViewWithoutThem() throws Exception
    {
        ParseUser[] tracked = new ParseUser[2];
        String t = "followed " + System.nanoTime() + " ";
        for (int i = 0; i < 2; i++)
        {
            tracked[i] = Backend.signUp();
            Backend.newPost(t + tracked[i].getUsername());
        }
        ParseUser me = Backend.signUp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        // Waiting for trending to fill first keeps its late result from landing after the switch
        // to following.
        Backend.waitFor("trending", () -> rv.getAdapter().getItemCount() > 0);
        activity.findViewById(R.id.radioFollowing).performClick();
        Backend.settle();
        // No Followings rows exist yet, so the following tab must show the empty view and no rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvEmpty).getVisibility());
        assertEquals(0, rv.getAdapter().getItemCount());

        for (ParseUser user : tracked)
        {
            ParseObject following = new ParseObject(Configurations.FOLLOWINGS_CLASS);
            following.put(Configurations.FOLLOWINGS_FOLLOWER, me);
            following.put(Configurations.FOLLOWINGS_FOLLOWED, user);
            following.save();
        }
        // Leaving and re-entering the tab reruns the following query, which now sees the two new
        // Followings rows.
        activity.findViewById(R.id.radioTrending).performClick();
        Backend.waitFor("trending again", () -> rv.getAdapter().getItemCount() > 0);
        activity.findViewById(R.id.radioFollowing).performClick();
        Backend.waitFor("both tracked users' posts",
                () -> Backend.row(rv, t + tracked[0].getUsername()) != null && Backend.row(rv, t + tracked[1].getUsername()) != null);
        Backend.settle();
        // After settling the count is exactly two, so each tracked post shows once and nothing
        // else slips in.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rvEmpty).getVisibility());
    }

    @Test
    public void aFailedFeedQueryShowsTheErrorAndHidesTheOverlay() throws Exception
    {
        Backend.signUp();
        Backend.newPost("offline " + System.nanoTime(), Configurations.BUZZ_PLAYED_COUNT, System.currentTimeMillis());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("trending", () -> rv.getAdapter().getItemCount() > 0);
        // The network goes away: requests go to a closed port, and the SDK retries at once.
        Class<?> command = Class.forName("com.parse.ParseRESTCommand");
        // The static server URL and retry delay are reached by reflection and restored in the
        // finally block; otherwise later tests would keep hitting the dead address.
        Class<?> request = Class.forName("com.parse.ParseRequest");
        URL server = ReflectionHelpers.getStaticField(command, "server");
        long delay = ReflectionHelpers.callStaticMethod(request, "getDefaultInitialRetryDelay");
        ReflectionHelpers.setStaticField(command, "server", new URL("http://127.0.0.1:9/parse/"));
        // A 1 ms initial retry delay lets the retries run out quickly, so the failure arrives
        // within waitFor's reach.
        ReflectionHelpers.callStaticMethod(request, "setDefaultInitialRetryDelay", ClassParameter.from(long.class, 1L));
        try
        {
            // Switching away and back reruns the trending query, now against the unreachable
            // server.
            activity.findViewById(R.id.radioFollowing).performClick();
            activity.findViewById(R.id.radioTrending).performClick();
            Backend.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
        finally
        {
            ReflectionHelpers.setStaticField(command, "server", server);
            ReflectionHelpers.callStaticMethod(request, "setDefaultInitialRetryDelay", ClassParameter.from(long.class, delay));
        }
        // The error dialog stays shown, the progress overlay in Configurations.hud is dismissed,
        // and the list ends empty.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Configurations.hud.isShowing());
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
