/*
 * Shows the posts tagged with one interest and lets the user act on them. The interest's objectId
 * arrives as the "ID" intent extra. All interests load into a horizontal strip, and tapping one
 * replaces ID and calls LoadPosts again. A single PostsClickListener routes every post tap by view
 * id: like, open the author's profile, a dialog to edit/delete or report/block, an audio-comment
 * bottom sheet, and playback. Callbacks share and mutate mPosts, then notify adapterPosts. The
 * recorder buttons and dismiss handlers coordinate through RecordingState, mediaRecorder and
 * AudioSavePathInDevice. Comment playback uses one mMP3Player and its mUpdateTimeTask, which
 * removeMP3 tears down together.
 */
package garrovia.app;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.jsibbold.zoomage.ZoomageView;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import garrovia.app.Adapters.CommentsAdapter;
import garrovia.app.Adapters.InterestsTextAdapter;
import garrovia.app.Adapters.MainPostsAdapter;
import garrovia.app.Fragments.CommentsClickListener;
import garrovia.app.Fragments.HomeFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class InterestsActivity extends AppCompatActivity {
    /**
     * The activity serves as its own Context. requestPermission and checkPermissions cast it back
     * to Activity.
     */
    Context ctx = this;
    /**
     * objectId of the interest whose posts are shown. onCreate reads it from the intent, a tap in
     * the interest strip overwrites it, and LoadPosts filters posts by it.
     */
    String ID;
    InterestsTextAdapter adapter;
    RecyclerView rvPosts;

    //Recording and posting stuff
    String RecordingState = "NONE";
    /**
     * Reassigned each time a comments sheet opens, so the recording timer always writes into the
     * label of the most recently opened sheet.
     */
    TextView tvCommentsRecord;
    /**
     * Null until MediaRecorderReady builds it. The stop branch of the record button and the
     * comments sheet's dismiss listener release it and set it back to null.
     */
    MediaRecorder mediaRecorder;
    boolean isNewPostCoverSelected = false;
    View newPostImageContainer;
    ImageView newPostCover;
    /**
     * Wall-clock time in milliseconds at which the current recording started;
     * commentsRecorderRunnable measures elapsed time against it.
     */
    long startTime = 0;
    Handler commentsRecorderHandler = new Handler();
    Runnable commentsRecorderRunnable = new Runnable() {

        // Writes the elapsed recording time as minutes:seconds. Example: 125000 ms gives 125 s,
        // minutes 2 and seconds 5, shown as "02:05". From ten minutes up the minutes lose their
        // zero padding, so 605000 ms shows "10:05".
        public void run() {
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            if (minutes > 9) {
                tvCommentsRecord.setText("Recording... " + String.format("%d:%02d", minutes, seconds));
            } else {
                tvCommentsRecord.setText("Recording... " + String.format("%02d:%02d", minutes, seconds));
            }
            // Reschedules itself once a second. It keeps running until removeCallbacks is called
            // in the record button's stop branch or in the sheet's dismiss listener.
            commentsRecorderHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Null at start, then set to "" whenever a comments sheet opens, then to a file path once
     * recording begins. The post button treats "" as "nothing recorded yet".
     */
    String AudioSavePathInDevice = null;
    /**
     * The three permissions checkPermissions requires before recording can start.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code used by requestPermission. onRequestPermissionsResult only handles
     * MULTIPLE_PERMISSIONS, so results for this code go unhandled.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Set by onActivityResult when a picture returns for request code 100.
     */
    boolean isImagesSelected = false;
    View imageAction;
    ImageView selectedImage;
    /**
     * Request code checkPermissions uses when it asks for the missing permissions.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * One listener serves every row of rvPosts. It tells the tapped control apart by the clicked
     * view's id.
     */
    MainPostsAdapter.PostsClickListener postsClickListener;
    /**
     * Posts shown in rvPosts. LoadPosts refills it; the delete, report and block callbacks remove
     * entries by position. Each change is followed by a notify on the posts adapter.
     */
    List<ParseObject> mPosts = new ArrayList<>();
    MainPostsAdapter adapterPosts;
    /**
     * Adapter of the comments sheet currently open. Its currentPlayingIndex and
     * currentPreparingIndex are updated from the player callbacks in SetUpCommentMP3.
     */
    CommentsAdapter adapterComments;
    /**
     * Single player for comment audio, or null when none is loaded. removeMP3 stops and releases
     * it. SetUpCommentMP3 replaces it.
     */
    MediaPlayer mMP3Player;
    TextView tvTotal, tvCurrent;

    /**
     * Drives mUpdateTimeTask on the main thread. removeMP3 removes its callbacks before the player
     * is released.
     */
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Reads the player every second while posted. This is safe only while mMP3Player is
            // non-null, which is why every release path removes this task first.
            long totalDuration = mMP3Player.getDuration();
            long currentDuration = mMP3Player.getCurrentPosition();

            // Updating time labels
            tvTotal.setText(Configurations.getTimeFromMilliseconds(totalDuration));
            // Configurations.getTimeFromMilliseconds formats both the total and current positions
            // for the player sheet.
            tvCurrent.setText(Configurations.getTimeFromMilliseconds(currentDuration));

            // Running this thread again after 1 second
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests);
        // The launching intent must carry extras with an "ID" string, because getExtras() is
        // dereferenced directly.
        ID = getIntent().getExtras().getString("ID");

        // Fetches every interest with no filter, most-used first by the audio-count field, to fill
        // the horizontal strip.
        ParseQuery<ParseObject> q = new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS);
        q.orderByDescending(Configurations.BUZZ_INTERESTS_AUDIO_COUNT);
        q.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The click listener captures the fetched list, so a tapped position maps
                    // straight to an interest in that list.
                    adapter = new InterestsTextAdapter(new CommentsClickListener() {
                        @Override
                        public void onPositionClicked(int position, View v) {
                            // Marks the tapped interest as selected, updates ID, redraws the strip
                            // to move the highlight, then reloads posts for the new interest.
                            adapter.selectedId = objects.get(position).getObjectId();
                            ID = adapter.selectedId;
                            adapter.notifyDataSetChanged();
                            LoadPosts();
                        }

                        @Override
                        public void onLongClicked(int position) {

                        }
                    }, objects);

                    // The initial highlight comes from the intent's ID, so the strip opens showing
                    // the interest the screen was launched for.
                    adapter.selectedId = ID;
                    RecyclerView rvTopCommunities = findViewById(R.id.rvTopCommunities);
                    rvTopCommunities.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
                    rvTopCommunities.setAdapter(adapter);
                }
            }

        });

        //Init Recyclerview w/adapters
        rvPosts = findViewById(R.id.rvPosts);
        postsClickListener = new MainPostsAdapter.PostsClickListener() {
            @Override
            public void onPositionClicked(int position, View v) {
                // Like toggling: if the current user's id is already in the post's liked-by list
                // it is removed, otherwise added. Example: ["a","b"] with user "b" becomes ["a"];
                // with user "c" it becomes ["a","b","c"].
                if (v.getId() == R.id.actionLike) {
                    Configurations.showHUD(ctx);
                    List<String> list = mPosts.get(position).getList(Configurations.BUZZ_LIKED_BY);
                    if (list.contains(ParseUser.getCurrentUser().getObjectId())) {
                        //Remove it - already liked
                        list.remove(ParseUser.getCurrentUser().getObjectId());
                    } else {
                        //Add it
                        list.add(ParseUser.getCurrentUser().getObjectId());
                    }
                    // Writes the toggled list back onto the post so the background save sends it.
                    // The HUD stays up until the save callback hides it.
                    mPosts.get(position).put(Configurations.BUZZ_LIKED_BY, list);
                    mPosts.get(position).saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Configurations.hideHUD();
                            if (e == null) {
                                rvPosts.getAdapter().notifyDataSetChanged();
                            } else {
                                Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                            }
                        }
                    });

                } else if (v.getId() == R.id.actionProfile) {
                    // Stores the author's objectId under "SELECTED-USER" and sets "IS_FROM_TOPICS"
                    // before leaving through onBackPressed, so the screen returned to can read
                    // both keys.
                    TinyDB tinydb = new TinyDB(ctx);
                    tinydb.putString("SELECTED-USER", mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId());
                    tinydb.putBoolean("IS_FROM_TOPICS", true);
                    onBackPressed();
                } else if (v.getId() == R.id.actionMore) {
                    // Options dialog for a post. Its buttons are relabelled and rewired depending
                    // on whether the current user wrote the post. The share button is shown in
                    // both cases.
                    final Dialog dialog = new Dialog(ctx, R.style.AppBottomSheetDialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_msg);
                    TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                    TextView dialogMsg = dialog.findViewById(R.id.dialogMsg);
                    Button btnPositiveDialog = dialog.findViewById(R.id.actionBtn);
                    //Setup share button
                    Button sharePositiveDialog = dialog.findViewById(R.id.actionShare);
                    sharePositiveDialog.setVisibility(View.VISIBLE);
                    sharePositiveDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share text embeds the post's objectId, and the system chooser
                            // lets the user pick the receiving app.
                            final ParseObject object = mPosts.get(position);
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            String strShareMessage = "Here I found a fable on " +
                                    "stories.example https://stories.example/index.php?id=" + object.getObjectId();
                            sendIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
                            startActivity(Intent.createChooser(sendIntent, "Share via"));
                        }
                    });
                    //End share button
                    Button btnNegativeDialog = dialog.findViewById(R.id.actionCancel);
                    View btnCancelDialog = dialog.findViewById(R.id.btnCancelDialog);
                    // Not cancelable: the back key does not close it. Only btnCancelDialog or a
                    // successful delete, report or block closes it.
                    dialog.setCancelable(false);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                        }
                    });

                    //Custom stuff
                    if (mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        btnPositiveDialog.setText("Delete Fable");
                        btnNegativeDialog.setText("Edit Fable");
                        // Edit opens a bottom sheet prefilled with the post's text, topics and
                        // interests, then saves the changes into the same ParseObject.
                        btnNegativeDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final ParseObject storyObject = mPosts.get(position);

                                final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_update_post);
                                final EditText etPostBody = dialog.findViewById(R.id.etPostBody);
                                View actionPost = dialog.findViewById(R.id.actionPost);
                                final ChipGroup chipsGroup = dialog.findViewById(R.id.topicsGroup);
                                final ChipGroup interestsGroup = dialog.findViewById(R.id.interestsGroup);
                                etPostBody.setText(storyObject.getString(Configurations.BUZZ_TEXT));

                                final TextView tvCharactersCount = dialog.findViewById(R.id.tvCharactersCount);
                                // The counter shows 150 minus the current length and is refreshed
                                // on every text change. Example: a 40-character body shows 110.
                                tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                etPostBody.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });

                                //Chips
                                chipsGroup.setSelectionRequired(true);
                                interestsGroup.setSelectionRequired(true);

                                // Topic chips load asynchronously. Each chip carries the topic
                                // title as text and its objectId as tag. A chip starts checked
                                // when the post's topic-id list already holds that id.
                                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Configurations.BUZZ_TOPICS_CLASS);
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            for (int i = 0; i < objects.size(); i++) {
                                                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, chipsGroup, false);
                                                chip.setText(objects.get(i).getString(Configurations.BUZZ_TOPICS_TITLE));
                                                chip.setTag(objects.get(i).getObjectId());
                                                // The post must already have a topic-id list, since
                                                // contains is called on it without a null check.
                                                if (storyObject.getList(Configurations.BUZZ_TOPICS_IDS).contains(objects.get(i).getObjectId())) {
                                                    chip.setChecked(true);
                                                } else {
                                                    chip.setChecked(false);
                                                }
                                                chip.setCheckable(true);
                                                chipsGroup.addView(chip);
                                            }
                                        }
                                    }
                                });

                                // Same process for interests: chip text is the interest title, the
                                // tag is its objectId, and chips are pre-checked from the post's
                                // interest-id list.
                                ParseQuery<ParseObject> queryInterests = new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS);
                                queryInterests.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            for (int i = 0; i < objects.size(); i++) {
                                                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, interestsGroup, false);
                                                chip.setText(objects.get(i).getString(Configurations.BUZZ_INTERESTS_TITLE));
                                                chip.setTag(objects.get(i).getObjectId());

                                                if (storyObject.getList(Configurations.BUZZ_INTERESTS_IDS).contains(objects.get(i).getObjectId())) {
                                                    chip.setChecked(true);
                                                } else {
                                                    chip.setChecked(false);
                                                }
                                                chip.setCheckable(true);
                                                interestsGroup.addView(chip);
                                            }
                                        }
                                    }
                                });

                                // Once shown, the sheet is forced fully expanded, with no
                                // collapsed or hidden state, so the whole edit form stays visible.
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                                        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                        BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                                        BottomSheetBehavior.from(bottomSheet).setHideable(false);
                                        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                            @Override
                                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                                // Any drag is answered by setting the state back to
                                                // expanded, which keeps the user from dragging the
                                                // sheet down.
                                                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                }
                                            }

                                            @Override
                                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                                            }
                                        });
                                    }
                                });
                                // Validation runs in order: an empty body shakes the text field,
                                // no checked topic shakes the topic group, and no checked interest
                                // shakes the interest group. Each failure returns before anything
                                // is saved.
                                actionPost.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (etPostBody.getText().toString().equals("")) {
                                            // The shake moves the view along translationX through
                                            // the listed offsets over 1000 ms and ends at 0, where
                                            // it started.
                                            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(etPostBody, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                                            objectAnimator.start();
                                            return;
                                        }
                                        //Get Topics
                                        List<String> topicsIds = new ArrayList<>();
                                        List<String> topics = new ArrayList<>();
                                        List<String> interests = new ArrayList<>();
                                        List<String> interestsIds = new ArrayList<>();
                                        // Builds parallel lists from the checked chips, ids from
                                        // tags and titles from text. The id list and the title
                                        // list keep the same order.
                                        for (int i = 0; i < chipsGroup.getChildCount(); i++) {
                                            Chip chip = (Chip) chipsGroup.getChildAt(i);
                                            if (chip.isChecked()) {
                                                topicsIds.add(chip.getTag().toString());
                                                topics.add(chip.getText().toString());
                                                Log.d("SELECTED", chip.getText().toString());
                                            }
                                        }

                                        for (int i = 0; i < interestsGroup.getChildCount(); i++) {
                                            Chip chip = (Chip) interestsGroup.getChildAt(i);
                                            if (chip.isChecked()) {
                                                interestsIds.add(chip.getTag().toString());
                                                interests.add(chip.getText().toString());
                                                Log.d("SELECTED", chip.getText().toString());
                                            }
                                        }


                                        if (topics.size() == 0) {
                                            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(chipsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                                            objectAnimator.start();
                                            return;
                                        }

                                        if (interests.size() == 0) {
                                            final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(interestsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                                            objectAnimator2.start();
                                            return;
                                        }

                                        Configurations.showHUD(ctx);
                                        // Replaces body, topic ids, topic titles, interest titles
                                        // and interest ids on the existing object. A single save
                                        // sends them all.
                                        storyObject.put(Configurations.BUZZ_TEXT, etPostBody.getText().toString());
                                        storyObject.put(Configurations.BUZZ_TOPICS_IDS, topicsIds);
                                        storyObject.put(Configurations.BUZZ_TOPICS, topics);
                                        storyObject.put(Configurations.BUZZ_INTERESTS, interests);
                                        storyObject.put(Configurations.BUZZ_INTERESTS_IDS, interestsIds);
                                        storyObject.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                Configurations.hideHUD();
                                                if (e == null) {
                                                    Configurations.ShowToast(ctx, "Post updated successfully!");
                                                    // The sheet closes only after a successful save. On
                                                    // failure an alert is shown and the sheet stays open
                                                    // with the user's edits, so they can retry.
                                                    dialog.dismiss();
                                                } else {
                                                    Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                                }
                                            }
                                        });
                                    }
                                });
                                dialog.show();
                            }
                        });
                        //populate data
                        dialogTitle.setText("Delete/Edit");
                        dialogMsg.setText("Choose delete/edit this action can not be reversed.");
                        // Owner delete: removes the post on the server, then drops it from mPosts
                        // by the position captured when the options dialog was built.
                        btnPositiveDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Configurations.showHUD(ctx);
                                mPosts.get(position).deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Configurations.hideHUD();
                                        if (e == null) {
                                            if (e == null) {
                                                dialog.dismiss();
                                                // Removing by the captured position assumes mPosts
                                                // has not been reordered or shrunk since the dialog
                                                // opened.
                                                mPosts.remove(position);
                                                rvPosts.getAdapter().notifyDataSetChanged();
                                                Configurations.ShowToast(ctx, "Item reported successfully!");
                                            } else {
                                                Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                            }
                                        } else {
                                            Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        btnPositiveDialog.setText("Report Fable");
                        btnNegativeDialog.setText("Block Fable");
                        //change text
                        dialogTitle.setText("Report/Block");
                        dialogMsg.setText("GarroVia  makes sure that our community is a safe place for all the users," +
                                " and our terms and conditions are the most important part of our app." +
                                " If you feel this post is violating the terms of GarroVia please report.");
                        //Report
                        btnPositiveDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Configurations.showHUD(ctx);
                                mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(final ParseObject object, ParseException e) {
                                        if (object != null) {
                                            //chk alrdy reported
                                            List<String> reportedBy = object.getList(Configurations.REPORTED_BY);
                                            // A repeat report by the same user changes nothing and
                                            // only shows a toast.
                                            if (reportedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                //already reported
                                                Configurations.hideHUD();
                                                Configurations.ShowToast(ctx, "Item already reported by you!");
                                            } else {
                                                //report
                                                reportedBy.add(ParseUser.getCurrentUser().getObjectId());
                                                // Too many reports: delete the post instead of saving the list
                                                if (reportedBy.size() > 10) {
                                                    mPosts.get(position).deleteInBackground(new DeleteCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            Configurations.hideHUD();
                                                            if (e == null) {
                                                                //remove from list
                                                                dialog.cancel();
                                                                mPosts.remove(position);
                                                                rvPosts.getAdapter().notifyDataSetChanged();
                                                                Configurations.ShowToast(ctx, "Item reported successfully!");
                                                            } else {
                                                                Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Saves the enlarged reported-by list, then removes
                                                    // the post from this feed. LoadPosts also leaves out
                                                    // any post whose reported-by array holds the current
                                                    // user.
                                                    mPosts.get(position).put(Configurations.REPORTED_BY, reportedBy);
                                                    mPosts.get(position).saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            Configurations.hideHUD();
                                                            if (e == null) {
                                                                //remove from list
                                                                dialog.dismiss();
                                                                mPosts.remove(position);
                                                                rvPosts.getAdapter().notifyDataSetChanged();
                                                                Configurations.ShowToast(ctx, "Item reported successfully!");
                                                            } else {
                                                                Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                }
                                            }

                                        } else {
                                            // Fetch failed: save the local list with the user added
                                            List<String> reportedBy = mPosts.get(position).getList(Configurations.REPORTED_BY);
                                            reportedBy.add(ParseUser.getCurrentUser().getObjectId());
                                            mPosts.get(position).put(Configurations.REPORTED_BY, reportedBy);
                                            mPosts.get(position).saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    Configurations.hideHUD();
                                                    if (e == null) {
                                                        //remove from list
                                                        dialog.cancel();
                                                        mPosts.remove(position);
                                                        rvPosts.getAdapter().notifyDataSetChanged();
                                                        Configurations.ShowToast(ctx, "Item reported successfully!");
                                                    } else {
                                                        Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                        //Block
                        btnNegativeDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Block post
                                Configurations.showHUD(ctx);
                                // Block follows the report flow: fetch, skip if already blocked,
                                // otherwise append the user's id and save. There is no deletion
                                // threshold.
                                mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(final ParseObject object, ParseException e) {
                                        if (object != null) {
                                            //chk alrdy blocked
                                            List<String> blockedBy = object.getList(Configurations.BLOCKED_BY);
                                            // A post that has never been blocked has no blocked-by
                                            // list; an empty one is used so the id can be
                                            // appended.
                                            if (blockedBy == null) {
                                                blockedBy = new ArrayList<>();
                                            }

                                            if (blockedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                //already blocked
                                                Configurations.hideHUD();
                                                Configurations.ShowToast(ctx, "Fable blocked already by you!");
                                            } else {
                                                //block
                                                blockedBy.add(ParseUser.getCurrentUser().getObjectId());
                                                mPosts.get(position).put(Configurations.BLOCKED_BY, blockedBy);
                                                mPosts.get(position).saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        Configurations.hideHUD();
                                                        if (e == null) {
                                                            //remove from list
                                                            dialog.dismiss();
                                                            // Drops the post from the current feed. Later loads
                                                            // leave it out through LoadPosts' blocked-by filter.
                                                            mPosts.remove(position);
                                                            rvPosts.getAdapter().notifyDataSetChanged();
                                                            Configurations.ShowToast(ctx, "Fable Successfully Blocked!");
                                                        } else {
                                                            Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                        }
                                                    }
                                                });
                                            }

                                        } else {
                                            // Fetch failed: save the local list with the user added
                                            List<String> blockedBy = mPosts.get(position).getList(Configurations.BLOCKED_BY);
                                            blockedBy.add(ParseUser.getCurrentUser().getObjectId());
                                            mPosts.get(position).put(Configurations.BLOCKED_BY, blockedBy);
                                            mPosts.get(position).saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    Configurations.hideHUD();
                                                    if (e == null) {
                                                        //remove from list
                                                        dialog.cancel();
                                                        mPosts.remove(position);
                                                        rvPosts.getAdapter().notifyDataSetChanged();
                                                        Configurations.ShowToast(ctx, "Fable Successfully Blocked!");
                                                    } else {
                                                        Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }

                    // The close control is wired for both owners and other users, since the dialog
                    // itself cannot be cancelled.
                    btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    dialog.show();

                } else if (v.getId() == R.id.actionComments) {
                    // Resetting the path to "" makes the post button reject sending until a new
                    // recording exists. removeMP3 stops any comment audio that is still playing.
                    AudioSavePathInDevice = "";
                    removeMP3();
                    //Init recording dialog
                    final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_comments);
                    // The recording timer label for this sheet; commentsRecorderRunnable writes
                    // into it through the shared field.
                    tvCommentsRecord = dialog.findViewById(R.id.tvCommentsRecord);

                    // Same setup as the edit sheet: forced expanded, not hideable, and a drag
                    // snaps back to expanded.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;
                            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                            BottomSheetBehavior.from(bottomSheet).setHideable(false);
                            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                @Override
                                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    }
                                }

                                @Override
                                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                                }
                            });
                        }
                    });

                    // Back does not close the sheet. It closes through actionDismiss or after a
                    // successful post, and both go through the dismiss listener's cleanup.
                    dialog.setCancelable(false);

                    // Blinking animation for the recording indicator
                    final Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(50);
                    anim.setStartOffset(20);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);

                    // Each new sheet starts out idle, whatever state an earlier sheet left behind.
                    RecordingState = "NONE";
                    final View recordingImage = dialog.findViewById(R.id.recordingImage);
                    final View postCommentAction = dialog.findViewById(R.id.postCommentAction);
                    postCommentAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Two guards: with no recording the mic image shakes, and while still
                            // recording the post button shakes. Recording must be stopped before
                            // it can be sent.
                            if (AudioSavePathInDevice.equals("")) {
                                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recordingImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                                objectAnimator.start();
                                return;
                            }
                            if (RecordingState.equals("RECORDING")) {
                                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(postCommentAction, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                                objectAnimator.start();
                                return;
                            }

                            try {
                                postCommentAction.setVisibility(View.VISIBLE);
                                Configurations.ShowToast(ctx, "Sending...");

                                Configurations.showHUD(ctx);
                                // A new comment row linked to the tapped post, with placeholder
                                // body "[Audio]", the recording's length, the author, and later
                                // the uploaded file and an audio content type.
                                final ParseObject entity = new ParseObject(Configurations.BUZZ_COMMENTS_CLASS);
                                entity.put(Configurations.BUZZ_POST_POINTER, mPosts.get(position));
                                entity.put(Configurations.BUZZ_COMMENT_BODY, "[Audio]");
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(AudioSavePathInDevice);
                                // The duration is read in milliseconds from the recorded file's
                                // metadata and must parse as a long. A missing value sends control
                                // to the catch below.
                                String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                Log.v("time", durationStr);
                                long millisecond = Long.parseLong(durationStr);
                                // Example: 75500 ms gives (75500 % 60000) / 1000 = 15 seconds and
                                // minutes "01", so "01:15". For 65000 ms the seconds come out as
                                // "5" and are padded, giving "01:05".
                                String seconds = String.valueOf((millisecond % 60000) / 1000);
                                Log.v("seconds", seconds);
                                String minutes = String.format("%02d", millisecond / 60000);
                                String timeString = minutes + ":" + seconds;

                                if (seconds.length() == 1) {
                                    timeString = minutes + ":0" + seconds;
                                } else {
                                    timeString = minutes + ":" + seconds;
                                }

                                mediaMetadataRetriever.release();
                                entity.put(Configurations.BUZZ_COMMENT_AUDIO_LENGTH, timeString);
                                entity.put(Configurations.BUZZ_COMMENT_USER_POINTER, ParseUser.getCurrentUser());
                                // The whole recording is read into memory and uploaded under the
                                // fixed name "recorder.3gp".
                                final ParseFile audioFile = new ParseFile("recorder.3gp", ConvertFileToBytes(AudioSavePathInDevice));
                                // The file is saved first so the comment can point at a stored
                                // file. The comment is saved only inside the file's success
                                // callback.
                                audioFile.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            entity.put(Configurations.BUZZ_COMMENT_AUDIO, audioFile);
                                            entity.put(Configurations.BUZZ_COMMENT_CONTENT_TYPE, Configurations.TYPE_AUDIO);
                                            entity.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        Configurations.hideHUD();
                                                        // After the comment is saved, the post's author is
                                                        // fetched if needed and notified with the current
                                                        // username. A failure there is only printed and does
                                                        // not undo the comment.
                                                        final String pushMessage = ParseUser.getCurrentUser().getString(Configurations.USER_USERNAME) + " left comment on your post.";
                                                        mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                            @Override
                                                            public void done(ParseObject object, ParseException e) {
                                                                if (e == null) {
                                                                    Configurations.sendPushNotification(pushMessage, (ParseUser) object, ctx, Configurations.NOTIFICATIONS_TYPE_COMMENT, mPosts.get(position));
                                                                } else {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        // The sheet closes without waiting for the push
                                                        // notification. Closing it runs the dismiss
                                                        // listener, which releases the recorder.
                                                        dialog.dismiss();
                                                        Configurations.ShowToast(ctx, "Reaction posted!");
                                                        // The posts list is redrawn after a new comment.
                                                        rvPosts.getAdapter().notifyDataSetChanged();
                                                    } else {
                                                        Configurations.hideHUD();
                                                        Configurations.ShowToast(ctx, e.getMessage());
                                                    }
                                                }
                                            });

                                        } else {
                                            Configurations.hideHUD();
                                            Configurations.ShowToast(ctx, e.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                postCommentAction.setVisibility(View.VISIBLE);
                                Configurations.ShowToast(ctx, e.getMessage());
                                Configurations.hideHUD();

                            }
                        }
                    });

                    View actionRecord = dialog.findViewById(R.id.actionRecord);
                    // Toggles recording. From "NONE" it hides the post button, checks permissions,
                    // picks a new file, configures the recorder and starts it. From any other
                    // state it stops and releases the recorder.
                    actionRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("<><><><>", "Pressed");
                            if (RecordingState.equals("NONE")) {
                                postCommentAction.setVisibility(View.GONE);
                                // checkPermissions asks for whatever is missing and returns false.
                                // Nothing restarts recording from the permission result, so the
                                // user has to tap again after granting.
                                if (checkPermissions()) {
                                    Configurations.ShowToast(ctx, "Recording...");
                                    // File name: five random characters from
                                    // HomeFragment.getRandomString, then "AudioRecording.3gp", in
                                    // the external storage root.
                                    AudioSavePathInDevice =
                                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                                    HomeFragment.getRandomString(5) + "AudioRecording.3gp";

                                    // Must come after the path is set, because MediaRecorderReady
                                    // passes AudioSavePathInDevice to setOutputFile.
                                    MediaRecorderReady();

                                    try {
                                        // The state becomes "RECORDING" before prepare and start.
                                        // Both catch branches reset it to "NONE" so the next tap
                                        // tries again.
                                        RecordingState = "RECORDING";
                                        mediaRecorder.prepare();
                                        mediaRecorder.start();
                                        recordingImage.startAnimation(anim);

                                        startTime = System.currentTimeMillis();
                                        // A zero delay runs the timer right away; it then repeats
                                        // itself every second.
                                        commentsRecorderHandler.postDelayed(commentsRecorderRunnable, 0);
                                    } catch (IllegalStateException e) {
                                        RecordingState = "NONE";
                                        Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                    } catch (Exception e) {
                                        RecordingState = "NONE";
                                        Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                    }
                                } else {
                                    requestPermission();
                                }
                            } else {
                                // Stop branch: the blinking ends, the recorder is stopped and
                                // released, the post button returns, the label is reset, the timer
                                // is removed, and the mic shows its recorded icon.
                                anim.cancel();
                                mediaRecorder.stop();
                                mediaRecorder.release();
                                // Nulling the recorder tells the dismiss listener there is nothing
                                // left to release.
                                mediaRecorder = null;
                                RecordingState = "NONE";
                                postCommentAction.setVisibility(View.VISIBLE);
                                tvCommentsRecord.setText("Press the Mic icon to start recording...");
                                commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);
                                ImageView mic = dialog.findViewById(R.id.recordingImage);
                                mic.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_microphone_recorded));
                            }
                        }
                    });
                    //Now load it
                    final ImageView rvEmpty = dialog.findViewById(R.id.rvEmpty);
                    final RecyclerView rvComments = dialog.findViewById(R.id.rvComments);
                    rvEmpty.setVisibility(View.GONE);

                    final SwipeRefreshLayout swipe_container = dialog.findViewById(R.id.swipe_container);
                    swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                        }
                    });
                    swipe_container.setColorScheme(R.color.c_1, R.color.c_2, R.color.c_3, R.color.c_4);
                    //Search for comments
                    final ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.BUZZ_COMMENTS_CLASS);
                    query.whereEqualTo(Configurations.BUZZ_POST_POINTER, mPosts.get(position));
                    query.include(Configurations.BUZZ_COMMENT_USER_POINTER);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            if (e == null) {
                                // An empty result and a failed query look the same: the list is
                                // hidden and the empty image shown.
                                if (list.size() > 0) {
                                    swipe_container.setVisibility(View.VISIBLE);
                                    ShowCommentsDataInRV(rvComments, list);
                                } else {
                                    swipe_container.setVisibility(View.GONE);
                                    rvEmpty.setVisibility(View.VISIBLE);
                                }

                            } else {
                                swipe_container.setVisibility(View.GONE);
                                rvEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    //End search
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mediaRecorder != null) {
                                anim.cancel();
                                if (RecordingState.equals("RECORDING")) {
                                    mediaRecorder.stop();
                                }
                                mediaRecorder.release();
                                mediaRecorder = null;
                            }
                            commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);
                            RecordingState = "NONE";
                        }
                    });

                    View actionDismiss = dialog.findViewById(R.id.actionDismiss);
                    actionDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stops an active recording and sets the state to "NONE" before
                            // dismiss. The dismiss listener then skips a second stop and only
                            // releases the recorder.
                            if (mediaRecorder != null) {
                                anim.cancel();
                                if (RecordingState.equals("RECORDING")) {
                                    mediaRecorder.stop();
                                }
                            }
                            RecordingState = "NONE";
                            dialog.dismiss();
                        }
                    });
                    dialog.show();


                } else if (v.getId() == R.id.actionPlay) {
                    //Play the post audio
                    HomeActivity.PlayMp3(mPosts.get(position), position, ctx);

                }
            }

            @Override
            public void onLongClicked(int position) {

            }
        };
        // The adapter is built over mPosts before the first LoadPosts, which clears the list,
        // fills it, and notifies this adapter.
        adapterPosts = new MainPostsAdapter(ctx, mPosts, postsClickListener);
        rvPosts.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        rvPosts.setAdapter(adapterPosts);
        LoadPosts();
    }

    /**
     * Fills the comments sheet's list and handles its taps: open the commenter's profile, play or
     * stop a comment, and delete one's own comment. Position indexes commentsList.
     */
    private void ShowCommentsDataInRV(final RecyclerView rvComments, final List<ParseObject> commentsList) {
        //Set the data here
        rvComments.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));

        adapterComments = new CommentsAdapter(new CommentsClickListener() {
            @Override
            public void onPositionClicked(final int position, View v) {
                final ParseObject object = commentsList.get(position);
                if (v.getId() == R.id.profileAction) {
                    TinyDB tinydb = new TinyDB(ctx);
                    tinydb.putString("SELECTED-USER", object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId());
                    tinydb.putBoolean("IS_FROM_TOPICS", true);
                    onBackPressed();
                } else if (v.getId() == R.id.playPauseAction) {
                    // Tapping the comment that is playing stops it: both indices go to -1 and the
                    // player is stopped if playing and then released.
                    if (position == adapterComments.currentPlayingIndex) {
                        //Stop playing
                        adapterComments.currentPlayingIndex = -1;
                        adapterComments.currentPreparingIndex = -1;
                        if (mMP3Player != null) {
                            if (mMP3Player.isPlaying()) {
                                mMP3Player.stop();
                            }
                            mMP3Player.release();
                        }
                        adapterComments.notifyDataSetChanged();
                    } else {
                        // Any other comment is marked as preparing and redrawn. SetUpCommentMP3
                        // then opens the player sheet; its prepared callback moves the index from
                        // preparing to playing.
                        adapterComments.currentPreparingIndex = position;
                        adapterComments.notifyDataSetChanged();
                        SetUpCommentMP3(object, position);
                    }
                } else if (v.getId() == R.id.actionDelete) {
                    // Only the comment's author may delete it, after confirming in a
                    // non-cancelable alert. On success the comment leaves commentsList and both
                    // lists are redrawn.
                    if (object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage("Are you sure you want to delete?").setTitle(R.string.app_name)
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Configurations.showHUD(ctx);
                                        object.deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                Configurations.hideHUD();
                                                if (e == null) {
                                                    commentsList.remove(position);
                                                    rvComments.getAdapter().notifyDataSetChanged();
                                                    rvPosts.getAdapter().notifyDataSetChanged();
                                                } else {
                                                    Configurations.ShowToast(ctx, e.getMessage());
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("Cancel", null).setCancelable(false).setIcon(R.drawable.logo);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Configurations.ShowToast(ctx, "Post dosen't belong to you!");
                    }
                }
            }

            @Override
            public void onLongClicked(int position) {

            }
        }, commentsList);
        rvComments.setAdapter(adapterComments);
    }

    /**
     * Reloads the feed for the current ID. The list is cleared and the empty image shown first, so
     * the screen starts empty until the query returns. On error the list stays empty.
     */
    private void LoadPosts() {
        Configurations.showHUD(ctx);

        mPosts.clear();
        findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
        adapterPosts.notifyDataSetChanged();

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Configurations.BUZZ_CLASS_NAME);
        List<String> blockedAndReported = new ArrayList<>();
        List<String> interestsIds = new ArrayList<>();
        interestsIds.add(ID);
        blockedAndReported.add(ParseUser.getCurrentUser().getObjectId());

        // With a one-element list holding the current user's id, these filters leave out posts
        // whose blocked-by or reported-by array contains that id.
        query.whereNotContainedIn(Configurations.BLOCKED_BY, blockedAndReported);
        query.whereNotContainedIn(Configurations.REPORTED_BY, blockedAndReported);
        // Keeps only posts whose interest-id array contains the selected interest.
        query.whereContainedIn(Configurations.BUZZ_INTERESTS_IDS, interestsIds);
        query.include(Configurations.BUZZ_USER_POINTER);
        // Includes the author object for each row and sorts by play count, highest first.
        query.orderByDescending(Configurations.BUZZ_PLAYED_COUNT);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                Configurations.hideHUD();
                if (e == null) {
                    mPosts.addAll(list);
                    if (mPosts.size() > 0) {
                        findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                    }
                    adapterPosts.notifyDataSetChanged();
                }
            }
        });
    }

    //********** HANDLING PERMISSIONS ********
    private void requestPermission() {
        // Requests storage write and microphone access together under RequestPermissionCode.
        ActivityCompat.requestPermissions((Activity) ctx,
                new String[]
                        {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Builds a fresh recorder writing AMR-NB audio into a 3GPP file at AudioSavePathInDevice.
     * MediaRecorder needs the audio source set before the output format, and the format before the
     * encoder. Callers then prepare() and start().
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }


    //Checking permssion is available or not
    private boolean checkPermissions() {
        // Collects every permission in the permissions array that is not yet granted. If any are
        // missing it asks for them under MULTIPLE_PERMISSIONS and returns false. It returns true
        // only when all three are granted.
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(ctx, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) ctx, listPermissionsNeeded.toArray(new
                    String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only MULTIPLE_PERMISSIONS is handled, and only the first result is checked, for logging.
        // Granting does not start anything by itself.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("<><><><><>", "ALL PERMISSIONS GRANTED!");
                }
                return;
            }
        }
    }

    //********* END PERMISSION HANDLING *********

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles picked images when the result is OK. Code 200 sets the new-post cover and swaps
        // the image action for the preview; code 100 shows the picked image. Both scale the bitmap
        // through Configurations.scaleBitmapToMaxSize with 600.
        if (resultCode == RESULT_OK) {
            //handle picked images
            if (requestCode == 200) {
                try {
                    final Bitmap bitmap = Configurations.scaleBitmapToMaxSize(600, MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData()));
                    newPostCover.setImageBitmap(bitmap);
                    newPostCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    isNewPostCoverSelected = true;
                    newPostImageContainer.setVisibility(View.VISIBLE);
                    imageAction.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100) {
                try {
                    final Bitmap bitmap = Configurations.scaleBitmapToMaxSize(600, MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData()));
                    selectedImage.setImageBitmap(bitmap);
                    selectedImage.setVisibility(View.VISIBLE);
                    isImagesSelected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the file at filePath fully into memory in 1024-byte chunks until read returns -1.
     * try-with-resources closes the stream even on failure. A missing file throws to the caller.
     */
    public static byte[] ConvertFileToBytes(String filePath) throws Exception {
        Log.e("<><><><><>", filePath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fileInputStream = new FileInputStream(new File(filePath))) {
            byte[] buffer = new byte[1024];

            int readnum;
            while ((readnum = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, readnum);
            }
        }

        return byteArrayOutputStream.toByteArray();

    }

    /**
     * Leaving the screen stops and releases comment audio. An open player sheet then finds
     * mMP3Player null and closes itself when play is tapped.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeMP3();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMP3();
    }

    /**
     * Removes the one-second time updates before releasing, so mUpdateTimeTask never reads a
     * released player. Nulling the field marks that no player exists.
     */
    private void removeMP3() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        try {
            if (mMP3Player != null) {
                if (mMP3Player.isPlaying()) {
                    mMP3Player.stop();
                }
                mMP3Player.release();
                mMP3Player = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mMP3Player.release();
        }
    }

    /**
     * Opens the player sheet for one comment. It shows the commenter's avatar, which can be opened
     * full screen, and the comment's text as the title. It replaces any old player with a new one
     * that streams the comment's audio URL and starts once prepared.
     */
    private void SetUpCommentMP3(final ParseObject object, final int position) {
        //INIT MEDIA PLAYER
        final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_audio_player);
        dialog.show();
        tvTotal = dialog.findViewById(R.id.tvTotal);
        tvCurrent = dialog.findViewById(R.id.tvCurrent);

        // Any way of closing the sheet releases the player and stops the time updates through
        // removeMP3.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeMP3();
            }
        });

        //Setup zoom image pop up
        dialog.findViewById(R.id.actionFullPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog d = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                d.setContentView(R.layout.dialog_full_image);
                ZoomageView fullImage = d.findViewById(R.id.fullImage);
                // Loads the commenter's avatar URL when there is one, otherwise a placeholder
                // drawable, into a zoomable full-screen view.
                if (object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {
                    Glide.with(ctx)
                            .load(object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR))
                            .into(fullImage);
                } else {
                    Glide.with(ctx).load(R.drawable.no_image).into(fullImage);
                }

                d.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();
            }
        });
        //SetTitle
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(object.getString(Configurations.BUZZ_TEXT));
        //Set the play pause button
        final ImageView imgPlayPause = dialog.findViewById(R.id.imgPlayPause);
        View actionPlay = dialog.findViewById(R.id.actionPlay);
        actionPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pause of the screen released the player: close this one.
                if (mMP3Player == null) {
                    dialog.dismiss();
                    return;
                }
                // Play/pause toggle. Pausing removes the time updates and shows the play icon with
                // 3 px of left padding. Resuming posts the updates again and shows the pause icon.
                if (mMP3Player.isPlaying()) {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    imgPlayPause.setPadding(3, 0, 0, 0);
                    imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_play));
                    mMP3Player.pause();
                } else {
                    mHandler.postDelayed(mUpdateTimeTask, 0);
                    imgPlayPause.setPadding(0, 0, 0, 0);
                    imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_pause));
                    mMP3Player.start();
                }
            }
        });

        SelectableRoundedImageView coverImg = dialog.findViewById(R.id.coverImg);
        if (object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {
            Glide.with(ctx)
                    .load(object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR))
                    .into(coverImg);
        } else {
            Glide.with(ctx).load(R.drawable.no_image).into(coverImg);
        }

        // Any earlier player is released first, so only one comment plays at a time.
        removeMP3();
        mMP3Player = new MediaPlayer();
        mMP3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of playback both adapter indices return to -1 so no row shows as
                // playing, and the time updates stop.
                adapterComments.currentPreparingIndex = -1;
                adapterComments.currentPlayingIndex = -1;
                adapterComments.notifyDataSetChanged();
                mHandler.removeCallbacks(mUpdateTimeTask);
            }
        });

        try {
            // The audio streams from the stored file's URL. Errors in setting the source or
            // preparing are only printed, and the row stays marked as preparing.
            mMP3Player.setDataSource(object.getParseFile(Configurations.BUZZ_COMMENT_AUDIO).getUrl());
            mMP3Player.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The listener can be attached after prepareAsync: this method runs on the main thread,
        // and the player delivers the prepared callback through that thread's looper only after
        // the method returns.
        mMP3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    mMP3Player.start();
                    mHandler.postDelayed(mUpdateTimeTask, 0);
                    // Once prepared, the row moves from preparing to playing and the adapter is
                    // redrawn to show it.
                    adapterComments.currentPreparingIndex = -1;
                    adapterComments.currentPlayingIndex = position;
                    adapterComments.notifyDataSetChanged();
                }
            }
        });
    }
}
