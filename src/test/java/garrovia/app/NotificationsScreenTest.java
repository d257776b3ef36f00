package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationsScreenTest
{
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
        ParseObject older = notify(sender, me, post, "older");
        notify(sender, me, post, "newer");
        NotificationsScreen activity = Robolectric.buildActivity(NotificationsScreen.class).setup().get();
        ListView list = activity.findViewById(R.id.notNotificationslistView);
        Backend.waitFor("two rows", () -> list.getChildCount() == 2 && !text(list.getChildAt(1), R.id.cnotFullnameTxt).isEmpty());
        assertEquals("newer", text(list.getChildAt(0), R.id.cnotNotificationTxt));
        assertEquals(sender.getUsername(), text(list.getChildAt(0), R.id.cnotFullnameTxt));
        assertEquals("older", text(list.getChildAt(1), R.id.cnotNotificationTxt));
        assertTrue(!text(list.getChildAt(0), R.id.cnotDateTxt).isEmpty());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getParseFile(Configurations.BUZZ_MEDIA_FILE).getUrl()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitFor("the player sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.actionPlay) != null);
        assertEquals(post.getString(Configurations.BUZZ_TEXT),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        Backend.waitFor("playing", () -> activity.mMP3Player.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.actionPlay).performClick();
        assertFalse(activity.mMP3Player.isPlaying());
        ShadowDialog.getLatestDialog().dismiss();

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Backend.waitFor("the long-press delete", () -> list.getAdapter().getCount() == 1);
        assertEquals(0, new ParseQuery<ParseObject>(Configurations.NOTIFICATIONS_CLASS_NAME).whereEqualTo("objectId", older.getObjectId()).count());

        notify(sender, me, post, "newest");
        activity.onRefresh();
        Backend.waitFor("the refresh", () -> list.getAdapter().getCount() == 2);
        assertEquals("newest", ((ParseObject) list.getAdapter().getItem(0)).getString(Configurations.NOTIFICATIONS_TEXT));

        activity.findViewById(R.id.backAction).performClick();
        assertTrue(activity.isFinishing());
    }
}
