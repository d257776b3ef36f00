/*
 * Drives the action button of the bottom-sheet post wizard. Each press finds the first visible
 * step container in the order title, recording, topics, interests, cover; it hides that container
 * and shows the next one. On the cover step it gathers the checked topic and interest chips, then
 * checks the body text, recording path, topics, interests and cover in that order. If a check
 * fails, it returns the user to that step with a shake animation. When all checks pass, it opens a
 * dialog whose buttons either upload as the signed-in user here or hand the lists to
 * AnonymousUploadClickListener.
 */
package garrovia.app.Fragments;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import garrovia.app.Configurations;
import garrovia.app.HomeActivity;
import garrovia.app.TinyDB;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class PostActionClickListener implements View.OnClickListener {
    /**
     * fragment supplies the context, the recorded audio path, the cover image view, the flag
     * telling whether a cover was picked, and the views to shake.
     */
    final HomeFragment fragment;

    final TextView actionPost;
    final View titleContainer;
    final View recordContainer;
    final View topicsContainer;
    final View interestsContainer;
    final View coverContainer;
    final ChipGroup subTopicsGroup;
    final ChipGroup interestsGroup;
    final EditText etPostBody;
    final ChipGroup topicsGroup;
    /**
     * The bottom sheet that holds the wizard; it is dismissed only after a post is saved.
     */
    final BottomSheetDialog dialog;

    PostActionClickListener(HomeFragment fragment, TextView actionPost, View titleContainer, View recordContainer, View topicsContainer, View interestsContainer, View coverContainer, ChipGroup subTopicsGroup, ChipGroup interestsGroup, EditText etPostBody, ChipGroup topicsGroup, BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.actionPost = actionPost;
        this.titleContainer = titleContainer;
        this.recordContainer = recordContainer;
        this.topicsContainer = topicsContainer;
        this.interestsContainer = interestsContainer;
        this.coverContainer = coverContainer;
        this.subTopicsGroup = subTopicsGroup;
        this.interestsGroup = interestsGroup;
        this.etPostBody = etPostBody;
        this.topicsGroup = topicsGroup;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The label is reset on every press, so it reads "Post Fable" only while the cover step is
        // handled below.
        actionPost.setText("Next");
        // Only one branch of this chain runs per press, so each press moves one step. If several
        // containers are visible, the earliest in the chain wins. Example: with title and topics
        // both visible, a press hides title and shows recording, and topics stays visible.
        if (titleContainer.getVisibility() == View.VISIBLE) {
            titleContainer.setVisibility(View.GONE);
            recordContainer.setVisibility(View.VISIBLE);
        } else if (recordContainer.getVisibility() == View.VISIBLE) {
            topicsContainer.setVisibility(View.VISIBLE);
            recordContainer.setVisibility(View.GONE);
        } else if (topicsContainer.getVisibility() == View.VISIBLE) {
            topicsContainer.setVisibility(View.GONE);
            interestsContainer.setVisibility(View.VISIBLE);
        } else if (interestsContainer.getVisibility() == View.VISIBLE) {
            // Reaching the cover step checks nothing; the checks run on the next press, while the
            // cover container is visible.
            coverContainer.setVisibility(View.VISIBLE);
            interestsContainer.setVisibility(View.GONE);
        } else if (coverContainer.getVisibility() == View.VISIBLE) {
            actionPost.setText("Post Fable");
            // The lists are rebuilt from the chips on every press at the cover step, so chips
            // changed between attempts are picked up. Ids and names are parallel lists: one entry
            // each per checked chip, in child order.
            List selectedTopicsIds = new ArrayList();
            List selectedTopics = new ArrayList();
            List selectedInterests = new ArrayList();
            List selectedInterestsIds = new ArrayList();

            // Every child is cast to Chip. The tag's string form becomes the id and the text the
            // display name. Topics are read from subTopicsGroup, while topicsGroup is used only as
            // the shake target.
            for (int sT = 0; sT < subTopicsGroup.getChildCount(); sT++) {
                Chip chip = (Chip) subTopicsGroup.getChildAt(sT);
                if (chip.isChecked()) {
                    selectedTopicsIds.add(chip.getTag().toString());
                    selectedTopics.add(chip.getText().toString());
                    Log.d("SELECTED", chip.getText().toString());
                }
            }

            // Interests are collected the same way. With two of five interest chips checked, both
            // interest lists end with two entries.
            for (int sT = 0; sT < interestsGroup.getChildCount(); sT++) {
                Chip chip = (Chip) interestsGroup.getChildAt(sT);
                if (chip.isChecked()) {
                    selectedInterestsIds.add(chip.getTag().toString());
                    selectedInterests.add(chip.getText().toString());
                    Log.d("SELECTED", chip.getText().toString());
                }
            }

            // Only the first failing check is acted on. Example: an empty body plus no topics
            // sends the user to the title step, and the missing topics surface only on a later
            // press.
            try {
                // Only the exact empty string fails, so text made only of spaces passes.
                if (etPostBody.getText().toString().equals("")) {
                    titleContainer.setVisibility(View.VISIBLE);
                    coverContainer.setVisibility(View.GONE);
                    // The view moves right and left by shrinking amounts over one second and ends
                    // at 0, its original position.
                    ObjectAnimator.ofFloat(etPostBody, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                } else {
                    // A null or empty AudioSavePathInDevice means nothing was recorded. Only the
                    // path is checked, so a missing file shows up later, when the upload reads it.
                    if (fragment.AudioSavePathInDevice == null || fragment.AudioSavePathInDevice.equals("")) {
                        recordContainer.setVisibility(View.VISIBLE);
                        coverContainer.setVisibility(View.GONE);
                        // The shake targets fragment.recLayout, not the record container itself.
                        ObjectAnimator.ofFloat(fragment.recLayout, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                    } else {
                        // Only the names list is checked; the ids list has the same length because
                        // both are filled together.
                        if (selectedTopics.size() == 0) {
                            topicsContainer.setVisibility(View.VISIBLE);
                            coverContainer.setVisibility(View.GONE);
                            ObjectAnimator.ofFloat(topicsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                        } else {
                            if (selectedInterests.size() == 0) {
                                interestsContainer.setVisibility(View.VISIBLE);
                                coverContainer.setVisibility(View.GONE);
                                ObjectAnimator.ofFloat(interestsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                            } else {
                                // Without a picked cover, the cover step stays visible and only
                                // the cover action view shakes.
                                if (!fragment.isNewPostCoverSelected) {
                                    ObjectAnimator.ofFloat(fragment.imageAction, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                } else {
                                    // The positive button posts as the signed-in user. The
                                    // negative button (AnonymousUploadClickListener) posts with
                                    // a fixed owner.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(fragment.ctx);
                                    alert.setTitle("Upload Fable");
                                    alert.setMessage("Choose an option for your fable.");
                                    // The label shows the signed-in user's name. If
                                    // getCurrentUser() returned null, the call would throw and the
                                    // catch at the end would show the error.
                                    alert.setPositiveButton("Upload as " + ParseUser.getCurrentUser().getUsername(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface confirmDialog, int which) {
                                            Configurations.ShowToast(fragment.ctx, "Sending...");
                                            // Cover upload, then audio upload, then the post save,
                                            // each starting only after the previous one succeeded.
                                            Configurations.showHUD(fragment.ctx);

                                            // A fresh post object is built on each button press,
                                            // so a retry after a failure starts from an empty
                                            // object.
                                            final ParseObject entity = new ParseObject(Configurations.BUZZ_CLASS_NAME);
                                            entity.put(Configurations.BUZZ_USER_POINTER, ParseUser.getCurrentUser());
                                            entity.put(Configurations.BUZZ_TEXT, etPostBody.getText().toString());
                                            // This branch runs only when isNewPostCoverSelected is
                                            // true, and the cast takes the bitmap now shown in the
                                            // cover view.
                                            Bitmap bitmap = ((BitmapDrawable) fragment.newPostCover.getDrawable()).getBitmap();

                                            // Convert it to byte
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            // Compress image as JPEG at full quality
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                            byte[] image = stream.toByteArray();
                                            // The image bytes are already in memory; only the
                                            // uploads and the post save are asynchronous.
                                            final ParseFile coverFile = new ParseFile("cover.jpg", image);

                                            coverFile.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        // The cover is attached only after its upload
                                                        // succeeded, before the audio is read.
                                                        entity.put(Configurations.BUZZ_COVER, coverFile);

                                                        try {
                                                            // ConvertFileToBytes reads the whole recording into
                                                            // memory. An exception from it goes to the catch
                                                            // below, so no post is saved.
                                                            ParseFile audioFile = new ParseFile("recorder.3gp", HomeFragment.ConvertFileToBytes(fragment.AudioSavePathInDevice));

                                                            audioFile.saveInBackground(new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {
                                                                    if (e == null) {
                                                                        // The lists and the audio file are set only after
                                                                        // the audio upload succeeded.
                                                                        entity.put(Configurations.BUZZ_INTERESTS_IDS, selectedInterestsIds);
                                                                        entity.put(Configurations.BUZZ_INTERESTS, selectedInterests);
                                                                        entity.put(Configurations.BUZZ_TOPICS_IDS, selectedTopicsIds);
                                                                        entity.put(Configurations.BUZZ_TOPICS, selectedTopics);
                                                                        entity.put(Configurations.BUZZ_MEDIA_FILE, audioFile);
                                                                        entity.put(Configurations.BUZZ_CONTENT_TYPE, Configurations.TYPE_AUDIO);

                                                                        // The post is saved only after both file uploads
                                                                        // succeeded, so its cover and media fields refer to
                                                                        // stored files.
                                                                        entity.saveInBackground(new SaveCallback() {
                                                                            @Override
                                                                            public void done(ParseException e) {
                                                                                if (e == null) {
                                                                                    Configurations.hideHUD();
                                                                                    // The notification is sent with the signed-in user
                                                                                    // and the saved post before the dialogs close.
                                                                                    Configurations.sendPushNotification("Recent recording was produced successfully!", ParseUser.getCurrentUser(),
                                                                                            fragment.ctx, Configurations.NOTIFICATIONS_TYPE_COMMENT, entity);
                                                                                    // Both the bottom sheet and the confirm dialog are
                                                                                    // dismissed before the screen switches to the
                                                                                    // profile.
                                                                                    dialog.dismiss();
                                                                                    confirmDialog.dismiss();
                                                                                    // The signed-in user's id is written under
                                                                                    // SELECTED-USER right before ProfileFragment is
                                                                                    // loaded.
                                                                                    new TinyDB(fragment.ctx).putString("SELECTED-USER", ParseUser.getCurrentUser().getObjectId());
                                                                                    ((HomeActivity) fragment.ctx).loadFragment(new ProfileFragment());
                                                                                    Configurations.ShowToast(fragment.ctx, "Successfully posted!");
                                                                                } else {
                                                                                    // On a failed post save the HUD is hidden and the
                                                                                    // message shown. The files already uploaded are not
                                                                                    // attached to any saved post.
                                                                                    Configurations.hideHUD();
                                                                                    Configurations.ShowToast(fragment.ctx, e.getMessage());
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        // A failed audio upload ends the chain here, after
                                                                        // the cover was uploaded but before any post save.
                                                                        e.printStackTrace();
                                                                        Configurations.hideHUD();
                                                                        Configurations.ShowToast(fragment.ctx, e.getMessage());
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                            Configurations.hideHUD();
                                                            Configurations.ShowToast(fragment.ctx, e1.getMessage());
                                                        }
                                                    } else {
                                                        // A failed cover upload ends the chain before the
                                                        // recording is read.
                                                        e.printStackTrace();
                                                        Configurations.hideHUD();
                                                        Configurations.ShowToast(fragment.ctx, e.getMessage());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // The lists gathered above go to the anonymous path, so both
                                    // buttons save the same topics and interests.
                                    alert.setNegativeButton("Anonymous Upload", new AnonymousUploadClickListener(PostActionClickListener.this, selectedInterestsIds, selectedInterests, selectedTopicsIds, selectedTopics));
                                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                                    alert.show();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Catches only exceptions thrown during validation and dialog setup in this call.
                // The upload callbacks run later and report their own errors.
                e.printStackTrace();
                Configurations.ShowToast(fragment.ctx, e.getMessage());
                Configurations.hideHUD();
            }
        }
    }
}
