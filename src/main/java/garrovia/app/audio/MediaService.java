package garrovia.app.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a fable's audio from its URL for the player sheet that HomeActivity.PlayMp3 opens. It
 * reports to HomeActivity.AudioStateReceiver through broadcasts: AUDIO_LOADED once the audio is
 * prepared, AUDIO_STARTED (int DURATION, int CURRENTDURATION) whenever playing starts, AUDIO_UPDATE
 * (int DURATION, long CURRENTDURATION) about once a second while playing, AUDIO_PAUSED and
 * AUDIO_ENDED. The sheet's play button answers with AUDIO_PAUSE_SERVICE and AUDIO_PLAY_SERVICE.
 * PlayMp3 always hands over a one-item playlist, and its first item is what plays. A new playlist
 * replaces the one playing.
 */
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public static final String AUDIO_LOADED = "app.garrovia.AUDIO_LOADED";
    public static final String AUDIO_STARTED = "app.garrovia.AUDIO_STARTED";
    public static final String AUDIO_UPDATE = "app.garrovia.AUDIO_UPDATE";
    public static final String AUDIO_PAUSED = "app.garrovia.AUDIO_PAUSED";
    public static final String AUDIO_ENDED = "app.garrovia.AUDIO_ENDED";
    public static final String AUDIO_PAUSE_SERVICE = "app.garrovia.AUDIO_PAUSE_SERVICE";
    public static final String AUDIO_PLAY_SERVICE = "app.garrovia.AUDIO_PLAY_SERVICE";

    private static final String TAG = "MediaService";
    private static final String EXTRA_PLAYLIST = "garrovia.app.audio.PLAYLIST";
    private static final long UPDATE_INTERVAL_MILLIS = 1000;

    private MediaPlayer player;
    /**
     * True from onPrepared until the player is reset, so play and pause requests that arrive while
     * the audio is still loading are ignored.
     */
    private boolean prepared = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable updateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (prepared && player.isPlaying())
            {
                Intent intent = new Intent(AUDIO_UPDATE);
                intent.putExtra("DURATION", player.getDuration());
                intent.putExtra("CURRENTDURATION", (long) player.getCurrentPosition());
                send(intent);
                handler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
            }
        }
    };

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (AUDIO_PAUSE_SERVICE.equals(intent.getAction()))
            {
                pause();
            }
            else if (AUDIO_PLAY_SERVICE.equals(intent.getAction()))
            {
                play();
            }
        }
    };

    /**
     * The list is copied, so the caller may clear and reuse its own list afterwards.
     */
    public static Intent createPlaylistIntent(Context ctx, ArrayList<MediaItem> playlist)
    {
        Intent intent = new Intent(ctx, MediaService.class);
        intent.putParcelableArrayListExtra(EXTRA_PLAYLIST, new ArrayList<MediaItem>(playlist));
        return intent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AUDIO_PAUSE_SERVICE);
        filter.addAction(AUDIO_PLAY_SERVICE);
        // The requests come from this app only, so other apps are not let in where the system
        // asks for a choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        ArrayList<MediaItem> playlist = intent == null ? null : intent.<MediaItem>getParcelableArrayListExtra(EXTRA_PLAYLIST);
        if (playlist == null || playlist.isEmpty())
        {
            Log.e(TAG, "No playlist to play");
            return START_NOT_STICKY;
        }

        MediaItem item = playlist.get(0);
        handler.removeCallbacks(updateRunnable);
        prepared = false;
        player.reset();
        try
        {
            player.setDataSource(item.mediaUrl);
            player.prepareAsync();
        }
        catch (IOException | RuntimeException e)
        {
            Log.e(TAG, "Cannot play " + item.mediaUrl, e);
            send(new Intent(AUDIO_ENDED));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        prepared = true;
        send(new Intent(AUDIO_LOADED));
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        handler.removeCallbacks(updateRunnable);
        // The player stays prepared, so a later AUDIO_PLAY_SERVICE plays the fable again from the
        // start.
        send(new Intent(AUDIO_ENDED));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Log.e(TAG, "Playback error " + what + ", " + extra);
        handler.removeCallbacks(updateRunnable);
        prepared = false;
        send(new Intent(AUDIO_ENDED));
        // Handled here, so onCompletion is not called as well.
        return true;
    }

    private void play()
    {
        if (!prepared || player.isPlaying())
        {
            return;
        }
        player.start();
        Intent intent = new Intent(AUDIO_STARTED);
        intent.putExtra("DURATION", player.getDuration());
        intent.putExtra("CURRENTDURATION", player.getCurrentPosition());
        send(intent);
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MILLIS);
    }

    private void pause()
    {
        if (!prepared || !player.isPlaying())
        {
            return;
        }
        player.pause();
        handler.removeCallbacks(updateRunnable);
        send(new Intent(AUDIO_PAUSED));
    }

    /**
     * Kept inside this app: the player sheet is the only listener.
     */
    private void send(Intent intent)
    {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(updateRunnable);
        unregisterReceiver(controlReceiver);
        prepared = false;
        player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * One entry of the playlist: the fable's title, the URL of its audio and the URL of its cover.
     */
    public static class MediaItem implements Parcelable
    {
        final String title;
        final String mediaUrl;
        final String coverUrl;

        public MediaItem(String title, String mediaUrl, String coverUrl)
        {
            this.title = title;
            this.mediaUrl = mediaUrl;
            this.coverUrl = coverUrl;
        }

        private MediaItem(Parcel in)
        {
            title = in.readString();
            mediaUrl = in.readString();
            coverUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(title);
            dest.writeString(mediaUrl);
            dest.writeString(coverUrl);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>()
        {
            @Override
            public MediaItem createFromParcel(Parcel in)
            {
                return new MediaItem(in);
            }

            @Override
            public MediaItem[] newArray(int size)
            {
                return new MediaItem[size];
            }
        };
    }
}
