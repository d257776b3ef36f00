/*
 * Plays a post from the home feed through the player sheet and MediaService. The test signs up,
 * saves a post with a unique title and registers its audio with the shadow player. It then taps
 * play on the post's row, starts the service from the Intent that was sent, and checks the sheet's
 * title, its total time, pause and resume through the button tag, and the full-photo dialog.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;

import garrovia.app.audio.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayPostTest
{
    @Test
    public void playOpensTheSheetThatFollowsAndDrivesTheService() throws Exception
    {
        Backend.signUp();
        // nanoTime makes the title unique per run, so finding the row by title finds only this
        // run's post.
        String t = "play " + System.nanoTime();
        ParseObject post = Backend.newPost(t, Configurations.BUZZ_PLAYED_COUNT, System.currentTimeMillis());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getParseFile(Configurations.BUZZ_MEDIA_FILE).getUrl()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvPosts);
        Backend.waitFor("my post", () -> Backend.row(rv, t) != null);

        Backend.row(rv, t).findViewById(R.id.actionPlay).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(t, ((TextView) sheet.findViewById(R.id.tvTitle)).getText().toString());
        // Robolectric only records a started service, so the test takes the Intent the sheet sent
        // and runs MediaService itself through create and startCommand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(MediaService.class, start).create().startCommand(0, 1);
        // The play button's tag reads "PLAYING" or "PAUSED", and the test waits on it to follow
        // the service's state.
        Backend.waitFor("the start", () -> "PLAYING".equals(sheet.findViewById(R.id.imgPlayPause).getTag()));
        assertEquals("01:05", ((TextView) sheet.findViewById(R.id.tvTotal)).getText().toString());

        sheet.findViewById(R.id.actionPlay).performClick();
        Backend.waitFor("the pause", () -> "PAUSED".equals(sheet.findViewById(R.id.imgPlayPause).getTag()));
        sheet.findViewById(R.id.actionPlay).performClick();
        Backend.waitFor("the resume", () -> "PLAYING".equals(sheet.findViewById(R.id.imgPlayPause).getTag()));

        // The full-photo action opens a further dialog that holds fullImage.
        sheet.findViewById(R.id.actionFullPhoto).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fullImage));
    }
}
