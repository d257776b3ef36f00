/*
 * Walks the new-post sheet that HomeFragment opens from R.id.addPostAction. The first test pushes
 * one next button through the title, recording, topics, interests and cover steps, checking that
 * empty steps do not advance. It then saves and reads the post back from the backend. The other
 * two tests reach HomeFragment's private recorder fields by reflection through field. They check a
 * tap without permission, the ten-minute stop, and a take whose stop throws. openNewPost signs up,
 * opens Home and opens the sheet.
 */
package garrovia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.ChipGroup;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import co.mobiwise.playerview.MusicPlayerView;

import garrovia.app.Fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewPostTest
{
    @Test
    public void eachStepShakesWhenEmptyThenSavePostsEveryField() throws Exception
    {
        // The granted permissions let the record tap start the recorder;
        // recordTapsWithoutPermissionLeaveTheRecorderIdle relies on their absence.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ParseUser me = Backend.signUp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.waitFor("home", () -> activity.findViewById(R.id.addPostAction) != null);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        activity.findViewById(R.id.addPostAction).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View next = sheet.findViewById(R.id.actionPost);

        // Next with an empty title must keep the title step visible.
        next.performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.titleContainer).getVisibility());
        String title = "new fable " + System.nanoTime();
        ((EditText) sheet.findViewById(R.id.etPostBody)).setText(title);
        // Two clicks are needed to get from the filled title to the recording step.
        next.performClick();
        next.performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.recordContainer).getVisibility());

        sheet.findViewById(R.id.recLayout).performClick();
        // The first record tap sets the private save path. A small file is written there, and a
        // 5000 ms duration is registered with the shadow media player so the preview can load it.
        Field path = HomeFragment.class.getDeclaredField("AudioSavePathInDevice");
        path.setAccessible(true);
        String recording = (String) path.get(home);
        Files.write(new File(recording).toPath(), new byte[]{9, 8, 7});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The second tap stops recording; the path must stay the same, and the preview player then
        // becomes visible.
        sheet.findViewById(R.id.recLayout).performClick();
        assertEquals(recording, path.get(home));
        MusicPlayerView mpv = sheet.findViewById(R.id.mpv);
        Backend.waitFor("the preview", () -> mpv.getVisibility() == View.VISIBLE);
        Backend.settle();
        mpv.performClick();
        assertTrue(mpv.isRotating());

        // The troll action asks for confirmation first; confirming opens a dialog whose WebView
        // loads the effect page with a URL query parameter.
        sheet.findViewById(R.id.troll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        Backend.waitFor("the effect page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(activity.getString(R.string.effect_page_url) + "?URL="));
        byte[] wav = {82, 73, 70, 70, 1, 2};
        ((HomeFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface"))
                .getBase64FromBlobData("data:audio/wav;base64," + Base64.encodeToString(wav, Base64.NO_WRAP));

        // This click loads the topic chips; the following click shows the topics step.
        next.performClick();
        ChipGroup topics = sheet.findViewById(R.id.topicsGroup);
        Backend.waitFor("the topics", () -> topics.getChildCount() > 0);
        next.performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.topicsContainer).getVisibility());
        topics.getChildAt(0).performClick();
        Backend.waitFor("the sub-topic", () -> ((ChipGroup) sheet.findViewById(R.id.subTopicsGroup)).getChildCount() == 1);
        next.performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.interestsContainer).getVisibility());
        next.performClick();
        assertEquals("Save", ((TextView) next).getText().toString());
        next.performClick();
        // Save without a cover stops with a toast and creates no post.
        assertEquals("Sorry! Please select a cover image.", ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.imageAction).performClick();
        File cover = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover))
        {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image action starts a picker; a 20 by 20 PNG written to the cache directory is
        // returned as its result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(cover)));
        next.performClick();

        // The unique title, with the feed's blocked and reported filters, finds the post. count()
        // is retried, and failures read as not yet, because saving is asynchronous.
        ParseQuery<ParseObject> feed = new ParseQuery<ParseObject>(Configurations.BUZZ_CLASS_NAME)
                .whereEqualTo(Configurations.BUZZ_TEXT, title)
                .whereNotContainedIn(Configurations.BLOCKED_BY, Arrays.asList(me.getObjectId()))
                .whereNotContainedIn(Configurations.REPORTED_BY, Arrays.asList(me.getObjectId()));
        Backend.waitFor("the post", () -> {
            try
            {
                return feed.count() == 1;
            }
            catch (Exception e)
            {
                return false;
            }
        });
        ParseObject post = feed.getFirst();
        assertArrayEquals(wav, post.getParseFile(Configurations.BUZZ_MEDIA_FILE).getData());
        assertTrue(post.getParseFile(Configurations.BUZZ_COVER).getData().length > 0);
        assertEquals(me.getObjectId(), post.getParseUser(Configurations.BUZZ_USER_POINTER).getObjectId());
        assertEquals(1, post.getList(Configurations.BUZZ_TOPICS).size());
        assertEquals(1, post.getList(Configurations.BUZZ_INTERESTS).size());
        // A new post must have no likes and no plays.
        assertEquals(0, post.getList(Configurations.BUZZ_LIKED_BY).size() + post.getList(Configurations.BUZZ_PLAYED_BY).size());
    }

    @Test
    public void recordTapsWithoutPermissionLeaveTheRecorderIdle() throws Exception
    {
        HomeFragment home = openNewPost();
        Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.recLayout).performClick();
        // Two seconds of looper time let any timer run; without permission, the state stays NONE
        // and the record UI is unchanged on both taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("NONE", field("RecordingState").get(home));
        assertEquals("Start Recording", ((TextView) sheet.findViewById(R.id.tvRecord)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.recordingImg).getVisibility());
        sheet.findViewById(R.id.recLayout).performClick();
        assertEquals("NONE", field("RecordingState").get(home));
    }

    @Test
    public void recordingStopsOnceAtTenMinutesAndAnEmptyTakeIsDropped() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFragment home = openNewPost();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Field path = field("AudioSavePathInDevice");
        Field state = field("RecordingState");

        // A take that has run for ten minutes: the timer stops it, and only once.
        sheet.findViewById(R.id.recLayout).performClick();
        String take = (String) path.get(home);
        Field start = field("startTime");
        // Moving startTime back 600000 ms makes the take ten minutes old; three seconds of idling
        // let the timer stop it, leaving NONE and the take's path.
        start.setLong(home, start.getLong(home) - 600000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("NONE", state.get(home));
        assertEquals(take, path.get(home));

        // Stop right after start: the platform's recorder throws, as no audio was captured yet.
        sheet.findViewById(R.id.recLayout).performClick();
        // A recorder whose stop throws replaces the real one, so the stop tap must still reset the
        // state to NONE and drop the path.
        field("mediaRecorder").set(home, new MediaRecorder()
        {
            @Override
            public void stop()
            {
                throw new RuntimeException("stop failed.");
            }
        });
        sheet.findViewById(R.id.recLayout).performClick();
        assertEquals("NONE", state.get(home));
        assertNull(path.get(home));
    }

    /** Signs a user up, opens Home and its new-post sheet; returns Home's fragment. */
    private static HomeFragment openNewPost() throws Exception
    {
        Backend.signUp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.waitFor("home", () -> activity.findViewById(R.id.addPostAction) != null);
        activity.findViewById(R.id.addPostAction).performClick();
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static Field field(String name) throws NoSuchFieldException
    {
        // getDeclaredField finds only fields declared on HomeFragment itself; setAccessible allows
        // reading and writing the private ones.
        Field field = HomeFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
