/*
 * Reacts to single-selection changes in the topics chip group. When a topic becomes checked, it
 * shows the sub-topic header, hides every other topic chip and queries the topics class for rows
 * whose TopicPointer points at the chosen topic; SubTopicsFindCallback adds the results. When the
 * selection is cleared, it hides the header, shows every topic again and empties the sub-topic
 * group.
 */
package garrovia.app.Fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import garrovia.app.Configurations;

class TopicsCheckedListener implements ChipGroup.OnCheckedChangeListener {
	final HomeFragment homeFragment;
	final ChipGroup topicsGroup;
	final TextView tvSubTopics;
	final ChipGroup subTopicsGroup;
	final CardView tagsCard;
	final TextView tagsTv;
	final ImageView tagsImage;

	TopicsCheckedListener(HomeFragment homeFragment, ChipGroup topicsGroup, TextView tvSubTopics, ChipGroup subTopicsGroup, CardView tagsCard, TextView tagsTv, ImageView tagsImage) {
		this.homeFragment = homeFragment;
		this.topicsGroup = topicsGroup;
		this.tvSubTopics = tvSubTopics;
		this.subTopicsGroup = subTopicsGroup;
		this.tagsCard = tagsCard;
		this.tagsTv = tagsTv;
		this.tagsImage = tagsImage;
	}

	@Override
	public void onCheckedChanged(ChipGroup chipGroup, int i) {
		// i is the checked chip's view id. ChipGroup passes View.NO_ID when the selection is
		// cleared, so findViewById returns null and the else branch runs.
		Chip mChip = topicsGroup.findViewById(i);

		if (mChip != null && mChip.isChecked()) {
			tvSubTopics.setVisibility(View.VISIBLE);
			for (int j = 0; j < topicsGroup.getChildCount(); j++) {
				Chip childChip = (Chip) topicsGroup.getChildAt(j);
				if (!childChip.isChecked()) {
					childChip.setVisibility(View.GONE);
				}
				else {
					childChip.setVisibility(View.VISIBLE);
				}
			}

			ParseQuery<ParseObject> query = new ParseQuery<>(Configurations.BUZZ_TOPICS_CLASS);
			query.whereEqualTo("TopicPointer", ParseObject.createWithoutData(Configurations.BUZZ_TOPICS_CLASS, mChip.getTag().toString()));
			query.findInBackground(new SubTopicsFindCallback(this));
		}
		else {
			tvSubTopics.setVisibility(View.GONE);
			for (int j = 0; j < topicsGroup.getChildCount(); j++) {
				mChip = (Chip) topicsGroup.getChildAt(j);
				mChip.setVisibility(View.VISIBLE);
			}

			subTopicsGroup.removeAllViews();
		}
	}
}
