package garrovia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helper: the local backend's users, and waiting for its answers on the main looper. */
public final class Backend
{
    private Backend()
    {
    }

    /** Idles the main looper, where Parse's callbacks run, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Idles the main looper for a while, for work that has nothing to wait for. */
    public static void settle()
    {
        long end = System.currentTimeMillis() + 1500;
        waitFor("nothing", () -> System.currentTimeMillis() >= end);
    }

    /** Signs a new user up, who becomes the current user. */
    public static ParseUser signUp() throws ParseException
    {
        // The app saves its automatic user as it starts: a sign-up turns that user into this one.
        waitFor("the app's own user", () -> ParseUser.getCurrentUser().getObjectId() != null);
        String name = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        ParseUser user = new ParseUser();
        user.setUsername(name);
        user.setPassword("secret");
        user.setEmail(name + "@example.com");
        user.signUp();
        return user;
    }

    /**
     * Saves a post of the current user with an audio file, a cover and the fields the feed reads;
     * more fields come as name, value pairs.
     */
    public static ParseObject newPost(String body, Object... fields) throws ParseException
    {
        ParseFile audio = new ParseFile("audioFile.mp3", new byte[]{1, 2, 3, 4});
        audio.save();
        ParseFile cover = new ParseFile("image.jpg", new byte[]{5, 6, 7, 8});
        cover.save();
        ParseObject post = new ParseObject(Configurations.BUZZ_CLASS_NAME);
        post.put(Configurations.BUZZ_USER_POINTER, ParseUser.getCurrentUser());
        post.put(Configurations.BUZZ_TEXT, body);
        post.put(Configurations.BUZZ_MEDIA_FILE, audio);
        post.put(Configurations.BUZZ_COVER, cover);
        post.put(Configurations.BUZZ_PLAYED_COUNT, 0);
        post.put(Configurations.COMMENTS_COUNT, 0);
        post.put(Configurations.BUZZ_PLAYED_BY, new ArrayList<String>());
        post.put(Configurations.BUZZ_LIKED_BY, new ArrayList<String>());
        post.put(Configurations.REPORTED_BY, new ArrayList<String>());
        post.put(Configurations.BLOCKED_BY, new ArrayList<String>());
        post.put(Configurations.BUZZ_TOPICS, java.util.Arrays.asList("Fables"));
        for (int i = 0; i < fields.length; i += 2)
        {
            post.put((String) fields[i], fields[i + 1]);
        }
        post.save();
        return post;
    }

    /**
     * Saves an audio comment of user on post; its audio (5 s long) takes loadMillis to load in
     * Robolectric's player.
     */
    public static ParseObject newAudioComment(ParseObject post, ParseUser user, int loadMillis) throws ParseException
    {
        ParseFile audio = new ParseFile("recorder.3gp", new byte[]{1, 2, 3});
        audio.save();
        ParseObject comment = new ParseObject(Configurations.BUZZ_COMMENTS_CLASS);
        comment.put(Configurations.BUZZ_POST_POINTER, post);
        comment.put(Configurations.BUZZ_COMMENT_BODY, "[Audio]");
        comment.put(Configurations.BUZZ_COMMENT_AUDIO, audio);
        comment.put(Configurations.BUZZ_COMMENT_USER_POINTER, user);
        comment.save();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(audio.getUrl()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, loadMillis));
        return comment;
    }

    /**
     * Taps play on the first row of a list of comments, with players that throw on a call in a
     * wrong state as a device's do, and returns the player's dialog once the comment plays.
     */
    public static android.app.Dialog playFirstComment(androidx.recyclerview.widget.RecyclerView comments)
    {
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(
                org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        row(comments, 0).findViewById(R.id.playPauseAction).performClick();
        android.app.Dialog player = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor("the comment playing", () -> ((garrovia.app.Adapters.CommentsAdapter) comments.getAdapter()).currentPlayingIndex == 0);
        return player;
    }

    /**
     * Taps play on the first row of a list of comments whose audio loads slowly, checks that the
     * tap returns while it loads, and that the fragment's player plays once it has loaded.
     */
    public static void assertFirstCommentLoadsInBackground(androidx.recyclerview.widget.RecyclerView comments, androidx.fragment.app.Fragment fragment) throws Exception
    {
        long before = android.os.SystemClock.uptimeMillis();
        comments.getChildAt(0).findViewById(R.id.playPauseAction).performClick();
        assertTrue("the tap returns while the audio loads", android.os.SystemClock.uptimeMillis() - before < 3000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        java.lang.reflect.Field player = fragment.getClass().getDeclaredField("mMP3Player");
        player.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) player.get(fragment)).isPlaying());
    }

    /** Saves a row of a topic or interest class with a CoverImage and Icon; fields as name, value pairs. */
    public static ParseObject newRow(String className, Object... fields) throws ParseException
    {
        ParseFile image = new ParseFile("image.jpg", new byte[]{5, 6, 7, 8});
        image.save();
        ParseObject row = new ParseObject(className);
        row.put("CoverImage", image);
        row.put("Icon", image);
        for (int i = 0; i < fields.length; i += 2)
        {
            row.put((String) fields[i], fields[i + 1]);
        }
        row.save();
        return row;
    }

    /** Lays a RecyclerView out and returns the view of its row at position. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position)
    {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown row of a list of posts whose title (tvTitle) reads title, or null. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView rv, String title)
    {
        for (int i = 0; i < rv.getChildCount(); i++)
        {
            android.widget.TextView tv = rv.getChildAt(i).findViewById(R.id.tvTitle);
            if (tv != null && title.contentEquals(tv.getText())) return rv.getChildAt(i);
        }
        return null;
    }
}
