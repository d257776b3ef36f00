/*
 * Shows one topic, fetched from Parse by the object id passed in the "ID" intent extra: its title,
 * description, images and follower count, a follow toggle, and a list of posts tagged with it,
 * ordered by play count or by creation time, or else a grid of all topics. ReloadData fetches the
 * topic and then calls LoadPosts, which builds the posts adapter around postsClickListener; that
 * listener likes, edits, deletes, reports, blocks or shares a post, or opens a comments sheet
 * where the user records and posts an audio reply. Comment audio plays through the single shared
 * mMP3Player while mHandler refreshes the time labels each second, and removeMP3 tears the player
 * down on pause, on destroy, when a player sheet closes and before a new clip loads. Recording
 * state lives in RecordingState, AudioSavePathInDevice, mediaRecorder and startTime, which the
 * comment sheet's handlers share.
 */
package garrovia.app;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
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
import garrovia.app.Adapters.MainPostsAdapter;
import garrovia.app.Adapters.TopicsAdapter;
import garrovia.app.Fragments.CommentsClickListener;
import garrovia.app.Fragments.HomeFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static garrovia.app.Configurations.*;

public class TopicsActivity extends AppCompatActivity {
    /**
     * Reused for two adapters: a vertical MainPostsAdapter over mPosts for TOP and RECENT, and a
     * two-column TopicsAdapter grid over topics for RELATED. Calls to
     * rvPosts.getAdapter().notifyDataSetChanged() refresh whichever one is bound at that moment.
     */
    RecyclerView rvPosts;
    CommentsAdapter adapterComments;
    MainPostsAdapter adapterPosts;
    MainPostsAdapter.PostsClickListener postsClickListener;
    /**
     * tvCurrent and tvTotal are rebound to the newest audio-player sheet in SetUpCommentMP3, and
     * tvCommentsRecord to the newest comments sheet. The two runnables write to whatever views
     * these fields point at when they fire.
     */
    TextView tvCurrent, tvTotal, tvCommentsRecord;
    /**
     * Pointer built from ID in ReloadData and then fetched; it is replaced on every reload.
     */
    ParseObject selectedTopic;
    /**
     * Object id of the topic on show. It is read from the intent in onCreate and replaced when a
     * topic is tapped in the RELATED grid, after which ReloadData runs again.
     */
    String ID;
    /**
     * This activity, used as the Context for views, dialogs and Glide, and cast to Activity for
     * permission requests.
     */
    Context ctx = this;
    ImageView selectedImage;
    /**
     * Single player shared by all comment playback; it is null when nothing is loaded, because
     * removeMP3 releases it and clears the field.
     */
    MediaPlayer mMP3Player;
    public static final int MULTIPLE_PERMISSIONS = 10;
    boolean isNewPostCoverSelected = false;
    /**
     * RecordingState holds "NONE" or "RECORDING" and steers the record button, the post button and
     * the dismiss handlers. AudioSavePathInDevice is set to "" when a comments sheet opens,
     * meaning no clip yet, and to a file path once recording starts.
     */
    String RecordingState = "NONE", AudioSavePathInDevice = null;
    /**
     * Object ids of users following the topic. It starts empty, so a topic with no follower list
     * shows a count of zero, and the follow toggle changes it in place before saving it.
     */
    List<String> FollowedBy = new ArrayList<>();
    View imageAction, newPostImageContainer;
    ImageView newPostCover;
    /**
     * checkPermissions checks these before recording; any that are not yet granted are requested
     * together under MULTIPLE_PERMISSIONS.
     */
    String[] permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    boolean isImagesSelected = false;
    /**
     * Wall-clock milliseconds at the moment recording began; commentsRecorderRunnable subtracts it
     * from the current time to show the elapsed time.
     */
    long startTime = 0L;
    /**
     * Created on the thread that builds the activity, which is the main thread, so the runnables
     * it runs may touch views.
     */
    Handler commentsRecorderHandler = new Handler();
    MediaRecorder mediaRecorder;
    public static final int RequestPermissionCode = 1;
    Runnable commentsRecorderRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is split into minutes and seconds. For example, 125000 ms gives 125 s,
            // which is 2 minutes and 5 seconds and shows as "02:05".
            long elapsedTimeMilles = System.currentTimeMillis() - startTime;
            int elapsedTimeSeconds = (int) (elapsedTimeMilles / 1000);
            int minutes = elapsedTimeSeconds / 60;
            int seconds = elapsedTimeSeconds % 60;
            // Past nine minutes the minute field is no longer zero-padded: 11 minutes and 5
            // seconds shows as "11:05".
            if (minutes > 9) {
                tvCommentsRecord.setText("Recording... " + String.format("%d:%02d", minutes, seconds));
            } else {
                tvCommentsRecord.setText("Recording... " + String.format("%02d:%02d", minutes, seconds));
            }
            // Reposts itself every second until removeCallbacks runs, which happens when recording
            // stops or the comments sheet is dismissed.
            commentsRecorderHandler.postDelayed(this, 1000);
        }
    };
    /**
     * topics caches every topic for the RELATED grid; it is loaded once and then reused. mPosts is
     * the list the posts adapter reads, so removing an item here and notifying the adapter drops
     * its row.
     */
    List<ParseObject> topics = new ArrayList<>();
    List<ParseObject> mPosts = new ArrayList<>();
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Reads the shared player, so this task must only be posted while mMP3Player is
            // non-null; removeMP3 removes the task before releasing the player. Times are
            // formatted by getTimeFromMilliseconds, and the task reposts itself every 1000 ms.
            long totalDuration = mMP3Player.getDuration();
            long currentDuration = mMP3Player.getCurrentPosition();
            tvTotal.setText(getTimeFromMilliseconds(totalDuration));
            tvCurrent.setText(getTimeFromMilliseconds(currentDuration));
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Looks up the header views, wires the Top/Recent/Related radio buttons, then fetches the
     * topic in the background. Only after the fetch succeeds does it fill the header, wire the
     * follow button and load the TOP posts; on failure it shows the error and leaves the screen.
     */
    private void ReloadData() {
        TextView tvUserName = findViewById(R.id.tvUserName);
        TextView tvBio = findViewById(R.id.tvBio);
        TextView tvFollowerCount = findViewById(R.id.tvFollowerCount);
        TextView tvActionText = findViewById(R.id.tvActionText);
        ImageView Icon = findViewById(R.id.imgUser);
        ImageView coverImage = findViewById(R.id.coverImage);
        CardView actionFollow = findViewById(R.id.actionFollow);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        // Maps the radio choice to a LoadPosts mode: radioTop to "TOP", radioRecent to "RECENT",
        // and any other checked id to "RELATED".
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            if (i == R.id.radioTop) {
                LoadPosts("TOP");
            } else if (i == R.id.radioRecent) {
                LoadPosts("RECENT");
            } else {
                LoadPosts("RELATED");
            }
        });
        selectedTopic = ParseObject.createWithoutData(BUZZ_TOPICS_CLASS, ID);
        // createWithoutData holds only the id, so fetchIfNeeded loads the pointer's fields in the
        // background before they are read.
        selectedTopic.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject topic, ParseException e) {
                if (e == null) {
                    tvUserName.setText(topic.getString(BUZZ_TOPICS_TITLE));
                    tvBio.setText(topic.getString(BUZZ_TOPICS_DESCRIPTION));

                    // Each image loads only when its field is set, so a topic without an icon or
                    // cover leaves the layout's default image in place.
                    if (topic.get(BUZZ_TOPICS_ICON_IMAGE) != null) {
                        Glide.with(ctx).load(topic.getParseFile(
                                BUZZ_TOPICS_ICON_IMAGE).getUrl()).into(Icon);
                    }
                    if (topic.get(BUZZ_TOPICS_COVER_IMAGE) != null) {
                        Glide.with(ctx).load(topic.getParseFile(
                                BUZZ_TOPICS_COVER_IMAGE).getUrl()).into(coverImage);
                    }
                    // When the topic has no follower list stored, the FollowedBy list already held
                    // by the field is kept.
                    if (topic.get(BUZZ_TOPICS_FOLLOWED_BY) != null) {
                        FollowedBy = topic.getList(BUZZ_TOPICS_FOLLOWED_BY);
                    }
                    tvFollowerCount.setText(FormatNumber(FollowedBy.size()));
                    // Label and colour show whether the current user's id is among the followers:
                    // "Stop Tracking" on the darker colour when following.
                    if (FollowedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                        tvActionText.setText("Stop Tracking");
                        actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDarker));
                    } else {
                        tvActionText.setText("Start Tracking");
                        actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
                    }
                    // The listener closes over the fetched topic, so each tap changes and saves
                    // that same object.
                    findViewById(R.id.actionFollow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles the current user's id in FollowedBy, writes the whole list
                            // back to the topic and saves it. The HUD stays up until the save
                            // callback runs.
                            showHUD(ctx);
                            if (FollowedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                FollowedBy.remove(ParseUser.getCurrentUser().getObjectId());
                            } else {
                                FollowedBy.add(ParseUser.getCurrentUser().getObjectId());
                            }
                            topic.put(BUZZ_TOPICS_FOLLOWED_BY, FollowedBy);
                            topic.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    hideHUD();
                                    // After the save, the button state is recomputed from
                                    // FollowedBy rather than from the tap, so label and colour
                                    // match the list just saved.
                                    if (e == null) {
                                        if (FollowedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                            tvActionText.setText("Stop Tracking");
                                            actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDarker));
                                        } else {
                                            tvActionText.setText("Track");
                                            actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
                                        }
                                    } else {
                                        simpleAlert(e.getLocalizedMessage(), ctx);
                                    }
                                }
                            });
                        }
                    });
                    // Posts load only after the topic fetch succeeds, so the header and the list
                    // always refer to the same topic.
                    LoadPosts("TOP");
                } else {
                    // A failed fetch shows the message and returns to the previous screen.
                    ShowToast(ctx, e.getLocalizedMessage());
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);
        rvPosts = findViewById(R.id.rvPosts);
        // Handles taps from post rows. Each branch is chosen by the id of the tapped view and
        // works on mPosts.get(position), so position must index the current mPosts.
        postsClickListener = new MainPostsAdapter.PostsClickListener() {
            @Override
            public void onPositionClicked(int position, View view) {
                // Like toggle: adds or removes the current user's id in the post's BUZZ_LIKED_BY
                // list, saves the post, and refreshes the list on success.
                if (view.getId() == R.id.actionLike) {
                    showHUD(ctx);
                    List<String> LikedBy = mPosts.get(position).getList(BUZZ_LIKED_BY);
                    if (LikedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                        LikedBy.remove(ParseUser.getCurrentUser().getObjectId());
                    } else {
                        LikedBy.add(ParseUser.getCurrentUser().getObjectId());
                    }
                    mPosts.get(position).put(BUZZ_LIKED_BY, LikedBy);
                    mPosts.get(position).saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            hideHUD();
                            if (e == null) {
                                // Rebinds every row so the like state shown matches the saved
                                // list.
                                rvPosts.getAdapter().notifyDataSetChanged();
                            } else {
                                simpleAlert(e.getLocalizedMessage(), ctx);
                            }
                        }
                    });
                } else if (view.getId() == R.id.actionProfile) {
                    // Stores the poster's id under "SELECTED-USER" and sets "IS_FROM_TOPICS" to
                    // true in TinyDB, then goes back. This screen never reads these keys itself.
                    TinyDB tinyDB = new TinyDB(ctx);
                    tinyDB.putString("SELECTED-USER", mPosts.get(position).getParseObject(BUZZ_USER_POINTER).getObjectId());
                    tinyDB.putBoolean("IS_FROM_TOPICS", true);
                    onBackPressed();
                } else if (view.getId() == R.id.actionMore) {
                    // Options dialog built from dialog_msg. It cannot be cancelled by tapping
                    // outside, so it closes only through its buttons or after an action succeeds.
                    final Dialog dialog = new Dialog(ctx, R.style.AppBottomSheetDialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_msg);
                    TextView tvDialogTitle = dialog.findViewById(R.id.dialogTitle);
                    TextView tvDialogMsg = dialog.findViewById(R.id.dialogMsg);
                    Button actionBtn = dialog.findViewById(R.id.actionBtn);
                    Button actionCancel = dialog.findViewById(R.id.actionCancel);
                    View btnCancelDialog = dialog.findViewById(R.id.btnCancelDialog);
                    dialog.setCancelable(false);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                        }
                    });
                    // Owner check compares the post's user pointer id with the current user's id:
                    // owners get Delete and Edit, everyone else gets Report and Block.
                    if (mPosts.get(position).getParseObject(BUZZ_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        actionBtn.setText("Delete Fable");
                        actionCancel.setText("Edit Fable");
                        actionCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Edit sheet: the text is pre-filled from the post, a counter
                                // shows the characters left, and there are chips for every topic
                                // and interest. Each chip is tagged with its object id and
                                // pre-checked when the post's id lists contain it.
                                final ParseObject storyObject = mPosts.get(position);
                                final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_update_post);
                                final EditText etPostBody = dialog.findViewById(R.id.etPostBody);
                                View actionPost = dialog.findViewById(R.id.actionPost);
                                final ChipGroup topicsGroup = dialog.findViewById(R.id.topicsGroup);
                                final ChipGroup interestsGroup = dialog.findViewById(R.id.interestsGroup);
                                etPostBody.setText(storyObject.getString(BUZZ_TEXT));
                                final TextView tvCharactersCount = dialog.findViewById(R.id.tvCharactersCount);
                                // The counter shows 150 minus the text length, so a 40-character
                                // body shows 110; it is recomputed on every text change.
                                tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                etPostBody.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });
                                topicsGroup.setSelectionRequired(true);
                                interestsGroup.setSelectionRequired(true);

                                // Chips come from two separate background queries, so they may
                                // appear after the sheet is already shown. A failed query adds no
                                // chips.
                                ParseQuery<ParseObject> Query = new ParseQuery<>(BUZZ_TOPICS_CLASS);
                                Query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(final List<ParseObject> list, ParseException e) {
                                        if (e == null) {
                                            for (int x = 0; x < list.size(); x++) {
                                                final Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, topicsGroup, false);
                                                chip.setText(list.get(x).getString(BUZZ_TOPICS_TITLE));
                                                chip.setTag(list.get(x).getObjectId());
                                                // contains is called on the result of getList, so
                                                // the post must hold a topic id list here; the
                                                // interest chips below need BUZZ_INTERESTS_IDS the
                                                // same way.
                                                if (storyObject.getList(BUZZ_TOPICS_IDS).contains(list.get(x).getObjectId())) {
                                                    chip.setChecked(true);
                                                } else {
                                                    chip.setChecked(false);
                                                }
                                                chip.setCheckable(true);
                                                topicsGroup.addView(chip);
                                            }
                                        }
                                    }
                                });

                                ParseQuery<ParseObject> interestsQuery = new ParseQuery<>(BUZZ_INTERESTS_CLASS);
                                interestsQuery.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(final List<ParseObject> list, ParseException e) {
                                        if (e == null) {
                                            for (int x = 0; x < list.size(); x++) {
                                                final Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, interestsGroup, false);
                                                chip.setText(list.get(x).getString(BUZZ_INTERESTS_TITLE));
                                                chip.setTag(list.get(x).getObjectId());
                                                if (storyObject.getList(BUZZ_INTERESTS_IDS).contains(list.get(x).getObjectId())) {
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
                                // Opens the sheet fully expanded, with no collapsed state and not
                                // hideable. Any drag snaps it back to expanded, so only code
                                // closes it, not a swipe.
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(final DialogInterface dialog) {
                                        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                        BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                                        BottomSheetBehavior.from(bottomSheet).setHideable(false);
                                        final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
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

                                // Save validates in order: an empty body shakes the text box, no
                                // checked topic shakes the topic chips, and no checked interest
                                // shakes the interest chips. Only when all three checks pass are
                                // the fields written and saved.
                                actionPost.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (etPostBody.getText().toString().equals("")) {
                                            // Shake effect: translationX steps through 0, 25 and
                                            // -25, then smaller swings back to 0, over one second.
                                            ObjectAnimator.ofFloat(etPostBody, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                        } else {
                                            List<String> SelectedTopics = new ArrayList<>();
                                            List<String> SelectedTopicsNames = new ArrayList<>();
                                            List<String> SelectedInterests = new ArrayList<>();
                                            List<String> SelectedInterestsNames = new ArrayList<>();
                                            // Each checked chip adds to two parallel lists in chip
                                            // order: its object id, taken from the tag, and its
                                            // name, taken from the chip text.
                                            for (int i = 0; i < topicsGroup.getChildCount(); i++) {
                                                Chip chip = (Chip) topicsGroup.getChildAt(i);
                                                if (chip.isChecked()) {
                                                    SelectedTopics.add(chip.getTag().toString());
                                                    SelectedTopicsNames.add(chip.getText().toString());
                                                    Log.d("SELECTED", chip.getText().toString());
                                                }
                                            }
                                            for (int i = 0; i < interestsGroup.getChildCount(); i++) {
                                                Chip chip = (Chip) interestsGroup.getChildAt(i);
                                                if (chip.isChecked()) {
                                                    SelectedInterests.add(chip.getTag().toString());
                                                    SelectedInterestsNames.add(chip.getText().toString());
                                                    Log.d("SELECTED", chip.getText().toString());
                                                }
                                            }

                                            // An empty name list means no chip was checked, since
                                            // ids and names are added together.
                                            if (SelectedTopicsNames.size() == 0) {
                                                ObjectAnimator.ofFloat(topicsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                            } else {
                                                if (SelectedInterestsNames.size() == 0) {
                                                    ObjectAnimator.ofFloat(interestsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                                } else {
                                                    showHUD(ctx);
                                                    // Topic and interest ids and names are stored side
                                                    // by side, so each pair of lists holds the same
                                                    // selection in the same order.
                                                    storyObject.put(BUZZ_TEXT, etPostBody.getText().toString());
                                                    storyObject.put(BUZZ_TOPICS_IDS, SelectedTopics);
                                                    storyObject.put(BUZZ_TOPICS, SelectedTopicsNames);
                                                    storyObject.put(BUZZ_INTERESTS, SelectedInterestsNames);
                                                    storyObject.put(BUZZ_INTERESTS_IDS, SelectedInterests);
                                                    storyObject.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            hideHUD();
                                                            // On success only the edit sheet closes; the post's
                                                            // row is not rebound here.
                                                            if (e == null) {
                                                                ShowToast(ctx, "Post updated successfully!");
                                                                dialog.dismiss();
                                                            } else {
                                                                simpleAlert(e.getLocalizedMessage(), ctx);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        });
                        tvDialogTitle.setText("Delete/Edit");
                        tvDialogMsg.setText("Choose delete/edit this action can not be reversed.");
                        // Delete removes the post on the server, then closes the options dialog,
                        // removes the row from mPosts by position and refreshes the list.
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showHUD(ctx);
                                mPosts.get(position).deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        hideHUD();
                                        if (e == null) {
                                            if (e == null) {
                                                dialog.dismiss();
                                                mPosts.remove(position);
                                                rvPosts.getAdapter().notifyDataSetChanged();
                                                ShowToast(ctx, "Item reported successfully!");
                                            } else {
                                                ShowToast(ctx, e.getLocalizedMessage());
                                            }
                                        } else {
                                            simpleAlert(e.getLocalizedMessage(), ctx);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        actionBtn.setText("Report Fable");
                        actionCancel.setText("Block Fable");
                        tvDialogTitle.setText("Report/Block");
                        tvDialogMsg.setText("TaleSite makes sure that our community is a safe place for all the users, and our terms and conditions are the most important part of our app. If you feel this post is violating the terms of TaleSite please report.");
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Report first fetches the post so the report list is current. It
                                // then either tells the user they have already reported it or adds
                                // their id.
                                showHUD(ctx);
                                mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException error) {
                                        if (object != null) {
                                            List<String> ReportedBy = object.getList(REPORTED_BY);
                                            if (ReportedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                hideHUD();
                                                ShowToast(ctx, "Item already reported by you!");
                                            } else {
                                                // Worked numbers: with ten earlier reports the list
                                                // reaches 11 and the post is deleted; with nine it
                                                // reaches 10 and the list is saved instead.
                                                ReportedBy.add(ParseUser.getCurrentUser().getObjectId());
                                                // a post reported by more than ten users is deleted
                                                if (ReportedBy.size() > 10) {
                                                    mPosts.get(position).deleteInBackground(new DeleteCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            hideHUD();
                                                            if (e == null) {
                                                                dialog.cancel();
                                                                mPosts.remove(position);
                                                                rvPosts.getAdapter().notifyDataSetChanged();
                                                                ShowToast(ctx, "Item reported successfully!");
                                                            } else {
                                                                ShowToast(ctx, e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Saves the longer report list, then drops the post
                                                    // from this user's list. This matches the LoadPosts
                                                    // query, which hides posts the user has reported.
                                                    mPosts.get(position).put(REPORTED_BY, ReportedBy);
                                                    mPosts.get(position).saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            hideHUD();
                                                            if (e == null) {
                                                                dialog.dismiss();
                                                                mPosts.remove(position);
                                                                rvPosts.getAdapter().notifyDataSetChanged();
                                                                ShowToast(ctx, "Item reported successfully!");
                                                            } else {
                                                                ShowToast(ctx, e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            // When the fetch returns no object, the report list of
                                            // the locally held copy is extended and saved instead.
                                            List<String> ReportedBy = mPosts.get(position).getList(REPORTED_BY);
                                            ReportedBy.add(ParseUser.getCurrentUser().getObjectId());
                                            mPosts.get(position).put(REPORTED_BY, ReportedBy);
                                            mPosts.get(position).saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    hideHUD();
                                                    if (e == null) {
                                                        dialog.cancel();
                                                        mPosts.remove(position);
                                                        rvPosts.getAdapter().notifyDataSetChanged();
                                                        ShowToast(ctx, "Item reported successfully!");
                                                    } else {
                                                        ShowToast(ctx, e.getLocalizedMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                        // Block works like report: it fetches the post, adds the user's id to
                        // BLOCKED_BY unless it is already there, saves, and drops the row. The
                        // LoadPosts query leaves out posts this user has blocked.
                        actionCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showHUD(ctx);
                                mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException error) {
                                        if (object != null) {
                                            List<String> BlockList = object.getList(BLOCKED_BY);
                                            // On the fetched path, a post with no block list yet
                                            // gets a fresh empty list.
                                            if (BlockList == null) {
                                                BlockList = new ArrayList<>();
                                            }
                                            if (BlockList.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                hideHUD();
                                                ShowToast(ctx, "Fable blocked already by you!");
                                            } else {
                                                BlockList.add(ParseUser.getCurrentUser().getObjectId());
                                                mPosts.get(position).put(BLOCKED_BY, BlockList);
                                                mPosts.get(position).saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        hideHUD();
                                                        if (e == null) {
                                                            dialog.dismiss();
                                                            mPosts.remove(position);
                                                            rvPosts.getAdapter().notifyDataSetChanged();
                                                            ShowToast(ctx, "Fable Successfully Blocked!");
                                                        } else {
                                                            ShowToast(ctx, e.getLocalizedMessage());
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            // Fallback when the fetch returns nothing: the block
                                            // list of the local copy is extended and saved.
                                            List<String> BlockList = mPosts.get(position).getList(BLOCKED_BY);
                                            BlockList.add(ParseUser.getCurrentUser().getObjectId());
                                            mPosts.get(position).put(BLOCKED_BY, BlockList);
                                            mPosts.get(position).saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    hideHUD();
                                                    if (e == null) {
                                                        dialog.cancel();
                                                        mPosts.remove(position);
                                                        rvPosts.getAdapter().notifyDataSetChanged();
                                                        ShowToast(ctx, "Fable Successfully Blocked!");
                                                    } else {
                                                        ShowToast(ctx, e.getLocalizedMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                    // Share is shown for every post, whether or not the user owns it. It sends
                    // plain text containing the post's object id through the system chooser.
                    Button actionShare = dialog.findViewById(R.id.actionShare);
                    actionShare.setVisibility(View.VISIBLE);
                    actionShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ParseObject object = mPosts.get(position);
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Here I found a fable on talesite.example https://app.talesite.example/index.php?id=" + object.getObjectId());
                            startActivity(Intent.createChooser(sendIntent, "Share via"));
                        }
                    });
                    btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else if (view.getId() == R.id.actionComments) {
                    // Opening comments clears the recording path, so "" marks that nothing has
                    // been recorded in this sheet yet. It also stops any comment audio that is
                    // playing.
                    AudioSavePathInDevice = "";
                    removeMP3();
                    final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_comments);
                    // tvCommentsRecord now points at this sheet's label, which
                    // commentsRecorderRunnable updates.
                    tvCommentsRecord = dialog.findViewById(R.id.tvCommentsRecord);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            // Same fixed, expanded sheet setup as the edit sheet: any drag snaps
                            // back to expanded.
                            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
                            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                            BottomSheetBehavior.from(bottomSheet).setHideable(false);
                            final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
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
                    // The sheet cannot be cancelled, so it closes through actionDismiss or after a
                    // post succeeds; in both cases the dismiss listener below releases the
                    // recorder.
                    dialog.setCancelable(false);
                    // Blinking mic: alpha fades from 0 to 1 in 50 ms, then reverses and repeats
                    // without end until it is cancelled when recording stops.
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(50);
                    anim.setStartOffset(20);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    RecordingState = "NONE";
                    View recordingImage = dialog.findViewById(R.id.recordingImage);
                    View postCommentAction = dialog.findViewById(R.id.postCommentAction);
                    postCommentAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Post checks: with no clip yet it shakes the mic image; while
                            // recording it shakes the post button; otherwise it uploads the clip.
                            if (AudioSavePathInDevice.equals("")) {
                                ObjectAnimator.ofFloat(recordingImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                            } else if (RecordingState.equals("RECORDING")) {
                                ObjectAnimator.ofFloat(postCommentAction, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                            } else {
                                try {
                                    postCommentAction.setVisibility(View.VISIBLE);
                                    ShowToast(ctx, "Sending...");
                                    showHUD(ctx);
                                    // The comment is a BUZZ_COMMENTS_CLASS object linked to the
                                    // post, with "[Audio]" as its body; the clip is attached once
                                    // the file upload finishes.
                                    final ParseObject entity = new ParseObject(BUZZ_COMMENTS_CLASS);
                                    entity.put(BUZZ_POST_POINTER, mPosts.get(position));
                                    entity.put(BUZZ_COMMENT_BODY, "[Audio]");
                                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                    metaRetriever.setDataSource(AudioSavePathInDevice);
                                    // Gets the duration in milliseconds from the file's metadata.
                                    // A failure to read or parse it ends up in the catch below and
                                    // is shown as a toast.
                                    String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    Log.v("time", out);
                                    long millSecond = Long.parseLong(out);
                                    // Seconds and minutes come from the duration: 83000 ms gives
                                    // 23 seconds and minute "01", so "01:23".
                                    String second = String.valueOf((millSecond % 60000) / 1000);
                                    Log.v("seconds", second);
                                    String minute = String.format("%02d", millSecond / 60000);
                                    String audioTime = minute + ":" + second;

                                    // A one-digit second gets a leading zero: 65000 ms gives
                                    // second "5" and the text "01:05".
                                    if (second.length() == 1) {
                                        audioTime = minute + ":" + "0" + second;
                                    } else {
                                        audioTime = minute + ":" + second;
                                    }
                                    metaRetriever.release();
                                    entity.put(BUZZ_COMMENT_AUDIO_LENGTH, audioTime);
                                    entity.put(BUZZ_COMMENT_USER_POINTER, ParseUser.getCurrentUser());
                                    // The whole clip is read into memory and uploaded as a
                                    // ParseFile first. The comment is saved only after the file
                                    // save succeeds, so a saved comment never points at an unsaved
                                    // file.
                                    final ParseFile audioFile = new ParseFile("recorder.3gp", ConvertFileToBytes(AudioSavePathInDevice));
                                    audioFile.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                entity.put(BUZZ_COMMENT_AUDIO, audioFile);
                                                entity.put(BUZZ_COMMENT_CONTENT_TYPE, TYPE_AUDIO);
                                                entity.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e == null) {
                                                            // After the comment saves, the post's comment count
                                                            // goes up by one (4 becomes 5.0, as a double) and is
                                                            // saved without waiting for the result.
                                                            mPosts.get(position).put(COMMENTS_COUNT, (mPosts.get(position).getDouble(COMMENTS_COUNT) + 1));
                                                            mPosts.get(position).saveInBackground();
                                                            hideHUD();
                                                            // The push text uses the commenter's username. The
                                                            // post's author is fetched if needed and then sent
                                                            // the push through
                                                            // Configurations.sendPushNotification.
                                                            final String PUSH_MESSAGE = ParseUser.getCurrentUser().getString(USER_USERNAME) + " left comment on your post.";
                                                            mPosts.get(position).getParseObject(BUZZ_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                                @Override
                                                                public void done(ParseObject object, ParseException e) {
                                                                    if (e == null) {
                                                                        Configurations.sendPushNotification(PUSH_MESSAGE, (ParseUser) object, ctx, NOTIFICATIONS_TYPE_COMMENT, mPosts.get(position));
                                                                    } else {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                            // The sheet closes and the posts list refreshes
                                                            // without waiting for the count save or the push.
                                                            dialog.dismiss();
                                                            ShowToast(ctx, "Reaction posted!");
                                                            rvPosts.getAdapter().notifyDataSetChanged();
                                                        } else {
                                                            hideHUD();
                                                            ShowToast(ctx, e.getMessage());
                                                        }
                                                    }
                                                });
                                            } else {
                                                hideHUD();
                                                ShowToast(ctx, e.getMessage());
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any failure before the upload starts, such as unreadable
                                    // metadata or a missing file, lands here and is shown as a
                                    // toast.
                                    postCommentAction.setVisibility(View.VISIBLE);
                                    ShowToast(ctx, e.getMessage());
                                    hideHUD();
                                }
                            }
                        }
                    });
                    // The record button toggles. From "NONE" it checks permissions and starts
                    // recording; from any other state it stops, finalises the clip and shows the
                    // post button again.
                    View actionRecord = dialog.findViewById(R.id.actionRecord);
                    actionRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("<><><><>", "Pressed");
                            if (RecordingState.equals("NONE")) {
                                // Hiding the post button while recording stops the user from
                                // sending a clip that is still being written.
                                postCommentAction.setVisibility(View.GONE);
                                // When permissions are missing, checkPermissions has already
                                // requested them and requestPermission asks again. Recording
                                // starts only on a later tap, once they are granted.
                                if (checkPermissions()) {
                                    ShowToast(ctx, "Recording...");
                                    // The clip path is under external storage with a random
                                    // five-character prefix from HomeFragment.getRandomString, so
                                    // successive clips usually get different names.
                                    AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + HomeFragment.getRandomString(5) + "AudioRecording.3gp";
                                    MediaRecorderReady();
                                    try {
                                        // The state is set before prepare so that either catch can
                                        // put it back to "NONE" and the next tap tries again.
                                        RecordingState = "RECORDING";
                                        mediaRecorder.prepare();
                                        mediaRecorder.start();
                                        recordingImage.startAnimation(anim);
                                        startTime = System.currentTimeMillis();
                                        // A delay of 0 shows the first timer text at once; the
                                        // runnable then reposts itself each second.
                                        commentsRecorderHandler.postDelayed(commentsRecorderRunnable, 0);
                                    } catch (IllegalStateException e) {
                                        RecordingState = "NONE";
                                        ShowToast(ctx, "Your microphone is in use already!");
                                    } catch (Exception e) {
                                        RecordingState = "NONE";
                                        ShowToast(ctx, "Your microphone is in use already!");
                                    }
                                } else {
                                    requestPermission();
                                }
                            } else {
                                // Stop order: cancel the blink, stop and release the recorder, and
                                // clear the field so the dismiss handlers skip it. Then stop the
                                // timer and show the recorded-mic icon.
                                anim.cancel();
                                mediaRecorder.stop();
                                mediaRecorder.release();
                                mediaRecorder = null;
                                RecordingState = "NONE";
                                postCommentAction.setVisibility(View.VISIBLE);
                                tvCommentsRecord.setText("Press the Mic icon to start recording...");
                                commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);
                                ((ImageView) dialog.findViewById(R.id.recordingImage)).setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_microphone_recorded));
                            }
                        }
                    });

                    ImageView rvEmpty = dialog.findViewById(R.id.rvEmpty);
                    RecyclerView rvComments = dialog.findViewById(R.id.rvComments);
                    rvEmpty.setVisibility(View.GONE);
                    final SwipeRefreshLayout swipe_container = dialog.findViewById(R.id.swipe_container);
                    swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                        }
                    });
                    swipe_container.setColorScheme(R.color.c_1, R.color.c_2, R.color.c_3, R.color.c_4);
                    // Loads this post's comments with their user pointers included, which the
                    // comment player and profile taps read without another fetch.
                    ParseQuery<ParseObject> Query = ParseQuery.getQuery(BUZZ_COMMENTS_CLASS);
                    Query.whereEqualTo(BUZZ_POST_POINTER, mPosts.get(position));
                    Query.include(BUZZ_COMMENT_USER_POINTER);
                    Query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(final List<ParseObject> list, ParseException e) {
                            if (e == null) {
                                // A non-empty result fills the list; an empty result or an error
                                // hides the list and shows the empty image.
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
                    // On dismissal, any recorder still held is released and the timer is stopped;
                    // the recorder is stopped first only while RecordingState is "RECORDING".
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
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
                    // The close button stops an active recording and sets "NONE" before
                    // dismissing. That way the dismiss listener only releases the recorder and
                    // does not stop it a second time.
                    dialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

                } else if (view.getId() == R.id.actionPlay) {
                    // Play taps on post rows are handed to HomeActivity.PlayMp3 with the post, its
                    // position and this context.
                    HomeActivity.PlayMp3(mPosts.get(position), position, ctx);
                }
            }

            @Override
            public void onLongClicked(int position) {

            }
        };
        // The starting intent must carry the topic id as the "ID" extra. ReloadData runs only
        // after postsClickListener exists, because LoadPosts passes that listener to each new
        // posts adapter.
        ID = getIntent().getExtras().getString("ID");
        ReloadData();
    }

    /**
     * Binds comments to a vertical list with a CommentsAdapter. Its click handler works on
     * commentsList by position, so a deletion removes the comment from that same list before
     * notifying.
     */
    private void ShowCommentsDataInRV(RecyclerView rvComments, final List<ParseObject> commentsList) {
        rvComments.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        adapterComments = new CommentsAdapter(new CommentsClickListener() {
            @Override
            public void onPositionClicked(int position, View view) {
                final ParseObject object = commentsList.get(position);
                if (view.getId() == R.id.profileAction) {
                    TinyDB tinyDB = new TinyDB(ctx);
                    tinyDB.putString("SELECTED-USER", object.getParseObject(BUZZ_COMMENT_USER_POINTER).getObjectId());
                    tinyDB.putBoolean("IS_FROM_TOPICS", true);
                    onBackPressed();
                } else if (view.getId() == R.id.playPauseAction) {
                    // Tapping the row that is playing stops it: both adapter indices go to -1 and
                    // the player is stopped and released. Tapping any other row marks it as
                    // preparing and opens the player sheet for that comment.
                    if (position == adapterComments.currentPlayingIndex) {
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
                        adapterComments.currentPreparingIndex = position;
                        adapterComments.notifyDataSetChanged();
                        SetUpCommentMP3(object, position);
                    }
                } else if (view.getId() == R.id.actionDelete) {
                    // Only the comment's author gets the delete confirmation; anyone else gets a
                    // toast.
                    if (object.getParseObject(BUZZ_COMMENT_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage("Are you sure you want to delete?").setTitle(R.string.app_name)
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        showHUD(ctx);
                                        object.deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                hideHUD();
                                                if (e == null) {
                                                    // Removes the comment locally, then refreshes both
                                                    // the comments list and the posts list.
                                                    commentsList.remove(position);
                                                    rvComments.getAdapter().notifyDataSetChanged();
                                                    rvPosts.getAdapter().notifyDataSetChanged();
                                                } else {
                                                    ShowToast(ctx, e.getMessage());
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("Cancel", null).setCancelable(false).setIcon(R.drawable.logo);
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        ShowToast(ctx, "Post dosen't belong to you!");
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
     * Clears mPosts and shows the empty image before any query runs. "RELATED" shows the topic
     * grid; every other value, such as "TOP" or "RECENT", lists the current topic's posts.
     */
    private void LoadPosts(String QueryType) {
        mPosts.clear();
        findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
        switch (QueryType) {
            case "RELATED":
                // Topics are fetched once, sorted by BUZZ_TOPICS_FOLLOWED_BY descending, and kept
                // in topics; later RELATED picks reuse that cache.
                if (topics.size() == 0) {
                    showHUD(ctx);
                    ParseQuery<ParseObject> AllTopicsQuery = new ParseQuery<>(BUZZ_TOPICS_CLASS);
                    AllTopicsQuery.orderByDescending(BUZZ_TOPICS_FOLLOWED_BY);
                    AllTopicsQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(final List<ParseObject> list, ParseException e) {
                            hideHUD();
                            if (e == null) {
                                topics.addAll(list);
                                if (topics.size() > 0) {
                                    findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                                }
                            }
                            // Tapping a topic switches ID to it, checks the Top radio button and
                            // reloads the whole screen for the new topic.
                            TopicsAdapter topicsAdapter = new TopicsAdapter(new CommentsClickListener() {
                                @Override
                                public void onPositionClicked(int position, View view) {
                                    ID = topics.get(position).getObjectId();
                                    ((RadioButton) findViewById(R.id.radioTop)).setChecked(true);
                                    ReloadData();
                                }

                                @Override
                                public void onLongClicked(int position) {

                                }
                            }, topics);
                            // The two-column grid replaces the vertical posts layout while topics
                            // are shown.
                            rvPosts.setLayoutManager(new GridLayoutManager(ctx, 2));
                            rvPosts.setAdapter(topicsAdapter);
                        }
                    });
                } else {
                    TopicsAdapter topicsAdapter = new TopicsAdapter(new CommentsClickListener() {
                        @Override
                        public void onPositionClicked(int position, View view) {
                            ID = topics.get(position).getObjectId();
                            ((RadioButton) findViewById(R.id.radioTop)).setChecked(true);
                            ReloadData();
                        }

                        @Override
                        public void onLongClicked(int position) {

                        }
                    }, topics);
                    rvPosts.setLayoutManager(new GridLayoutManager(ctx, 2));
                    rvPosts.setAdapter(topicsAdapter);
                }
                break;
            default:
                showHUD(ctx);
                ParseQuery<ParseObject> Query = new ParseQuery<>(BUZZ_CLASS_NAME);
                // whereContainedIn with this one-item list matches posts whose BUZZ_TOPICS_IDS
                // includes the current topic's id.
                List<String> SelectedTopics = new ArrayList<>();
                List<String> reportedList = new ArrayList<>();
                SelectedTopics.add(ID);
                // A one-item list holding the current user's id, used to leave out posts the user
                // has blocked or reported.
                reportedList.add(ParseUser.getCurrentUser().getObjectId());
                Query.whereNotContainedIn(BLOCKED_BY, reportedList);
                Query.whereNotContainedIn(REPORTED_BY, reportedList);
                Query.whereContainedIn(BUZZ_TOPICS_IDS, SelectedTopics);
                Query.include(BUZZ_USER_POINTER);
                // "TOP" sorts by BUZZ_PLAYED_COUNT descending; any other mode sorts by creation
                // time, newest first.
                if (QueryType.equals("TOP")) {
                    Query.orderByDescending(BUZZ_PLAYED_COUNT);
                } else {
                    Query.orderByDescending("createdAt");
                }
                Query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        hideHUD();
                        if (e == null) {
                            // A new MainPostsAdapter over mPosts, with postsClickListener and a
                            // vertical layout, is built on each load, since the RELATED mode may
                            // have swapped in the grid.
                            mPosts.clear();
                            mPosts.addAll(list);
                            if (mPosts.size() > 0) {
                                findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                            }
                            adapterPosts = new MainPostsAdapter(ctx, mPosts, postsClickListener);
                            rvPosts.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
                            rvPosts.setAdapter(adapterPosts);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Requests storage writing and microphone recording under RequestPermissionCode.
     * onRequestPermissionsResult has a case only for MULTIPLE_PERMISSIONS, so nothing there runs
     * for this code.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) ctx, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * MediaRecorder needs this order: audio source, then output format, then encoder and output
     * file, and the caller calls prepare afterwards. Output is 3GPP with AAC audio written to
     * AudioSavePathInDevice, which must already be set.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Collects each entry of permissions that is not yet granted. If any remain, it requests just
     * those under MULTIPLE_PERMISSIONS and returns false; otherwise it returns true.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(ctx, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) ctx, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("<><><><><>", "ALL PERMISSIONS GRANTED!");
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 fills newPostCover and code 100 fills selectedImage, each with the
        // picked image scaled by scaleBitmapToMaxSize with 600. A read failure is only logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                try {
                    Bitmap bitmap = scaleBitmapToMaxSize(600, MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData()));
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
                    Bitmap bitmap = scaleBitmapToMaxSize(600, MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData()));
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
     * Reads the file into memory in 1024-byte chunks; a 2500-byte file usually takes reads of
     * 1024, 1024 and 452 bytes, then -1 ends the loop. try-with-resources closes the stream even
     * when a read throws, and the exception goes to the caller.
     */
    public static byte[] ConvertFileToBytes(String path) throws Exception {
        Log.e("<><><><><>", path);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(new File(path))) {
            byte[] buf = new byte[1024];
            for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                byteArrayOutputStream.write(buf, 0, readNum);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Pausing the screen stops and releases comment audio.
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
     * Removes the time task before touching the player so it cannot read a released player. Then
     * it stops playback if needed, releases the player and nulls the field, and later code treats
     * null as no player.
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
        } catch (Exception e) {
            e.printStackTrace();
            mMP3Player.release();
        }
    }

    /**
     * Shows a sheet for one comment's audio and rebinds the time labels to it. It then replaces
     * the shared player with a new one that streams the comment's file URL and starts once
     * prepared.
     */
    private void SetUpCommentMP3(final ParseObject object, final int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_audio_player);
        dialog.show();
        // mUpdateTimeTask writes into these fields, so pointing them at this sheet sends the time
        // display here.
        tvTotal = dialog.findViewById(R.id.tvTotal);
        tvCurrent = dialog.findViewById(R.id.tvCurrent);
        // Closing the sheet in any way releases the player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                removeMP3();
            }
        });

        // Full-screen, zoomable viewer for the commenter's avatar, or a placeholder image when the
        // user has none.
        dialog.findViewById(R.id.actionFullPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.dialog_full_image);
                ZoomageView myZoomageView = dialog.findViewById(R.id.fullImage);

                if (object.getParseObject(BUZZ_COMMENT_USER_POINTER).getString(USER_AVATAR) != null) {
                    Glide.with(ctx).load(object.getParseObject(BUZZ_COMMENT_USER_POINTER).getString(USER_AVATAR)).into(myZoomageView);
                } else {
                    Glide.with(ctx).load(R.drawable.no_image).into(myZoomageView);
                }
                dialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(object.getString(BUZZ_TEXT));

        final ImageView imgPlayPause = dialog.findViewById(R.id.imgPlayPause);
        dialog.findViewById(R.id.actionPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pause of the screen released the player: close this one.
                if (mMP3Player == null) {
                    dialog.dismiss();
                    return;
                }
                // Pausing removes the time task so the labels freeze; resuming reposts it at once.
                // The small left padding on the play icon is set only while paused.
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
        // Same avatar-or-placeholder choice as the full-screen viewer, shown as the sheet's cover.
        SelectableRoundedImageView img = dialog.findViewById(R.id.coverImg);
        if (object.getParseObject(BUZZ_COMMENT_USER_POINTER).getString(USER_AVATAR) != null) {
            Glide.with(ctx).load(object.getParseObject(BUZZ_COMMENT_USER_POINTER).getString(USER_AVATAR)).into(img);
        } else {
            Glide.with(ctx).load(R.drawable.no_image).into(img);
        }
        // Any earlier player is torn down before the new one is made, so only one comment plays at
        // a time.
        removeMP3();
        mMP3Player = new MediaPlayer();
        // When playback ends, both adapter indices go to -1 so no row shows as active, and the
        // time task stops.
        mMP3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                adapterComments.currentPreparingIndex = -1;
                adapterComments.currentPlayingIndex = -1;
                adapterComments.notifyDataSetChanged();
                mHandler.removeCallbacks(mUpdateTimeTask);
            }
        });
        try {
            // Errors from setDataSource or prepareAsync, such as a comment with no audio file, are
            // only logged.
            mMP3Player.setDataSource(object.getParseFile(BUZZ_COMMENT_AUDIO).getUrl());
            mMP3Player.prepareAsync();// buffers in the background; onPrepared below starts it.
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMP3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mMp3PlayerInstance) {
                // Once prepared, playback starts, the time task begins at once, and the row moves
                // from preparing to playing.
                if (mMp3PlayerInstance != null) {
                    mMP3Player.start();
                    mHandler.postDelayed(mUpdateTimeTask, 0);
                    adapterComments.currentPreparingIndex = -1;
                    adapterComments.currentPlayingIndex = position;
                    adapterComments.notifyDataSetChanged();
                }
            }
        });
    }
}
