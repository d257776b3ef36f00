/*
 * Toggles the recorded take's playback, treating a rotating mpv as playing: a click stops mpv and
 * pauses the player, otherwise it starts both.
 */
package garrovia.app.Fragments;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
	final HomeFragment homeFragment;

	PlayPauseClickListener(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	@Override
	public void onClick(View v) {
		if (homeFragment.mpv.isRotating()) {
			homeFragment.mpv.stop();
			homeFragment.mMP3Player.pause();
		}
		else {
			homeFragment.mpv.start();
			homeFragment.mMP3Player.start();
		}
	}
}
