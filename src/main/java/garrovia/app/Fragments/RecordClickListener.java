/*
 * One button drives both ends of an audio take, switching on HomeFragment's RecordingState string.
 * In NONE with permission granted, it builds a new file path, prepares and starts the recorder,
 * and posts the timer runnable; without permission it requests it. In any other state, it stops
 * the recorder and the timer, resets the state to NONE, switches the UI to playback mode and
 * prepares a new MediaPlayer on the saved file, with a RecordingCompletionListener attached.
 */
package garrovia.app.Fragments;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import garrovia.app.Configurations;
import garrovia.app.R;

import java.io.File;

class RecordClickListener implements View.OnClickListener {
	final HomeFragment homeFragment;
	final View effects;
	final View recordAction;
	final Animation anim;
	final TextView recordTv;
	final ImageView recordImage;
	final CardView recordingCard;

	RecordClickListener(HomeFragment homeFragment, View effects, View recordAction, Animation anim, TextView recordTv, ImageView recordImage, CardView recordingCard) {
		this.homeFragment = homeFragment;
		this.effects = effects;
		this.recordAction = recordAction;
		this.anim = anim;
		this.recordTv = recordTv;
		this.recordImage = recordImage;
		this.recordingCard = recordingCard;
	}

	@Override
	public void onClick(View v) {
		Log.e("<><><><>", "Pressed");
		// Any state other than NONE is treated as an active recording and takes the stop branch.
		if (homeFragment.RecordingState.equals("NONE")) {

			if (homeFragment.checkPermissions()) {

				// Five random characters prefix the fixed file name, so each take gets its own
				// file in the external storage root.
				homeFragment.AudioSavePathInDevice =
						Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
								HomeFragment.getRandomString(5) + "AudioRecording.3gp";

				homeFragment.MediaRecorderReady();

				try {
					homeFragment.tvRecord.setText("Recording...");
					// State changes before prepare and start, so both catch blocks must reset it
					// to NONE, restore the label and stop the animation. The effects are hidden
					// only once the take has started.
					homeFragment.RecordingState = "RECORDING";

					homeFragment.HandleRecordingAnimation(true);
					homeFragment.mediaRecorder.prepare();
					homeFragment.mediaRecorder.start();
					effects.setVisibility(View.GONE);
					homeFragment.startTime = System.currentTimeMillis();
					// A zero delay runs the timer runnable on the handler's next pass; the stop
					// branch removes it again.
					homeFragment.mainRecorderHandler.postDelayed(homeFragment.mainRecorderRunnable, 0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					homeFragment.tvRecord.setText("Tap to Record the Audio");
					homeFragment.RecordingState = "NONE";
					homeFragment.HandleRecordingAnimation(false);
					Configurations.ShowToast(homeFragment.ctx, "Your microphone is in use already!!");
				} catch (Exception e) {
					e.printStackTrace();
					homeFragment.tvRecord.setText("Tap to Record the Audio");
					homeFragment.RecordingState = "NONE";
					homeFragment.HandleRecordingAnimation(false);
					Configurations.ShowToast(homeFragment.ctx, "Your microphone is in use already!");
				}
			} else {
				homeFragment.requestPermission();
			}
		} else {
			// Stop branch: the UI switches to playback mode before the recorder is stopped, so it
			// changes even when stop fails.
			effects.setVisibility(View.VISIBLE);
			homeFragment.tvRecord.setText("Click this text to record again");
			homeFragment.tvRecord.setBackgroundColor(ContextCompat.getColor(homeFragment.ctx, R.color.colorAccent));
			homeFragment.tvRecord.setTextColor(ContextCompat.getColor(homeFragment.ctx, R.color.md_white_1000));
			homeFragment.mpv.setVisibility(View.VISIBLE);
			recordAction.setVisibility(View.GONE);
			anim.cancel();

			homeFragment.HandleRecordingAnimation(false);

			try {
				homeFragment.mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when no audio was captured yet. The take is dropped, as after a reset.
				e.printStackTrace();
				homeFragment.AudioSavePathInDevice = "";
			}
			// Removes the timer runnable that the start branch posted.
			homeFragment.mainRecorderHandler.removeCallbacks(homeFragment.mainRecorderRunnable);

			homeFragment.RecordingState = "NONE";

			recordTv.setTextColor(Color.WHITE);
			recordImage.setImageDrawable(ContextCompat.getDrawable(homeFragment.ctx, R.drawable.checked));
			recordingCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));

			// A fresh player is built for each finished take and pointed at AudioSavePathInDevice.
			homeFragment.mMP3Player = new MediaPlayer();
			homeFragment.mMP3Player.setOnCompletionListener(new RecordingCompletionListener(this));
			// Failures while setting up the player are only printed, so the UI stays in playback
			// mode even if the player is left unprepared.
			try {
				Log.e("AudioSavePathInDevice", HomeFragment.getFolderSizeLabel(new File(homeFragment.AudioSavePathInDevice)));
				homeFragment.mMP3Player.setDataSource(homeFragment.AudioSavePathInDevice);
				homeFragment.mMP3Player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
