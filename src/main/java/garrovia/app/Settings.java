/*
 * Lets the signed-in Parse user change profile data, upload avatar and cover pictures, unblock
 * posts, switch push notifications, request a password reset, read help texts and log out.
 * onCreate wires every control. Each action edits the cached ParseUser or a post, saves it in the
 * background, shows a HUD while it waits and reports errors through simpleAlert. A picture upload
 * spans three steps that share fields: a button in the edit-profile sheet sets isCover, openCamera
 * or openGallery starts a picker, and onActivityResult reads isCover, the camera file and the
 * sheet's image views. The blocked-posts query, its adapter and the unblock handler all share
 * ThisUserBlockList and address its entries by position.
 */
package garrovia.app;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

import garrovia.app.Fragments.CommentsClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static garrovia.app.Configurations.ShowToast;
import static garrovia.app.Configurations.USER_AVATAR;
import static garrovia.app.Configurations.USER_BIO;
import static garrovia.app.Configurations.USER_COVER;
import static garrovia.app.Configurations.USER_EMAIL;
import static garrovia.app.Configurations.USER_FB;
import static garrovia.app.Configurations.USER_FULL_NAME;
import static garrovia.app.Configurations.USER_INSTAGRAM;
import static garrovia.app.Configurations.USER_LINKEDIN;
import static garrovia.app.Configurations.USER_TWITTER;
import static garrovia.app.Configurations.USER_USERNAME;
import static garrovia.app.Configurations.USER_WEBSITE;
import static garrovia.app.Configurations.allowPush;
import static garrovia.app.Configurations.getParseImage;
import static garrovia.app.Configurations.hideHUD;
import static garrovia.app.Configurations.isInternetConnectionAvailable;
import static garrovia.app.Configurations.prefs;
import static garrovia.app.Configurations.scaleBitmapToMaxSize;
import static garrovia.app.Configurations.showHUD;
import static garrovia.app.Configurations.simpleAlert;

/**
 * Portrait-only screen whose work happens in listeners set up in onCreate and in the Parse
 * callbacks those listeners start.
 */
