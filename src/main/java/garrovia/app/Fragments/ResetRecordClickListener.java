/*
 * Discards a finished take on click. It acts only while tvRecord shows the label set by
 * RecordClickListener's stop branch. It then restores the recording card and tvRecord to their
 * default styles, clears the saved path, hides mpv, shows the record action again and calls
 * removeMP3.
 */
package garrovia.app.Fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import garrovia.app.R;

class ResetRecordClickListener implements View.OnClickListener {
	final HomeFragment homeFragment;
	final TextView recordTv;
	final ImageView recordImage;
	final CardView recordingCard;
	final View recordAction;

	ResetRecordClickListener(HomeFragment homeFragment, TextView recordTv, ImageView recordImage, CardView recordingCard, View recordAction) {
		this.homeFragment = homeFragment;
		this.recordTv = recordTv;
		this.recordImage = recordImage;
		this.recordingCard = recordingCard;
		this.recordAction = recordAction;
	}

	@Override
	public void onClick(View v) {
		// The exact label text is the guard: any change to that string in RecordClickListener must
		// be repeated here, or these clicks stop doing anything.
		if (homeFragment.tvRecord.getText().toString().equals("Click this text to record again")) {
			recordTv.setTextColor(Color.BLACK);
			recordImage.setImageDrawable(ContextCompat.getDrawable(homeFragment.ctx, R.drawable.ic_microphone));
			recordingCard.setCardBackgroundColor(Color.parseColor("#f6f2e9"));
			homeFragment.tvRecord.setBackgroundColor(ContextCompat.getColor(homeFragment.ctx, R.color.md_white_1000));
			homeFragment.tvRecord.setTextColor(ContextCompat.getColor(homeFragment.ctx, R.color.md_black_1000));

			homeFragment.AudioSavePathInDevice = "";
			homeFragment.mpv.setVisibility(View.GONE);
			recordAction.setVisibility(View.VISIBLE);
			homeFragment.removeMP3();
		}
	}
}
