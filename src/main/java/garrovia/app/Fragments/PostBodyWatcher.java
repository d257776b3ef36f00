/*
 * Watches the post body field. On each text change it restyles the title card to show whether any
 * text is present and updates the remaining-character counter. Only onTextChanged does work; the
 * other two TextWatcher callbacks are empty.
 */
package garrovia.app.Fragments;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import garrovia.app.R;

class PostBodyWatcher implements TextWatcher {
	final HomeFragment homeFragment;
	final EditText etPostBody;
	final CardView titleCard;
	final TextView titleTv;
	final ImageView titleImage;
	final TextView tvCharactersCount;

	PostBodyWatcher(HomeFragment homeFragment, EditText etPostBody, CardView titleCard, TextView titleTv, ImageView titleImage, TextView tvCharactersCount) {
		this.homeFragment = homeFragment;
		this.etPostBody = etPostBody;
		this.titleCard = titleCard;
		this.titleTv = titleTv;
		this.titleImage = titleImage;
		this.tvCharactersCount = tvCharactersCount;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {

		// Reads the field itself rather than s; any non-empty text, even a single space, counts as
		// filled.
		if (etPostBody.getText().toString().length() > 0) {
			titleCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
			titleTv.setTextColor(Color.WHITE);
			titleImage.setImageDrawable(ContextCompat.getDrawable(homeFragment.ctx, R.drawable.checked));
		}
		else {
			titleTv.setTextColor(Color.BLACK);
			titleImage.setImageDrawable(ContextCompat.getDrawable(homeFragment.ctx, R.drawable.ic_quote));
			titleCard.setCardBackgroundColor(Color.parseColor("#f6f2e9"));
		}
		// Remaining characters out of a 150 character limit
		tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
	}
}
