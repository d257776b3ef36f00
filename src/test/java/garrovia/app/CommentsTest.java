/*
 * Robolectric tests of a post's comment sheet, run against the backend that Backend signs users up
 * on. Each test signs up a user, saves a post of theirs, starts HomeActivity and opens the sheet
 * through openComments. The app saves asynchronously, so the results are checked on the backend
 * with count, wrapped in Backend.waitFor. One test records and posts an audio comment; the other
 * plays, deletes and follows comments.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import garrovia.app.Fragments.HomeFragment;
import garrovia.app.Fragments.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest
{
    /**
     * Counts the rows of className that equal every name, value pair. A backend error becomes an
     * AssertionError, so count can run inside waitFor's BooleanSupplier, which cannot throw
     * checked exceptions.
     */
    private static int count(String className, Object... pairs)
    {
        try
        {
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(className);
            for (int i = 0; i < pairs.length; i += 2) query.whereEqualTo((String) pairs[i], pairs[i + 1]);
            return query.count();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the feed to show a row titled title, taps that row's comments action and returns
     * the newest dialog as the sheet.
     */
    private static Dialog openComments(HomeActivity activity, String title)
    {
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("my post", () -> Backend.row(rv, title) != null);
        Backend.row(rv, title).findViewById(R.id.actionComments).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordAndPostAComment() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ParseUser me = Backend.signUp();
        String t = "comment on " + System.nanoTime();
        // The extra pair is put after newPost's defaults, so it replaces the 0 played count.
        ParseObject post = Backend.newPost(t, Configurations.BUZZ_PLAYED_COUNT, System.currentTimeMillis());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the installation the app registers has an objectId, which means it is saved
        // on the backend.
        Backend.waitFor("the installation", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        Dialog sheet = openComments(activity, t);

        // A post tap with nothing recorded must save no comment, so the count is still 0 after
        // settling.
        sheet.findViewById(R.id.postCommentAction).performClick();
        Backend.settle();
        assertEquals(0, count(Configurations.BUZZ_COMMENTS_CLASS, Configurations.BUZZ_POST_POINTER, post));

        sheet.findViewById(R.id.actionRecord).performClick();
        // Between the two record taps, the private recording path is read by reflection so the
        // test can put bytes in the file and give it a 65000 ms duration in the shadow retriever.
        Field path = HomeFragment.class.getDeclaredField("AudioSavePathInDevice");
        path.setAccessible(true);
        String recording = (String) path.get(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
        Files.write(new File(recording).toPath(), new byte[]{9, 8, 7});
        ShadowMediaMetadataRetriever.addMetadata(recording, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        sheet.findViewById(R.id.actionRecord).performClick();
        sheet.findViewById(R.id.postCommentAction).performClick();

        // Three asynchronous effects of posting: the comment row, the post's COMMENTS_COUNT raised
        // from 0 to 1, and a notification on the post with this user as NOTIFICATIONS_OTHER_USER.
        Backend.waitFor("the comment", () -> count(Configurations.BUZZ_COMMENTS_CLASS, Configurations.BUZZ_POST_POINTER, post) == 1);
        Backend.waitFor("the count", () -> count(Configurations.BUZZ_CLASS_NAME, "objectId", post.getObjectId(), Configurations.COMMENTS_COUNT, 1) == 1);
        Backend.waitFor("the notification", () -> count(Configurations.NOTIFICATIONS_CLASS_NAME, "FablePointer", post,
                Configurations.NOTIFICATIONS_OTHER_USER, me) == 1);
        // The test expects a line in this log, read relative to the working directory, that
        // carries both the alert text and the post owner's userID, who here is also the commenter.
        File log = new File("server/data/pushes.log");
        String alert = "\"alert\":\"" + me.getUsername() + " left comment on your post.\"";
        Backend.waitFor("the push", () -> {
            try
            {
                return Files.readAllLines(log.toPath()).stream()
                        .anyMatch(l -> l.contains(alert) && l.contains("\"userID\":\"" + me.getObjectId() + "\""));
            }
            catch (Exception e)
            {
                // A log that does not exist yet reads as no match, so waitFor keeps polling until
                // its timeout.
                return false;
            }
        });
    }

    @Test
    public void playDeleteAndOpenTheCommentersProfile() throws Exception
    {
        ParseUser me = Backend.signUp();
        String t = "comments of " + System.nanoTime();
        ParseObject post = Backend.newPost(t, Configurations.BUZZ_PLAYED_COUNT, System.currentTimeMillis());
        for (int i = 0; i < 2; i++)
        {
            // A load time of 0 makes each comment's audio ready at once in Robolectric's player.
            Backend.newAudioComment(post, me, 0);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog sheet = openComments(activity, t);
        RecyclerView comments = sheet.findViewById(R.id.rvComments);
        Backend.waitFor("the comments", () -> comments.getChildCount() == 2);

        // The first play opens a player dialog titled with the comment body. After it is dismissed
        // and two seconds pass on the looper, the same row is played a second time.
        comments.getChildAt(0).findViewById(R.id.playPauseAction).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("[Audio]", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        Backend.settle();
        player.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        comments.getChildAt(0).findViewById(R.id.playPauseAction).performClick();
        Backend.settle();

        // Deletes the second row through the positive button of its confirmation dialog; the
        // backend count drops from 2 to 1, then the list to one row.
        comments.getChildAt(1).findViewById(R.id.actionDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor("the delete", () -> count(Configurations.BUZZ_COMMENTS_CLASS, Configurations.BUZZ_POST_POINTER, post) == 1);

        Backend.waitFor("the row", () -> comments.getChildCount() == 1);
        // The remaining row's profile action must switch the frame to ProfileFragment and store
        // the commenter's objectId under SELECTED-USER, which is read back through TinyDB.
        comments.getChildAt(0).findViewById(R.id.profileAction).performClick();
        Backend.waitFor("the profile", () -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ProfileFragment);
        assertEquals(me.getObjectId(), new TinyDB(activity).getString("SELECTED-USER"));
    }
}
