/*
 * When the take finishes playing, this stops mpv's rotation, so PlayPauseClickListener reads it as
 * paused and the next click starts playback again.
 */
package garrovia.app.Fragments;

import android.media.MediaPlayer;

class RecordingCompletionListener implements MediaPlayer.OnCompletionListener {
	final RecordClickListener recordListener;

	RecordingCompletionListener(RecordClickListener recordListener) {
		this.recordListener = recordListener;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (recordListener.homeFragment.mpv.isRotating()) {
			recordListener.homeFragment.mpv.stop();
		}
	}
}