public class Settings extends AppCompatActivity {
    /**
     * Bound in onCreate from the activity layout, except ovSaveButt, profilePhotoButt and
     * profileCoverButt, which are rebound from a new edit-profile sheet each time that sheet
     * opens.
     */
    Button backButt, fullnameButt, emailButt, editWebsite, bioButt, resetPasswordButt, notifButt, contactUsButt, tosButt, logoutButt, ovSaveButt, ovCancelButt, profilePhotoButt, profileCoverButt;
    /**
     * Fields of the edit-profile sheet; they always point to the most recently opened sheet, and
     * its save handler reads them.
     */
    EditText etUsernmae, etAbout, etFacebook, etTwitter, etLinkedIn, etInstagram;
    TextView fullnameTxt, emailTxt, ovTitleTxt;
    EditText ovEditText;
    /**
     * Assigned only when the edit-profile sheet opens. onActivityResult draws the picked picture
     * into one of them, which works because the buttons that start a picker live in that sheet.
     */
    ImageView avatarImg, coverImage;
    /**
     * Overlay holding ovTitleTxt and ovEditText, used to edit one text field of the user at a
     * time.
     */
    RelativeLayout optionsLayout;
    /**
     * Refers to this activity, so anonymous listeners can pass it wherever a Context is needed.
     */
    Context ctx = this;
    Switch notificationsSwitch;
    /**
     * Selects the field the overlay edits. The button that opens the overlay sets it, and the
     * overlay's save handler reads it.
     */
    int optionIndex = 0;
    /**
     * True when the next picked picture is the cover, false when it is the avatar. It is set
     * before the source dialog opens and read only later, in onActivityResult.
     */
    boolean isCover = false;
    /**
     * imageURI and file describe the camera output. The camera writes the photo into file instead
     * of returning it, so onActivityResult needs file again.
     */
    Uri imageURI;
    File file;
    BottomSheetDialog blockDialog;
    /**
     * Posts the current user has blocked, filled by the blocked-posts query. The adapter shows
     * them by index, and unblocking removes them by the same index.
     */
    List<ParseObject> ThisUserBlockList = new ArrayList<>();
    RecyclerView rvBlockecUsers;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    int CAMERA = 0, GALLERY = 1;
    /**
     * Request code passed by checkPermissions when it asks for missing permissions.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    public static final int RequestPermissionCode = 1;
    /**
     * Runtime permissions needed before the camera opens; checkPermissions requests only the
     * entries not yet granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Keeps this screen in portrait whatever the device rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Captured once; every handler set up below edits this same cached user object.
        final ParseUser currentUser = ParseUser.getCurrentUser();
        findViewById(R.id.backAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.settRateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this package's page in the store app. When no app handles the market
                // scheme, startActivity throws ActivityNotFoundException, and the same page opens
                // through a web address instead.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        findViewById(R.id.btnEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new sheet. Its views overwrite the class fields, so later
                // picker results and saves target this sheet.
                final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_profile);
                avatarImg = dialog.findViewById(R.id.settAvatarImg);
                coverImage = dialog.findViewById(R.id.coverImage);
                ovSaveButt = dialog.findViewById(R.id.settOvSaveButt);
                etUsernmae = dialog.findViewById(R.id.etUsernmae);
                etAbout = dialog.findViewById(R.id.etAbout);
                etFacebook = dialog.findViewById(R.id.etFacebook);
                etTwitter = dialog.findViewById(R.id.etTwitter);
                etInstagram = dialog.findViewById(R.id.etInstagram);
                etLinkedIn = dialog.findViewById(R.id.etLinkedIn);
                profilePhotoButt = dialog.findViewById(R.id.settProfilePhotoButt);
                profileCoverButt = dialog.findViewById(R.id.settProfileCoverButt);
                // The social fields show an empty box when the user has no stored value.
                etFacebook.setText(currentUser.getString(USER_FB) != null ? currentUser.getString(USER_FB) : "");
                etTwitter.setText(currentUser.getString(USER_TWITTER) != null ? currentUser.getString(USER_TWITTER) : "");
                etInstagram.setText(currentUser.getString(USER_INSTAGRAM) != null ? currentUser.getString(USER_INSTAGRAM) : "");
                etLinkedIn.setText(currentUser.getString(USER_LINKEDIN) != null ? currentUser.getString(USER_LINKEDIN) : "");
                dialog.findViewById(R.id.backAction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                profilePhotoButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Must be set before the picker starts, because onActivityResult reads it
                        // only when the picked picture comes back.
                        isCover = false;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Settings.this.ctx);
                        dialog.setTitle("Select source")
                                .setIcon(R.drawable.logo)
                                .setItems(new CharSequence[]{"Take a photo", "Pick from Gallery"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the index of the tapped item: 0 for "Take a
                                        // photo", 1 for the gallery.
                                        switch (which) {
                                            case 0:
                                                openCamera();
                                                break;
                                            case 1:
                                                openGallery();
                                                break;
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", null);
                        dialog.create().show();
                    }
                });
                profileCoverButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same flow as the avatar button, but marks the coming picture as the
                        // cover.
                        isCover = true;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Settings.this.ctx);
                        dialog.setTitle("Select source")
                                .setIcon(R.drawable.logo)
                                .setItems(new CharSequence[]{"Take a photo", "Pick from Gallery"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                openCamera();
                                                break;
                                            case 1:
                                                openGallery();
                                                break;
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", null);
                        dialog.create().show();
                    }
                });
                // Fills both image views with the user's current avatar and cover through
                // Configurations.getParseImage.
                getParseImage(Settings.this.ctx, avatarImg, currentUser, USER_AVATAR);
                getParseImage(Settings.this.ctx, coverImage, currentUser, USER_COVER);
                etUsernmae.setText(currentUser.getString(USER_USERNAME));
                etAbout.setText(currentUser.getString(USER_BIO) != null ? currentUser.getString(USER_BIO) : "");
                ovSaveButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Username and bio are both required. The first empty one gets an error
                        // mark and nothing is saved.
                        if (etUsernmae.getText().toString().equals("")) {
                            etUsernmae.setError("Required!");
                        } else {
                            if (etAbout.getText().toString().equals("")) {
                                etAbout.setError("Required!");
                            } else {
                                showHUD(Settings.this.ctx);
                                // The username is stored lowercased with every space removed; for
                                // example "Blue Sky" becomes "bluesky".
                                currentUser.put(USER_USERNAME, etUsernmae.getText().toString().toLowerCase().replaceAll(" ", ""));
                                currentUser.put(USER_BIO, etAbout.getText().toString());
                                if (etFacebook.getText().toString() != "")
                                    currentUser.put(USER_FB, etFacebook.getText().toString());
                                if (etTwitter.getText().toString() != "")
                                    currentUser.put(USER_TWITTER, etTwitter.getText().toString());
                                if (etLinkedIn.getText().toString() != "")
                                    currentUser.put(USER_LINKEDIN, etLinkedIn.getText().toString());
                                if (etInstagram.getText().toString() != "")
                                    currentUser.put(USER_INSTAGRAM, etInstagram.getText().toString());
                                // A single save sends every field put above. On failure the HUD
                                // closes and the error shows, and the sheet stays open with the
                                // typed values.
                                currentUser.saveInBackground(new SaveCallback() {
                                    public void done(com.parse.ParseException e) {
                                        if (e == null) {
                                            // After a successful save the user is refetched before
                                            // the confirmation appears; a failed fetch shows its
                                            // error instead. Pressing "Done" restarts
                                            // HomeActivity and closes this screen.
                                            currentUser.fetchInBackground(new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(final ParseObject object, com.parse.ParseException e) {
                                                    hideHUD();
                                                    if (e != null) {
                                                        simpleAlert(e.getLocalizedMessage(), Settings.this.ctx);
                                                        return;
                                                    }
                                                    // This dismisses the bottom sheet, because the
                                                    // builder named dialog declared on the next line
                                                    // does not exist yet at this point.
                                                    dialog.dismiss();
                                                    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(Settings.this.ctx);
                                                    dialog.setMessage("Profile Name/Bio Successfully Updated!")
                                                            .setTitle(R.string.app_name)
                                                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Intent intent = new Intent(Settings.this.ctx, HomeActivity.class);
                                                                    // CLEAR_TOP removes any activities above an existing
                                                                    // HomeActivity in the task. NO_HISTORY keeps the
                                                                    // started HomeActivity out of the back stack once
                                                                    // the user leaves it.
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            })
                                                            .setIcon(R.drawable.logo);
                                                    dialog.create().show();
                                                }
                                            });
                                        } else {
                                            hideHUD();
                                            simpleAlert(e.getLocalizedMessage(), Settings.this.ctx);
                                        }
                                    }
                                });
                                // Runs as soon as the save starts, not when it ends.
                                // dismissKeyboard hides the keyboard through the overlay field's
                                // window token.
                                dismissKeyboard();
                            }
                        }
                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.blockedUsers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new sheet and reruns the query, so the list shows the server's
                // state rather than earlier local edits.
                blockDialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                blockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                blockDialog.setContentView(R.layout.dialog_blocked_users);
                blockDialog.findViewById(R.id.backAction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blockDialog.dismiss();
                    }
                });
                showHUD(ctx);
                // Finds posts whose BLOCKED_BY list holds the current user's id. The posting user
                // is included so that each row can show its author's username without another
                // fetch.
                ParseQuery query = new ParseQuery(Configurations.BUZZ_CLASS_NAME);
                List<String> CurrentUserId = new ArrayList<>();
                CurrentUserId.add(ParseUser.getCurrentUser().getObjectId());
                query.include(Configurations.BUZZ_USER_POINTER);
                query.whereContainedIn(Configurations.BLOCKED_BY, CurrentUserId);

                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> object, com.parse.ParseException e) {
                        hideHUD();
                        if (e == null) {
                            // Replaces the list the adapter reads. The empty-state view shows when
                            // nothing comes back and also when the query fails.
                            ThisUserBlockList = object;
                            if (ThisUserBlockList.size() > 0)
                                blockDialog.findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                            else
                                blockDialog.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                            ShowBlockedListInRV();
                        } else {
                            blockDialog.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                });
                // Parse delivers the callback above on the main thread after this handler returns,
                // so rvBlockecUsers is assigned by the time ShowBlockedListInRV uses it. That
                // method replaces the horizontal layout manager set here with a vertical one.
                rvBlockecUsers = blockDialog.findViewById(R.id.rvBlockecUsers);
                rvBlockecUsers.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                blockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                    }
                });
                blockDialog.show();
            }
        });
        // Views of the activity layout itself, bound once.
        backButt = findViewById(R.id.settBackButt);
        fullnameButt = findViewById(R.id.settFullnameButt);
        fullnameTxt = findViewById(R.id.settFullnameTxt);
        emailButt = findViewById(R.id.settEmailButt);
        editWebsite = findViewById(R.id.editWebsite);
        emailTxt = findViewById(R.id.settEmailTxt);
        bioButt = findViewById(R.id.settBioButt);
        resetPasswordButt = findViewById(R.id.settResetPasswordButt);
        notifButt = findViewById(R.id.settNotificationsButt);
        notificationsSwitch = findViewById(R.id.settNotificationsSwitch);
        contactUsButt = findViewById(R.id.settContactUsButt);
        tosButt = findViewById(R.id.settTosButt);
        logoutButt = findViewById(R.id.settLogoutButt);
        optionsLayout = findViewById(R.id.settOptionsLayout);
        ovTitleTxt = findViewById(R.id.settOvTitleTxt);
        ovEditText = findViewById(R.id.settOvEditText);
        ovCancelButt = findViewById(R.id.settOvCancel);
        // The overlay starts hidden; the name, email, website and bio buttons show it.
        optionsLayout.setVisibility(View.GONE);
        // Runs before the switch listener is attached below, so the setChecked call it makes
        // cannot toggle allowPush.
        showUserInfo();
        fullnameButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 maps to USER_FULL_NAME in the save handler's key table. The box starts
                // with the current value.
                optionIndex = 1;
                optionsLayout.setVisibility(View.VISIBLE);
                ovTitleTxt.setText("Change Name");
                ovEditText.setText(currentUser.getString(USER_FULL_NAME));
            }
        });
        emailButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 maps to USER_EMAIL.
                optionIndex = 2;
                optionsLayout.setVisibility(View.VISIBLE);
                ovTitleTxt.setText("Change Email");
                ovEditText.setText(currentUser.getString(USER_EMAIL));
            }
        });
        editWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 6 maps to USER_WEBSITE.
                optionIndex = 6;
                optionsLayout.setVisibility(View.VISIBLE);
                ovTitleTxt.setText("Change Website");
                ovEditText.setText(currentUser.getString(USER_WEBSITE));
            }
        });
        bioButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 maps to USER_BIO. The box starts empty when the user has no bio.
                optionIndex = 3;
                optionsLayout.setVisibility(View.VISIBLE);
                ovTitleTxt.setText("Change Bio / About you");
                if (currentUser.getString(USER_BIO) != null)
                    ovEditText.setText(currentUser.getString(USER_BIO));
                else
                    ovEditText.setText("");
            }
        });
        ovCancelButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay without saving. Any text left in the box is replaced the next
                // time the overlay opens.
                optionsLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.settOvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optionIndex picks the field the overlay edits: 1 name, 2 email, 3 bio, 6 website.
                final String key = new String[]{"", USER_FULL_NAME, USER_EMAIL, USER_BIO, "", "", USER_WEBSITE}[optionIndex];
                // The value goes onto the cached user before the save, so on success it stays
                // there and showUserInfo reads it back. For example, index 3 writes the typed text
                // under USER_BIO.
                currentUser.put(key, ovEditText.getText().toString());
                showHUD(ctx);
                currentUser.saveInBackground(new SaveCallback() {
                    public void done(com.parse.ParseException e) {
                        hideHUD();
                        if (e == null) {
                            optionsLayout.setVisibility(View.GONE);
                            // Closes the overlay and redraws the name and email labels from the
                            // updated user.
                            showUserInfo();
                        } else {
                            // The refused value is dropped, so that later saves don't send it again.
                            currentUser.revert(key);
                            simpleAlert(e.getMessage(), ctx);
                        }
                    }
                });
                dismissKeyboard();
            }
        });
        resetPasswordButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the reset request for the email stored on the user; nothing typed on this
                // screen is used.
                ParseUser.requestPasswordResetInBackground(ParseUser.getCurrentUser().getEmail(), new RequestPasswordResetCallback() {
                    public void done(com.parse.ParseException e) {
                        if (e == null) {
                            ShowToast(ctx, "Thanks, you are going to shortly get an email with a link to reset your password!");
                        } else {
                            simpleAlert(e.getMessage(), ctx);
                        }
                    }
                });
            }
        });
        // The four help and policy buttons get their click handlers only when the first "Settings"
        // row arrives. Until then, or if the query fails, tapping them does nothing.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Settings");
        // Only the first row of the Settings class is read; its text columns feed the four help
        // sheets below.
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(final ParseObject object, com.parse.ParseException e) {
                if (object == null) {
                    return;
                }
                contactUsButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_help);
                        TextView question = dialog.findViewById(R.id.tvQuestion);
                        TextView answer = dialog.findViewById(R.id.tvAnswer);
                        question.setText("Contact Us");
                        // From Android N on, fromHtml takes a mode flag; the one-argument form
                        // serves older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            answer.setText(Html.fromHtml(object.getString("ContactUs"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            answer.setText(Html.fromHtml(object.getString("ContactUs")));
                        }
                        // Makes links in the rendered HTML respond to taps.
                        answer.setMovementMethod(LinkMovementMethod.getInstance());
                        dialog.show();
                    }
                });
                tosButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_help);
                        TextView question = dialog.findViewById(R.id.tvQuestion);
                        TextView answer = dialog.findViewById(R.id.tvAnswer);
                        question.setText("Terms & Conditions");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            answer.setText(Html.fromHtml(object.getString("TermsAndConditions"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            answer.setText(Html.fromHtml(object.getString("TermsAndConditions")));
                        }
                        answer.setMovementMethod(LinkMovementMethod.getInstance());
                        dialog.show();
                    }
                });
                findViewById(R.id.settCopyRight).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_help);
                        TextView question = dialog.findViewById(R.id.tvQuestion);
                        TextView answer = dialog.findViewById(R.id.tvAnswer);
                        question.setText("Copyright Policy");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            answer.setText(Html.fromHtml(object.getString("CopyRights"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            answer.setText(Html.fromHtml(object.getString("CopyRights")));
                        }
                        answer.setMovementMethod(LinkMovementMethod.getInstance());
                        dialog.show();
                    }
                });
                findViewById(R.id.settPrivacy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_help);
                        TextView question = dialog.findViewById(R.id.tvQuestion);
                        TextView answer = dialog.findViewById(R.id.tvAnswer);
                        question.setText("Privacy Policy");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            answer.setText(Html.fromHtml(object.getString("PrivacyPolicy"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            answer.setText(Html.fromHtml(object.getString("PrivacyPolicy")));
                        }
                        answer.setMovementMethod(LinkMovementMethod.getInstance());
                        dialog.show();
                    }
                });
            }
        });
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the shared flag on every change instead of reading isChecked, then stores
                // it under "allowPush". The switch is shown checked while the flag is false, so
                // unchecking a checked switch turns a stored false into true.
                allowPush = !allowPush;
                prefs.edit().putBoolean("allowPush", allowPush).apply();
                // Logs the value read back from prefs after the write.
                Log.i("<><><><>", "ALLOW PUSH: " + prefs.getBoolean("allowPush", allowPush));
            }
        });
        logoutButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first. The dialog is not cancelable, so only its
                // two buttons close it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(Settings.this.ctx);
                dialog.setMessage("Are you sure you want to log out?")
                        .setTitle(R.string.app_name)
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showHUD(Settings.this.ctx);
                                ParseUser.logOutInBackground(new LogOutCallback() {
                                    @Override
                                    public void done(com.parse.ParseException e) {
                                        // Navigation to the login screen happens whatever the
                                        // logout callback reports. Parse makes a new automatic
                                        // user, saved here as Configurations does at start.
                                        ParseUser.getCurrentUser().saveInBackground();
                                        hideHUD();
                                        Intent intent = new Intent(Settings.this.ctx, LoginActivity.class);
                                        // NEW_TASK with CLEAR_TASK empties the task, so Back from
                                        // the login screen cannot return to screens of the old
                                        // session.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setCancelable(false)
                        .setIcon(R.drawable.logo);
                dialog.create().show();
            }
        });
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen directly, while the backAction view above goes through
                // onBackPressed.
                finish();
            }
        });
    }

    /**
     * Fills the name and email labels from the cached user and sets the switch from the saved push
     * flag, but only when Configurations reports a connection. Offline, an alert shows and the
     * views keep their old content.
     */
    void showUserInfo() {
        if (isInternetConnectionAvailable(ctx)) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            fullnameTxt.setText(currentUser.getString(USER_FULL_NAME));
            emailTxt.setText(currentUser.getString(USER_EMAIL));
            // Reloads the shared flag from default preferences; a flag that was never saved reads
            // as false.
            allowPush = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("allowPush", false);
            Log.i("TAGE", "ALLOW PUSH: " + allowPush);
            // The switch is checked when the flag is false, so a fresh install shows it on.
            if (!allowPush) {
                notificationsSwitch.setChecked(true);
            } else {
                notificationsSwitch.setChecked(false);
            }
        } else
            simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
    }

    /**
     * Asks the camera app to write a full-size photo to image.jpg at the root of external storage,
     * passing a content URI from the app's FileProvider. onActivityResult later reads the same
     * file by its path.
     */
    public void openCamera() {
        if (checkPermissions()) {
            Intent iImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            imageURI = FileProvider.getUriForFile(
                    Objects.requireNonNull(getApplicationContext()),
                    "garrovia.app.fileprovider", file);
            iImage.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
            startActivityForResult(iImage, CAMERA);
        } else {
            checkPermissions();
            // The camera does not open on this path. The permission result handler below only
            // logs, so after granting, the user has to pick the source again.
            ShowToast(ctx, "Kindly grant camera permission!");
        }
    }

    /**
     * Requests any content of type image through a chooser. The picked item's URI comes back in
     * data.getData() under the GALLERY code.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select Image"), GALLERY);
    }

    /**
     * Returns true only when every entry of permissions is granted. Otherwise it requests the
     * missing ones and returns false at once, before the user answers.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs when the first result is a grant; no pending action resumes from here.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("<><><><><>", "ALL PERMISSIONS GRANTED!");
                }
            }
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Acts only on RESULT_OK, so a cancelled camera or gallery does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap thumbnail = null;
            if (requestCode == CAMERA) {
                try {
                    ExifInterface exif = new ExifInterface(file.getPath());
                    int rotation = 0;
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Maps the EXIF tag to clockwise degrees; for example, ORIENTATION_ROTATE_90
                    // gives 90, so createBitmap returns the picture turned upright with width and
                    // height swapped. Any other tag leaves rotation at 0.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                        rotation = 90;
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                        rotation = 180;
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                        rotation = 270;
                    Log.i("log-", "ORIENTATION: " + orientation);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    // decodeFile returns null for a missing or unreadable file, which leaves
                    // thumbnail null.
                    Bitmap bmap = BitmapFactory.decodeFile(file.getPath());
                    if (bmap != null)
                        thumbnail = Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), matrix, true);
                } catch (IOException | OutOfMemoryError e) {
                    // Read errors and out-of-memory errors also leave thumbnail null, which the
                    // check below turns into an alert instead of a crash.
                    Log.i("log-", e.getMessage());
                }
            } else if (requestCode == GALLERY) {
                try {
                    // Decodes the picked content at full resolution; an IOException leaves
                    // thumbnail null.
                    thumbnail = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An image that could not be read or decoded leaves both images and the user as they
            // were.
            if (thumbnail == null) {
                simpleAlert("The image could not be loaded, please try another one.", ctx);
                return;
            }
            if (isCover) {
                // Only the preview is scaled, to a maximum size of 300. The uploaded JPEG is made
                // from the full-size thumbnail at quality 100.
                coverImage.setImageBitmap(scaleBitmapToMaxSize(300, thumbnail));
                ParseUser currentUser = ParseUser.getCurrentUser();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Two steps: the file is uploaded first, and only after that succeeds is
                // USER_COVER set to the ParseFile and the user saved. If the file upload fails,
                // the user is left unchanged.
                final ParseFile imageFile = new ParseFile("cover.jpg", out.toByteArray());
                imageFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                        if (e == null) {
                            currentUser.put(Configurations.USER_COVER, imageFile);
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(com.parse.ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(Settings.this.ctx, "Cover Photo saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        simpleAlert(e.getMessage(), Settings.this.ctx);
                                    }
                                }
                            });
                        } else {
                            simpleAlert(e.getMessage(), Settings.this.ctx);
                        }
                    }
                });
            } else {
                avatarImg.setImageBitmap(scaleBitmapToMaxSize(300, thumbnail));
                ParseUser currentUser = ParseUser.getCurrentUser();
                // Reads back the scaled bitmap from the image view, so the uploaded avatar is the
                // 300-max version, unlike the cover. The cast holds because setImageBitmap wraps
                // the bitmap in a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) avatarImg.getDrawable()).getBitmap();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                final ParseFile imageFile = new ParseFile("image.jpg", out.toByteArray());
                imageFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                        if (e == null) {
                            // Stores the uploaded file's URL string, where the cover path stores
                            // the ParseFile itself.
                            currentUser.put(USER_AVATAR, imageFile.getUrl());
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(com.parse.ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(Settings.this.ctx, "Profile Photo saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        simpleAlert(e.getMessage(), Settings.this.ctx);
                                    }
                                }
                            });
                        } else {
                            simpleAlert(e.getMessage(), Settings.this.ctx);
                        }
                    }
                });
            }

        }
    }

    /**
     * Hides the soft keyboard using the window token of ovEditText.
     */
    void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ovEditText.getWindowToken(), 0);
    }

    /**
     * Shows ThisUserBlockList as a vertical list. A tap on a row's profile area or action button
     * unblocks that post.
     */
    private void ShowBlockedListInRV() {
        rvBlockecUsers.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rvBlockecUsers.setVisibility(View.VISIBLE);
        rvBlockecUsers.setAdapter(new MultiViewTypeAdapter(new CommentsClickListener() {
            @Override
            public void onPositionClicked(final int position, View view) {
                showHUD(ctx);
                // Unblocking removes the current user's id from the post's BLOCKED_BY list and
                // saves the post. The row leaves the local list only after the save succeeds, so a
                // failed save leaves it shown.
                ParseObject post = ThisUserBlockList.get(position);
                List<String> blockedBy = post.getList(Configurations.BLOCKED_BY);
                blockedBy.remove(ParseUser.getCurrentUser().getObjectId());
                post.put(Configurations.BLOCKED_BY, blockedBy);
                post.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                        hideHUD();
                        if (e == null) {
                            // Removes by the position captured at tap time, then rebinds every row
                            // and updates the empty-state view.
                            ThisUserBlockList.remove(position);
                            if (ThisUserBlockList.size() > 0)
                                blockDialog.findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                            else
                                blockDialog.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                            rvBlockecUsers.getAdapter().notifyDataSetChanged();
                        } else {
                            simpleAlert(e.getLocalizedMessage(), ctx);
                        }
                    }
                });
            }

            @Override
            public void onLongClicked(int position) {

            }
        }));
    }

    /**
     * Adapter over the activity's ThisUserBlockList, using the item_followers_following row layout
     * for each blocked post.
     */
    class MultiViewTypeAdapter extends RecyclerView.Adapter {

        private final CommentsClickListener listener;

        public MultiViewTypeAdapter(CommentsClickListener mListener) {
            listener = mListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Only one view type exists, so the switch in onBindViewHolder always takes its
            // default branch.
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view, which defines the UI of the list item
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_followers_following, parent, false), listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                default:
                    // A row shows the post text in the name field, "Posted By" with the author's
                    // username, and the post's cover picture through Glide. The action button
                    // reads "Unblock".
                    final ParseObject model = ThisUserBlockList.get(position);
                    final ViewHolder holder = (ViewHolder) viewHolder;
                    holder.imgAction.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_add));
                    holder.followText.setText("Unblock");
                    holder.tvFullName.setText(model.getString(Configurations.BUZZ_TEXT));
                    // Relies on the query's include of BUZZ_USER_POINTER, so the author object
                    // arrives already fetched.
                    holder.tvUserName.setText("Posted By " + model.getParseObject(Configurations.BUZZ_USER_POINTER).getString(Configurations.USER_USERNAME));
                    Glide.with(ctx).load(model.getParseFile(Configurations.BUZZ_COVER).getUrl()).into(holder.imgUserAvatar);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so any change to that list must be followed by a
            // notify call.
            return ThisUserBlockList.size();
        }

        /**
         * Holds one row's views and forwards taps to the adapter's listener with the row's current
         * position.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ImageView imgUserAvatar;
            public TextView tvFullName;
            public TextView tvUserName;
            public TextView tvTimesAgo;
            private View profileAction, actionFollow;
            public TextView followText;
            public ImageView imgAction;
            /**
             * Only a weak reference is kept here; the adapter holds the strong one, and the
             * adapter lives as long as the list.
             */
            private WeakReference<CommentsClickListener> listenerRef;

            public ViewHolder(View v, CommentsClickListener listener) {
                super(v);
                listenerRef = new WeakReference<>(listener);
                imgUserAvatar = v.findViewById(R.id.imgUserAvatar);
                tvFullName = v.findViewById(R.id.tvFullName);
                tvUserName = v.findViewById(R.id.tvUserName);
                tvTimesAgo = v.findViewById(R.id.tvTimesAgo);
                profileAction = v.findViewById(R.id.profileAction);
                followText = v.findViewById(R.id.followText);
                actionFollow = v.findViewById(R.id.actionFollow);
                imgAction = v.findViewById(R.id.imgAction);
                // Both the profile area and the action button route to onPositionClicked, so
                // tapping either one unblocks the post.
                profileAction.setOnClickListener(this);
                actionFollow.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's index in ThisUserBlockList at the moment of
                // the tap.
                listenerRef.get().onPositionClicked(getAdapterPosition(), view);
            }

            @Override
            public boolean onLongClick(View view) {
                listenerRef.get().onLongClicked(getAdapterPosition());
                return true;
            }
        }
    }
}
