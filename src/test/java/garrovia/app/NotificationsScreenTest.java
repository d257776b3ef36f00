/*
 * Robolectric tests that drive NotificationsScreen against the Parse backend the tests share. Each
 * test signs up users, saves notification rows with notify, builds the activity and waits for its
 * ListView to fill before it taps rows and dialogs. Parse's signUp makes the new user the current
 * one, so the recipient is always signed up last and is the user whose notifications the screen
 * loads. The tests cover newest-first order, the options dialog that leads to the player sheet,
 * long-press delete, refresh, the empty placeholder, a post whose author is gone, the player
 * across a pause, and rows that are reused while a fetch is still running.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationsScreenTest
{
    /**
     * Saves one notification synchronously with the sender in CURRENT_USER, the recipient in
     * OTHER_USER and the post under "FablePointer". Because save blocks, the row exists before the
     * screen queries, and rows saved later are newer, which fixes their order in the list.
     */
    private static ParseObject notify(ParseUser from, ParseUser to, ParseObject post, String text) throws Exception
    {
        ParseObject row = new ParseObject(Configurations.NOTIFICATIONS_CLASS_NAME);
        row.put(Configurations.NOTIFICATIONS_CURRENT_USER, from);
        row.put(Configurations.NOTIFICATIONS_OTHER_USER, to);
        row.put(Configurations.NOTIFICATIONS_TEXT, text);
        row.put("FablePointer", post);
        row.save();
        return row;
    }

    /**
     * Reads the text of a child view of a list row; the id must name a TextView, or the cast
     * throws ClassCastException.
     */
    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMineNewestFirstPlaysDeletesRefreshesAndGoesBack() throws Exception
    {
        ParseUser sender = Backend.signUp();
        ParseObject post = Backend.newPost("notified fable " + sender.getObjectId());
        ParseUser me = Backend.signUp();
        // Saved first, so "older" is expected at position 1 once the list shows the newest row
        // first.
        ParseObject older = notify(sender, me, post, "older");
        notify(sender, me, post, "newer");
        NotificationsScreen activity = Robolectric.buildActivity(NotificationsScreen.class).setup().get();
        ListView list = activity.findViewById(R.id.notNotificationslistView);
        // The sender's name fills in after the row itself is shown, so the wait also needs row 1's
        // name to be non-empty; waiting on the count alone could read a blank name.
        Backend.waitFor("two rows", () -> list.getChildCount() == 2 && !text(list.getChildAt(1), R.id.cnotFullnameTxt).isEmpty());
        assertEquals("newer", text(list.getChildAt(0), R.id.cnotNotificationTxt));
        assertEquals(sender.getUsername(), text(list.getChildAt(0), R.id.cnotFullnameTxt));
        assertEquals("older", text(list.getChildAt(1), R.id.cnotNotificationTxt));
        assertTrue(!text(list.getChildAt(0), R.id.cnotDateTxt).isEmpty());

        // Robolectric's shadow player must know a data source before it can use it. This registers
        // the post's file URL with a 5000 ms duration and a preparation delay of 0, so prepare
        // finishes without moving the clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getParseFile(Configurations.BUZZ_MEDIA_FILE).getUrl()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Tapping the newest row opens an options AlertDialog, and its negative button leads to
        // the player sheet.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitFor("the player sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.actionPlay) != null);
        assertEquals(post.getString(Configurations.BUZZ_TEXT),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // Playback starts once the player is ready; tapping actionPlay while it plays pauses it,
        // which the next assertion checks.
        Backend.waitFor("playing", () -> activity.mMP3Player.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.actionPlay).performClick();
        assertFalse(activity.mMP3Player.isPlaying());
        ShadowDialog.getLatestDialog().dismiss();

        // Calls the long-press listener directly on row 1, the older notification. The screen then
        // deletes it both from the adapter and from the server, which the query count of 0
        // confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Backend.waitFor("the long-press delete", () -> list.getAdapter().getCount() == 1);
        assertEquals(0, new ParseQuery<ParseObject>(Configurations.NOTIFICATIONS_CLASS_NAME).whereEqualTo("objectId", older.getObjectId()).count());

        // A row added after the first load shows only after onRefresh queries again, and it comes
        // first because it is the newest.
        notify(sender, me, post, "newest");
        activity.onRefresh();
        Backend.waitFor("the refresh", () -> list.getAdapter().getCount() == 2);
        assertEquals("newest", ((ParseObject) list.getAdapter().getItem(0)).getString(Configurations.NOTIFICATIONS_TEXT));

        activity.findViewById(R.id.backAction).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyPlaceholderGoesOnRefreshAndAPostWhoseAuthorIsGoneShowsAnError() throws Exception
    {
        ParseUser poster = Backend.signUp();
        // The post is referenced by an unfetched pointer, and its author is deleted next, so
        // opening it has no author to load.
        ParseObject post = ParseObject.createWithoutData(Configurations.BUZZ_CLASS_NAME,
                Backend.newPost("orphan fable " + poster.getObjectId()).getObjectId());
        poster.delete();
        ParseUser sender = Backend.signUp();
        ParseUser me = Backend.signUp();
        NotificationsScreen activity = Robolectric.buildActivity(NotificationsScreen.class).setup().get();
        View empty = activity.findViewById(R.id.rvEmpty);
        // The placeholder shows while the recipient has no notifications at all.
        Backend.waitFor("the empty list", () -> empty.getVisibility() == View.VISIBLE);

        notify(sender, me, post, "first");
        activity.onRefresh();
        ListView list = activity.findViewById(R.id.notNotificationslistView);
        Backend.waitFor("the refresh", () -> list.getAdapter().getCount() == 1);
        // Once the refresh brings back one row, the placeholder is hidden again.
        assertEquals(View.GONE, empty.getVisibility());

        Backend.waitFor("the row", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The error appears as a new framework android.app.AlertDialog, which is a different
        // dialog from the appcompat options dialog. The player is never created, so mMP3Player
        // stays null.
        Backend.waitFor("the error", () -> ShadowDialog.getLatestDialog() != options
                && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertNull(activity.mMP3Player);
    }

    @Test
    public void playerLoadsInTheBackgroundAndPlaysAgainAfterAPause() throws Exception
    {
        ParseUser sender = Backend.signUp();
        ParseObject post = Backend.newPost("slow fable " + sender.getObjectId());
        ParseUser me = Backend.signUp();
        notify(sender, me, post, "slow");
        // A preparation delay of 3000 ms keeps the shadow player in PREPARING until the main
        // looper's clock moves forward three seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getParseFile(Configurations.BUZZ_MEDIA_FILE).getUrl()),
                new ShadowMediaPlayer.MediaInfo(5000, 3000));
        ActivityController<NotificationsScreen> controller = Robolectric.buildActivity(NotificationsScreen.class).setup();
        NotificationsScreen activity = controller.get();
        ListView list = activity.findViewById(R.id.notNotificationslistView);
        Backend.waitFor("the row", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitFor("the player sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.actionPlay) != null);
        // The sheet is already shown while the player is still preparing, so loading does not hold
        // up the screen.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(activity.mMP3Player).getState());
        // Advancing the clock by exactly the 3000 ms delay lets preparation finish, and playback
        // then starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.waitFor("playing", () -> activity.mMP3Player.isPlaying());

        // Runs the activity through onPause and onResume while the player sheet stays open.
        controller.pause().resume();
        // The dialog's player is paused, not released: on a device a released one throws on the tap.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mMP3Player).getState());
        // The same player resumes from PAUSED when the sheet's play button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionPlay).performClick();
        assertTrue(activity.mMP3Player.isPlaying());
    }

    @Test
    public void aLateFetchLeavesARecycledRowAlone() throws Exception
    {
        ParseUser first = Backend.signUp();
        ParseObject post = Backend.newPost("recycled fable " + first.getObjectId());
        ParseUser second = Backend.signUp();
        ParseUser me = Backend.signUp();
        notify(first, me, post, "from first");
        notify(second, me, post, "from second");
        NotificationsScreen activity = Robolectric.buildActivity(NotificationsScreen.class).setup().get();
        ListView list = activity.findViewById(R.id.notNotificationslistView);
        // Waits for both rows and the second row's name, for the same reason as in the first test.
        Backend.waitFor("two rows", () -> list.getChildCount() == 2 && !text(list.getChildAt(1), R.id.cnotFullnameTxt).isEmpty());

        // The newest row's user as the query first hands it over: not loaded yet.
        ParseObject unloaded = ParseObject.createWithoutData(ParseUser.class, second.getObjectId());
        // Row 0 is the newest notification, "from second". Its user is swapped for an unfetched
        // pointer, so binding the row must start a fetch.
        activity.notificationsArray.get(0).put(Configurations.NOTIFICATIONS_CURRENT_USER, unloaded);
        // Binding row 0 into a fresh view starts the fetch for the unloaded user. Binding row 1
        // into that same view then reuses it, the way a scrolling ListView recycles rows.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        // Once the fetch has landed and its callbacks have run, the reused view must still show
        // row 1's text and its sender, "first", and not the late result for row 0.
        Backend.waitFor("the slow fetch", unloaded::isDataAvailable);
        Backend.settle();
        assertEquals("from first", text(row, R.id.cnotNotificationTxt));
        assertEquals(first.getUsername(), text(row, R.id.cnotFullnameTxt));
    }
}
