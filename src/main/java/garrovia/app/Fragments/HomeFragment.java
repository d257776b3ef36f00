/*
 * Runs the app's home feed. It pages posts from the Parse backend into a vertical list, either
 * across all authors or one followed user at a time, and sorts them by play count. Clicks on a
 * post dispatch by view id to like, profile, an edit/delete or report/block menu, playback, or an
 * audio comment sheet. A bottom-sheet wizard builds a new post in steps: text, voice recording,
 * topic, interests and cover. It uploads the audio, then the cover, then the post, each in the
 * previous save's callback. The post sheet and the comment sheet share mediaRecorder,
 * RecordingState, AudioSavePathInDevice, startTime and the single mMP3Player, which removeMP3
 * releases on pause, destroy and dismiss.
 */
package garrovia.app.Fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.mobiwise.playerview.MusicPlayerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.jsibbold.zoomage.ZoomageView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import garrovia.app.Adapters.CommentsAdapter;
import garrovia.app.Adapters.InterestsAdapter;
import garrovia.app.Adapters.MainPostsAdapter;
import garrovia.app.Configurations;
import garrovia.app.HomeActivity;
import garrovia.app.ImagePickerActivity;
import garrovia.app.InterestsActivity;
import garrovia.app.NotificationsScreen;
import garrovia.app.R;
import garrovia.app.SelectableRoundedImageView;
import garrovia.app.Solution;
import garrovia.app.TinyDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeFragment extends Fragment{

    /**
     * Holds the full-screen effect dialog built in AddVoiceEffect, so the JavaScriptInterface
     * callbacks can cancel it once the page answers; it stays null until the first effect is
     * confirmed.
     */
    Dialog effectDialog;
    private static final String TAG = "HomeFragment";
    private View view;
    /**
     * The value every listener actually uses is the one onCreateView assigns from getActivity()
     * before any listener is registered; the code later casts it to Activity and HomeActivity, so
     * it must stay the hosting activity.
     */
    Context ctx = getActivity();
    RecyclerView rvPosts;
    /**
     * Backing list handed to MainPostsAdapter; LoadPosts, the paging queries and the delete,
     * report and block handlers all change this same list in place and then notify the adapter,
     * rather than assigning a new list.
     */
    List<ParseObject> mPosts = new ArrayList<>();
    MainPostsAdapter adapterPosts;
    /**
     * Rebuilt by ShowCommentsDataInRV each time a comment sheet loads; SetUpCommentMP3 and the
     * play/pause handler write its currentPlayingIndex and currentPreparingIndex so rows can
     * redraw their play state.
     */
    CommentsAdapter adapterComments;
    /**
     * Single dispatcher for every tappable child of a feed row; it branches on the clicked view's
     * id and uses the row position as an index into mPosts.
     */
    MainPostsAdapter.PostsClickListener postsClickListener;

    // Image picker request code
    public static final int REQUEST_IMAGE = 300;
    // Audio permission request code
    public static final int RequestPermissionCode = 1;

    /**
     * Cover preview inside the create-post sheet; onActivityResult puts the scaled bitmap here,
     * and the Save chain reads it back as a BitmapDrawable to upload it as a JPEG.
     */
    ImageView newPostCover;
    ImageView selectedImage;

    //Audio Player Views
    TextView tvTotal, tvCurrent, tvRecord, tvCommentsRecord;
    /**
     * Rebuilt by MediaRecorderReady before every take; the stop branches of both record toggles
     * and the comment sheet's dismiss handlers call stop on whichever instance is stored here
     * last.
     */
    MediaRecorder mediaRecorder;
    private ImageView recordingImg;
    private ImageView recordVideoImg;
    /**
     * The cover card and its label and icon are fields, not locals, because onActivityResult runs
     * outside the sheet's lambda and must mark the cover step as done after a picture returns.
     */
    CardView CoverCard;
    ImageView CoverImage;
    TextView CoverTv;
    View newPostImageContainer;

    /**
     * Kept as fields because mainRecorderRunnable clicks recLayout at the ten-minute limit and
     * onActivityResult hides imageAction once a cover has been picked.
     */
    View recLayout, imageAction;

    /**
     * Holds "NONE" or "RECORDING" and is compared with equals, so any value other than "NONE"
     * sends a record tap into the stop branch; both the post sheet and the comment sheet reset it
     * to "NONE" when they open.
     */
    String RecordingState = "NONE";
    /**
     * Set true by onActivityResult for request codes 200 and REQUEST_IMAGE; the Save step refuses
     * to upload while it is false and shows a toast asking for a cover instead.
     */
    boolean isNewPostCoverSelected = false;
    /**
     * Pulsing scale animator on recordVideoImg; it is started and immediately paused when the
     * sheet is built, so HandleRecordingAnimation only ever resumes or pauses it.
     */
    ObjectAnimator scaleDown;
    /**
     * Wall-clock milliseconds at the start of the current take; both timer runnables subtract it
     * from the current time to print the elapsed minutes and seconds.
     */
    long startTime = 0L;

    //handlers
    Handler mainRecorderHandler = new Handler();
    Runnable mainRecorderRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is split into whole minutes and leftover seconds; for example 125000 ms
            // gives 125 seconds, then minutes 2 and seconds 5, shown as "Recording... 02:05 -
            // 10:00".
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            // At 10 minutes the record toggle is clicked. While recording, that click takes the
            // stop branch, which removes this runnable from mainRecorderHandler, and this run
            // returns without posting itself again.
            if (minutes == 10) {
                recLayout.performClick();
                return;
            }
            if (minutes > 9) {
                tvRecord.setText("Recording... " + String.format("%d:%02d", minutes, seconds) + " - 10:00");
            } else {
                tvRecord.setText("Recording... " + String.format("%02d:%02d", minutes, seconds) + " - 10:00");
            }
            // Reposting itself once a second keeps the label ticking; only removeCallbacks in the
            // stop, failure and no-permission paths, or the ten-minute return above, ends the
            // loop.
            mainRecorderHandler.postDelayed(this, 1000);
        }
    };
    Handler commentsRecorderHandler = new Handler();
    /**
     * Same one-second tick for the comment sheet, but without the ten-minute stop or the " -
     * 10:00" suffix; the comment toggle's stop branch removes it from commentsRecorderHandler.
     */
    Runnable commentsRecorderRunnable = new Runnable() {
        @Override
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
            commentsRecorderHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Rotating player control in the post sheet; its rotation doubles as the play state, and the
     * effect player's completion listener stops the rotation when the processed audio ends.
     */
    MusicPlayerView mpv;

    /**
     * Page index for post queries, each page holding 10 posts, so the query skips SkipCount * 10
     * rows; after two trending pages it is 2 and the next query skips 20. Switching tabs resets it
     * to 0.
     */
    int SkipCount = 0;
    /**
     * True only when the last page returned exactly 10 rows; the scroll listener asks for another
     * page only while this is true.
     */
    boolean isMoreData = false;
    /**
     * "TRENDING" or "FOLLOWING"; LoadPosts stores the current mode so the scroll listener reloads
     * the same feed, and the result handlers check it before hiding the progress HUD.
     */
    String WhichView = "TRENDING";

    //Voice recording
    String AudioSavePathInDevice = null;
    /**
     * The three permissions that checkPermissions tests one by one; only the ones not yet granted
     * are passed to the system request.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //multiple Permissions
    public static final int MULTIPLE_PERMISSIONS = 10;

    //Audio player
    MediaPlayer mMP3Player;
    /**
     * Set only by the result for request code 100.
     */
    boolean isImagesSelected = false;



    /**
     * Inflates the feed, registers every click and scroll listener, then loads the interests
     * strip; the first feed page is requested only from inside the interests callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // Assigned here, before any listener is created, so every lambda and callback below
        // captures a non-null context.
        ctx = getActivity();
        // The home icon belongs to the hosting activity's layout; it is tinted with the accent
        // color here and set back to black in onDetach.
        final ImageView imgHome = getActivity().findViewById(R.id.imgHome);
        imgHome.setColorFilter(ContextCompat.getColor(ctx, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        new TinyDB(ctx).putString("LAST_FRAGMENT", "HOME");
        //TESTING Java
        Solution obj = new Solution();
        int nums[] = {34, 23, 1, 24, 75, 33, 54, 8};
        Log.e("SUM", "" + obj.twoSumLessThanK(nums, 60));

        // Gives the field a player before any sheet opens, so removeMP3 and the post sheet's play
        // toggle have an object to act on.
        mMP3Player = new MediaPlayer();

        // Create-post sheet: five panes share one sheet and each handler shows exactly one of
        // them; the card listeners jump between panes and the action button walks through them in
        // order.
        view.findViewById(R.id.addPostAction).setOnClickListener(v -> {
            BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_post_new);

            //fetch content containers
            View titleContainer = dialog.findViewById(R.id.titleContainer);
            View recordContainer = dialog.findViewById(R.id.recordContainer);
            View topicsContainer = dialog.findViewById(R.id.topicsContainer);
            View interestsContainer = dialog.findViewById(R.id.interestsContainer);
            View coverContainer = dialog.findViewById(R.id.coverContainer);
            // The sheet opens on the title pane with the action labelled Next.
            titleContainer.setVisibility(View.VISIBLE);
            recordContainer.setVisibility(View.GONE);
            topicsContainer.setVisibility(View.GONE);
            interestsContainer.setVisibility(View.GONE);
            coverContainer.setVisibility(View.GONE);

            //Action Button
            TextView postAction = dialog.findViewById(R.id.actionPost);
            // The action handler first checks whether this label reads "Save" to decide between
            // uploading and stepping forward, so every step except the cover step resets it to
            // "Next".
            postAction.setText("Next");

            //fetch title cards
            CardView TitleCard = dialog.findViewById(R.id.TitleCard);
            CardView RecordingCard = dialog.findViewById(R.id.RecordingCard);
            CardView TagsCard = dialog.findViewById(R.id.TagsCard);
            CardView InterestsCard = dialog.findViewById(R.id.InterestsCard);

            //fetch troll sub containers.
            CardView troll = dialog.findViewById(R.id.troll);
            // Each of the two effect cards opens the same confirmation with a different effect
            // code, which AddVoiceEffect passes unchanged to the effect page as a query parameter.
            CardView troll2 = dialog.findViewById(R.id.troll2);
            //fetch troll actions
            troll.setOnClickListener(v1 -> {
                AddVoiceEffect("1");
            });
            troll2.setOnClickListener(v2 -> {
                AddVoiceEffect("2");
            });

            //Cover card
            CoverCard = dialog.findViewById(R.id.CoverCard);

            //make titles container listeners ready and handle actions.
            TitleCard.setOnClickListener(v3 -> {
                // Tapping a card only changes which pane is visible; it does not touch the
                // "Finished" labels that the action button uses to track progress.
                titleContainer.setVisibility(View.VISIBLE);
                recordContainer.setVisibility(View.GONE);
                topicsContainer.setVisibility(View.GONE);
                interestsContainer.setVisibility(View.GONE);
                coverContainer.setVisibility(View.GONE);

                postAction.setText("Next");
            });
            RecordingCard.setOnClickListener(v4 -> {
                titleContainer.setVisibility(View.GONE);
                recordContainer.setVisibility(View.VISIBLE);
                topicsContainer.setVisibility(View.GONE);
                interestsContainer.setVisibility(View.GONE);
                coverContainer.setVisibility(View.GONE);


                postAction.setText("Next");
            });

            TagsCard.setOnClickListener(v5 -> {
                titleContainer.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                topicsContainer.setVisibility(View.VISIBLE);
                interestsContainer.setVisibility(View.GONE);
                coverContainer.setVisibility(View.GONE);


                postAction.setText("Next");
            });

            InterestsCard.setOnClickListener(v6 -> {
                titleContainer.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                topicsContainer.setVisibility(View.GONE);
                interestsContainer.setVisibility(View.VISIBLE);
                coverContainer.setVisibility(View.GONE);


                postAction.setText("Next");
            });

            // The cover pane is the last step, so switching to it also turns the action into Save.
            CoverCard.setOnClickListener(v7 -> {
                titleContainer.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                topicsContainer.setVisibility(View.GONE);
                interestsContainer.setVisibility(View.GONE);
                coverContainer.setVisibility(View.VISIBLE);

                postAction.setText("Save");
            });

            //Fetch labels.
            ImageView TitleImage = dialog.findViewById(R.id.TitleImage);
            TextView TitleTv = dialog.findViewById(R.id.TitleTv);
            ImageView RecordImage = dialog.findViewById(R.id.RecordImage);
            TextView RecordTv = dialog.findViewById(R.id.RecordTv);
            ImageView TagsImage = dialog.findViewById(R.id.TagsImage);
            TextView TagsTv = dialog.findViewById(R.id.TagsTv);
            CoverImage = dialog.findViewById(R.id.CoverImage);
            CoverTv = dialog.findViewById(R.id.CoverTv);
            ImageView InterestsImage = dialog.findViewById(R.id.InterestsImage);
            TextView InterestsTv = dialog.findViewById(R.id.InterestsTv);

            //TITLE's Views
            EditText etPostBody = dialog.findViewById(R.id.etPostBody);
            TextView tvCharactersCount = dialog.findViewById(R.id.tvCharactersCount);

            //setting listener to title and handling watcher
            etPostBody.addTextChangedListener(new TextWatcher() {
                // Recolors the title card whenever the text goes between empty and non-empty, and
                // shows how many of 150 characters remain; for 37 typed characters the counter
                // reads 113.
                public void afterTextChanged(Editable s) {
                    int count = etPostBody.getText().toString().length();
                    if (count == 0) {
                        TitleImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.blue_select_mark));
                        TitleCard.setCardBackgroundColor(Color.WHITE);
                        TitleTv.setTextColor(Color.BLACK);

                    } else {
                        TitleImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.checked));
                        TitleCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                        TitleTv.setTextColor(Color.WHITE);

                    }

                    tvCharactersCount.setText(String.valueOf(150 - count));
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            //Fetch audio player views
            tvRecord = dialog.findViewById(R.id.tvRecord);
            // These views are fields, and SetUpCommentMP3 later overwrites tvTotal and tvCurrent
            // with its own sheet's views, so mUpdateTimeTask writes into whichever sheet assigned
            // them last.
            tvTotal = dialog.findViewById(R.id.tvTotal);
            tvCurrent = dialog.findViewById(R.id.tvCurrent);
            View effects = dialog.findViewById(R.id.effects);
            tvRecord.setTextColor(ContextCompat.getColor(ctx, R.color.md_black_1000));
            mpv = dialog.findViewById(R.id.mpv);
            View recordAction = dialog.findViewById(R.id.recordAction);
            // The player stays hidden, with progress off and no auto progress, until a take has
            // been stopped and the stop branch reveals it.
            mpv.setVisibility(View.GONE);
            mpv.setProgressVisibility(false);
            mpv.setAutoProgress(false);

            // Rotation state stands in for playback state: a still view starts both the view and
            // mMP3Player, a rotating one stops the view and pauses the player.
            mpv.setOnClickListener(v4 -> {
                if (!mpv.isRotating()) {
                    mpv.start();
                    mMP3Player.start();
                } else {
                    mpv.stop();
                    mMP3Player.pause();
                }
            });

            //fetch chipgroups
            ChipGroup topicsGroup = dialog.findViewById(R.id.topicsGroup);
            // Sub-topics appear under the topic chips; tvSubTopics ends up visible because it is
            // set GONE and then VISIBLE right after.
            ChipGroup subTopicsGroup = dialog.findViewById(R.id.subTopicsGroup);
            ChipGroup interestsGroup = dialog.findViewById(R.id.interestsGroup);
            TextView tvSubTopics = dialog.findViewById(R.id.tvSubTopics);
            TextView tvTopics = dialog.findViewById(R.id.tvTopics);
            tvSubTopics.setVisibility(View.GONE);

            tvSubTopics.setVisibility(View.VISIBLE);

            //making intrests group required and only for click single
            interestsGroup.setSelectionRequired(true);
            // Interests cannot lose their last checked chip, and topics allow one checked chip at
            // a time, which the Save step relies on when it reads a single topic.
            topicsGroup.setSingleSelection(true);

            //make action for topics group chack.
            topicsGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // ChipGroup reports View.NO_ID when no chip is checked, which only happens after
                // deselecting. That case hides the sub-topics and returns the Tags card to its
                // unchecked look.
                if(checkedId!=View.NO_ID){
                    // The checked id is turned back into the chip through its index; the chip's
                    // tag holds the topic's objectId, which the query below matches against.
                    int selected = group.indexOfChild(group.findViewById(checkedId));
                    Chip chip = (Chip)topicsGroup.getChildAt(selected);
                    //make subtopic visible now with child.
                    subTopicsGroup.setVisibility(View.VISIBLE);
                    // Fetches all topics again and appends a chip for the one whose objectId
                    // matches the checked chip's tag; the tags step later only asks whether
                    // subTopicsGroup has any child, and the Tags card is recolored as done once
                    // the chip is added.
                    new ParseQuery<ParseObject>(Configurations.BUZZ_TOPICS_CLASS).findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                for (int i = 0; i < objects.size(); i++) {
                                    if(objects.get(i).getObjectId().equals(chip.getTag())){
                                        Chip categoryChip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, subTopicsGroup, false);
                                        categoryChip.setText(objects.get(i).getString(Configurations.BUZZ_TOPICS_TITLE));
                                        categoryChip.setTag(objects.get(i).getObjectId());
                                        subTopicsGroup.addView(categoryChip);
                                        TagsCard.setCardBackgroundColor(Color.parseColor("#822F9F"));
                                        TagsImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.checked));
                                        TagsTv.setTextColor(Color.WHITE);
                                        TagsCard.setEnabled(true);
                                        // Stops at the first match, since objectIds identify one
                                        // row within a class.
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }else{
                    subTopicsGroup.setVisibility(View.GONE);
                    TagsCard.setCardBackgroundColor(Color.WHITE);
                    TagsImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.blue_select_mark));
                    TagsTv.setTextColor(Color.BLACK);
                    TagsCard.setEnabled(false);
                }
            });

            // Fills the topic chips once per sheet, with the title as text and the objectId as
            // tag; a query error is shown in an alert instead.
            new ParseQuery<ParseObject>(Configurations.BUZZ_TOPICS_CLASS).findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        for (int i = 0; i < objects.size(); i++) {
                            Chip categoryChip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, topicsGroup, false);
                            categoryChip.setText(objects.get(i).getString(Configurations.BUZZ_TOPICS_TITLE));
                            categoryChip.setTag(objects.get(i).getObjectId());
                            topicsGroup.addView(categoryChip);
                        }
                    }else{
                        Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                    }
                }
            });

            // Fills the interest chips, then clicks the first one so the sheet starts with one
            // interest checked, which selectionRequired then keeps checked.
            new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS).findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        for (int i = 0; i < objects.size(); i++) {
                            Chip categoryChip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, interestsGroup, false);
                            categoryChip.setText(objects.get(i).getString(Configurations.BUZZ_INTERESTS_TITLE));
                            categoryChip.setTag(objects.get(i).getObjectId());
                            interestsGroup.addView(categoryChip);
                        }
                        interestsGroup.getChildAt(0).performClick();
                    }
                }
            });

            // Tapping the image area opens the system picker with request code 200; the result
            // returns in onActivityResult, which fills newPostCover and marks the cover card.
            imageAction = dialog.findViewById(R.id.imageAction);
            newPostCover = dialog.findViewById(R.id.newPostCover);
            newPostImageContainer = dialog.findViewById(R.id.newPostImageContainer);

            imageAction.setOnClickListener(v8 -> {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 200);
            });

            recordVideoImg = dialog.findViewById(R.id.recordVideoImg);
            recordVideoImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_record));
            recordingImg = dialog.findViewById(R.id.recordingImg);

            // Pulse scales the record icon to 1.1 over 410 ms, reversing forever; starting and
            // then pausing leaves it at rest until HandleRecordingAnimation resumes it.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
            scaleDown = ObjectAnimator.ofPropertyValuesHolder(recordVideoImg, pvhX, pvhY);
            scaleDown.setDuration(410);
            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
            scaleDown.start();
            scaleDown.pause();

            // Permissions are checked as soon as the sheet appears, so any system prompt shows
            // before the first record tap.
            dialog.setOnShowListener(dialog2 -> {
                checkPermissions();
            });

            // Blink for recordingImg: fades from transparent to opaque in 50 ms after a 20 ms
            // offset, reversing indefinitely while a take runs.
            final Animation aniFade = new AlphaAnimation(0.0f, 1.0f);
            aniFade.setDuration(50);
            aniFade.setStartOffset(20);
            aniFade.setRepeatMode(Animation.REVERSE);
            aniFade.setRepeatCount(Animation.INFINITE);
            // Resets the shared state so a sheet opened after an earlier take starts in the start
            // branch of the record toggle.
            RecordingState = "NONE";

            recLayout = dialog.findViewById(R.id.recLayout);

            // Record toggle: state "NONE" starts a take; any other state stops it, shows the
            // preview player and uploads the file.
            recLayout.setOnClickListener(v4 -> {
                Log.e("<><><><>", "Pressed");
                if (RecordingState.equals("NONE")) {
                    // The animation and timer start before the permission check, so the failure
                    // and no-permission branches below must remove the runnable and reset the
                    // animation again.
                    HandleRecordingAnimation(true);
                    RecordingState = "RECORDING";
                    startTime = System.currentTimeMillis();
                    mainRecorderHandler.postDelayed(mainRecorderRunnable, 0);


                    //check if permissions provided or not
                    if (checkPermissions()) {
                        //record
                        RecordingState = "RECORDING";
                        mainRecorderHandler.postDelayed(mainRecorderRunnable, 0);

                        // Each take gets a new file in the external storage root named with five
                        // random characters, for example "k3x9qAudioRecording.3gp", so a new take
                        // does not overwrite the file an earlier one wrote.
                        AudioSavePathInDevice =
                                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                        getRandomString(5) + "AudioRecording.3gp";
                        MediaRecorderReady();

                        // prepare must precede start. Any failure resets the state to NONE, stops
                        // the timer and the animation, so the next tap tries a fresh recording.
                        try {
                            RecordingState = "RECORDING";
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                            recordingImg.startAnimation(aniFade);
                            HandleRecordingAnimation(true);
                        } catch (IllegalStateException e) {
                            RecordingState = "NONE";
                            mainRecorderHandler.removeCallbacks(mainRecorderRunnable);
                            HandleRecordingAnimation(false);
                            Configurations.ShowToast(ctx, "Your microphone is in use already!");
                        } catch (Exception e) {
                            RecordingState = "NONE";
                            mainRecorderHandler.removeCallbacks(mainRecorderRunnable);
                            HandleRecordingAnimation(false);
                            Configurations.ShowToast(ctx, "Your microphone is in use already!");
                        }
                    } else {
                        //request permission
                        requestPermission();
                        RecordingState = "NONE";
                        mainRecorderHandler.removeCallbacks(mainRecorderRunnable);
                        HandleRecordingAnimation(false);
                    }


                } else {

                    // Stop branch: the pulse and blink are stopped first, so the UI is reset even
                    // when stopping the recorder fails below.
                    HandleRecordingAnimation(false);
                    recordingImg.clearAnimation();
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        // stop throws when no audio was captured yet: the take is dropped and the
                        // sheet stays ready to record.
                        e.printStackTrace();
                        RecordingState = "NONE";
                        AudioSavePathInDevice = null;
                        mainRecorderHandler.removeCallbacks(mainRecorderRunnable);
                        tvRecord.setText("Start Recording");
                        return;
                    }

                    // On a good stop the record prompt is swapped for the player and effects, and
                    // the Recording card is colored as done.
                    RecordingState = "NONE";
                    tvRecord.setText("Start Recording");

                    Log.e("RecordingState", "HIT3");
                    //show recording audio and play button
                    tvRecord.setVisibility(View.GONE);
                    recordAction.setVisibility(View.GONE);
                    mpv.setVisibility(View.VISIBLE);
                    effects.setVisibility(View.VISIBLE);
                    mainRecorderHandler.removeCallbacks(mainRecorderRunnable);
                    //make post Record available.
                    recordContainer.setBackgroundColor(Color.WHITE);
                    tvTotal.setVisibility(View.VISIBLE);
                    tvCurrent.setVisibility(View.VISIBLE);
                    recordContainer.findViewById(R.id.recordHereContainer).setVisibility(View.GONE);

                    // The wizard reads RecordTv's text; "Remove" is not "Finished", so the next
                    // Next tap still runs the recording check rather than skipping it.
                    RecordTv.setText("Remove");
                    RecordImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.checked));
                    RecordImage.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    RecordingCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                    RecordTv.setTextColor(Color.WHITE);

                    // The raw take is uploaded at once; only when that upload succeeds is the
                    // preview player rebuilt on the local file, and anything thrown while reading
                    // the file is ignored here.
                    try {
                        ParseFile audio = new ParseFile("audioFile.mp3", ConvertFileToBytes(AudioSavePathInDevice));
                        audio.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    //prepare the recorded audio for playback
                                    removeMP3();
                                    mMP3Player = new MediaPlayer();
                                    try {
                                        mMP3Player.setDataSource(AudioSavePathInDevice);
                                        mMP3Player.prepare();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(ctx, "Error saving: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    Configurations.hideHUD();
                                    Log.e("OPEATION_FAILED", e.getMessage());
                                }
                            }
                        });
                    } catch (Exception e) {

                    }

                }
            });

            // Tapping the record label discards the take: clearing the path makes both the wizard
            // and Save refuse to continue, the record prompt returns, and the Recording card goes
            // back to its unchecked look.
            tvRecord.setOnClickListener(view -> {
                tvRecord.setVisibility(View.GONE);
                recordAction.setVisibility(View.GONE);
                mpv.setVisibility(View.GONE);
                HandleRecordingAnimation(false);
                recordingImg.clearAnimation();
                //reset the logic when remove clicked.

                AudioSavePathInDevice = null;
                tvTotal.setVisibility(View.GONE);
                tvCurrent.setVisibility(View.GONE);
                recordContainer.findViewById(R.id.recordHereContainer).setVisibility(View.VISIBLE);
                mpv.setVisibility(View.GONE);
                effects.setVisibility(View.VISIBLE);


                RecordTv.setText("Title Card");
                RecordImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.blue_select_mark));
                RecordImage.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
                RecordingCard.setCardBackgroundColor(Color.WHITE);
                RecordTv.setTextColor(Color.BLACK);
            });

            // Action button: the label "Save" means upload; otherwise a card label reading
            // "Finished" while its own pane is shown moves forward, and failing that, the first
            // label still not "Finished" is validated and marked.
            postAction.setOnClickListener(v9 -> {
                // Save validates in a fixed order, cover, text, recording, then sub-topics, and
                // shakes only the first card that fails.
                if(postAction.getText().toString().equals("Save")){
                    //logic to check all the details are there.

                    //check images
                    if(!isNewPostCoverSelected){
                        Configurations.ShowToast(ctx,"Sorry! Please select a cover image.");
                    }else if (etPostBody.getText().toString().length() == 0) {
                        // Shake: translationX keyframes of 25, -25, 15, -15, 6, -6 over one
                        // second, ending at 0 so the card returns to its place.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(TitleCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                        objectAnimator.start();
                    } else if (AudioSavePathInDevice == null) {
                        //no recording failed
                        ObjectAnimator.ofFloat(RecordingCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                    }else if (subTopicsGroup.getChildCount() == 0) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(TagsCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                        objectAnimator.start();
                    }else{
                        // Upload chain: the audio file, then the cover JPEG, then the post itself;
                        // the HUD stays up until the post save finishes or a step fails, and the
                        // sheet closes only on full success.
                        Configurations.showHUD(ctx);
                        ParseObject instance = new ParseObject(Configurations.BUZZ_CLASS_NAME);
                        instance.put(Configurations.BUZZ_USER_POINTER, ParseUser.getCurrentUser());
                        instance.put(Configurations.BUZZ_PLAYED_COUNT, 0);
                        instance.put(Configurations.BUZZ_TEXT, etPostBody.getText().toString());

                        //add topics
                        List<String> topicsID = new ArrayList<>();
                        List<String> topicTitles = new ArrayList<>();

                        //traverse through topics;
                        Chip selectedTopic = topicsGroup.findViewById(topicsGroup.getCheckedChipId());
                        // Only the single checked topic is read, and it is stored as one-element
                        // lists of titles and ids.
                        topicsID.add(selectedTopic.getTag().toString());
                        topicTitles.add(selectedTopic.getText().toString());

                        instance.put(Configurations.BUZZ_TOPICS,topicTitles);
                        instance.put(Configurations.BUZZ_TOPICS_IDS,topicsID);

                        //add interests
                        List<String> interestsID = new ArrayList<>();
                        List<String> interestsTitles = new ArrayList<>();

                        //traverse through interests;
                        for(int i=0;i<interestsGroup.getChildCount();i++) {
                            // Every checked interest chip contributes its id and title, in chip
                            // order, so the two lists line up index by index.
                            Chip selected = (Chip) interestsGroup.getChildAt(i);
                            if(selected.isChecked()) {
                                interestsID.add(selected.getTag().toString());
                                interestsTitles.add(selected.getText().toString());
                            }
                        }

                        instance.put(Configurations.BUZZ_INTERESTS,interestsTitles);
                        instance.put(Configurations.BUZZ_INTERESTS_IDS,interestsID);

                        // Always true here, because the checks above reject a null path before
                        // reaching this branch.
                        if (AudioSavePathInDevice != null) {
                            try {
                                instance.put(Configurations.BUZZ_AUDIO_LENGTH,Configurations.getReadableTag(AudioSavePathInDevice));
                                ParseFile audio = new ParseFile("audioFile.mp3", ConvertFileToBytes(AudioSavePathInDevice));
                                audio.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            // The counters and lists are written again after the
                                            // upload; the lists start empty so later like, report
                                            // and block handlers can call contains and add on
                                            // them.
                                            instance.put(Configurations.BUZZ_MEDIA_FILE, audio);
                                            instance.put(Configurations.BUZZ_PLAYED_COUNT, 0);
                                            instance.put(Configurations.BUZZ_USER_POINTER, ParseUser.getCurrentUser());
                                            instance.put(Configurations.BUZZ_PLAYED_BY, new ArrayList<>());
                                            instance.put(Configurations.BUZZ_LIKED_BY, new ArrayList<>());
                                            instance.put(Configurations.REPORTED_BY, new ArrayList<>());
                                            instance.put(Configurations.BLOCKED_BY, new ArrayList<>());

                                            //adding the cover image
                                            Bitmap profileBmp =((BitmapDrawable) newPostCover.getDrawable()).getBitmap();
                                            // The preview's drawable is the BitmapDrawable set by
                                            // setImageBitmap in onActivityResult; it is compressed
                                            // to JPEG at quality 70 before upload.
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            profileBmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                            byte[] imgData = baos.toByteArray();
                                            ParseFile profileImage = new ParseFile("image.jpg", imgData);
                                            profileImage.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        instance.put(Configurations.BUZZ_COVER, profileImage);
                                                        instance.saveInBackground(new SaveCallback() {
                                                            @Override
                                                            public void done(ParseException e) {
                                                                Configurations.hideHUD();
                                                                if (e == null) {
                                                                    Configurations.ShowToast(ctx, "Your post posted");
                                                                    dialog.dismiss();
                                                                    // Reloads the trending feed after a successful post;
                                                                    // LoadPosts clears mPosts only when SkipCount is 0.
                                                                    LoadPosts("TRENDING");

                                                                } else {
                                                                    Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        e.printStackTrace();
                                                        Configurations.hideHUD();
                                                        Toast.makeText(ctx, "Error saving: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            Configurations.hideHUD();
                                            Toast.makeText(ctx, "Error saving: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            Log.e("OPEATION_FAILED", e.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Configurations.hideHUD();
                                Toast.makeText(ctx, "Error saving: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }else if(TitleTv.getText().equals("Finished") && titleContainer.getVisibility() == View.VISIBLE){
                    titleContainer.setVisibility(View.GONE);
                    recordContainer.setVisibility(View.VISIBLE);
                    topicsContainer.setVisibility(View.GONE);
                    interestsContainer.setVisibility(View.GONE);
                    coverContainer.setVisibility(View.GONE);

                    TitleCard.setCardBackgroundColor(Color.WHITE);
                    TitleImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.blue_select_mark));
                    TitleTv.setTextColor(Color.BLACK);

                    RecordingCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                    RecordImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.right));
                    RecordTv.setTextColor(Color.WHITE);
                    postAction.setText("Next");
                }else if(RecordTv.getText().equals("Finished") && recordContainer.getVisibility() == View.VISIBLE){
                    titleContainer.setVisibility(View.GONE);
                    recordContainer.setVisibility(View.GONE);
                    topicsContainer.setVisibility(View.VISIBLE);
                    interestsContainer.setVisibility(View.GONE);
                    coverContainer.setVisibility(View.GONE);

                    RecordingCard.setCardBackgroundColor(Color.WHITE);
                    RecordImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.blue_select_mark));
                    RecordTv.setTextColor(Color.BLACK);

                    TagsCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                    TagsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.right));
                    TagsTv.setTextColor(Color.WHITE);
                    postAction.setText("Next");
                }else if(TagsTv.getText().equals("Finished") && topicsContainer.getVisibility() == View.VISIBLE){
                    titleContainer.setVisibility(View.GONE);
                    recordContainer.setVisibility(View.GONE);
                    topicsContainer.setVisibility(View.GONE);
                    interestsContainer.setVisibility(View.VISIBLE);
                    coverContainer.setVisibility(View.GONE);

                    TagsCard.setCardBackgroundColor(Color.WHITE);
                    TagsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.blue_select_mark));
                    TagsTv.setTextColor(Color.BLACK);

                    InterestsCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                    InterestsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.right));
                    InterestsTv.setTextColor(Color.WHITE);

                    postAction.setText("Next");
                }else if(InterestsTv.getText().equals("Finished") && interestsContainer.getVisibility() == View.VISIBLE){
                    titleContainer.setVisibility(View.GONE);
                    recordContainer.setVisibility(View.GONE);
                    topicsContainer.setVisibility(View.GONE);
                    interestsContainer.setVisibility(View.GONE);
                    coverContainer.setVisibility(View.VISIBLE);

                    InterestsCard.setCardBackgroundColor(Color.WHITE);
                    InterestsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.blue_select_mark));
                    InterestsTv.setTextColor(Color.BLACK);

                    postAction.setText("Save");
                }else if(TitleTv.getText().equals("Title Card")){
                    //check for the conditions
                    if (etPostBody.getText().toString().length() == 0) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(TitleCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                        objectAnimator.start();
                    } else {
                        titleContainer.setVisibility(View.GONE);
                        recordContainer.setVisibility(View.VISIBLE);
                        topicsContainer.setVisibility(View.GONE);
                        interestsContainer.setVisibility(View.GONE);
                        RecordingCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                        RecordImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.right));
                        RecordTv.setTextColor(Color.WHITE);

                        TitleCard.setCardBackgroundColor(Color.WHITE);
                        TitleImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.right));
                        TitleImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.blue_select_mark));
                        TitleTv.setTextColor(Color.BLACK);

                        //change text of the title
                        TitleTv.setText("Finished");
                    }
                }else if(!RecordTv.getText().equals("Finished")){
                    //check for record condition
                    if (AudioSavePathInDevice == null) {
                        //no recording failed
                        ObjectAnimator.ofFloat(RecordingCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                    } else {
                        // A recording path is required; with one, the tags pane opens and the
                        // Recording card is marked "Finished".
                        titleContainer.setVisibility(View.GONE);
                        recordContainer.setVisibility(View.GONE);
                        topicsContainer.setVisibility(View.VISIBLE);
                        interestsContainer.setVisibility(View.GONE);

                        TagsCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                        TagsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.right));
                        TagsTv.setTextColor(Color.WHITE);

                        RecordingCard.setCardBackgroundColor(Color.WHITE);
                        RecordImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.blue_select_mark));
                        RecordTv.setTextColor(Color.BLACK);


                        //change text of the title
                        RecordTv.setText("Finished");
                    }
                }else if(TagsTv.getText().equals("Title Card")){
                    //check for subtopics condition
                    if (subTopicsGroup.getChildCount() == 0) {
                        //no subtopic selected
                        ObjectAnimator.ofFloat(TagsCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                    } else {
                        // Passing needs at least one sub-topic chip, not any checked state, since
                        // sub-topic chips only appear after a topic is picked.
                        titleContainer.setVisibility(View.GONE);
                        recordContainer.setVisibility(View.GONE);
                        topicsContainer.setVisibility(View.GONE);
                        interestsContainer.setVisibility(View.VISIBLE);

                        InterestsCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                        InterestsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.right));
                        InterestsTv.setTextColor(Color.WHITE);

                        TagsCard.setCardBackgroundColor(Color.WHITE);
                        TagsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.blue_select_mark));
                        TagsTv.setTextColor(Color.BLACK);

                        //change text of the title
                        TagsTv.setText("Finished");
                    }
                }else if(InterestsTv.getText().equals("Title Card")){
                    //check for interests condition
                    if (interestsGroup.getCheckedChipIds().isEmpty()) {
                        //no interest selected
                        ObjectAnimator.ofFloat(InterestsCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                    } else {
                        // Passing needs at least one checked interest id; the cover pane then
                        // opens with the cover card highlighted.
                        titleContainer.setVisibility(View.GONE);
                        recordContainer.setVisibility(View.GONE);
                        topicsContainer.setVisibility(View.GONE);
                        interestsContainer.setVisibility(View.GONE);
                        coverContainer.setVisibility(View.VISIBLE);

                        CoverCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                        CoverImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.right));
                        CoverTv.setTextColor(Color.WHITE);

                        InterestsCard.setCardBackgroundColor(Color.WHITE);
                        InterestsImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.blue_select_mark));
                        InterestsTv.setTextColor(Color.BLACK);

                        //change text of the title
                        InterestsTv.setText("Finished");
                        // The last step relabels the action, so the next tap takes the Save
                        // branch.
                        postAction.setText("Save");
                    }
                }
            });

            dialog.show();
        });
        view.findViewById(R.id.actionBell).setOnClickListener(v -> {
            startActivity(new Intent(ctx, NotificationsScreen.class));
        });
        // Swapping fragments goes through HomeActivity, so this cast needs ctx to be that
        // activity.
        view.findViewById(R.id.actionSearch).setOnClickListener(v -> {
            ((HomeActivity)ctx).loadFragment(new SearchFragment());
        });
        //Load views
        rvPosts = view.findViewById(R.id.rvPosts);
        // Routes a feed row tap by the clicked child's id; position indexes mPosts, so the list
        // must not change between binding and the tap.
        postsClickListener = new MainPostsAdapter.PostsClickListener() {
            @Override
            public void onPositionClicked(int position, View anchoredView) {
                // Like toggles the current user's objectId in the post's liked list, saves the
                // post and redraws the feed only when the save succeeds.
                if (anchoredView.getId() == R.id.actionLike) {
                    Configurations.showHUD(ctx);
                    List liked_by = mPosts.get(position).getList(Configurations.BUZZ_LIKED_BY);
                    // For example, with liked list ["a","b"] user "b" ends with ["a"], while user
                    // "c" ends with ["a","b","c"].
                    if (liked_by.contains(ParseUser.getCurrentUser().getObjectId())) {
                        liked_by.remove(ParseUser.getCurrentUser().getObjectId());
                    } else {
                        liked_by.add(ParseUser.getCurrentUser().getObjectId());
                    }
                    mPosts.get(position).put(Configurations.BUZZ_LIKED_BY, liked_by);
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
                } else if (anchoredView.getId() == R.id.actionProfile) {
                    // The author's objectId is stored under SELECTED-USER in TinyDB before the
                    // profile fragment is loaded through HomeActivity.
                    new TinyDB(ctx).putString("SELECTED-USER", mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId());
                    ((HomeActivity)ctx).loadFragment(new ProfileFragment());
                } else if (anchoredView.getId() == R.id.actionMore) {

                    // More menu: the post's author gets Delete and Edit, everyone else gets Report
                    // and Block; the dialog is not cancelable, so only its buttons close it.
                    Dialog dialog = new Dialog(ctx, R.style.AppBottomSheetDialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_msg);
                    TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                    TextView dialogMsg = dialog.findViewById(R.id.dialogMsg);
                    Button actionBtn = dialog.findViewById(R.id.actionBtn);
                    Button actionShare = dialog.findViewById(R.id.actionShare);
                    actionShare.setVisibility(View.VISIBLE);

                    // Share builds a plain-text message that carries the post's objectId and opens
                    // the system chooser.
                    actionShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ParseObject instance = mPosts.get(position);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Here I found a fable on storyhub.example index.php?id=" + instance.getObjectId());
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }
                    });


                    Button actionCancel = dialog.findViewById(R.id.actionCancel);
                    View btnCancelDialog = dialog.findViewById(R.id.btnCancelDialog);


                    dialog.setCancelable(false);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                        }
                    });

                    // Ownership is decided by comparing the author pointer's objectId with the
                    // current user's objectId.
                    if (mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        actionBtn.setText("Delete Fable");
                        actionCancel.setText("Edit Fable");

                        actionCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Edit sheet: prefilled from this post and saved back into the
                                // same ParseObject held in mPosts.
                                ParseObject instance = mPosts.get(position);


                                BottomSheetDialog dialog2 = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog2.setContentView(R.layout.dialog_update_post);

                                EditText etPostBody = dialog2.findViewById(R.id.etPostBody);
                                View actionPost = dialog2.findViewById(R.id.actionPost);
                                ChipGroup topicsGroup = dialog2.findViewById(R.id.topicsGroup);
                                ChipGroup interestsGroup = dialog2.findViewById(R.id.interestsGroup);

                                etPostBody.setText(instance.getString(Configurations.BUZZ_TEXT));


                                final TextView tvCharactersCount = dialog2.findViewById(R.id.tvCharactersCount);
                                // The counter starts from the prefilled text and is updated on
                                // every change, for example 120 stored characters show 30.
                                tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                etPostBody.addTextChangedListener(new TextWatcher() {
                                    public void afterTextChanged(Editable s) {
                                    }

                                    public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after) {
                                    }

                                    public void onTextChanged(CharSequence s, int start,
                                                              int before, int count) {
                                        tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                    }
                                });

                                //making intrests group required and only for click single
                                topicsGroup.setSelectionRequired(true);
                                // Both groups keep at least one chip checked; unlike the create
                                // sheet, topicsGroup is not set to single selection here.
                                interestsGroup.setSelectionRequired(true);

                                //get topics from already created topics
                                new ParseQuery<ParseObject>(Configurations.BUZZ_TOPICS_CLASS).findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            for (int i = 0; i < objects.size(); i++) {
                                                Chip categoryChip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, topicsGroup, false);
                                                categoryChip.setText(objects.get(i).getString(Configurations.BUZZ_TOPICS_TITLE));
                                                categoryChip.setTag(objects.get(i).getObjectId());
                                                // A chip starts checked when its objectId appears in
                                                // the post's stored id list, so the sheet opens
                                                // showing the post's current topics and interests.
                                                if (instance.getList(Configurations.BUZZ_TOPICS_IDS).contains(objects.get(i).getObjectId())) {
                                                    categoryChip.setChecked(true);
                                                } else {
                                                    categoryChip.setChecked(false);
                                                }
                                                categoryChip.setCheckable(true);
                                                topicsGroup.addView(categoryChip);
                                            }
                                        }
                                    }
                                });
                                //get intrests list from already created intrests.
                                new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS).findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            for (int i = 0; i < objects.size(); i++) {
                                                Chip categoryChip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, interestsGroup, false);
                                                categoryChip.setText(objects.get(i).getString(Configurations.BUZZ_INTERESTS_TITLE));
                                                categoryChip.setTag(objects.get(i).getObjectId());
                                                if (instance.getList(Configurations.BUZZ_INTERESTS_IDS).contains(objects.get(i).getObjectId())) {
                                                    categoryChip.setChecked(true);
                                                } else {
                                                    categoryChip.setChecked(false);
                                                }
                                                categoryChip.setCheckable(true);
                                                interestsGroup.addView(categoryChip);
                                            }
                                        }
                                    }
                                });

                                // Forces the sheet fully open, skips the collapsed state, and
                                // snaps it back to expanded whenever a drag starts, so it can only
                                // be closed from its own controls.
                                dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                                        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                        BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                                        BottomSheetBehavior.from(bottomSheet).setHideable(false);
                                        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                            @Override
                                            public void onStateChanged(@NonNull View view, int i) {
                                                if (i == BottomSheetBehavior.STATE_DRAGGING) {
                                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                }
                                            }

                                            @Override
                                            public void onSlide(@NonNull View view, float v) {
                                            }
                                        });
                                    }
                                });

                                actionPost.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty body shakes the text field; after that at least
                                        // one topic and one interest must be checked before
                                        // anything is saved.
                                        if (etPostBody.getText().toString().equals("")) {
                                            ObjectAnimator.ofFloat(etPostBody, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                    .setDuration(1000)
                                                    .start();
                                        } else {
                                            // Raw lists are filled with the tag ids and titles of
                                            // every checked chip, in chip order.
                                            List topicsID = new ArrayList<>();
                                            List topicsTitle = new ArrayList<>();
                                            List interestsID = new ArrayList<>();
                                            List interestsTitle = new ArrayList<>();


                                            for (int i = 0; i < topicsGroup.getChildCount(); i++) {
                                                Chip categoryChip = (Chip) topicsGroup.getChildAt(i);
                                                if (categoryChip.isChecked()) {
                                                    topicsID.add(categoryChip.getTag().toString());
                                                    topicsTitle.add(categoryChip.getText().toString());
                                                    Log.d("SELECTED", categoryChip.getText().toString());
                                                }
                                            }
                                            for (int i = 0; i < interestsGroup.getChildCount(); i++) {
                                                Chip categoryChip = (Chip) interestsGroup.getChildAt(i);
                                                if (categoryChip.isChecked()) {
                                                    interestsID.add(categoryChip.getTag().toString());
                                                    interestsTitle.add(categoryChip.getText().toString());
                                                    Log.d("SELECTED", categoryChip.getText().toString());
                                                }
                                            }
                                            if (topicsTitle.size() == 0) {
                                                ObjectAnimator.ofFloat(topicsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                        .setDuration(1000)
                                                        .start();
                                            } else if (interestsTitle.size() == 0) {
                                                ObjectAnimator.ofFloat(interestsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                        .setDuration(1000)
                                                        .start();
                                            } else {
                                                Configurations.showHUD(ctx);
                                                // The fields are overwritten on the shared
                                                // ParseObject and saved; the sheet closes only on
                                                // success, and failures show the server message.
                                                instance.put(Configurations.BUZZ_TEXT, etPostBody.getText().toString());
                                                instance.put(Configurations.BUZZ_TOPICS_IDS, topicsID);
                                                instance.put(Configurations.BUZZ_TOPICS, topicsTitle);
                                                instance.put(Configurations.BUZZ_INTERESTS, interestsTitle);
                                                instance.put(Configurations.BUZZ_INTERESTS_IDS, interestsID);

                                                instance.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        Configurations.hideHUD();
                                                        if (e == null) {
                                                            Configurations.ShowToast(ctx, "Post updated successfully!");
                                                            dialog2.dismiss();

                                                        } else {
                                                            Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                dialog2.show();
                            }
                        });


                        dialogTitle.setText("Delete/Edit");
                        dialogMsg.setText("Choose delete/edit this action can not be reversed.");
                        // Delete removes the post on the server, then drops it from mPosts and
                        // redraws the feed.
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Configurations.showHUD(ctx);
                                mPosts.get(position).deleteInBackground(new DeleteCallback() {
                                    public void done(ParseException e) {
                                        Configurations.hideHUD();
                                        if (e == null) {
                                            if (e == null) {
                                                dialog.dismiss();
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
                        actionBtn.setText("Report Fable");
                        actionCancel.setText("Block Fable");
                        dialogTitle.setText("Report/Block");
                        dialogMsg.setText("GarroVia makes sure that our community is a safe place for all the users, and our terms and conditions are the most important part of our app. If you feel this post is violating the terms of GarroVia please report.");

                        // Report fetches a fresh copy to read the latest reporters, refuses a
                        // second report from the same user, then either saves the longer list or
                        // deletes the post; on success the post leaves the local feed.
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Configurations.showHUD(ctx);
                                // A fetch that yields no object falls into the else branch, which
                                // works from the locally cached list instead.
                                mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                    public void done(ParseObject object, ParseException e) {
                                        if (object != null) {
                                            // A post without a reported-by list is treated as
                                            // having an empty one.
                                            List reported_by = object.getList(Configurations.REPORTED_BY);
                                            if (reported_by == null) {
                                                reported_by = new ArrayList();
                                            }
                                            if (reported_by.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                Configurations.hideHUD();
                                                Configurations.ShowToast(ctx, "Item already reported by you!");
                                            } else {
                                                reported_by.add(ParseUser.getCurrentUser().getObjectId());
                                                // Past ten reporters the post is deleted rather than
                                                // saved; for example 10 earlier reports plus this
                                                // one makes 11, which triggers the delete.
                                                if (reported_by.size() > 10) {
                                                    mPosts.get(position).deleteInBackground(new DeleteCallback() {
                                                        public void done(ParseException e) {
                                                            Configurations.hideHUD();
                                                            if (e == null) {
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

                                                    // Below the limit the grown list is saved on the
                                                    // post; the feed queries skip posts whose reporters
                                                    // include the current user.
                                                    mPosts.get(position).put(Configurations.REPORTED_BY, reported_by);
                                                    mPosts.get(position).saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            Configurations.hideHUD();
                                                            if (e == null) {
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
                                            //the fetch failed: update the local reported list with the user added
                                            List reported_by = mPosts.get(position).getList(Configurations.REPORTED_BY);
                                            reported_by.add(ParseUser.getCurrentUser().getObjectId());
                                            mPosts.get(position).put(Configurations.REPORTED_BY, reported_by);
                                            mPosts.get(position).saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    Configurations.hideHUD();
                                                    if (e == null) {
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
                        // Block follows the same fetch-then-save pattern as report but has no
                        // deletion limit; the feed queries exclude posts whose blockers include
                        // the current user, so a reload keeps it hidden.
                        actionCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Configurations.showHUD(ctx);
                                mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                    public void done(ParseObject object, ParseException e) {

                                        if (object != null) {
                                            List blocked_by = object.getList(Configurations.BLOCKED_BY);
                                            if (blocked_by == null) {
                                                blocked_by = new ArrayList();
                                            }

                                            if (blocked_by.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                Configurations.hideHUD();
                                                Configurations.ShowToast(ctx, "Fable blocked already by you!");
                                            } else {
                                                blocked_by.add(ParseUser.getCurrentUser().getObjectId());
                                                mPosts.get(position).put(Configurations.BLOCKED_BY, blocked_by);
                                                mPosts.get(position).saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        Configurations.hideHUD();
                                                        if (e == null) {
                                                            dialog.dismiss();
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
                                            //the fetch failed: update the local blocked list with the user added
                                            List blocked_by = mPosts.get(position).getList(Configurations.BLOCKED_BY);
                                            blocked_by.add(ParseUser.getCurrentUser().getObjectId());
                                            mPosts.get(position).put(Configurations.BLOCKED_BY, blocked_by);
                                            mPosts.get(position).saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    Configurations.hideHUD();
                                                    if (e == null) {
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
                    // The close control cancels the dialog, which is the only exit besides the
                    // action buttons because the dialog is not cancelable.
                    btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else if (anchoredView.getId() == R.id.actionPlay) {
                    // Playback is handed to HomeActivity with the post, its position and the
                    // context.
                    HomeActivity.PlayMp3(mPosts.get(position), position, ctx);
                } else if (anchoredView.getId() == R.id.actionComments) {
                    // Comment sheet: "" marks no comment recording yet, and removeMP3 stops any
                    // player still running before the sheet opens.
                    AudioSavePathInDevice="";
                    removeMP3();
                    BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_comments);

                    tvCommentsRecord = dialog.findViewById(R.id.tvCommentsRecord);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                            BottomSheetBehavior.from(bottomSheet).setHideable(false);
                            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                @Override
                                public void onStateChanged(@NonNull View view, int i) {
                                    if (i == BottomSheetBehavior.STATE_DRAGGING) {
                                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    }
                                }

                                @Override
                                public void onSlide(@NonNull View view, float v) {
                                }
                            });
                        }
                    });

                    // Not cancelable, so the sheet closes only through actionDismiss or a
                    // successful post, and both paths pass through the dismiss listener that stops
                    // an active recording.
                    dialog.setCancelable(false);

                    final Animation aniFade = new AlphaAnimation(0.0f, 1.0f);
                    aniFade.setDuration(50);
                    aniFade.setStartOffset(20);
                    aniFade.setRepeatMode(Animation.REVERSE);
                    aniFade.setRepeatCount(Animation.INFINITE);
                    // Shared recording state is reset so the first mic tap in this sheet takes the
                    // start branch.
                    RecordingState = "NONE";

                    View recordingImage = dialog.findViewById(R.id.recordingImage);
                    View postCommentAction = dialog.findViewById(R.id.postCommentAction);

                    //put listener on post comment
                    postCommentAction.setOnClickListener(new View.OnClickListener() {
                        // Sending needs a finished take: with no path the mic image shakes, and
                        // while still recording the send button shakes instead.
                        @Override
                        public void onClick(View view) {
                            if (AudioSavePathInDevice.equals("")) {
                                ObjectAnimator.ofFloat(recordingImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000)
                                        .start();
                            } else if (RecordingState.equals("RECORDING")) {
                                ObjectAnimator.ofFloat(postCommentAction, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000)
                                        .start();
                            } else {
                                try {
                                    postCommentAction.setVisibility(View.VISIBLE);
                                    Configurations.ShowToast(ctx, "Sending...");
                                    Configurations.showHUD(ctx);
                                    final ParseObject comment = new ParseObject(Configurations.BUZZ_COMMENTS_CLASS);
                                    comment.put(Configurations.BUZZ_POST_POINTER, mPosts.get(position));
                                    comment.put(Configurations.BUZZ_COMMENT_BODY, "[Audio]");

                                    // Reads the take's duration in milliseconds from its metadata
                                    // to store a display length with the comment.
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                    mmr.setDataSource(AudioSavePathInDevice);
                                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    Log.v("time", durationStr);
                                    long millSecond = Long.parseLong(durationStr);
                                    String seconds = String.valueOf((millSecond % 60000) / 1000);
                                    Log.v("seconds", seconds);
                                    String minutes = String.valueOf(millSecond / 60000);

                                    String shortLength = minutes + ":" + seconds;
                                    String audioLength;
                                    // Seconds get a zero when they have one digit and minutes
                                    // always get one leading zero: 75000 ms gives "01:15", 62000
                                    // ms gives "01:02".
                                    if (seconds.length() == 1) {
                                        audioLength = "0" + minutes + ":0" + seconds;
                                    } else {
                                        audioLength = "0" + minutes + ":" + seconds;
                                    }
                                    mmr.release();
                                    comment.put(Configurations.BUZZ_COMMENT_AUDIO_LENGTH, audioLength);

                                    comment.put(Configurations.BUZZ_COMMENT_USER_POINTER, ParseUser.getCurrentUser());

                                    // Upload order: the audio file first, then the comment that
                                    // references it, stored as TYPE_AUDIO. The comment
                                    // counter and the author notification follow only after the
                                    // comment saves.
                                    ParseFile audio = new ParseFile("recorder.3gp", ConvertFileToBytes(AudioSavePathInDevice));
                                    audio.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                comment.put(Configurations.BUZZ_COMMENT_AUDIO, audio);
                                                comment.put(Configurations.BUZZ_COMMENT_CONTENT_TYPE, Configurations.TYPE_AUDIO);
                                                comment.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e == null) {
                                                            // The comment count is read as a double, incremented
                                                            // and saved without waiting for the result.
                                                            mPosts.get(position).put(Configurations.COMMENTS_COUNT, mPosts.get(position).getDouble(Configurations.COMMENTS_COUNT) + 1);
                                                            mPosts.get(position).saveInBackground();
                                                            Configurations.hideHUD();
                                                            //send notification to author
                                                            {
                                                                // The author pointer may not be loaded yet, so it is
                                                                // fetched if needed before the push goes out with
                                                                // the post attached.
                                                                final String pushMessage = ParseUser.getCurrentUser().getString(Configurations.USER_USERNAME) + " left comment on your post.";
                                                                mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                                    public void done(ParseObject object, ParseException e) {
                                                                        if (e == null) {
                                                                            Configurations.sendPushNotification(pushMessage, (ParseUser) object, ctx, Configurations.NOTIFICATIONS_TYPE_COMMENT, mPosts.get(position));
                                                                        } else {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                            // Resets the mic icon, closes the sheet, whose
                                                            // dismiss listener resets the state, and redraws the
                                                            // feed so the new count shows.
                                                            ImageView recordingImage = dialog.findViewById(R.id.recordingImage);
                                                            recordingImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_microphone));
                                                            dialog.dismiss();
                                                            Configurations.ShowToast(ctx, "Reaction posted!");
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
                        }
                    });

                    // Comment record toggle: no time limit, and the send button is hidden while a
                    // take runs.
                    View actionRecord = dialog.findViewById(R.id.actionRecord);
                    actionRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("<><><><>", "Pressed");
                            // The timer and blink start only after prepare and start succeed, so a
                            // failed start needs no undo beyond resetting the state.
                            if (RecordingState.equals("NONE")) {
                                postCommentAction.setVisibility(View.GONE);
                                //check if permissions provided or not
                                if (checkPermissions()) {
                                    //record
                                    Configurations.ShowToast(ctx, "Recording...");

                                    AudioSavePathInDevice =
                                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                                    getRandomString(5) + "AudioRecording.3gp";
                                    MediaRecorderReady();

                                    try {
                                        RecordingState = "RECORDING";
                                        mediaRecorder.prepare();
                                        mediaRecorder.start();
                                        startTime = System.currentTimeMillis();
                                        commentsRecorderHandler.postDelayed(commentsRecorderRunnable, 0);
                                        recordingImage.startAnimation(aniFade);
                                    } catch (IllegalStateException e) {
                                        RecordingState = "NONE";
                                        Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                    } catch (Exception e) {
                                        RecordingState = "NONE";
                                        Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                    }

                                } else {
                                    //request permission
                                    requestPermission();
                                }


                            } else {
                                // Stop branch: cancels the blink, stops the recorder, removes the
                                // timer and marks the mic as recorded so the send button can be
                                // used.
                                aniFade.cancel();
                                mediaRecorder.stop();
                                RecordingState = "NONE";
                                tvCommentsRecord.setText("Press the Mic icon to start recording...");
                                postCommentAction.setVisibility(View.VISIBLE);

                                commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);
                                ImageView recordingImage = dialog.findViewById(R.id.recordingImage);
                                recordingImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_microphone_recorded));
                            }
                        }
                    });

                    // The empty image starts hidden and is shown only when the comment query
                    // returns nothing or fails.
                    ImageView rvEmpty = dialog.findViewById(R.id.rvEmpty);
                    RecyclerView rvComments = dialog.findViewById(R.id.rvComments);
                    rvEmpty.setVisibility(View.GONE);
                    final SwipeRefreshLayout swipe_container = dialog.findViewById(R.id.swipe_container);
                    swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                        }
                    });
                    swipe_container.setColorScheme(R.color.c_1,
                            R.color.c_2,
                            R.color.c_3,
                            R.color.c_4);

                    // Fetches this post's comments with each author included, so the adapter and
                    // the profile tap can read author fields without another fetch.
                    final ParseQuery<ParseObject> queryAppComments2 = ParseQuery.getQuery(Configurations.BUZZ_COMMENTS_CLASS);
                    queryAppComments2.whereEqualTo(Configurations.BUZZ_POST_POINTER, mPosts.get(position));
                    queryAppComments2.include(Configurations.BUZZ_COMMENT_USER_POINTER);
                    queryAppComments2.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> scoreList, ParseException e) {
                            if (e == null) {
                                if (scoreList.size() > 0) {
                                    swipe_container.setVisibility(View.VISIBLE);
                                    ShowCommentsDataInRV(rvComments, scoreList);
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

                    //on dismiss listener

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // Stops the recorder only while state is "RECORDING", so a sheet closed
                        // after a take was already stopped does not stop it again.
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (mediaRecorder != null) {
                                aniFade.cancel();
                                if (RecordingState.equals("RECORDING")) {
                                    mediaRecorder.stop();
                                }
                            }
                            RecordingState = "NONE";

                        }
                    });
                    //set dismiss listener
                    View actionDismiss = dialog.findViewById(R.id.actionDismiss);
                    // Runs the same stop logic and then dismisses; by then the state is "NONE", so
                    // the dismiss listener skips its own stop.
                    actionDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mediaRecorder != null) {
                                aniFade.cancel();
                                if (RecordingState.equals("RECORDING")) {
                                    mediaRecorder.stop();
                                }
                            }
                            RecordingState = "NONE";
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onLongClicked(int position) {
            }
        };
        // The adapter is given mPosts itself, which is why every later change edits that list in
        // place and then notifies.
        adapterPosts = new MainPostsAdapter(ctx, mPosts, postsClickListener);
        LinearLayoutManager llm = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
        rvPosts.setLayoutManager(llm);
        rvPosts.setAdapter(adapterPosts);
        
        // The interests strip loads first, ordered by audio count, and the first feed page is
        // requested only after it succeeds; on error the HUD hides and no feed loads.
        Configurations.showHUD(ctx);
        ParseQuery<ParseObject> querTC = new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS);
        querTC.orderByDescending(Configurations.BUZZ_INTERESTS_AUDIO_COUNT);
        querTC.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> mInterests, ParseException e) {
                Configurations.hideHUD();
                if (e == null) {
                    // Tap and long tap both open InterestsActivity with the tapped interest's
                    // objectId as the ID extra.
                    InterestsAdapter adapterTC = new InterestsAdapter(new CommentsClickListener() {
                        @Override
                        public void onPositionClicked(int position, View view) {
                            Intent intent = new Intent(ctx, InterestsActivity.class);
                            intent.putExtra("ID", mInterests.get(position).getObjectId());
                            startActivity(intent);
                        }

                        @Override
                        public void onLongClicked(int position) {
                            Intent intent = new Intent(ctx, InterestsActivity.class);
                            intent.putExtra("ID", mInterests.get(position).getObjectId());
                            startActivity(intent);
                        }
                    }, mInterests);
                    RecyclerView rvTopCommunities = view.findViewById(R.id.rvTopCommunities);
                    rvTopCommunities.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
                    rvTopCommunities.setAdapter(adapterTC);
                    LoadPosts("TRENDING");
                }
            }
        });

        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int optionNumber) {
                // Switching tabs resets paging and clears the list before loading, so the new feed
                // starts from page 0 instead of appending.
                isMoreData = true;

                SkipCount = 0;
                mPosts.clear();
                adapterPosts.notifyDataSetChanged();

                if (optionNumber == R.id.radioTrending) {
                    LoadPosts("TRENDING");
                } else {
                    LoadPosts("FOLLOWING");
                }

            }
        });

        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
        if (null != nestedScrollView) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Fires only at the exact bottom, where scrollY equals content height minus
                    // view height; for 3000 px of content in a 1000 px view that is scrollY 2000.
                    if (scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
                        Log.i("nested_sync", "BOTTOM SCROLL " + llm.findLastCompletelyVisibleItemPosition() + " - " + mPosts.size() + " - " + isMoreData);

                        if (llm.findLastCompletelyVisibleItemPosition() == mPosts.size() - 1 && isMoreData) {
                            // A further page loads only when the last row is fully visible and the
                            // previous page was full, and it uses the current mode.
                            LoadPosts(WhichView);
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Builds the comment list over scoreList; taps handle the author's profile, play or stop for a
     * comment's audio, and deletion of the user's own comments.
     */
    private void ShowCommentsDataInRV(RecyclerView rvComments, List<ParseObject> scoreList) {
        LinearLayoutManager llmComments = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
        rvComments.setLayoutManager(llmComments);

        adapterComments = new CommentsAdapter(new CommentsClickListener() {
            @Override
            public void onPositionClicked(int position, View view) {
                ParseObject storyObject = scoreList.get(position);
                if (view.getId() == R.id.profileAction) {
                    new TinyDB(ctx).putString("SELECTED-USER", storyObject.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId());
                    ((HomeActivity)ctx).loadFragment(new ProfileFragment());
                } else if (view.getId() == R.id.playPauseAction) {
                    // Tapping the playing row stops and releases the player and clears both
                    // indexes; any other row is marked preparing and opens the player sheet, which
                    // starts playback once ready.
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
                        SetUpCommentMP3(storyObject, position);
                    }
                } else if (view.getId() == R.id.actionDelete) {
                    // Only the comment's author may delete it; after confirmation the comment is
                    // removed from scoreList, and both the comment list and the feed redraw.
                    if (storyObject.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage("Are you sure you want to delete?").setTitle(R.string.app_name)
                                .setPositiveButton(
                                        "Delete", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Configurations.showHUD(ctx);
                                                storyObject.deleteInBackground(new DeleteCallback() {
                                                    public void done(ParseException e) {
                                                        Configurations.hideHUD();
                                                        if (e == null) {
                                                            scoreList.remove(position);
                                                            rvComments.getAdapter().notifyDataSetChanged();
                                                            rvPosts.getAdapter().notifyDataSetChanged();
                                                        } else {
                                                            Configurations.ShowToast(ctx, e.getMessage());
                                                        }

                                                    }
                                                });
                                            }
                                        })
                                .setNegativeButton("Cancel", null).setCancelable(false)
                                .setIcon(R.drawable.logo);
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
        }, scoreList);
        rvComments.setAdapter(adapterComments);
    }

    /**
     * A fresh load, with SkipCount 0, clears the list and shows the empty image until results
     * arrive; the trending mode queries all authors, while the following mode starts walking
     * follows from index 0.
     */
    private void LoadPosts(String s) {
        if (SkipCount == 0) {
            mPosts.clear();
            view.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
        }
        WhichView = s;
        if (WhichView.equals("TRENDING")) {
            RunPostsQuery(null);
        } else {
            LoadFollowingPosts(0);
        }
    }

    /**
     * Walks the user's follow rows one at a time; for each followed user it appends page SkipCount
     * of their posts, 10 by play count, and then recurses to the next follow row.
     */
    private void LoadFollowingPosts(final int FollowingSkipCount) {
        Log.e("LoadFollowingPosts", "SkipCount " + SkipCount + " " + FollowingSkipCount);

        ParseQuery<ParseObject> queryFollowings = new ParseQuery<ParseObject>(Configurations.FOLLOWINGS_CLASS);
        queryFollowings.include(Configurations.FOLLOWINGS_FOLLOWED);
        queryFollowings.include(Configurations.FOLLOWINGS_FOLLOWER);
        // One follow row per request keeps the walk sequential: with follows A and B at SkipCount
        // 0, index 0 loads A's first 10, index 1 loads B's first 10, and index 2 returns empty.
        queryFollowings.setLimit(1);
        queryFollowings.setSkip(FollowingSkipCount * 1);
        queryFollowings.whereEqualTo(Configurations.FOLLOWINGS_FOLLOWER, ParseUser.getCurrentUser());
        queryFollowings.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> ListFollowings, ParseException e) {
                if (e == null) {

                    // An empty page means every following has been visited, or there are none, so
                    // one page of every followed user is loaded and the HUD is hidden here.
                    if (ListFollowings.size() == 0) {
                        SkipCount++;
                        Configurations.hideHUD();
                        Log.e("LoadFollowingPosts", "Hide SkipCount " + SkipCount + " " + FollowingSkipCount);
                    }

                    // Holds at most one row because of the limit of 1, so this loop starts one
                    // posts query per step of the walk.
                    for (ParseObject post : ListFollowings) {
                        final ParseQuery<ParseObject> queryPosts = new ParseQuery<ParseObject>(Configurations.BUZZ_CLASS_NAME);
                        final List<String> blockedLists = new ArrayList<>();
                        blockedLists.add(ParseUser.getCurrentUser().getObjectId());
                        queryPosts.whereNotContainedIn(Configurations.BLOCKED_BY, blockedLists);
                        queryPosts.whereNotContainedIn(Configurations.REPORTED_BY, blockedLists);
                        queryPosts.include(Configurations.BUZZ_USER_POINTER);
                        queryPosts.whereEqualTo(Configurations.BUZZ_USER_POINTER, post.getParseObject(Configurations.FOLLOWINGS_FOLLOWED));
                        queryPosts.setLimit(10);
                        queryPosts.setSkip(SkipCount * 10);
                        queryPosts.orderByDescending(Configurations.BUZZ_PLAYED_COUNT);
                        queryPosts.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> scoreList, ParseException e) {
                                if (e != null) {
                                    Configurations.hideHUD();
                                    Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                    return;
                                }
                                // Each followed user's page overwrites the flag, so after the walk
                                // it reflects only the last user queried.
                                if (scoreList.size() == 10) {
                                    isMoreData = true;
                                } else {
                                    isMoreData = false;
                                }
                                mPosts.addAll(scoreList);
                                // In following mode the HUD is not hidden here; it hides when the
                                // walk reaches an empty page or a query fails.
                                if (mPosts.size() > 0) {
                                    if (WhichView.equals("TRENDING"))
                                        Configurations.hideHUD();
                                    view.findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                                } else {
                                    if (WhichView.equals("TRENDING"))
                                        Configurations.hideHUD();
                                    view.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                                }
                                Log.e("LoadPosts", "Hide");
                                adapterPosts.notifyDataSetChanged();
                                LoadFollowingPosts(FollowingSkipCount + 1);
                            }
                        });


                    }
                } else {
                    Configurations.hideHUD();
                    Log.e("LoadFollowingPosts", "Hide 2 SkipCount " + SkipCount);
                }
            }
        });
    }

    /**
     * Loads one page of 10 posts by play count, skipping posts the user blocked or reported and
     * including each author; a null followedPerson, as LoadPosts passes, means all authors.
     */
    private void RunPostsQuery(ParseObject followedPerson) {
        Configurations.showHUD(ctx);
        final ParseQuery<ParseObject> queryPosts = new ParseQuery<ParseObject>(Configurations.BUZZ_CLASS_NAME);
        final List<String> blockedLists = new ArrayList<>();
        // A one-element list with the user's objectId; whereNotContainedIn on the array fields
        // drops any post whose list holds that id.
        blockedLists.add(ParseUser.getCurrentUser().getObjectId());
        queryPosts.whereNotContainedIn(Configurations.BLOCKED_BY, blockedLists);
        queryPosts.whereNotContainedIn(Configurations.REPORTED_BY, blockedLists);
        queryPosts.include(Configurations.BUZZ_USER_POINTER);
        if (followedPerson != null) {
            queryPosts.whereEqualTo(Configurations.BUZZ_USER_POINTER, followedPerson);
        }
        queryPosts.setLimit(10);
        queryPosts.setSkip(SkipCount * 10);
        queryPosts.orderByDescending(Configurations.BUZZ_PLAYED_COUNT);

        queryPosts.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e != null) {
                    Configurations.hideHUD();
                    Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                    return;
                }
                // The page index moves on only after a successful query, so a failed page is asked
                // for again at the same skip.
                SkipCount++;
                // Exactly 10 rows means there may be more: with 23 matching posts the pages hold
                // 10, 10 and 3, and the third sets isMoreData false.
                if (scoreList.size() == 10) {
                    isMoreData = true;
                } else {
                    isMoreData = false;
                }
                mPosts.addAll(scoreList);
                if (mPosts.size() > 0) {
                    if (WhichView.equals("TRENDING"))
                        Configurations.hideHUD();
                    view.findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                } else {
                    if (WhichView.equals("TRENDING"))
                        Configurations.hideHUD();
                    view.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                }
                Log.e("LoadPosts", "Hide");
                adapterPosts.notifyDataSetChanged();
            }
        });
    }


    /**
     * Asks for write and record permissions under RequestPermissionCode;
     * onRequestPermissionsResult only logs results for MULTIPLE_PERMISSIONS.
     */
    final void requestPermission() {
        //request permission for writing data and recording audio
        ActivityCompat.requestPermissions((Activity) ctx, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * MediaRecorder needs its source, then output format, then encoder and file set in this order
     * before prepare; callers must set AudioSavePathInDevice first and call prepare and start
     * afterwards.
     */
    public void MediaRecorderReady() {
        //initialize recorder
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }


    /**
     * Returns true only when all three permissions are granted; otherwise it requests the missing
     * ones and returns false, and callers treat the take as not started.
     */
    final boolean checkPermissions() {
        //check permission function
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(ctx, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            // Returning false leaves recording to a later tap; nothing here retries once the user
            // grants the permissions.
            return false;
        }
        return true;
    }


    /**
     * Only the MULTIPLE_PERMISSIONS result is inspected, and only its first entry, purely for
     * logging.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        //Persmission check
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("<><><><><>", "ALL PERMISSIONS GRANTED!");
                }
                return;
            }
        }
    }


    /**
     * Undoes the accent tint that onCreateView put on the activity's home icon.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        //reset the home icon tint.
        final ImageView imgHome = getActivity().findViewById(R.id.imgHome);
        imgHome.setColorFilter(ContextCompat.getColor(ctx, R.color.md_black_1000), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Asks for camera and write permissions through Dexter and opens the picker choices only when
     * all are granted; a rationale prompt simply continues the request.
     */
    void onCoverImageClick() {
        Dexter.withActivity((Activity) ctx)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> perms, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * Lets ImagePickerActivity's chooser pick between camera and gallery, each launching its own
     * intent with REQUEST_IMAGE.
     */
    private void showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(ctx, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    /**
     * Camera option 0 with a locked 1:1 aspect ratio and a cap of 1000 by 1000 pixels; the result
     * comes back through REQUEST_IMAGE.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(ctx, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Gallery option 1 with the same locked 1:1 aspect ratio but no size cap; the picked image
     * comes back as a Uri in the "path" extra.
     */
    private void launchGalleryIntent() {
        Intent intent = new Intent(ctx, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    //To retrieve the image from Gallery or Camera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes: 200 carries a Uri in getData, REQUEST_IMAGE carries one in the
        // "path" extra, and 100 fills selectedImage; cancelled results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A picked cover is scaled with a limit of 600, shown cropped, flagged as selected,
            // and the Cover card is marked done.
            if (requestCode == 200) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(Parse.getApplicationContext().getContentResolver(), data.getData());
                        bitmap  =  Configurations.scaleBitmapToMaxSize(600, bitmap);
                        newPostCover.setImageBitmap(bitmap);
                        newPostCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        isNewPostCoverSelected = true;
                        newPostImageContainer.setVisibility(View.VISIBLE);
                        imageAction.setVisibility(View.GONE);

                        CoverCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                        CoverTv.setTextColor(Color.WHITE);
                        CoverImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.checked));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            } else if (requestCode == REQUEST_IMAGE) {
                // Same handling as 200, but the Uri comes from the picker activity's "path" extra.
                try {
                    Uri uri = data.getParcelableExtra("path");
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(Parse.getApplicationContext().getContentResolver(), uri);
                    bitmap  =  Configurations.scaleBitmapToMaxSize(600, bitmap);
                    newPostCover.setImageBitmap(bitmap);
                    newPostCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    isNewPostCoverSelected = true;
                    newPostImageContainer.setVisibility(View.VISIBLE);
                    imageAction.setVisibility(View.GONE);

                    CoverCard.setCardBackgroundColor(Color.parseColor("#5B55FC"));
                    CoverTv.setTextColor(Color.WHITE);
                    CoverImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.checked));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 100) {
                // Loads the image for request code 100 into selectedImage at the same size limit.
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext().getContentResolver(), data.getData());
                    bitmap  =  Configurations.scaleBitmapToMaxSize(600, bitmap);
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
     * Reads the whole file into memory in 1 KB chunks: a 2500-byte file is read as 1024, 1024 and
     * 452 bytes, then -1 ends the loop. A missing file makes FileInputStream throw, so callers
     * wrap it in try.
     */
    public static byte[] ConvertFileToBytes(String filePath) throws Exception {
        //convert to bytes.
        Log.e("<><><><><>", filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream inputStream = new FileInputStream(new File(filePath));
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        return baos.toByteArray();
    }


    /**
     * Pausing releases the shared player, so no audio keeps playing once the fragment leaves the
     * screen.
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
     * Cancels the time updater, releases the player and sets the field to null; whoever plays next
     * must create a new MediaPlayer.
     */
    final void removeMP3() {
        try {
            if (mMP3Player != null) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                mMP3Player.release();
                mMP3Player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMP3Player.release();
        }
    }

    /**
     * Posts mUpdateTimeTask; removeMP3 and the pause and completion handlers remove it to stop the
     * ticks.
     */
    private Handler mHandler = new Handler();

    /**
     * Updates the total and current playback time every second.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reads total and current position in milliseconds each second and writes them through
        // Configurations.getTimeFromMilliseconds into whichever tvTotal and tvCurrent were
        // assigned last.
        public void run() {
            long totalDuration = mMP3Player.getDuration();
            long currentDuration = mMP3Player.getCurrentPosition();
            tvTotal.setText("" + Configurations.getTimeFromMilliseconds(totalDuration));
            tvCurrent.setText("" + Configurations.getTimeFromMilliseconds(currentDuration));
            mHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Opens a player sheet for one comment with the author's avatar, releases any earlier player,
     * and prepares a new one from the comment's file URL; playback starts in onPrepared.
     */
    private void SetUpCommentMP3(final ParseObject comment_object, final int position) {

        BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_audio_player);
        dialog.show();

        // Takes over the shared time labels, so mUpdateTimeTask writes into this sheet.
        tvTotal = dialog.findViewById(R.id.tvTotal);
        tvCurrent = dialog.findViewById(R.id.tvCurrent);

        // Closing the sheet releases the player and stops the time updates.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                removeMP3();
            }
        });

        // Opens the author's avatar full screen in a zoomable view, falling back to the no_image
        // drawable when the user has no avatar.
        dialog.findViewById(R.id.actionFullPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog fullImageDialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                fullImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fullImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                fullImageDialog.setContentView(R.layout.dialog_full_image);
                ZoomageView myZoomageView = fullImageDialog.findViewById(R.id.fullImage);

                if (comment_object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {
                    Glide.with(ctx)
                            .load(comment_object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR))
                            .into(myZoomageView);
                } else {
                    Glide.with(ctx)
                            .load(R.drawable.no_image)
                            .into(myZoomageView);
                }

                fullImageDialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fullImageDialog.dismiss();
                    }
                });


                fullImageDialog.show();
            }
        });

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(comment_object.getString(Configurations.BUZZ_COMMENT_BODY));


        final ImageView imgPlayPause = dialog.findViewById(R.id.imgPlayPause);
        View actionPlay = dialog.findViewById(R.id.actionPlay);
        actionPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pause removes the updater, shows the play icon with 3 px of left padding and
                // pauses; play restarts the updater, shows the pause icon and starts.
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

        final SelectableRoundedImageView coverImg = dialog.findViewById(R.id.coverImg);
        if (comment_object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {

            Glide.with(ctx)
                    .load(comment_object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR))
                    .into(coverImg);
        } else {
            Glide.with(ctx)
                    .load(R.drawable.no_image)
                    .into(coverImg);
        }


        // The previous player is released before the new one is created.
        removeMP3();
        mMP3Player = new MediaPlayer();
        // On completion the adapter's indexes are cleared so no row shows as playing, and the time
        // updates stop.
        mMP3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                adapterComments.currentPreparingIndex = -1;
                adapterComments.currentPlayingIndex = -1;
                adapterComments.notifyDataSetChanged();
                mHandler.removeCallbacks(mUpdateTimeTask);

            }
        });
        try {
            mMP3Player.setDataSource(comment_object.getParseFile(Configurations.BUZZ_COMMENT_AUDIO).getUrl());
            // prepareAsync loads the remote file without blocking the main thread; any error while
            // setting the source is only printed.
            mMP3Player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once prepared, playback starts and the row moves from preparing to playing in the
        // adapter.
        mMP3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    mMP3Player.start();
                    mHandler.postDelayed(mUpdateTimeTask, 0);
                    adapterComments.currentPreparingIndex = -1;
                    adapterComments.currentPlayingIndex = position;
                    adapterComments.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Switches the record icon between idle and recording, shows or hides the blink image and
     * resumes or pauses the pulse; it needs the create-post sheet's views assigned first.
     */
    final void HandleRecordingAnimation(boolean isRecording) {
        if (isRecording) {
            recordVideoImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_recording_circle));
            recordingImg.setVisibility(View.VISIBLE);
            scaleDown.resume();
        } else {
            scaleDown.pause();
            recordingImg.setVisibility(View.GONE);
            recordVideoImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_record));
        }
    }

    /**
     * A 36-character alphabet of digits and lowercase letters used for file name prefixes.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Draws each character at random from the alphabet; a size of 5 allows 36^5 = 60,466,176
     * different prefixes.
     */
    public static String getRandomString(int sizeOfRandomString) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Confirms the effect; Yes opens a full-screen WebView dialog, uploads the current recording
     * and loads the effect page for it, and No just closes the prompt.
     */
    final void AddVoiceEffect(String Which) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        effectDialog = new Dialog(ctx, android.R.style.Theme_Black);
                        effectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        effectDialog.setCancelable(false);
                        effectDialog.setContentView(R.layout.dialog_effect);
                        WebView webView = effectDialog.findViewById(R.id.webView);
                        // JavaScript is enabled for the page and the bridge, file and content
                        // access are off, autoplay needs no tap, and DOM storage is on.
                        webView.setWebChromeClient(new ChromeClient());
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setBuiltInZoomControls(true);
                        settings.setPluginState(WebSettings.PluginState.ON);
                        settings.setAllowFileAccess(false);
                        settings.setAllowContentAccess(false);
                        settings.setMediaPlaybackRequiresUserGesture(false);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        // The page sees the bridge as JSInterface and calls startVideo or
                        // getBase64FromBlobData on it.
                        webView.addJavascriptInterface(new JavaScriptInterface((Activity) ctx), "JSInterface");
                        effectDialog.show();
                        effectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        effectDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // Downloads started by the page go through DownloadManager into the public
                        // Downloads folder under one fixed name, with a notification when done.
                        webView.setDownloadListener(new DownloadListener() {
                            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "GarroVia");
                                DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                                dm.enqueue(request);
                                Toast.makeText(Parse.getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                            }
                        });

                        try {
                            final ParseFile recordFile = new ParseFile("recorder.3gp", ConvertFileToBytes(AudioSavePathInDevice));
                            // The effect page loads only after the upload succeeds, with the file
                            // URL and the effect code as URL-encoded query parameters named URL
                            // and effect.
                            recordFile.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // apply the effect to the uploaded recording
                                        webView.loadUrl(ctx.getString(R.string.effect_page_url) + "?URL=" + Uri.encode(recordFile.getUrl()) + "&effect=" + Uri.encode(Which));
                                    } else {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("Are you sure? Effect cannot be reversed.").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();


    }

    /**
     * Logs each page console message as "message line:source" under WebViewError, writing "Empty"
     * for any missing part; returning true marks the message as handled.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = String.format
                    ("%s %s:%s",
                            (consoleMessage.message() != null) ? consoleMessage.message() : "Empty",
                            (consoleMessage.lineNumber() != 0) ? String.valueOf(consoleMessage.lineNumber()) : "Empty",
                            (consoleMessage.sourceId() != null) ? consoleMessage.sourceId() : "Empty"
                    );
            Log.d("WebViewError", message);
            return true;
        }
    }


    public class JavaScriptInterface {

        /**
         * The activity argument is not stored.
         */
        public JavaScriptInterface(Activity activity) {
        }

        /**
         * Closes the effect dialog without touching the recording.
         */
        @JavascriptInterface
        public void startVideo(String parameter) {
            effectDialog.cancel();
        }

        /**
         * Stores the processed audio and then closes the dialog; when decoding or writing throws,
         * the error is printed and the dialog stays open.
         */
        @JavascriptInterface
        public void getBase64FromBlobData(String base64Data) {
            try {
                convertBase64StringToWavAndStoreIt(base64Data);
                effectDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces AudioSavePathInDevice with a new .wav file, so a later Save uploads the
         * processed audio instead of the raw recording. The data-URL prefix is removed only when
         * it starts the string.
         */
        private void convertBase64StringToWavAndStoreIt(String base64Wav) throws IOException {
            AudioSavePathInDevice =
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                            getRandomString(5) + "AudioRecording.wav";
            // Strips the data-URL prefix only at the start of the string, then decodes the rest as
            // standard Base64; input without the prefix is decoded as is.
            final byte[] wavAsBytes = Base64.decode(base64Wav.replaceFirst("^data:audio/wav;base64,", ""), Base64.DEFAULT);
            FileOutputStream os;
            // Opens with append false, so the file is written from scratch; each call also gets a
            // new random name.
            os = new FileOutputStream(AudioSavePathInDevice, false);
            os.write(wavAsBytes);
            os.flush();
            os.close();

            //prepare the processed audio for playback
            mMP3Player = new MediaPlayer();
            // Completion stops mpv's rotation, so the preview control returns to idle when the
            // processed audio ends.
            mMP3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mpv.isRotating()) {
                        mpv.stop();
                    }
                }
            });
            try {
                // Logs the written file's size label before the player is prepared on it.
                Log.e("AudioSavePathInDevice", getFolderSizeLabel(new File(AudioSavePathInDevice)));
                mMP3Player.setDataSource(AudioSavePathInDevice);
                mMP3Player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(ctx, "Effect Applied!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Returns a file's length, or for a directory the recursive sum of everything under it.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Divides bytes by 1000 to get KB and switches to MB at 1024 KB: 512000 bytes gives "512.0
     * KB", 1500000 bytes gives 1500 KB and then "1.46484375 MB".
     */
    public static String getFolderSizeLabel(File f) {
        double size = getFolderSize(f );
        size = size / 1000;
        if (size >= 1024) {
            return (size / 1024) + " MB";
        } else {
            return (size) + " KB";
        }
    }


}
