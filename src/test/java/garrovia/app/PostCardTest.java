/*
 * Checks the actions on a post card in the HomeActivity feed against the Parse backend. On the
 * user's own post, the tests like, unlike, share, edit, delete and open the profile. A first-time
 * user who is signed in automatically can like, and on another user's post the tests report, block
 * and delete on the eleventh report. fetched reads a post back from the server, with null meaning
 * it is gone, and more opens a card's options dialog. That dialog's actionBtn and actionCancel
 * mean delete and edit on the user's own post, but report and block on another's.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import garrovia.app.Fragments.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostCardTest
{
    /**
     * ParseQuery.get throws ParseException when the object can't be found, and this maps that to
     * null so that wait conditions can test for a deleted post.
     */
    private static ParseObject fetched(ParseObject post)
    {
        try
        {
            return new ParseQuery<ParseObject>(Configurations.BUZZ_CLASS_NAME).get(post.getObjectId());
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * Lets pending work settle, waits for the card titled title, taps its more button and returns
     * the dialog it opens, which is the latest one shown.
     */
    private static Dialog more(HomeActivity activity, String title)
    {
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.settle();
        Backend.waitFor(title, () -> Backend.row(rv, title) != null);
        Backend.row(rv, title).findViewById(R.id.actionMore).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void onMyPostLikeShareEditDeleteAndProfile() throws Exception
    {
        ParseUser me = Backend.signUp();
        // Takes the first topic and interest on the server and tags the post with one of each, so
        // the edit sheet later shows exactly one checked chip in each group.
        String topicId = new ParseQuery<ParseObject>(Configurations.BUZZ_TOPICS_CLASS).getFirst().getObjectId();
        String interestId = new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS).getFirst().getObjectId();
        String t = "card " + System.nanoTime();
        ParseObject post = Backend.newPost(t, Configurations.BUZZ_PLAYED_COUNT, System.currentTimeMillis(),
                Configurations.BUZZ_TOPICS_IDS, Arrays.asList(topicId), Configurations.BUZZ_INTERESTS_IDS, Arrays.asList(interestId));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("my post", () -> Backend.row(rv, t) != null);

        // Each tap toggles the like: the first adds the user's id to BUZZ_LIKED_BY, and the second
        // leaves the list empty.
        Backend.row(rv, t).findViewById(R.id.actionLike).performClick();
        Backend.waitFor("the like", () -> fetched(post).getList(Configurations.BUZZ_LIKED_BY).contains(me.getObjectId()));
        Backend.row(rv, t).findViewById(R.id.actionLike).performClick();
        Backend.waitFor("the unlike", () -> fetched(post).getList(Configurations.BUZZ_LIKED_BY).isEmpty());

        more(activity, t).findViewById(R.id.actionShare).performClick();
        // Sharing starts a chooser. The share Intent sits in its EXTRA_INTENT, and the shared text
        // ends with the post's object id.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(post.getObjectId()));

        more(activity, t).findViewById(R.id.actionCancel).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ChipGroup interests = edit.findViewById(R.id.interestsGroup);
        Backend.waitFor("the chips", () -> interests.getCheckedChipIds().size() == 1
                && ((ChipGroup) edit.findViewById(R.id.topicsGroup)).getCheckedChipIds().size() == 1);
        EditText body = edit.findViewById(R.id.etPostBody);
        // An empty body is not saved: after the click and a settle, the server text is still the
        // original title.
        body.setText("");
        edit.findViewById(R.id.actionPost).performClick();
        Backend.settle();
        assertEquals(t, fetched(post).getString(Configurations.BUZZ_TEXT));
        body.setText(t + " edited");
        edit.findViewById(R.id.actionPost).performClick();
        Backend.waitFor("the edit", () -> (t + " edited").equals(fetched(post).getString(Configurations.BUZZ_TEXT)));

        // This post is created after the feed has loaded. Switching to Following and back to
        // Trending reloads the feed so the post shows, and actionBtn on one's own post deletes it.
        ParseObject other = Backend.newPost(t + " 2", Configurations.BUZZ_PLAYED_COUNT, System.currentTimeMillis());
        activity.findViewById(R.id.radioFollowing).performClick();
        Backend.settle();
        activity.findViewById(R.id.radioTrending).performClick();
        more(activity, t + " 2").findViewById(R.id.actionBtn).performClick();
        Backend.waitFor("the delete", () -> fetched(other) == null);

        // Opening the profile from the card stores the author's id, here the user's own, under
        // "SELECTED-USER" in TinyDB before ProfileFragment replaces the frame.
        Backend.row(rv, t + " edited").findViewById(R.id.actionProfile).performClick();
        Backend.waitFor("the profile", () -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ProfileFragment);
        assertEquals(me.getObjectId(), new TinyDB(activity).getString("SELECTED-USER"));
    }

    @Test
    public void aFirstTimeUserLikesUnderTheirOwnId() throws Exception
    {
        Backend.signUp();
        String t = "first " + System.nanoTime();
        ParseObject post = Backend.newPost(t, Configurations.BUZZ_PLAYED_COUNT, System.currentTimeMillis());
        // After logOut, the Configurations application is attached to the test context through
        // Application's hidden attach method and then created. Its onCreate then sets up a current
        // user, and an object id shows that this user has been saved.
        ParseUser.logOut();
        // The app starts anew with nobody signed up, as on a fresh install.
        Configurations app = new Configurations();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        app.onCreate();
        Backend.waitFor("the app's own user", () -> ParseUser.getCurrentUser().getObjectId() != null);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("the post", () -> Backend.row(rv, t) != null);
        Backend.row(rv, t).findViewById(R.id.actionLike).performClick();
        Backend.waitFor("the like", () -> !fetched(post).getList(Configurations.BUZZ_LIKED_BY).isEmpty());
        // The like records only that automatic user's id.
        assertEquals(List.of(ParseUser.getCurrentUser().getObjectId()), fetched(post).getList(Configurations.BUZZ_LIKED_BY));
    }

    @Test
    public void onAnothersPostReportBlockAndTheEleventhReportDeletes() throws Exception
    {
        Backend.signUp();
        // The trailing space lets the suffixes "report", "eleventh" and "block" form distinct
        // titles, and the three posts share the same played count.
        String t = "theirs " + System.nanoTime() + " ";
        long top = System.currentTimeMillis();
        List<String> tenReports = new ArrayList<>();
        for (int i = 0; i < 10; i++) tenReports.add("someone" + i);
        ParseObject reported = Backend.newPost(t + "report", Configurations.BUZZ_PLAYED_COUNT, top);
        // Ten prior reports mean the user's report is the eleventh, which deletes the post.
        ParseObject deleted = Backend.newPost(t + "eleventh", Configurations.BUZZ_PLAYED_COUNT, top, Configurations.REPORTED_BY, tenReports);
        ParseObject blocked = Backend.newPost(t + "block", Configurations.BUZZ_PLAYED_COUNT, top);
        // Signing up again after the posts are saved makes them another user's posts.
        ParseUser me = Backend.signUp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Dialog report = more(activity, t + "report");
        // Nobody has reported the post, and it has no reported-by list when the report fetches it.
        reported.remove(Configurations.REPORTED_BY);
        reported.save();
        // The report leaves REPORTED_BY holding only this user's id, even though the field was
        // absent when the report fetched the post.
        report.findViewById(R.id.actionBtn).performClick();
        Backend.waitFor("the report", () -> List.of(me.getObjectId()).equals(fetched(reported).getList(Configurations.REPORTED_BY)));
        more(activity, t + "eleventh").findViewById(R.id.actionBtn).performClick();
        Backend.waitFor("the delete", () -> fetched(deleted) == null);
        // On another user's post, actionCancel blocks, which adds the user's id to BLOCKED_BY.
        more(activity, t + "block").findViewById(R.id.actionCancel).performClick();
        Backend.waitFor("the block", () -> fetched(blocked).getList(Configurations.BLOCKED_BY).contains(me.getObjectId()));
    }

    @Test
    public void aTextsLinksIncludeSecureOnes()
    {
        assertEquals(Arrays.asList("https://example.com/a", "https://www.example.com"),
                Configurations.pullLinks("see https://example.com/a and www.example.com"));
    }
}
