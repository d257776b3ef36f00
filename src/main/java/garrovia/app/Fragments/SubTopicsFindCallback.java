/*
 * Fills the sub-topics chip group from a query result, one unchecked, checkable chip per object,
 * with the title as text and the object id as tag, each with its own SubTopicCheckedListener. On a
 * query error nothing is added and no message is shown.
 */
package garrovia.app.Fragments;

import com.google.android.material.chip.Chip;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import garrovia.app.Configurations;
import garrovia.app.R;

import java.util.List;

class SubTopicsFindCallback implements FindCallback<ParseObject> {
	final TopicsCheckedListener topicsListener;

	SubTopicsFindCallback(TopicsCheckedListener topicsListener) {
		this.topicsListener = topicsListener;
	}

	@Override
	public void done(List<ParseObject> objects, ParseException e) {
		if (e == null) {
			// Chips are only appended here; TopicsCheckedListener clears the group when the topic
			// is unchecked.
			for (int j = 0; j < objects.size(); j++) {
				Chip mChip = (Chip) topicsListener.homeFragment.getLayoutInflater().inflate(R.layout.custom_chip, topicsListener.subTopicsGroup, false);
				mChip.setText(objects.get(j).getString(Configurations.BUZZ_TOPICS_TITLE));
				mChip.setTag(objects.get(j).getObjectId());
				mChip.setChecked(false);
				mChip.setCheckable(true);
				mChip.setOnCheckedChangeListener(new SubTopicCheckedListener(this));
				topicsListener.subTopicsGroup.addView(mChip);
			}
		}
	}
}
