/*
 * Continues the anonymous upload once the cover file's save finishes. On success it attaches the
 * cover to the post, reads the recording from the fragment's saved path into a second file and
 * uploads it. After that succeeds, it fills in the topic and interest lists and saves the post.
 * Each stage starts only from the previous stage's success callback, so a failure at any point
 * hides the progress HUD, shows the error in a toast and leaves the post unsaved. On final success
 * it sends a notification, closes both dialogs, stores the current user as the selected user and
 * opens the profile screen.
 */
package garrovia.app.Fragments;

import android.content.DialogInterface;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import garrovia.app.Configurations;
import garrovia.app.HomeActivity;
import garrovia.app.TinyDB;

class CoverFileSaveCallback implements SaveCallback {
    final AnonymousUploadClickListener parent;
    final ParseObject entity;
    final ParseFile coverFile;
    final DialogInterface confirmDialog;

    CoverFileSaveCallback(AnonymousUploadClickListener parent, ParseObject entity, ParseFile coverFile, DialogInterface confirmDialog) {
        this.parent = parent;
        this.entity = entity;
        this.coverFile = coverFile;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void done(ParseException e) {
        // e is null only when the cover upload succeeded. The cover is put on the post only then,
        // so the post is never saved without it.
        if (e == null) {
            entity.put(Configurations.BUZZ_COVER, coverFile);
            try {
                // Reading the recording can throw, for example if the file is gone. The catch
                // below turns that into a toast, and no post is saved.
                ParseFile audioFile = new ParseFile("recorder.3gp", HomeFragment.ConvertFileToBytes(parent.outer.fragment.AudioSavePathInDevice));
                audioFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // The lists and the media file are set only after the audio upload
                            // succeeded.
                            entity.put(Configurations.BUZZ_INTERESTS_IDS, parent.selectedInterestsIds);
                            entity.put(Configurations.BUZZ_INTERESTS, parent.selectedInterests);
                            entity.put(Configurations.BUZZ_TOPICS_IDS, parent.selectedTopicsIds);
                            entity.put(Configurations.BUZZ_TOPICS, parent.selectedTopics);
                            entity.put(Configurations.BUZZ_MEDIA_FILE, audioFile);
                            entity.put(Configurations.BUZZ_CONTENT_TYPE, Configurations.TYPE_AUDIO);
                            entity.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Configurations.hideHUD();
                                        // The notification carries the signed-in user and the new
                                        // post, even though the post's owner pointer is the fixed
                                        // user.
                                        Configurations.sendPushNotification("Recent recording was produced successfully!", ParseUser.getCurrentUser(),
                                                parent.outer.fragment.ctx, Configurations.NOTIFICATIONS_TYPE_COMMENT, entity);
                                        parent.outer.dialog.dismiss();
                                        confirmDialog.dismiss();
                                        // The id stored under SELECTED-USER is the signed-in
                                        // user's, not the fixed owner's. It is written just before
                                        // ProfileFragment is loaded.
                                        new TinyDB(parent.outer.fragment.ctx).putString("SELECTED-USER", ParseUser.getCurrentUser().getObjectId());
                                        ((HomeActivity) parent.outer.fragment.ctx).loadFragment(new ProfileFragment());
                                        Configurations.ShowToast(parent.outer.fragment.ctx, "Successfully posted!");
                                    } else {
                                        // On a failed post save the bottom sheet stays open and no
                                        // navigation happens. A new attempt builds a new post and
                                        // uploads both files again.
                                        Configurations.hideHUD();
                                        Configurations.ShowToast(parent.outer.fragment.ctx, e.getMessage());
                                    }
                                }
                            });
                        } else {
                            e.printStackTrace();
                            Configurations.hideHUD();
                            Configurations.ShowToast(parent.outer.fragment.ctx, e.getMessage());
                        }
                    }
                });
            } catch (Exception e1) {
                // Catches exceptions thrown while reading the recording or starting its upload,
                // before any upload callback runs.
                e1.printStackTrace();
                Configurations.hideHUD();
                Configurations.ShowToast(parent.outer.fragment.ctx, e1.getMessage());
            }
        } else {
            e.printStackTrace();
            Configurations.hideHUD();
            Configurations.ShowToast(parent.outer.fragment.ctx, e.getMessage());
        }
    }
}
