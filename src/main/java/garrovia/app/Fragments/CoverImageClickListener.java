/*
 * On click, opens the cover image path only when HomeFragment reports the permission granted;
 * otherwise it checks again and shows a toast asking for storage permission.
 */
package garrovia.app.Fragments;

import android.view.View;

import garrovia.app.Configurations;

class CoverImageClickListener implements View.OnClickListener {
	final HomeFragment homeFragment;

	CoverImageClickListener(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	@Override
	public void onClick(View v) {
		if (!homeFragment.checkPermissions()) {
			homeFragment.checkPermissions();
			Configurations.ShowToast(homeFragment.ctx, "Kindly grant storage permission!");
		}
		else {
			homeFragment.onCoverImageClick();
		}
	}
}
