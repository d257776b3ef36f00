/*
 * When the bottom sheet dialog is shown, this forces the sheet fully expanded, skips the collapsed
 * state and turns off hiding. It then installs a BottomSheetStateCallback that snaps any drag back
 * to expanded.
 */
package garrovia.app.Fragments;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import garrovia.app.R;

class BottomSheetShowListener implements DialogInterface.OnShowListener {
	final HomeFragment homeFragment;

	BottomSheetShowListener(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

		// The sheet container is looked up by the Material library's own id, so that its behavior
		// can be changed.
		FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);

		BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
		BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
		BottomSheetBehavior.from(bottomSheet).setHideable(false);

		final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
		behavior.setBottomSheetCallback(new BottomSheetStateCallback(this, behavior));
	}
}
