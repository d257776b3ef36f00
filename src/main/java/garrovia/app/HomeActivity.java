/*
 * Hosts the main screen, where one frame swaps among the home, search, topics and profile
 * fragments through bottom actions and a custom back rule. On create, for a signed-in user, it
 * loads the avatar, saves the push installation and then binds the device token to that
 * installation through a cloud function. On each start it checks for an in-app update, logs
 * signing-key hashes and registers a receiver for audio broadcasts. The static PlayMp3 opens a
 * player sheet and starts MediaService with a one-item playlist. The receiver then writes times
 * and play state into that sheet's views, which the two share through static fields.
 */
package garrovia.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jsibbold.zoomage.ZoomageView;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import eu.dkaratzas.android.inapp.update.Constants;
import eu.dkaratzas.android.inapp.update.InAppUpdateManager;

import garrovia.app.Fragments.HomeFragment;
import garrovia.app.Fragments.ProfileFragment;
import garrovia.app.Fragments.SearchFragment;
import garrovia.app.Fragments.TopicsFragment;
import garrovia.app.audio.MediaService;
import garrovia.app.audio.MediaService.MediaItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, so anonymous callbacks and the inner receiver can use it as a
     * Context without writing HomeActivity.this.
     */
    Context ctx = this;
    /**
     * Static so that the static PlayMp3 and the receiver instance share them. Each PlayMp3 call
     * repoints them at the newest sheet's views.
     */
    private static BottomSheetDialog audioDialog;
    private static ImageView imgPlayPause;
    private static TextView tvCurrent;
    private static TextView tvTotal;

    /**
     * A reused list: PlayMp3 clears it and adds exactly one item before handing it to the service,
     * so this class never fills the capacity of 4.
     */
    private static final ArrayList<MediaItem> sPlaylist = new ArrayList<MediaItem>(4);
    /**
     * One instance made with the activity, so onDestroy unregisters the same object that onStart
     * registered.
     */
    AudioStateReceiver myReceiver = new AudioStateReceiver();


    /**
     * Looks up the signatures of the named package, hashes each one with the "SHA" MessageDigest
     * and logs the Base64 digest, one line per signature. Lookup or algorithm failures are only
     * logged. It is called from onStart, so it runs on every start.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("tinytalks.app", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("KeyHash:", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        // Only a user with a server object id gets the avatar fetch and the push registration; the
        // bottom actions and fragments load either way.
        if (ParseUser.getCurrentUser().getObjectId()!=null){
            ImageView imgUser = findViewById(R.id.imgUser);
            // Refreshes the user from the server before reading the avatar URL. An error or a
            // missing URL leaves the image as the layout defines it.
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e==null&&parseObject.getString(Configurations.USER_AVATAR)!=null){
                        Glide.with(ctx)
                                .load(parseObject.getString(Configurations.USER_AVATAR))
                                .into(imgUser);
                    }
                }
            });

            // Tags the installation with the sender id and the user's id and name before saving,
            // so the saved row links this device to the user.
            ParseInstallation inst = ParseInstallation.getCurrentInstallation();
            inst.put("GCMSenderId", getString(R.string.gcm_sender_id));
            inst.put("userID", ParseUser.getCurrentUser().getObjectId());
            inst.put("username", ParseUser.getCurrentUser().getUsername());
            inst.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    // Without a saved installation there is no id to hand the token to.
                    if (e != null) {
                        Log.i("<><><>", e.getMessage());
                        return;
                    }
                    // The token is read only after the save has succeeded. It goes with the
                    // installation id to the setDeviceToken cloud function, whose result is only
                    // logged and never retried.
                    String tkn = FirebaseInstanceId.getInstance().getToken();

                    HashMap<String, Object> params = new HashMap<String, Object>(2);
                    params.put("installationId", inst.getObjectId());
                    params.put("deviceToken", tkn);

                    ParseCloud.callFunctionInBackground("setDeviceToken", params, new FunctionCallback<Boolean>() {
                        @Override
                        public void done(Boolean status, ParseException e) {
                            if (e == null) {
                                Log.i("log-", "REGISTERED FOR PUSH NOTIFICATIONS!");
                            } else {
                                Log.i("<><><>", e.getMessage());
                            }
                        }
                    });
                }
            });

            // Copies the stored push preference into the shared Configurations flag, defaulting to
            // false when nothing is stored; this only happens for signed-in users.
            Configurations.allowPush = Configurations.prefs.getBoolean("allowPush", false);
            Log.i("<><><>", "ALLOW PUSH: " + Configurations.allowPush);


        }


        // The first loadFragment call also sets fm, which onBackPressed reads.
        loadFragment(new HomeFragment());

        findViewById(R.id.actionHome).setOnClickListener(view -> {
            loadFragment(new HomeFragment());
        });
        findViewById(R.id.searchAction).setOnClickListener(view -> {
            loadFragment(new SearchFragment());
        });
        findViewById(R.id.chatAction).setOnClickListener(view -> {
            loadFragment(new TopicsFragment());
        });
        // Writes the signed-in user's id under SELECTED-USER before the profile loads, overwriting
        // any id stored earlier.
        findViewById(R.id.profileAction).setOnClickListener(view -> {
            TinyDB tinyDB = new TinyDB(ctx);
            tinyDB.putString("SELECTED-USER",ParseUser.getCurrentUser().getObjectId());
            loadFragment(new ProfileFragment());
        });




    }

    FragmentManager fm;

    /**
     * Replaces whatever sits in frameLayout without adding to the back stack, so system back never
     * pops fragments; onBackPressed decides instead. It keeps the manager in fm for that.
     */
    public void loadFragment(Fragment fragment) {
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameLayout, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Back rule: on Home the activity handles back normally, on Profile it returns to the
        // fragment named by LAST_FRAGMENT, and on any other fragment it goes to Home. For example,
        // Search then back shows Home, and back again leaves the activity.
        Fragment fg = fm.findFragmentById(R.id.frameLayout);
        if (fg instanceof HomeFragment){
            super.onBackPressed();
            return;
        }
        if (fg instanceof ProfileFragment) {
            // Only HOME, TOPICS and SEARCH match. Any other stored value leaves Profile on screen,
            // and that back press does nothing.
            switch (new TinyDB(ctx).getString("LAST_FRAGMENT")) {
                case "HOME":
                    loadFragment(new HomeFragment());
                    break;
                case "TOPICS":
                    loadFragment(new TopicsFragment());
                    break;
                case "SEARCH":
                    loadFragment(new SearchFragment());
                    break;
            }
        } else {
            loadFragment(new HomeFragment());
        }

    }



    /**
     * Builds the fragment by reflection, so the class needs a public no-argument constructor.
     * Unlike loadFragment, it does not update fm.
     */
    public void replaceFragments(Class fragmentClass) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();

    }




    @Override
    protected void onStart() {
        super.onStart();
        TinyDB db = new TinyDB(ctx);
        // A one-shot flag, cleared before loading so later starts show the normal flow. onCreate
        // has already loaded Home, so on a first start Profile replaces it.
        if (db.getBoolean("IS_FROM_TOPICS")){
            db.putBoolean("IS_FROM_TOPICS",false);
            loadFragment(new ProfileFragment());
        }
        // Immediate mode with resumeUpdates; request code 530 routes the flow's result to
        // onActivityResult.
        inAppUpdateManager = InAppUpdateManager.Builder(((AppCompatActivity) ctx), REQ_CODE_VERSION_UPDATE)
                .resumeUpdates(true) // Resume the update, if the update was stalled
                .mode(Constants.UpdateMode.IMMEDIATE);

        inAppUpdateManager.checkForAppUpdate();
        printKeyHash();

        // The five actions AudioStateReceiver handles. The sheet updates only while this
        // registration holds.
        IntentFilter filter = new IntentFilter();
        filter.addAction("app.garrovia.AUDIO_LOADED");
        filter.addAction("app.garrovia.AUDIO_STARTED");
        filter.addAction("app.garrovia.AUDIO_ENDED");
        filter.addAction("app.garrovia.AUDIO_PAUSED");
        filter.addAction("app.garrovia.AUDIO_UPDATE");

        registerReceiver(myReceiver, filter);


    }

    @Override
    protected void onDestroy() {
        // The receiver stays registered while Home is stopped under a topic's or an interest's
        // page, whose play sheets it drives.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Builds and shows a new sheet for the post, points the static fields at its views and starts
     * MediaService with a single item. getUrl is called directly on the post's cover and media
     * files, so the post must carry both.
     */
    public static void PlayMp3(ParseObject parseObject, int position, Context ctx) {


        audioDialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
        audioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioDialog.setContentView(R.layout.dialog_audio_player);
        audioDialog.show();
        audioDialog.setOnDismissListener(dialogInterface -> {
        });
        // Opens the same cover URL in a fullscreen zoomable dialog that has its own dismiss
        // button.
        audioDialog.findViewById(R.id.actionFullPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.dialog_full_image);
                ZoomageView fullImage = dialog.findViewById(R.id.fullImage);
                Glide.with(ctx).load(parseObject.getParseFile(Configurations.BUZZ_COVER).getUrl()).into(fullImage);
                dialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        TextView tvTitle = audioDialog.findViewById(R.id.tvTitle);
        tvTitle.setText(parseObject.getString(Configurations.BUZZ_TEXT));

        tvTitle = audioDialog.findViewById(R.id.tvTitle);
        tvTitle.setText(parseObject.getString(Configurations.BUZZ_TEXT));
        // The play/pause tag starts unset. AudioStateReceiver sets it on AUDIO_STARTED and
        // attaches the play button's listener only at that point.
        imgPlayPause = audioDialog.findViewById(R.id.imgPlayPause);


        tvTotal = audioDialog.findViewById(R.id.tvTotal);
        tvCurrent = audioDialog.findViewById(R.id.tvCurrent);

        SelectableRoundedImageView coverImg = audioDialog.findViewById(R.id.coverImg);
        Glide.with(ctx).load(parseObject.getParseFile(Configurations.BUZZ_COVER).getUrl()).into(coverImg);

        // Clearing first keeps the playlist at one item: the post's text, its audio URL and its
        // cover URL.
        sPlaylist.clear();
        sPlaylist.add(new MediaItem(
                parseObject.getString(Configurations.BUZZ_TEXT),
                parseObject.getParseFile(Configurations.BUZZ_MEDIA_FILE).getUrl(),
                parseObject.getParseFile(Configurations.BUZZ_COVER).getUrl()
        ));
        // From here, playback progress reaches the sheet only through broadcasts to
        // AudioStateReceiver.
        ctx.startService(MediaService.createPlaylistIntent(ctx, sPlaylist));



    }


    private static final String TAG = "UPDATE CHECK";
    private InAppUpdateManager inAppUpdateManager;
    private static final int REQ_CODE_VERSION_UPDATE = 530;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQ_CODE_VERSION_UPDATE:
                // A cancelled immediate update starts a new check, so the prompt returns until the
                // user accepts. Other request codes and results pass straight to super.
                if (resultCode == RESULT_CANCELED) {
                    inAppUpdateManager.checkForAppUpdate();
                    Log.d(TAG, "Update flow failed! Result code: " + resultCode);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Turns MediaService broadcasts into sheet state. It expects PlayMp3 to have run, so that the
     * static views point at a live sheet.
     */
    public class AudioStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MediaService", intent.getAction());

            if (intent.getAction().equals("app.garrovia.AUDIO_UPDATE")) {
                Log.e("MediaService", "Called Home " + intent.getExtras().getLong("CURRENTDURATION"));
                // On AUDIO_UPDATE, the total time is read as an int and the current position as a
                // long, and both are formatted by Configurations.getTimeFromMilliseconds.
                tvTotal.setText(Configurations.getTimeFromMilliseconds(intent.getExtras().getInt("DURATION")));
                tvCurrent.setText(Configurations.getTimeFromMilliseconds(intent.getExtras().getLong("CURRENTDURATION")));


            } else if (intent.getAction().equals("app.garrovia.AUDIO_STARTED")) {
                tvTotal.setText(Configurations.getTimeFromMilliseconds(intent.getExtras().getInt("DURATION")));
                tvCurrent.setText(Configurations.getTimeFromMilliseconds(intent.getExtras().getInt("CURRENTDURATION")));
                // The tag, "PLAYING" or "PAUSED", is the sheet's only record of play state.
                // Padding 0 suits the pause icon, and the play icon gets 3 on the left.
                imgPlayPause.setTag("PLAYING");
                imgPlayPause.setPadding(0, 0, 0, 0);
                imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_pause));

                audioDialog.findViewById(R.id.actionPlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Decides from the tag, not by asking the service, and switches the icon
                        // at once instead of waiting for an AUDIO_PAUSED reply. It broadcasts
                        // AUDIO_PAUSE_SERVICE or AUDIO_PLAY_SERVICE.
                        if (imgPlayPause.getTag().toString().equals("PLAYING")) {
                            Intent intent = new Intent();
                            intent.setAction("app.garrovia.AUDIO_PAUSE_SERVICE");
                            sendBroadcast(intent);
                            imgPlayPause.setTag("PAUSED");
                            imgPlayPause.setPadding(3, 0, 0, 0);
                            imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_play));
                        } else {
                            imgPlayPause.setTag("PLAYING");
                            Intent intent = new Intent();
                            intent.setAction("app.garrovia.AUDIO_PLAY_SERVICE");
                            sendBroadcast(intent);
                            imgPlayPause.setPadding(0, 0, 0, 0);
                            imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_pause));
                        }
                    }
                });


            } else if (intent.getAction().equals("app.garrovia.AUDIO_PAUSED")) {
                // Paused and ended leave the same state, so a tap after the audio ends sends
                // AUDIO_PLAY_SERVICE.
                imgPlayPause.setTag("PAUSED");
                imgPlayPause.setPadding(3, 0, 0, 0);
                imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_play));

            } else if (intent.getAction().equals("app.garrovia.AUDIO_ENDED")) {
                imgPlayPause.setTag("PAUSED");
                imgPlayPause.setPadding(3, 0, 0, 0);
                imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_play));

            }
        }
    }


}
