/*
 * Fills the topics chip group from the topic query, one unchecked, checkable chip per object, with
 * the title as text and the object id as the tag that TopicsCheckedListener later turns into a
 * query pointer. Chips get no listener of their own; selection is handled at group level. A query
 * error leaves the group empty and shows nothing.
 */
package garrovia.app.Fragments;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import garrovia.app.Configurations;
import garrovia.app.R;

import java.util.List;

class TopicsFindCallback implements FindCallback<ParseObject> {
	final HomeFragment homeFragment;
	final ChipGroup topicsGroup;

	TopicsFindCallback(HomeFragment homeFragment, ChipGroup topicsGroup) {
		this.homeFragment = homeFragment;
		this.topicsGroup = topicsGroup;
	}

	@Override
	public void done(List<ParseObject> objects, ParseException e) {
		if (e == null) {
			for (int j = 0; j < objects.size(); j++) {
				Chip mChip = (Chip) homeFragment.getLayoutInflater().inflate(R.layout.custom_chip, topicsGroup, false);
				mChip.setText(objects.get(j).getString(Configurations.BUZZ_TOPICS_TITLE));
				mChip.setTag(objects.get(j).getObjectId());
				mChip.setChecked(false);
				mChip.setCheckable(true);
				topicsGroup.addView(mChip);
			}
		}
	}
}
