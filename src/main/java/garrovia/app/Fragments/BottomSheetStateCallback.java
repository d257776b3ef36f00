/*
 * Keeps a bottom sheet pinned open by answering every drag start with a request to return to the
 * expanded state; slide offsets are ignored.
 */
package garrovia.app.Fragments;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
	final BottomSheetShowListener showListener;
	/**
	 * This is the same behavior instance the show listener configured, so setState acts on the
	 * sheet being dragged.
	 */
	final BottomSheetBehavior behavior;

	BottomSheetStateCallback(BottomSheetShowListener showListener, BottomSheetBehavior behavior) {
		this.showListener = showListener;
		this.behavior = behavior;
	}

	@Override
	public void onStateChanged(@NonNull View bottomSheet, int newState) {
		// Keep the sheet expanded instead of letting the user drag it
		if (newState == BottomSheetBehavior.STATE_DRAGGING) {
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	@Override
	public void onSlide(@NonNull View bottomSheet, float slideOffset) {

	}
}
