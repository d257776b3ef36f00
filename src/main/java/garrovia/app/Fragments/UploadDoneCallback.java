/*
 * Last step of posting. After the entity saves, it calls hideHUD, sends a push notification
 * carrying the entity, dismisses both dialogs, stores the current user's id under SELECTED-USER,
 * loads ProfileFragment and toasts success. On failure it calls hideHUD and toasts the error
 * message.
 */
package garrovia.app.Fragments;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import garrovia.app.Configurations;
import garrovia.app.HomeActivity;
import garrovia.app.TinyDB;

class UploadDoneCallback implements SaveCallback {
	final AudioFileSaveCallback audioFileSaveCallback;

	UploadDoneCallback(AudioFileSaveCallback from) {
		this.audioFileSaveCallback = from;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {
			Configurations.hideHUD();
			Configurations.sendPushNotification("Recent recording was produced successfully!", ParseUser.getCurrentUser(), audioFileSaveCallback.outer.parent.outer.fragment.ctx, Configurations.NOTIFICATIONS_TYPE_COMMENT, audioFileSaveCallback.outer.entity);
			audioFileSaveCallback.outer.parent.outer.dialog.dismiss();
			audioFileSaveCallback.outer.confirmDialog.dismiss();
			// The context is cast to HomeActivity just below, so this step needs the fragment to
			// be hosted by that activity, or the cast throws.
			TinyDB tinyDb = new TinyDB(audioFileSaveCallback.outer.parent.outer.fragment.ctx);
			tinyDb.putString("SELECTED-USER", ParseUser.getCurrentUser().getObjectId());
			((HomeActivity) audioFileSaveCallback.outer.parent.outer.fragment.ctx).loadFragment(new ProfileFragment());
			Configurations.ShowToast(audioFileSaveCallback.outer.parent.outer.fragment.ctx, "Successfully posted 1!");
		} else {
			Configurations.hideHUD();
			Configurations.ShowToast(audioFileSaveCallback.outer.parent.outer.fragment.ctx, e.getMessage());
		}
	}
}
