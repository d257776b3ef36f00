/*
 * Exercises InterestsActivity, opened with an interest's object id in the ID extra. It covers the
 * interests strip with the selected entry marked, the posts tagged with that interest, likes, and
 * the comments dialog with its player. It also covers the profile links, which finish the screen
 * and leave a user id in TinyDB for Home. The helpers tag posts, read row text and find strip
 * entries by title prefix. The two interests are deleted at the end.
 */
package garrovia.app;

import static garrovia.app.Configurations.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import garrovia.app.Adapters.CommentsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterestsActivityTest
{
    private static ParseObject post(String body, ParseObject interest) throws Exception
    {
        // The post is tagged with the interest's object id in BUZZ_INTERESTS_IDS and given one
        // topic, so it shows under that interest.
        return Backend.newPost(body, BUZZ_INTERESTS_IDS, List.of(interest.getObjectId()), BUZZ_TOPICS, List.of("T"));
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The strip's entry of that title, scrolled into view. */
    private static TextView entry(RecyclerView strip, String title)
    {
        // Rows off screen are not bound, so each position is scrolled to before Backend.row reads
        // it; the first prefix match wins, and no match fails.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++)
        {
            strip.scrollToPosition(i);
            TextView tv = Backend.row(strip, i).findViewById(R.id.tvMain);
            if (tv.getText().toString().startsWith(title)) return tv;
        }
        throw new AssertionError("no " + title);
    }

    private static InterestsActivity open(ParseObject interest)
    {
        return Robolectric.buildActivity(InterestsActivity.class, new Intent().putExtra("ID", interest.getObjectId())).setup().get();
    }

    @Test
    public void stripMarksTheInterestAnotherShowsItsPostsAndAuthorsOpenHomesProfile() throws Exception
    {
        ParseUser author = Backend.signUp();
        // The username is unique per sign-up, which makes both interest titles unique too.
        String id = author.getUsername();
        // The highest counts keep these two among the strip's rows.
        ParseObject first = Backend.newRow(BUZZ_INTERESTS_CLASS, "Title", "First " + id, "AudioCounts", Long.MAX_VALUE / 2);
        ParseObject second = Backend.newRow(BUZZ_INTERESTS_CLASS, "Title", "Second " + id, "AudioCounts", Long.MAX_VALUE / 4);
        ParseObject inFirst = post("In first", first);
        // The second interest's post gets one audio comment by the author; it is later played and
        // used to reach the author's profile.
        Backend.newAudioComment(post("In second", second), author, 0);
        ParseUser me = Backend.signUp();

        ActivityController<InterestsActivity> controller = Robolectric.buildActivity(InterestsActivity.class,
                new Intent().putExtra("ID", first.getObjectId())).setup();
        InterestsActivity activity = controller.get();
        RecyclerView strip = activity.findViewById(R.id.rvTopCommunities);
        RecyclerView posts = activity.findViewById(R.id.rvPosts);
        // The strip's adapter is checked for null before the post count, since the two queries
        // finish independently.
        Backend.waitFor("the strip and the posts", () -> strip.getAdapter() != null && posts.getAdapter().getItemCount() == 1);
        int primary = ContextCompat.getColor(activity, R.color.colorPrimary);
        assertEquals(primary, entry(strip, "First " + id).getCurrentTextColor());
        assertEquals("In first", text(Backend.row(posts, 0), R.id.tvTitle));
        Backend.row(posts, 0).findViewById(R.id.actionLike).performClick();
        Backend.waitFor("the like", () -> text(Backend.row(posts, 0), R.id.tvLikesCount).equals("1"));
        // One like shows as a count of 1 and stores the viewer's id as the only BUZZ_LIKED_BY
        // entry.
        assertEquals(List.of(me.getObjectId()), inFirst.fetch().getList(BUZZ_LIKED_BY));

        entry(strip, "Second " + id).performClick();
        Backend.waitFor("the second's posts", () -> posts.getAdapter().getItemCount() == 1 && text(Backend.row(posts, 0), R.id.tvTitle).equals("In second"));
        assertEquals(primary, entry(strip, "Second " + id).getCurrentTextColor());
        Backend.row(posts, 0).findViewById(R.id.actionComments).performClick();
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.rvComments);
        Backend.waitFor("the comment", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        // The comment plays; the screen pauses and resumes; its player's play and the comment's play are tapped.
        Dialog player = Backend.playFirstComment(comments);
        // Pausing and resuming while a comment plays must leave the player usable; its play button
        // then closes it once the main looper idles.
        controller.pause().resume();
        player.findViewById(R.id.actionPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isShowing());
        Backend.row(comments, 0).findViewById(R.id.playPauseAction).performClick();
        // A currentPlayingIndex of -1 means no comment is playing after the second tap.
        assertEquals(-1, ((CommentsAdapter) comments.getAdapter()).currentPlayingIndex);
        Backend.row(comments, 0).findViewById(R.id.profileAction).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(author.getObjectId(), new TinyDB(activity).getString("SELECTED-USER"));

        // Clearing SELECTED-USER shows that the post's author link writes it again, rather than
        // the earlier comment link's value lingering.
        new TinyDB(activity).putString("SELECTED-USER", "");
        InterestsActivity again = open(first);
        RecyclerView againPosts = again.findViewById(R.id.rvPosts);
        Backend.waitFor("the post", () -> againPosts.getAdapter().getItemCount() == 1);
        Backend.row(againPosts, 0).findViewById(R.id.actionProfile).performClick();
        assertTrue(again.isFinishing());
        assertEquals(author.getObjectId(), new TinyDB(again).getString("SELECTED-USER"));
        assertTrue(new TinyDB(again).getBoolean("IS_FROM_TOPICS"));
        ParseObject.deleteAll(List.of(first, second));
    }
}
