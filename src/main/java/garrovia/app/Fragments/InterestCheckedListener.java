/*
 * Whenever any interest chip changes its checked state, this scans the whole interests chip group
 * and restyles the interests card. If at least one chip is checked, the card gets the checked icon
 * and white text on the accent color; otherwise it gets the default icon, black text and the light
 * background.
 */
package garrovia.app.Fragments;

import android.graphics.Color;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;

import garrovia.app.R;

class InterestCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final InterestsFindCallback interestsCallback;

	InterestCheckedListener(InterestsFindCallback interestsCallback) {
		this.interestsCallback = interestsCallback;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The result comes from all chips rather than the isChecked argument, so unchecking one
		// chip while another stays checked keeps the card highlighted.
		boolean markVisible = false;
		for (int i = 0; i < interestsCallback.interestsGroup.getChildCount(); i++) {
			Chip mChip = (Chip) interestsCallback.interestsGroup.getChildAt(i);
			if (mChip.isChecked())
				markVisible = true;
		}

		if (markVisible) {
			interestsCallback.interestsCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
			interestsCallback.interestsTv.setTextColor(Color.WHITE);
			interestsCallback.interestsImage.setImageDrawable(ContextCompat.getDrawable(interestsCallback.homeFragment.ctx, R.drawable.checked));
		}
		else {
			interestsCallback.interestsTv.setTextColor(Color.BLACK);
			interestsCallback.interestsImage.setImageDrawable(ContextCompat.getDrawable(interestsCallback.homeFragment.ctx, R.drawable.ic_interests));
			interestsCallback.interestsCard.setCardBackgroundColor(Color.parseColor("#f6f2e9"));
		}
	}
}
