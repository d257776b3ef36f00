/*
 * On any sub-topic chip change, this scans every chip in the sub-topics group held by
 * TopicsCheckedListener. If at least one chip is checked, it styles the tags card as checked;
 * otherwise it sets the card back to its default icon, text color and background.
 */
package garrovia.app.Fragments;

import android.graphics.Color;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;

import garrovia.app.R;

class SubTopicCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SubTopicsFindCallback subTopicsCallback;

	SubTopicCheckedListener(SubTopicsFindCallback subTopicsCallback) {
		this.subTopicsCallback = subTopicsCallback;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The views are reached through two hops, subTopicsCallback then topicsListener, because
		// they live on the TopicsCheckedListener that started the sub-topic query.
		boolean markVisible = false;
		for (int i = 0; i < subTopicsCallback.topicsListener.subTopicsGroup.getChildCount(); i++) {
			Chip mChip = (Chip) subTopicsCallback.topicsListener.subTopicsGroup.getChildAt(i);
			if (mChip.isChecked())
				markVisible = true;
		}

		if (markVisible) {
			subTopicsCallback.topicsListener.tagsCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
			subTopicsCallback.topicsListener.tagsTv.setTextColor(Color.WHITE);
			subTopicsCallback.topicsListener.tagsImage.setImageDrawable(ContextCompat.getDrawable(subTopicsCallback.topicsListener.homeFragment.ctx, R.drawable.checked));
		}
		else {
			subTopicsCallback.topicsListener.tagsTv.setTextColor(Color.BLACK);
			subTopicsCallback.topicsListener.tagsImage.setImageDrawable(ContextCompat.getDrawable(subTopicsCallback.topicsListener.homeFragment.ctx, R.drawable.ic_interests));
			subTopicsCallback.topicsListener.tagsCard.setCardBackgroundColor(Color.parseColor("#f6f2e9"));
		}
	}
}
