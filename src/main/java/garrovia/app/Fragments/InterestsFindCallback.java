/*
 * Receives the interest query results and fills the interests chip group with one checkable,
 * unchecked chip per object. Each chip shows the interests title field and is tagged with the
 * object id. Each chip gets its own InterestCheckedListener, which reads this callback's card,
 * text and image fields to restyle the interests card.
 */
package garrovia.app.Fragments;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import garrovia.app.Configurations;
import garrovia.app.R;

import java.util.List;

class InterestsFindCallback implements FindCallback<ParseObject> {
	final HomeFragment homeFragment;
	final ChipGroup interestsGroup;
	final CardView interestsCard;
	final TextView interestsTv;
	final ImageView interestsImage;

	InterestsFindCallback(HomeFragment homeFragment, ChipGroup interestsGroup, CardView interestsCard, TextView interestsTv, ImageView interestsImage) {
		this.homeFragment = homeFragment;
		this.interestsGroup = interestsGroup;
		this.interestsCard = interestsCard;
		this.interestsTv = interestsTv;
		this.interestsImage = interestsImage;
	}

	@Override
	public void done(List<ParseObject> objects, ParseException e) {
		// On a query error the group stays empty and the error is shown.
		if (e == null) {
			for (int j = 0; j < objects.size(); j++) {
				Chip mChip = (Chip) homeFragment.getLayoutInflater().inflate(R.layout.custom_chip, interestsGroup, false);
				mChip.setText(objects.get(j).getString(Configurations.BUZZ_INTERESTS_TITLE));
				// The object id in the tag is what links the chip to its row; the text is only for
				// display.
				mChip.setTag(objects.get(j).getObjectId());
				// This is set before the listener is attached, so building the chips triggers no
				// restyle.
				mChip.setChecked(false);
				mChip.setCheckable(true);
				mChip.setOnCheckedChangeListener(new InterestCheckedListener(this));
				interestsGroup.addView(mChip);
			}
		} else {
			Configurations.simpleAlert(e.getLocalizedMessage(), homeFragment.ctx);
		}
	}
}
