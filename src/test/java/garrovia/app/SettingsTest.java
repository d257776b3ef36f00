/*
 * Drives the Settings activity under Robolectric against a live Parse backend, clicking its
 * buttons, sheets and overlay, then re-reading the user's stored _User row to check what was
 * saved. Each test signs up a fresh user through Backend.signUp before opening the activity, so
 * the screen shows that user's data. Saves finish asynchronously, so the tests poll a condition
 * with Backend.waitFor instead of asserting at once. The helpers share no state: open builds the
 * activity, stored re-queries the row, type fills a sheet field, writeJpeg writes a small image,
 * and pick drives the photo-source chooser.
 */
package garrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Runs the activity through create, start and resume via setup() and returns the live
     * instance, so its views and listeners are ready to be clicked.
     */
    private static Settings open()
    {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Queries the server by object id instead of reading the local ParseUser, so assertions see
     * what was actually stored; a failed query becomes an AssertionError, so callers need not
     * declare ParseException.
     */
    private static ParseObject stored(ParseUser user)
    {
        try
        {
            return new ParseQuery<ParseObject>("_User").get(user.getObjectId());
        }
        catch (ParseException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Casts the found view to EditText, so the id must name an EditText in that dialog.
     */
    private static void type(Dialog sheet, int id, String text)
    {
        ((EditText) sheet.findViewById(id)).setText(text);
    }

    /**
     * Writes a 40x30 bitmap as a JPEG at quality 90, giving the activity a real image it can
     * decode; try-with-resources closes the stream so the file is complete before it is read.
     */
    private static void writeJpeg(File file) throws Exception
    {
        try (FileOutputStream out = new FileOutputStream(file))
        {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks "Take a photo" (0) or "Pick from Gallery" (1) in the source chooser of a sheet button. */
    private static Intent pick(Settings activity, Dialog sheet, int button, int source)
    {
        sheet.findViewById(button).performClick();
        // The chooser is taken as the latest dialog, so the button click must have opened it
        // synchronously.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The source index is passed as both position and id; no item view is needed because the
        // list dispatches by position.
        chooser.getListView().performItemClick(null, source, source);
        // Returns the intent the activity started for that source, which the caller feeds back
        // through receiveResult.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void editProfileSheetSavesNameBioLinksAvatarAndCover() throws Exception
    {
        ParseUser user = Backend.signUp();
        Settings activity = open();
        activity.findViewById(R.id.btnEditProfile).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // An empty bio must be refused: the field gets the Required! error and nothing is written,
        // so the stored bio is still null.
        type(sheet, R.id.etAbout, "");
        sheet.findViewById(R.id.settOvSaveButt).performClick();
        assertEquals("Required!", ((EditText) sheet.findViewById(R.id.etAbout)).getError());
        assertNull(stored(user).getString(Configurations.USER_BIO));

        String name = "New " + user.getUsername();
        type(sheet, R.id.etUsernmae, name);
        type(sheet, R.id.etAbout, "My bio");
        type(sheet, R.id.etFacebook, "fbme");
        type(sheet, R.id.etLinkedIn, "inme");
        sheet.findViewById(R.id.settOvSaveButt).performClick();
        // The sheet closing marks the end of the save, so stored values are read only after it.
        Backend.waitFor("the profile saved", () -> !sheet.isShowing());
        ParseObject saved = stored(user);
        // The stored username is the typed name lowercased with spaces removed, e.g. "New Bob" is
        // stored as "newbob".
        assertEquals(name.toLowerCase().replace(" ", ""), saved.getString(Configurations.USER_USERNAME));
        assertEquals("My bio", saved.getString(Configurations.USER_BIO));
        assertEquals("fbme", saved.getString(Configurations.USER_FB));
        assertEquals("inme", saved.getString(Configurations.USER_LINKEDIN));

        // The picked image sits in the cache dir and is returned as a file: URI, the way a gallery
        // result carries its data.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        Intent gallery = pick(activity, sheet, R.id.settProfilePhotoButt, 1);
        // Source 1 (gallery) starts a chooser intent rather than a direct picker.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Settings.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The avatar is stored as a URL string once the upload completes, so the wait ends when
        // the field stops being null.
        Backend.waitFor("the avatar URL", () -> stored(user).getString(Configurations.USER_AVATAR) != null);
        assertTrue(stored(user).getString(Configurations.USER_AVATAR).startsWith("http"));

        // Camera permission is granted before source 0 is chosen, so the capture intent can be
        // started.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent camera = pick(activity, sheet, R.id.settProfileCoverButt, 0);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the photo is written to image.jpg under external
        // storage before the result arrives.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        shadowOf(activity).receiveResult(camera, Settings.RESULT_OK, null);
        // Unlike the avatar, the cover is stored as a ParseFile.
        Backend.waitFor("the cover file", () -> stored(user).getParseFile(Configurations.USER_COVER) != null);
    }

    @Test
    public void overlayShowsSavesAndCancels() throws Exception
    {
        ParseUser user = Backend.signUp();
        Settings activity = open();
        View overlay = activity.findViewById(R.id.settOptionsLayout);
        EditText edit = activity.findViewById(R.id.settOvEditText);
        // The email button opens the shared overlay with the current email already filled in;
        // Cancel hides it.
        activity.findViewById(R.id.settEmailButt).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(user.getEmail(), edit.getText().toString());
        activity.findViewById(R.id.settOvCancel).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        activity.findViewById(R.id.settEmailButt).performClick();
        edit.setText("not an email");
        activity.findViewById(R.id.settOvSave).performClick();
        // The refusal is awaited through the progress hud closing; the overlay then stays visible
        // with the bad address unsaved.
        Backend.waitFor("the refusal", () -> !Configurations.hud.isShowing());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The same overlay and EditText are reused for the full name while the overlay is still
        // open.
        activity.findViewById(R.id.settFullnameButt).performClick();
        edit.setText("Ann Smith");
        activity.findViewById(R.id.settOvSave).performClick();
        Backend.waitFor("the overlay closed", () -> overlay.getVisibility() == View.GONE);
        assertEquals("Ann Smith", ((TextView) activity.findViewById(R.id.settFullnameTxt)).getText().toString());
        assertEquals("Ann Smith", stored(user).getString(Configurations.USER_FULL_NAME));
        // The email is still the signed-up one, showing the refused address was never written.
        assertEquals(user.getEmail(), stored(user).getString(Configurations.USER_EMAIL));

        activity.findViewById(R.id.editWebsite).performClick();
        edit.setText("https://ann.example");
        activity.findViewById(R.id.settOvSave).performClick();
        Backend.waitFor("the website saved", () -> overlay.getVisibility() == View.GONE);
        assertEquals("https://ann.example", stored(user).getString(Configurations.USER_WEBSITE));
        // Reopening the website field fills the edit text with the saved URL, which confirms the
        // round trip.
        activity.findViewById(R.id.editWebsite).performClick();
        assertEquals("https://ann.example", edit.getText().toString());
    }

    @Test
    public void blockedPostsUnblockAndPasswordReset() throws Exception
    {
        ParseUser me = Backend.signUp();
        String session = me.getSessionToken();
        // The second sign-up makes another user current, so the post below is created by that user
        // with the first user's id in BLOCKED_BY.
        Backend.signUp();
        // The object id makes the title unique to this run on a shared backend.
        String title = "blocked " + me.getObjectId();
        ParseObject post = Backend.newPost(title, Configurations.BLOCKED_BY, Collections.singletonList(me.getObjectId()));
        // Switches back to the first user by session token, so the activity lists posts that this
        // user blocked.
        ParseUser.become(session);
        Settings activity = open();

        activity.findViewById(R.id.blockedUsers).performClick();
        // blockDialog is read as a field of the activity to reach the list inside that dialog.
        RecyclerView list = activity.blockDialog.findViewById(R.id.rvBlockecUsers);
        Backend.waitFor("the blocked post", () -> list.getChildCount() == 1);
        assertEquals(title, ((TextView) list.getChildAt(0).findViewById(R.id.tvFullName)).getText().toString());
        // In a blocked row, actionFollow unblocks: the row leaves the adapter and the user's id is
        // removed from the post's BLOCKED_BY list.
        list.getChildAt(0).findViewById(R.id.actionFollow).performClick();
        Backend.waitFor("the unblock", () -> list.getAdapter().getItemCount() == 0);
        assertFalse(new ParseQuery<ParseObject>(Configurations.BUZZ_CLASS_NAME).get(post.getObjectId())
                .getList(Configurations.BLOCKED_BY).contains(me.getObjectId()));

        activity.findViewById(R.id.settResetPasswordButt).performClick();
        Backend.waitFor("the reset mail", () ->
        {
            try
            {
                // The reset is confirmed through the server's mail log: the wait ends when an
                // entry whose to field is the user's email appears; a read error, such as a log
                // that does not exist yet, counts as not yet.
                return Files.readString(Paths.get("server/data/mails.log")).contains("\"to\":\"" + me.getEmail() + "\"");
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    public void switchSheetsRateAndLogout() throws Exception
    {
        ParseUser user = Backend.signUp();
        Settings activity = open();
        View notifications = activity.findViewById(R.id.settNotificationsSwitch);
        // Each click flips allowPush, so two clicks bring it back to its starting value whatever
        // that was.
        boolean before = Configurations.prefs.getBoolean("allowPush", false);
        notifications.performClick();
        assertEquals(!before, Configurations.prefs.getBoolean("allowPush", false));
        notifications.performClick();
        assertEquals(before, Configurations.prefs.getBoolean("allowPush", false));

        // The test reads the first Settings row itself to compute the texts the help dialogs must
        // show.
        ParseObject row = ParseQuery.getQuery("Settings").getFirst();
        View privacy = activity.findViewById(R.id.settPrivacy);
        // The help buttons get click listeners only after the activity's own Settings query
        // returns, so clicking waits for that.
        Backend.waitFor("the Settings row", privacy::hasOnClickListeners);
        // buttons and fields are parallel arrays: button i must show field i rendered from HTML in
        // compact mode, compared as plain text.
        int[] buttons = {R.id.settContactUsButt, R.id.settTosButt, R.id.settCopyRight, R.id.settPrivacy};
        String[] fields = {"ContactUs", "TermsAndConditions", "CopyRights", "PrivacyPolicy"};
        for (int i = 0; i < buttons.length; i++)
        {
            activity.findViewById(buttons[i]).performClick();
            TextView answer = ShadowDialog.getLatestDialog().findViewById(R.id.tvAnswer);
            assertEquals(Html.fromHtml(row.getString(fields[i]), Html.FROM_HTML_MODE_COMPACT).toString(), answer.getText().toString());
        }

        activity.findViewById(R.id.settRateApp).performClick();
        // Rate starts a market: URI for the app's package id.
        assertEquals("market://details?id=garrovia.app", shadowOf(activity).getNextStartedActivity().getDataString());

        // Log-out asks for confirmation; only the positive button finishes the activity and starts
        // LoginActivity.
        activity.findViewById(R.id.settLogoutButt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor("the log-in screen", activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The new automatic user gets an object id only once it is saved, hence the wait; it must
        // differ from the signed-up user.
        Backend.waitFor("the new automatic user's id", () -> ParseUser.getCurrentUser().getObjectId() != null);
        assertNotEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void anUnreadableCameraPhotoLeavesTheProfileAsItWas() throws Exception
    {
        ParseUser user = Backend.signUp();
        Settings activity = open();
        activity.findViewById(R.id.btnEditProfile).performClick();
        // The camera app reports success but left no photo in the file it was handed (the chooser
        // is skipped: FileProvider keeps the first test's storage root).
        activity.isCover = true;
        activity.file = new File(activity.getCacheDir(), "image.jpg");
        activity.onActivityResult(activity.CAMERA, Settings.RESULT_OK, null);
        // An error alert appears (the platform AlertDialog, not the appcompat one the chooser
        // uses) instead of an upload.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        // Once pending work settles, the user still has no cover file.
        Backend.settle();
        assertNull(stored(user).getParseFile(Configurations.USER_COVER));
    }

    @Test
    public void helpButtonsStayQuietWhenTheSettingsRowCannotBeRead() throws Exception
    {
        Backend.signUp();
        // The session ends on the server (a log-out elsewhere), so the server refuses the app's queries.
        Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        // Blocks until the current session is fetched, so delete runs on a loaded session.
        session.waitForCompletion();
        session.getResult().delete();
        try
        {
            Settings activity = open();
            Backend.settle();
            int[] buttons = {R.id.settContactUsButt, R.id.settTosButt, R.id.settCopyRight, R.id.settPrivacy};
            // Each help button is clicked although its Settings row could not load; an exception
            // from a click fails the test, and no click may finish the activity.
            for (int button : buttons)
            {
                activity.findViewById(button).performClick();
            }
            assertFalse(activity.isFinishing());
        }
        finally
        {
            // Parse keeps its current user between tests: the next one starts from a new automatic user.
            ParseUser.logOut();
        }
    }
}
