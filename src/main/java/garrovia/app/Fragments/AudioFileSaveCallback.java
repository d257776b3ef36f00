package garrovia.app.Fragments;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import garrovia.app.Configurations;

/**
 * Runs when the audio file upload finishes. Only then does it attach the file and the selections
 * to the post and save it.
 */
class AudioFileSaveCallback implements SaveCallback {
	final HomeFragment$19$1$1 outer;
	final ParseFile audioFile;

	AudioFileSaveCallback(HomeFragment$19$1$1 from, ParseFile audioFile) {
		this.outer = from;
		this.audioFile = audioFile;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {
			// Ids and titles are stored side by side for both interests and topics.
			outer.val$entity.put(Configurations.BUZZ_INTERESTS_IDS, outer.this$2.val$selectedInterestsIds);
			outer.val$entity.put(Configurations.BUZZ_INTERESTS, outer.this$2.val$selectedInterests);
			outer.val$entity.put(Configurations.BUZZ_TOPICS_IDS, outer.this$2.val$selectedTopicsIds);
			outer.val$entity.put(Configurations.BUZZ_TOPICS, outer.this$2.val$selectedTopics);

			//Audio
			outer.val$entity.put(Configurations.BUZZ_MEDIA_FILE, audioFile);
			// Content type 3 is set together with the audio media file.
			outer.val$entity.put(Configurations.BUZZ_CONTENT_TYPE, 3);

			outer.val$entity.saveInBackground(new UploadDoneCallback(this));
		} else {
			// On upload failure the post is never saved. The HUD is hidden and the error message
			// shown.
			e.printStackTrace();
			Configurations.hideHUD();
			Configurations.ShowToast(outer.this$2.this$1.this$0.ctx, e.getMessage());
		}
	}
}
