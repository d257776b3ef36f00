/*
 * Walks one TopicsActivity page end to end against the Parse backend: a topic with two posts, a
 * related topic whose post has an audio comment, and a second user who tracks the topic, likes,
 * plays and reports a post, opens the related topic, and then opens the commenter's profile. The
 * steps run in order on one activity, each asynchronous change awaited with Backend.waitFor before
 * its assertions. The helpers text and titles read visible strings, and post creates a post tied
 * to a topic id with a played count.
 */
package garrovia.app;

import static garrovia.app.Configurations.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import garrovia.app.Adapters.CommentsAdapter;
import garrovia.app.Adapters.TopicsAdapter;
import garrovia.app.audio.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicsActivityTest
{
    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Iterates adapter positions through Backend.row, so the count comes from the adapter rather
     * than from the currently attached children.
     */
    private static List<String> titles(RecyclerView list)
    {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            titles.add(((TextView) Backend.row(list, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    private static ParseObject post(String body, ParseObject topic, int played) throws Exception
    {
        // The played count decides the default order checked below: a post played 9 times comes
        // before one played once.
        return Backend.newPost(body, BUZZ_TOPICS_IDS, List.of(topic.getObjectId()), BUZZ_TOPICS, List.of("T"), BUZZ_PLAYED_COUNT, played);
    }

    @Test
    public void pageShowsTheTopicTracksSwitchesTabsAndActsOnItsPosts() throws Exception
    {
        ParseUser author = Backend.signUp();
        String id = author.getUsername();
        // The username makes the titles unique on a shared backend; the single follower gives the
        // count "1" asserted later.
        ParseObject topic = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "Topic " + id, "Description", "About " + id,
                "FollowedBy", new ArrayList<>(List.of("someone")));
        ParseObject related = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "Related " + id,
                "FollowedBy", new ArrayList<>(List.of("a", "b", "c", "d", "e", "f")));
        post("Most played", topic, 9);
        ParseObject newest = post("Newest", topic, 1);
        // The related topic's post gets an audio comment by the author, used at the end to open
        // the author's profile.
        Backend.newAudioComment(post("In related", related, 0), author, 0);
        // Signing up again makes a second user current, so every action below is by someone other
        // than the author.
        ParseUser me = Backend.signUp();
        // Gives the shadow player a 65-second duration for the newest post's media URL so its
        // playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getParseFile(BUZZ_MEDIA_FILE).getUrl()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Home lies stopped under the topic's page, as on a device.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop();

        TopicsActivity activity = Robolectric.buildActivity(TopicsActivity.class, new Intent().putExtra("ID", topic.getObjectId())).setup().get();
        RecyclerView posts = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("the posts", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        assertEquals("Topic " + id, text(activity, R.id.tvUserName));
        assertEquals("About " + id, text(activity, R.id.tvBio));
        assertEquals("1", text(activity, R.id.tvFollowerCount));
        // The label starts as Start Tracking; after a track and untrack it reads Track instead.
        assertEquals("Start Tracking", text(activity, R.id.tvActionText));
        assertEquals(List.of("Most played", "Newest"), titles(posts));

        activity.findViewById(R.id.actionFollow).performClick();
        Backend.waitFor("tracking", () -> text(activity, R.id.tvActionText).equals("Stop Tracking"));
        assertTrue(topic.fetch().getList(BUZZ_TOPICS_FOLLOWED_BY).contains(me.getObjectId()));
        activity.findViewById(R.id.actionFollow).performClick();
        Backend.waitFor("not tracking", () -> text(activity, R.id.tvActionText).equals("Track"));
        // Untracking removes only this user, leaving the original follower.
        assertEquals(List.of("someone"), topic.fetch().getList(BUZZ_TOPICS_FOLLOWED_BY));

        activity.findViewById(R.id.radioRecent).performClick();
        // The Recent tab reorders the same two posts with the newest first.
        Backend.waitFor("recent first", () -> posts.getAdapter().getItemCount() == 2 && titles(posts).equals(List.of("Newest", "Most played")));
        Backend.row(posts, 0).findViewById(R.id.actionLike).performClick();
        Backend.waitFor("the like", () -> ((TextView) Backend.row(posts, 0).findViewById(R.id.tvLikesCount)).getText().toString().equals("1"));
        assertEquals(List.of(me.getObjectId()), newest.fetch().getList(BUZZ_LIKED_BY));
        Backend.row(posts, 0).findViewById(R.id.actionPlay).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Robolectric records started services without running them, so the test builds
        // MediaService from that intent itself.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MediaService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(MediaService.class, start).create().startCommand(0, 1);
        // The play/pause image's tag reports the player state.
        Backend.waitFor("the start", () -> "PLAYING".equals(sheet.findViewById(R.id.imgPlayPause).getTag()));
        sheet.findViewById(R.id.actionPlay).performClick();
        Backend.waitFor("the pause", () -> "PAUSED".equals(sheet.findViewById(R.id.imgPlayPause).getTag()));
        Backend.row(posts, 0).findViewById(R.id.actionMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.actionBtn).performClick();
        // Reporting from the more menu removes the post from the list and records the user in
        // REPORTED_BY.
        Backend.waitFor("the report", () -> titles(posts).equals(List.of("Most played")));
        assertEquals(List.of(me.getObjectId()), newest.fetch().getList(REPORTED_BY));

        activity.findViewById(R.id.radioRelated).performClick();
        // The Related tab swaps in a TopicsAdapter listing topics.
        Backend.waitFor("the topics", () -> posts.getAdapter() instanceof TopicsAdapter && titles(posts).contains("Related " + id));
        Backend.row(posts, titles(posts).indexOf("Related " + id)).performClick();
        Backend.waitFor("the related topic", () -> text(activity, R.id.tvUserName).equals("Related " + id));
        // Tapping a related topic reloads this activity with that topic and its single post, so
        // the adapter is no longer a TopicsAdapter.
        Backend.waitFor("its posts", () -> !(posts.getAdapter() instanceof TopicsAdapter) && titles(posts).equals(List.of("In related")));
        // Outstanding work finishes, and the list must still hold only the related topic's post.
        Backend.settle();
        assertEquals(List.of("In related"), titles(posts));
        // No loading overlay (which can't be cancelled) is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !shadowOf(d).isCancelable()));

        Backend.row(posts, 0).findViewById(R.id.actionComments).performClick();
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.rvComments);
        Backend.waitFor("the comment", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        // The comment plays, its player is closed, and the comment's play is tapped again.
        Dialog player = Backend.playFirstComment(comments);
        // After the player is dismissed and the main looper idled, tapping play again leaves
        // currentPlayingIndex at -1.
        player.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.row(comments, 0).findViewById(R.id.playPauseAction).performClick();
        assertEquals(-1, ((CommentsAdapter) comments.getAdapter()).currentPlayingIndex);
        // Opening the commenter's profile finishes this activity and passes the author's id and
        // the IS_FROM_TOPICS flag through TinyDB.
        Backend.row(comments, 0).findViewById(R.id.profileAction).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(author.getObjectId(), new TinyDB(activity).getString("SELECTED-USER"));
        assertTrue(new TinyDB(activity).getBoolean("IS_FROM_TOPICS"));
        ParseObject.deleteAll(List.of(topic, related));
    }
}
