/*
 * Finishes a post once its audio file upload completes. On success it copies the parent's selected
 * interest and topic ids and titles, plus the audio file and the audio content type, into the
 * shared entity, then saves it with an UploadDoneCallback. On failure it prints the error, calls
 * Configurations.hideHUD and toasts the message.
 */
package garrovia.app.Fragments;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import garrovia.app.Configurations;

class AudioFileSaveCallback implements SaveCallback {
	final CoverFileSaveCallback outer;
	final ParseFile audioFile;

	AudioFileSaveCallback(CoverFileSaveCallback from, ParseFile audioFile) {
		this.outer = from;
		this.audioFile = audioFile;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {
			// The selection lists are read through outer.parent, and outer.entity is the same
			// object that UploadDoneCallback later passes to the push notification.
			outer.entity.put(Configurations.BUZZ_INTERESTS_IDS, outer.parent.selectedInterestsIds);
			outer.entity.put(Configurations.BUZZ_INTERESTS, outer.parent.selectedInterests);
			outer.entity.put(Configurations.BUZZ_TOPICS_IDS, outer.parent.selectedTopicsIds);
			outer.entity.put(Configurations.BUZZ_TOPICS, outer.parent.selectedTopics);

			//Audio
			outer.entity.put(Configurations.BUZZ_MEDIA_FILE, audioFile);
			outer.entity.put(Configurations.BUZZ_CONTENT_TYPE, Configurations.TYPE_AUDIO);

			outer.entity.saveInBackground(new UploadDoneCallback(this));
		} else {
			e.printStackTrace();
			Configurations.hideHUD();
			Configurations.ShowToast(outer.parent.outer.fragment.ctx, e.getMessage());
		}
	}
}
