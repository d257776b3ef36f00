/*
 * Handles the confirm dialog's "Anonymous Upload" button. It builds a post object whose owner is a
 * fixed user pointer rather than the signed-in user, encodes the chosen cover image as JPEG and
 * starts the cover upload. The four selection lists come from PostActionClickListener, which
 * filled them from the checked chips. They are held here so CoverFileSaveCallback can put them on
 * the post after the audio upload.
 */
package garrovia.app.Fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import garrovia.app.Configurations;

import java.io.ByteArrayOutputStream;
import java.util.List;

class AnonymousUploadClickListener implements DialogInterface.OnClickListener {
    /**
     * Gives access to the fragment, the body text field and the bottom sheet that is dismissed on
     * success.
     */
    final PostActionClickListener outer;

    final List selectedInterestsIds;
    final List selectedInterests;
    final List selectedTopicsIds;
    final List selectedTopics;

    AnonymousUploadClickListener(PostActionClickListener outer, List selectedInterestsIds, List selectedInterests, List selectedTopicsIds, List selectedTopics) {
        this.outer = outer;
        this.selectedInterestsIds = selectedInterestsIds;
        this.selectedInterests = selectedInterests;
        this.selectedTopicsIds = selectedTopicsIds;
        this.selectedTopics = selectedTopics;
    }

    @Override
    public void onClick(final DialogInterface confirmDialog, int which) {
        Configurations.ShowToast(outer.fragment.ctx, "Sending...");
        Configurations.showHUD(outer.fragment.ctx);
        final ParseObject entity = new ParseObject(Configurations.BUZZ_CLASS_NAME);
        // The owner is a pointer built from a fixed _User id, not ParseUser.getCurrentUser().
        entity.put(Configurations.BUZZ_USER_POINTER, ParseUser.createWithoutData("_User", "cUQIVOpDX1"));
        entity.put(Configurations.BUZZ_TEXT, outer.etPostBody.getText().toString());
        // This dialog opens only when isNewPostCoverSelected is true, and the cast takes the
        // bitmap now shown in the cover view.
        Bitmap bitmap = ((BitmapDrawable) outer.fragment.newPostCover.getDrawable()).getBitmap();

        // Convert it to byte
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compress image as JPEG at full quality
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] image = stream.toByteArray();
        final ParseFile coverFile = new ParseFile("cover.jpg", image);

        // The upload starts with the cover, and CoverFileSaveCallback chains the audio and the
        // post save.
        coverFile.saveInBackground(new CoverFileSaveCallback(this, entity, coverFile, confirmDialog));
    }
}
