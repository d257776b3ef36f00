/*
 * Shows the profile of the user whose id is stored under "SELECTED-USER": bio, social buttons,
 * avatar, follower count, a follow toggle and a paged list of that user's posts. onCreateView
 * starts a background lookup of the user, and its callback fills the header, reads the follow
 * state and calls LoadFables, which fetches posts ten at a time into mPosts and installs a new
 * adapter and click listener each time. From the post listener the viewer can like, share, edit,
 * delete, report, block, play or open a comment sheet. The sheet records an audio comment through
 * shared fields (mediaRecorder, RecordingState, AudioSavePathInDevice, tvCommentsRecord and the
 * timer runnable). Comment playback uses mMP3Player together with the comments adapter's index
 * fields, and removeMP3 stops it on pause and destroy.
 */
package garrovia.app.Fragments;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.parse.CountCallback;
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
import garrovia.app.Adapters.MainPostsAdapter;
import garrovia.app.Configurations;
import garrovia.app.HomeActivity;
import garrovia.app.R;
import garrovia.app.Settings;
import garrovia.app.TinyDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Makes the host activity's selectedIndictor view visible in onCreateView and hides it again in
 * onDetach, so the indicator follows this fragment's attachment.
 */
public class ProfileFragment extends Fragment {
    private View view;
    /**
     * The activity is not attached when fields are initialised, so this starts out without a
     * usable context; every use below depends on the assignment made in onCreateView.
     */
    private Context ctx = getActivity();
    /**
     * Adapter of the comment sheet that is open now. ShowCommentsDataInRV replaces it for each
     * sheet, and the playback callbacks write its currentPlayingIndex and currentPreparingIndex,
     * where -1 means no row.
     */
    CommentsAdapter adapterComments;

    /**
     * Starts from the server count and is then raised or lowered by one after each successful
     * follow or unfollow, so the label changes without counting again.
     */
    long followersCount = 0;
    /**
     * Recording label of the comment sheet opened most recently. Each sheet reassigns it, and the
     * timer runnable writes to whatever it points at.
     */
    TextView tvCommentsRecord;
    /**
     * Wall-clock milliseconds at the moment recording started; the runnable subtracts it from the
     * current time.
     */
    long startTime = 0;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * fragment, which is where the runnable updates the label.
     */
    Handler commentsRecorderHandler = new Handler();
    Runnable commentsRecorderRunnable = new Runnable() {

        @Override
        public void run() {
            // Elapsed time is split into whole minutes and the remaining seconds. For example
            // 125000 ms gives 125 seconds, so 2 minutes and 5 seconds.
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            // Below ten minutes both parts are padded, so 2 minutes 5 seconds becomes
            // "Recording... 02:05". From ten minutes the minutes already have two digits, so 663
            // seconds shows "11:03".
            if (minutes > 9) {
                tvCommentsRecord.setText("Recording... " + String.format("%d:%02d", minutes, seconds));
            } else {
                tvCommentsRecord.setText("Recording... " + String.format("%02d:%02d", minutes, seconds));
            }

            // Reposts itself every second. The ticks only stop through removeCallbacks, which the
            // record toggle and the sheet's dismiss listener both call.
            commentsRecorderHandler.postDelayed(this, 1000);
        }
    };

    RecyclerView rvPosts;
    /**
     * Set to true only when the last page came back full (10 posts); the scroll listener loads
     * another page only while it is true.
     */
    boolean isMoreData = false;
    /**
     * Counts finished page requests, whether they failed or not; it is only used so that the first
     * request shows the HUD.
     */
    int SkipCount = 0;
    MainPostsAdapter adapterPosts;
    MainPostsAdapter.PostsClickListener postsClickListener;
    /**
     * The posts backing the list. Its size is the skip offset for the next page, and the click
     * handlers index into it by adapter position, so any removal must also notify the adapter.
     */
    List<ParseObject> mPosts = new ArrayList<>();

    /**
     * An empty string means the sheet has no recording yet, and the post button refuses to send.
     * Starting a recording sets it to a new file path, and opening a sheet resets it to empty.
     */
    String AudioSavePathInDevice = null;
    /**
     * MediaRecorderReady creates a new recorder for every recording. It is released when recording
     * stops, when the start fails, or when the sheet is dismissed mid-recording.
     */
    MediaRecorder mediaRecorder;
    /**
     * Request code for requestPermission; onRequestPermissionsResult only has a case for
     * MULTIPLE_PERMISSIONS.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Holds the comment audio player. SetUpCommentMP3 creates it and removeMP3 or the play/pause
     * toggle stop and release it; only one comment plays at a time.
     */
    MediaPlayer mMP3Player;

    private ImageView recordingImg;
    private ImageView recordVideoImg;
    ObjectAnimator scaleDown;

    /**
     * checkPermissions tests each of these three and asks for the ones that are missing together
     * in one request.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code used by checkPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Returns the inflated view at once. Its contents are filled in later by the user query
     * callback, so every view lookup below happens inside that callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Assigned before anything else runs, because the click handlers and background callbacks
        // below all use ctx for the HUD, toasts, Glide and colours.
        ctx = getActivity();
        getActivity().findViewById(R.id.selectedIndictor).setVisibility(View.VISIBLE);

        // The settings button is wired here for every profile; the user callback later decides
        // whether it is visible (own profile) or gone.
        view.findViewById(R.id.actionSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent(ctx, Settings.class);
                startActivity(returnIntent);
            }
        });

        // The HUD stays up until the user lookup finishes: it is hidden near the end of the
        // success branch or in the error branch.
        Configurations.showHUD(ctx);
        // Whoever opens this fragment stores the user id under this key first;
        // ShowCommentsDataInRV does this before loading a new ProfileFragment for a commenter.
        String SelectedUserId = new TinyDB(ctx).getString("SELECTED-USER");
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Configurations.USER_CLASS);
        query.whereEqualTo("objectId", SelectedUserId);
        // Fetches the first user record whose objectId matches. Any error the query reports,
        // including one for a missing user, goes to the final else, which hides the HUD and shows
        // a toast.
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                if (e == null) {

                    // The bio label keeps its layout text when the field is null.
                    if(object.getString(Configurations.USER_BIO)!=null){
                        ((TextView)view.findViewById(R.id.tvBio)).setText(object.getString(Configurations.USER_BIO));
                    }

                    // The button's visibility is only ever changed to VISIBLE here, for a
                    // non-empty value, while the click listener is attached whenever the value is
                    // non-null. The same pattern is used for the other three social fields.
                    if(object.getString(Configurations.USER_FB)!=null){
                        if(!object.getString(Configurations.USER_FB).equals("")){
                            view.findViewById(R.id.actionFB).setVisibility(View.VISIBLE);
                        }
                        view.findViewById(R.id.actionFB).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // getPackageInfo throws when the named package is not
                                    // installed, and the catch then opens a web address built from
                                    // the stored value instead of the app link.
                                    ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                    Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + object.getString(Configurations.USER_FB)));
                                    startActivity(fb);
                                } catch (Exception e) {
                                    // The catch also covers a failing startActivity on the app
                                    // link, so any exception ends in this browser intent with the
                                    // stored value appended as the page name.
                                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + object.getString(Configurations.USER_FB)));
                                    startActivity(browse);
                                }



                            }
                        });
                    }

                    if(object.getString(Configurations.USER_TWITTER)!=null){
                        if(!object.getString(Configurations.USER_TWITTER).equals("")){
                            view.findViewById(R.id.actionTwitter).setVisibility(View.VISIBLE);
                        }
                        view.findViewById(R.id.actionTwitter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent twitter = null;
                                    // The stored value is used as a user id in the app link and as
                                    // a path in the web fallback; a missing package or a failed
                                    // start both lead to the catch.
                                    ctx.getPackageManager().getPackageInfo("com.twitter.android", 0);
                                    twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + object.getString(Configurations.USER_TWITTER)));
                                    startActivity(twitter);
                                } catch (Exception e) {
                                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + object.getString(Configurations.USER_TWITTER)));
                                    startActivity(browse);
                                }
                            }
                        });
                    }

                    if(object.getString(Configurations.USER_INSTAGRAM)!=null){
                        if(!object.getString(Configurations.USER_INSTAGRAM).equals("")){
                            view.findViewById(R.id.actionInsta).setVisibility(View.VISIBLE);
                        }

                        view.findViewById(R.id.actionInsta).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent insta = null;
                                    ctx.getPackageManager().getPackageInfo("com.instagram.android", 0);
                                    // The stored value is parsed as a full URI and opened directly
                                    // only when its scheme is http or https. For example, a bare
                                    // name such as "someone" has a null scheme, fails both checks
                                    // and throws, so the catch opens the web address with
                                    // "someone" appended.
                                    Uri instaUri = Uri.parse(object.getString(Configurations.USER_INSTAGRAM));
                                    String instaScheme = instaUri.getScheme();
                                    if (!"http".equalsIgnoreCase(instaScheme) && !"https".equalsIgnoreCase(instaScheme)) {
                                        // Thrown on purpose so that every other scheme reaches the
                                        // same browser fallback as a missing package.
                                        throw new IllegalArgumentException("Unsupported link");
                                    }
                                    insta = new Intent(Intent.ACTION_VIEW, instaUri);
                                    startActivity(insta);
                                } catch (Exception e) {
                                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/" + object.getString(Configurations.USER_INSTAGRAM)));
                                    startActivity(browse);
                                }


                            }
                        });
                    }

                    if(object.getString(Configurations.USER_LINKEDIN)!=null){
                        if(!object.getString(Configurations.USER_LINKEDIN).equals("")){
                            view.findViewById(R.id.actionLinkedIn).setVisibility(View.VISIBLE);
                        }

                        view.findViewById(R.id.actionLinkedIn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Same pattern as the buttons above: if the package lookup
                                    // throws or the app link cannot be started, the catch opens
                                    // the web profile view with the stored value as its id
                                    // parameter.
                                    ctx.getPackageManager().getPackageInfo("com.instagram.android", 0);
                                    Intent linkedin = new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://" + object.getString(Configurations.USER_LINKEDIN)));
                                    startActivity(linkedin);
                                } catch (Exception e) {
                                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/profile/view?id=" + object.getString(Configurations.USER_LINKEDIN)));
                                    startActivity(browse);
                                }

                            }
                        });
                    }


                    ImageView imgUser = view.findViewById(R.id.imgUser);

                    // The avatar field is handed to Glide as a load source; with no value, the
                    // no_image drawable is loaded instead.
                    if (object.getString(Configurations.USER_AVATAR) != null) {
                        Glide.with(ctx).load(object.getString(Configurations.USER_AVATAR)).into(imgUser);
                    } else {
                        Glide.with(ctx).load(R.drawable.no_image).into(imgUser);
                    }

                    final TextView tvUserName = view.findViewById(R.id.tvUserName);
                    final TextView tvFollowerCount = view.findViewById(R.id.tvFollowerCount);
                    final TextView tvActionText = view.findViewById(R.id.tvActionText);
                    // Counts the follow rows whose followed pointer is this user. On error the
                    // label shows 0, and followersCount keeps its previous value.
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Configurations.FOLLOWINGS_CLASS);
                    query.whereEqualTo(Configurations.FOLLOWINGS_FOLLOWED, object);
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null) {
                                followersCount = count;
                                tvFollowerCount.setText(Configurations.FormatNumber(count));
                            } else {
                                tvFollowerCount.setText(Configurations.FormatNumber(0L));
                            }
                        }
                    });

                    final CardView actionFollow = view.findViewById(R.id.actionFollow);
                    // Logs both ids that the next comparison uses, at error level so they appear
                    // in any log filter.
                    Log.e("PROFILE", SelectedUserId +" - "+ ParseUser.getCurrentUser().getObjectId());
                    // On the user's own profile the action label reads "Settings" and the follow
                    // card is hidden, so the follow click handler below matches neither "Track"
                    // nor "Stop Tracking" and does nothing.
                    if (SelectedUserId.equals(ParseUser.getCurrentUser().getObjectId())) {
                        tvActionText.setText("Settings");
                        actionFollow.setVisibility(View.GONE);
                        view.findViewById(R.id.actionSettings).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.actionSettings).setVisibility(View.GONE);
                        actionFollow.setVisibility(View.VISIBLE);
                        // Looks for a follow row from the current user to this user. The callback
                        // ignores the error, so both "no row" and a failed query show "Track".
                        ParseQuery<ParseObject> query2 = new ParseQuery<ParseObject>(Configurations.FOLLOWINGS_CLASS);
                        query2.whereEqualTo(Configurations.FOLLOWINGS_FOLLOWER, ParseUser.getCurrentUser());
                        query2.whereEqualTo(Configurations.FOLLOWINGS_FOLLOWED, object);
                        query2.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (object != null) {
                                    tvActionText.setText("Stop Tracking");
                                    actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDarker));
                                } else {
                                    tvActionText.setText("Track");
                                    actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
                                }
                            }
                        });

                    }


                    // The label text works as the follow state. "Track" creates a row, "Stop
                    // Tracking" finds and deletes it, and any other text is ignored. The label
                    // only changes after the server call succeeds.
                    actionFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tvActionText.getText().toString().equals("Track")) {
                                Configurations.showHUD(ctx);
                                // A follow is one row holding both pointers: follower is the
                                // current user and followed is the profile's user.
                                ParseObject followingObject = new ParseObject(Configurations.FOLLOWINGS_CLASS);
                                followingObject.put(Configurations.FOLLOWINGS_FOLLOWER, ParseUser.getCurrentUser());
                                followingObject.put(Configurations.FOLLOWINGS_FOLLOWED, object);
                                followingObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Configurations.hideHUD();
                                            // The count is adjusted locally instead of being
                                            // counted again, for example from 41 to 42 after a
                                            // successful save.
                                            followersCount++;
                                            tvFollowerCount.setText(Configurations.FormatNumber(followersCount));
                                            tvActionText.setText("Stop Tracking");
                                            actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDarker));
                                        } else {
                                            Configurations.hideHUD();
                                            Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                        }
                                    }
                                });
                            } else if (tvActionText.getText().toString().equals("Stop Tracking")) {
                                Configurations.showHUD(ctx);
                                // Unfollowing first finds the matching row, because the row's id
                                // is not kept from the earlier lookup.
                                ParseQuery<ParseObject> query2 = new ParseQuery<ParseObject>(Configurations.FOLLOWINGS_CLASS);
                                query2.whereEqualTo(Configurations.FOLLOWINGS_FOLLOWER, ParseUser.getCurrentUser());
                                query2.whereEqualTo(Configurations.FOLLOWINGS_FOLLOWED, object);
                                query2.getFirstInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        if (object != null) {
                                            object.deleteInBackground(new DeleteCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    Configurations.hideHUD();
                                                    if (e == null) {
                                                        // Only reached after the delete succeeded; the local
                                                        // count goes down by one to match.
                                                        followersCount--;
                                                        tvFollowerCount.setText(Configurations.FormatNumber(followersCount));
                                                        tvActionText.setText("Track");
                                                        actionFollow.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
                                                    } else {
                                                        Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                                    }
                                                }
                                            });
                                        } else {
                                            // Reached when no row came back for the pair.
                                            Configurations.hideHUD();
                                            Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                        }
                                    }
                                });
                            }

                        }
                    });
                    tvUserName.setText(object.getString(Configurations.USER_USERNAME));

                    // Hidden once the header is filled, while the count, follow-state and post
                    // queries may still be running.
                    Configurations.hideHUD();

                    // rvPosts must be assigned before LoadFables, because its callback sets the
                    // adapter on this field.
                    rvPosts = view.findViewById(R.id.rvPosts);

                    // Only starts the background query; the first page is attached to rvPosts
                    // later, in LoadFables' callback.
                    LoadFables(object);


                    // Kept final so the scroll listener can ask it for the last fully visible row.
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
                    rvPosts.setLayoutManager(layoutManager);
                    final NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
                    // Without this scroll view in the layout no listener is attached, and only the
                    // first page is ever loaded.
                    if(nestedScrollView!=null){
                        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                                // Load the next page once the bottom is reached and the last item is fully visible
                                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                                    // At the bottom the view has scrolled by its content height
                                    // minus its own height; for example 3000 px of content in an
                                    // 1800 px view reaches the bottom at scrollY 1200.
                                    Log.i("nested_sync", "BOTTOM SCROLL " + layoutManager.findLastCompletelyVisibleItemPosition() + " - " + mPosts.size() + " - " + isMoreData);
                                    if (layoutManager.findLastCompletelyVisibleItemPosition()
                                            == mPosts.size() - 1) {
                                        // With 23 posts the pages return 10, 10 and 3, so
                                        // isMoreData is false after the third and further bottom
                                        // scrolls fetch nothing.
                                        if (isMoreData) {
                                            LoadFables(object);
                                        }
                                    }
                                }

                            }
                        });

                    }

                } else {
                    // Covers every failure of the user lookup; nothing else on the screen is
                    // filled in.
                    Configurations.hideHUD();
                    Configurations.ShowToast(ctx, e.getLocalizedMessage());
                }
            }
        });

        // The view is returned before any data has arrived; the callbacks fill it in later.
        return view;
    }



    /**
     * Fetches the next page of the given user's posts, leaving out those the current user has
     * blocked or reported, appends it to mPosts, then builds a new click listener and adapter over
     * the whole list. The same user object is passed for the first page and for every
     * scroll-triggered page.
     */
    private void LoadFables(final ParseObject object) {
        // Only the first request shows the HUD, so loading later pages does not cover the list.
        if (SkipCount == 0) {
            Configurations.showHUD(ctx);
        }
        ParseQuery<ParseObject> query = new ParseQuery<>(Configurations.BUZZ_CLASS_NAME);
        // Each post's author object is fetched in the same response, rather than as a bare
        // pointer.
        query.include(Configurations.BUZZ_USER_POINTER);
        List<String> blockedList = new ArrayList<>();
        blockedList.add(ParseUser.getCurrentUser().getObjectId());
        // The list holds only the current user's id, so a post is left out when its blocked-by or
        // reported-by array contains that id, matching what the block and report actions write.
        query.whereNotContainedIn(Configurations.BLOCKED_BY, blockedList);
        query.whereNotContainedIn(Configurations.REPORTED_BY, blockedList);
        // Restricts results to posts whose author pointer is the profile's user.
        query.whereEqualTo(Configurations.BUZZ_USER_POINTER, object);
        // Pages are 10 posts long and the query skips the posts already in the list. With 20 posts
        // listed it returns posts 21 to 30, newest first; a post deleted, reported or blocked here
        // has left both the list and the server's answer.
        query.setSkip(mPosts.size());
        query.setLimit(10);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // SkipCount advances whether or not the query succeeded, so only the first
                // request shows the HUD.
                SkipCount++;
                Configurations.hideHUD();
                if (e == null) {
                    // A full page suggests more may follow. With exactly 20 posts the second page
                    // is also full, so a third request is made; it returns 0, and isMoreData
                    // becomes false.
                    if (objects.size() == 10) {
                        isMoreData = true;
                    } else {
                        isMoreData = false;
                    }

                    // New posts are appended after those already shown, so positions of earlier
                    // rows do not change.
                    mPosts.addAll(objects);

                    // Rebuilt on every page. It reads mPosts by adapter position at click time, so
                    // positions always index the current list.
                    postsClickListener = new MainPostsAdapter.PostsClickListener() {
                        @Override
                        public void onPositionClicked(final int position, View view) {
                            if (view.getId() == R.id.actionLike) {
                                Configurations.showHUD(ctx);
                                // The liked-by list holds user ids. A tap removes the current
                                // user's id when it is there and adds it otherwise, so a second
                                // tap undoes the first.
                                List<String> likedList = mPosts.get(position).getList(Configurations.BUZZ_LIKED_BY);
                                if (likedList.contains(ParseUser.getCurrentUser().getObjectId())) {
                                    likedList.remove(ParseUser.getCurrentUser().getObjectId());
                                } else {
                                    likedList.add(ParseUser.getCurrentUser().getObjectId());
                                }
                                // The changed list is put back and saved; the rows are refreshed
                                // only after a successful save, and a failure shows the server
                                // message.
                                mPosts.get(position).put(Configurations.BUZZ_LIKED_BY, likedList);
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
                            } else if (view.getId() == R.id.actionMore) {
                                // A single message dialog serves both cases: for the post's author
                                // its two buttons mean delete and edit, for anyone else report and
                                // block.
                                final Dialog dialog = new Dialog(ctx, R.style.AppBottomSheetDialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_msg);
                                final TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                                final TextView dialogMsg = dialog.findViewById(R.id.dialogMsg);
                                final Button btnAction = dialog.findViewById(R.id.actionBtn);
                                final Button actionCancel = dialog.findViewById(R.id.actionCancel);

                                Button btnShare = dialog.findViewById(R.id.actionShare);
                                btnShare.setVisibility(View.VISIBLE);
                                btnShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The shared text includes the post's objectId, and
                                        // createChooser lets the user pick the receiving app each
                                        // time.
                                        ParseObject postObject = mPosts.get(position);
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Here I found a fable on taleshare.example https://app.taleshare.example/index.php?id=" + postObject.getObjectId());
                                        sendIntent.setType("text/plain");
                                        startActivity(Intent.createChooser(sendIntent, "Share via"));

                                    }
                                });


                                View btnCancel = dialog.findViewById(R.id.btnCancelDialog);
                                // Not cancellable, so the back key does not close it; btnCancel or
                                // a successful action closes it.
                                dialog.setCancelable(false);
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {

                                    }
                                });


                                // Ownership is decided by comparing the author pointer's id with
                                // the current user's id.
                                if (mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                                    btnAction.setText("Delete Fable");
                                    // For the author, the cancel button is relabelled and opens
                                    // the edit sheet instead of cancelling.
                                    actionCancel.setText("Edit Fable");
                                    actionCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // storyObject is the same instance as in mPosts, so a
                                            // successful save also changes what the list shows the
                                            // next time it binds.
                                            final ParseObject storyObject = mPosts.get(position);
                                            final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_update_post);
                                            final EditText etPostBody = dialog.findViewById(R.id.etPostBody);
                                            View actionPost = dialog.findViewById(R.id.actionPost);
                                            final ChipGroup topicsGroup = dialog.findViewById(R.id.topicsGroup);
                                            final ChipGroup interestsGroup = dialog.findViewById(R.id.interestsGroup);

                                            etPostBody.setText(storyObject.getString(Configurations.BUZZ_TEXT));
                                            final TextView tvCharactersCount = dialog.findViewById(R.id.tvCharactersCount);
                                            // Shows the characters left out of 150; a 40-character
                                            // body shows 110.
                                            tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                            etPostBody.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                    // Recomputed after every edit, from the whole
                                                    // current text.
                                                    tvCharactersCount.setText(String.valueOf(150 - etPostBody.getText().toString().length()));
                                                }

                                                @Override
                                                public void afterTextChanged(Editable editable) {

                                                }
                                            });

                                            topicsGroup.setSelectionRequired(true);
                                            interestsGroup.setSelectionRequired(true);

                                            // Loads every topic and adds a checkable chip for
                                            // each, tagged with its id, and checks those whose id
                                            // is in the post's topic id list. If this query fails
                                            // the group stays empty and the save check below
                                            // refuses to continue.
                                            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Configurations.BUZZ_TOPICS_CLASS);
                                            query.findInBackground(new FindCallback<ParseObject>() {
                                                @Override
                                                public void done(List<ParseObject> objects, ParseException e) {
                                                    if (e == null) {
                                                        for (int i = 0; i < objects.size(); i++) {
                                                            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.custom_chip, topicsGroup, false);
                                                            chip.setText(objects.get(i).getString(Configurations.BUZZ_TOPICS_TITLE));
                                                            chip.setTag(objects.get(i).getObjectId());

                                                            if (storyObject.getList(Configurations.BUZZ_TOPICS_IDS).contains(objects.get(i).getObjectId())) {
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

                                            // Same as the topics above, for interests, checked
                                            // against the post's interest id list.
                                            ParseQuery<ParseObject> query2 = new ParseQuery<ParseObject>(Configurations.BUZZ_INTERESTS_CLASS);
                                            query2.findInBackground(new FindCallback<ParseObject>() {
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
                                            // Once shown, the sheet is forced fully open, cannot
                                            // collapse or be hidden, and is snapped back to
                                            // expanded whenever a drag starts, so it can only be
                                            // closed by code.
                                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialogInterface) {
                                                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                                                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);

                                                    // design_bottom_sheet is the container the Material
                                                    // library places the sheet content in; its behaviour
                                                    // controls the sheet's state.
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

                                            actionPost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // An empty body shakes the text field sideways for
                                                    // one second and nothing is saved.
                                                    if (etPostBody.getText().toString().equals("")) {
                                                        ObjectAnimator.ofFloat(etPostBody, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                                        return;
                                                    }
                                                    List<String> topicsIds = new ArrayList<>();
                                                    List<String> interestsIds = new ArrayList<>();
                                                    List<String> topics = new ArrayList<>();
                                                    List<String> interests = new ArrayList<>();

                                                    // Chips are read back in view order: the tag holds
                                                    // the id and the text holds the title, giving two
                                                    // parallel lists per group.
                                                    for (int i = 0; i < topicsGroup.getChildCount(); i++) {
                                                        Chip chip = (Chip) topicsGroup.getChildAt(i);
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

                                                    // At least one topic and one interest must be
                                                    // checked; otherwise that group shakes and the save
                                                    // is skipped.
                                                    if (topics.size() == 0) {
                                                        ObjectAnimator.ofFloat(topicsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                                        return;
                                                    }
                                                    if (interests.size() == 0) {
                                                        ObjectAnimator.ofFloat(interestsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                                        return;
                                                    }

                                                    Configurations.showHUD(ctx);

                                                    // All five fields are replaced together, so ids and
                                                    // titles stay paired in the order they were read.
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
                                                                // The sheet only closes after a successful save; on
                                                                // error it stays open with the edits kept.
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

                                    dialogTitle.setText("Delete/Edit");
                                    dialogMsg.setText("Choose delete/edit this action can not be reversed.");

                                    // Deletes the post on the server, and only after success
                                    // removes it from mPosts and refreshes the list.
                                    btnAction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Configurations.showHUD(ctx);
                                            mPosts.get(position).deleteInBackground(new DeleteCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    Configurations.hideHUD();
                                                    if (e == null) {
                                                        if (e == null) {
                                                            dialog.dismiss();
                                                            // Uses the position captured when the menu opened,
                                                            // which matches the row as long as mPosts has not
                                                            // changed since.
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
                                    btnAction.setText("Report Fable");
                                    actionCancel.setText("Block Fable");

                                    dialogTitle.setText("Report/Block");
                                    dialogMsg.setText("GarroVia makes sure that our community is a safe place for all the users, and our terms and conditions are the most important part of our app. If you feel this post is violating the terms of GarroVia please report.");

                                    // Reporting fetches the latest server copy first, so the check
                                    // and the count include reports from other users.
                                    btnAction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Configurations.showHUD(ctx);
                                            mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(ParseObject object, ParseException e) {
                                                    if (object != null) {
                                                        List<String> reportedList = object.getList(Configurations.REPORTED_BY);
                                                        // A repeat report changes nothing and leaves the
                                                        // dialog open.
                                                        if (reportedList.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                            Configurations.hideHUD();
                                                            Configurations.ShowToast(ctx, "Item already reported by you!");
                                                        } else {
                                                            reportedList.add(ParseUser.getCurrentUser().getObjectId());
                                                            // Posts reported by more than ten users are deleted
                                                            if (reportedList.size() > 10) {
                                                                mPosts.get(position).deleteInBackground(new DeleteCallback() {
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
                                                            } else {
                                                                mPosts.get(position).put(Configurations.REPORTED_BY, reportedList);
                                                                mPosts.get(position).saveInBackground(new SaveCallback() {
                                                                    @Override
                                                                    public void done(ParseException e) {
                                                                        Configurations.hideHUD();
                                                                        if (e == null) {
                                                                            dialog.dismiss();
                                                                            // The post is taken off this screen at once, the
                                                                            // same as the query's reported-by filter does on
                                                                            // later loads.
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
                                                        // If the fetch returned nothing, the report is added
                                                        // to the locally held list, and the post is dropped
                                                        // from this screen once the save succeeds.
                                                        List<String> reportedList = mPosts.get(position).getList(Configurations.REPORTED_BY);
                                                        reportedList.add(ParseUser.getCurrentUser().getObjectId());
                                                        mPosts.get(position).put(Configurations.REPORTED_BY, reportedList);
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

                                    // Blocking follows the report flow: fetch the latest copy,
                                    // treat a missing list as empty, and add the current user's id
                                    // unless it is already there.
                                    actionCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Configurations.showHUD(ctx);
                                            mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(ParseObject object, ParseException e) {
                                                    if (object != null) {
                                                        List<String> blockedList = object.getList(Configurations.BLOCKED_BY);
                                                        if (blockedList == null) {
                                                            blockedList = new ArrayList<>();
                                                        }
                                                        // An already blocked post shows the same message as
                                                        // a new block, without saving anything.
                                                        if (blockedList.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                            Configurations.hideHUD();
                                                            Configurations.ShowToast(ctx, "Fable Successfully Blocked!");
                                                        } else {
                                                            blockedList.add(ParseUser.getCurrentUser().getObjectId());
                                                            mPosts.get(position).put(Configurations.BLOCKED_BY, blockedList);
                                                            mPosts.get(position).saveInBackground(new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {
                                                                    Configurations.hideHUD();
                                                                    if (e == null) {
                                                                        dialog.dismiss();
                                                                        // Removed here as well, matching the query's
                                                                        // blocked-by filter that keeps it out of later
                                                                        // loads.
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
                                                        // If the fetch returned nothing, the block is added
                                                        // to the locally held list, and the post is removed
                                                        // from the screen on success.
                                                        List<String> blockedList = mPosts.get(position).getList(Configurations.BLOCKED_BY);
                                                        if (blockedList == null) {
                                                            blockedList = new ArrayList<>();
                                                        }
                                                        blockedList.add(ParseUser.getCurrentUser().getObjectId());
                                                        mPosts.get(position).put(Configurations.BLOCKED_BY, blockedList);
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


                                // The only close button for the non-cancellable dialog.
                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                            } else if (view.getId() == R.id.actionComments) {

                                // A new sheet starts with no recording and stops any comment audio
                                // still playing from an earlier sheet.
                                AudioSavePathInDevice = "";
                                removeMP3();
                                final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_comments);
                                // Points the shared label at this sheet, so the timer runnable
                                // writes into the open sheet.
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
                                // The back key does not close the sheet; actionDismiss or a
                                // successful post closes it, and both pass through the dismiss
                                // listener below.
                                dialog.setCancelable(false);

                                // A blink from transparent to opaque and back, repeating until
                                // cancelled. It is started when recording begins and cancelled on
                                // stop or dismiss.
                                final Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(50); //You can manage the blinking time with this parameter
                                anim.setStartOffset(20);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(Animation.INFINITE);

                                // RecordingState is reset for every sheet, so a new sheet always
                                // starts idle.
                                RecordingState = "NONE";
                                final View recordingImage = dialog.findViewById(R.id.recordingImage);
                                final View postCommentAction = dialog.findViewById(R.id.postCommentAction);

                                postCommentAction.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Two rules guard posting: a recording must exist,
                                        // otherwise the mic image shakes, and recording must have
                                        // stopped, otherwise the post button shakes.
                                        if (AudioSavePathInDevice.equals("")) {
                                            ObjectAnimator.ofFloat(recordingImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                            return;
                                        }
                                        if (RecordingState.equals("RECORDING")) {
                                            ObjectAnimator.ofFloat(postCommentAction, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
                                            return;
                                        }

                                        try {
                                            postCommentAction.setVisibility(View.VISIBLE);
                                            Configurations.ShowToast(ctx, "Sending...");
                                            Configurations.showHUD(ctx);

                                            // The comment points at the post and carries a fixed
                                            // text body that marks it as audio.
                                            final ParseObject newComment = new ParseObject(Configurations.BUZZ_COMMENTS_CLASS);
                                            newComment.put(Configurations.BUZZ_POST_POINTER, mPosts.get(position));
                                            newComment.put(Configurations.BUZZ_COMMENT_BODY, "[Audio]");

                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                            // The duration is read from the recorded file's
                                            // metadata, in milliseconds, as text.
                                            retriever.setDataSource(AudioSavePathInDevice);
                                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            // The retriever is released once the duration has been
                                            // read, before it is parsed.
                                            retriever.release();

                                            Log.v("time", time);
                                            // The recording length in ms is turned into "mm:ss".
                                            // For example, 65000 ms gives minutes "01" and seconds
                                            // "5", which becomes "01:05". 75000 ms becomes
                                            // "01:15", and 605000 ms "10:05".
                                            long milliSeconds = Long.parseLong(time);
                                            String seconds = String.valueOf((milliSeconds % 60000) / 1000);
                                            Log.v("seconds", seconds);
                                            String minutes = String.format("%02d", milliSeconds / 60000);
                                            String duration = minutes + ":" + seconds;
                                            String recordingLength;
                                            if (seconds.length() == 1) {
                                                recordingLength = minutes + ":0" + seconds;
                                            } else {
                                                recordingLength = minutes + ":" + seconds;
                                            }

                                            // The padded "mm:ss" string is what gets stored as the
                                            // comment's length.
                                            newComment.put(Configurations.BUZZ_COMMENT_AUDIO_LENGTH, recordingLength);
                                            newComment.put(Configurations.BUZZ_COMMENT_USER_POINTER, ParseUser.getCurrentUser());


                                            // The whole file is read into memory and uploaded
                                            // first; the comment is saved only after the upload
                                            // succeeds, because it must point at the saved file.
                                            final ParseFile audioFile = new ParseFile("recorder.3gp", ConvertFileToBytes(AudioSavePathInDevice));
                                            audioFile.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        newComment.put(Configurations.BUZZ_COMMENT_AUDIO, audioFile);
                                                        newComment.put(Configurations.BUZZ_COMMENT_CONTENT_TYPE, Configurations.TYPE_AUDIO);
                                                        newComment.saveInBackground(new SaveCallback() {
                                                            @Override
                                                            public void done(ParseException e) {
                                                                if (e == null) {
                                                                    // A missing count reads as 0, so the first comment
                                                                    // stores 1; a post with 4 becomes 5. The post is
                                                                    // saved without waiting for the result.
                                                                    double commentsCount = mPosts.get(position).getDouble(Configurations.COMMENTS_COUNT) + 1;
                                                                    mPosts.get(position).put(Configurations.COMMENTS_COUNT, commentsCount);
                                                                    mPosts.get(position).saveInBackground();
                                                                    Configurations.hideHUD();

                                                                    final String pushMessage = ParseUser.getCurrentUser().getString(Configurations.USER_USERNAME) + " left comment on your post.";
                                                                    // The author is fetched only if it is still just a
                                                                    // pointer, then handed to sendPushNotification with
                                                                    // the message, the comment type and the post.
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

                                                                    // The sheet closes and the post rows refresh, so the
                                                                    // new count can show.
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
                                });

                                dialog.findViewById(R.id.actionRecord).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.e("<><><><>", "Pressed");
                                        // The same button starts recording when idle and stops it
                                        // when recording.
                                        if (RecordingState.equals("NONE")) {
                                            // When this returns false the missing permissions have
                                            // just been requested and nothing is recorded on this
                                            // tap; recording starts on a later tap once all three
                                            // are granted.
                                            if (checkPermissions()) {
                                                Configurations.ShowToast(ctx, "Recording...");

                                                // create new recording path
                                                AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + HomeFragment.getRandomString(5) + "AudioRecording.3gp";

                                                // Reads AudioSavePathInDevice as its output file, so
                                                // the path has to be set before this call.
                                                MediaRecorderReady();

                                                try {
                                                    // Set before prepare and start so that both catch
                                                    // blocks can return the state to NONE if either one
                                                    // throws.
                                                    RecordingState = "RECORDING";
                                                    mediaRecorder.prepare();
                                                    mediaRecorder.start();
                                                    // The post button stays hidden while recording. It
                                                    // is shown again when recording stops.
                                                    postCommentAction.setVisibility(View.GONE);

                                                    recordingImage.startAnimation(anim);

                                                    // startTime is set just before the first tick,
                                                    // posted with no delay, so the label starts at
                                                    // 00:00.
                                                    startTime = System.currentTimeMillis();
                                                    commentsRecorderHandler.postDelayed(commentsRecorderRunnable, 0);

                                                } catch (IllegalStateException e) {
                                                    // After a failed start the recorder is released, and
                                                    // the next tap creates a new one through
                                                    // MediaRecorderReady.
                                                    RecordingState = "NONE";
                                                    mediaRecorder.release();
                                                    Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                                } catch (Exception ex) {
                                                    RecordingState = "NONE";
                                                    mediaRecorder.release();
                                                    Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                                }
                                            } else {
                                                requestPermission();
                                            }
                                        } else {
                                            // Stopping runs in this order: end the blink, stop and
                                            // release the recorder, set the state back to NONE,
                                            // show the post button, reset the label, stop the
                                            // timer ticks and switch the mic image to the recorded
                                            // icon.
                                            anim.cancel();

                                            mediaRecorder.stop();
                                            mediaRecorder.release();
                                            RecordingState = "NONE";
                                            postCommentAction.setVisibility(View.VISIBLE);

                                            tvCommentsRecord.setText("Press the Mic icon to start recording...");

                                            commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);
                                            ((ImageView) dialog.findViewById(R.id.recordingImage)).setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_microphone_recorded));
                                        }
                                    }
                                });

                                final ImageView rvEmpty = dialog.findViewById(R.id.rvEmpty);
                                final RecyclerView rvComments = dialog.findViewById(R.id.rvComments);
                                // Hidden until the comment query decides between the list and the
                                // empty image.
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

                                // Loads the post's comments with each commenter object included,
                                // so profile navigation and the delete check have the commenter's
                                // id.
                                ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.BUZZ_COMMENTS_CLASS);
                                query.whereEqualTo(Configurations.BUZZ_POST_POINTER, mPosts.get(position));
                                query.include(Configurations.BUZZ_COMMENT_USER_POINTER);
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            // With no comments, or on any error, the list
                                            // container is hidden and the empty image shown.
                                            if (objects.size() > 0) {
                                                swipe_container.setVisibility(View.VISIBLE);
                                                ShowCommentsDataInRV(rvComments, objects);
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


                                // Runs on every dismissal. The recorder is only stopped and
                                // released if it is still recording, then the state is reset and
                                // the timer ticks removed.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (mediaRecorder != null) {
                                            anim.cancel();
                                            if (RecordingState.equals("RECORDING")) {
                                                mediaRecorder.stop();
                                                mediaRecorder.release();
                                            }
                                        }
                                        RecordingState = "NONE";
                                        commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);
                                    }
                                });

                                dialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mediaRecorder != null) {
                                            anim.cancel();
                                            if (RecordingState.equals("RECORDING")) {
                                                mediaRecorder.stop();
                                                mediaRecorder.release();
                                            }
                                        }
                                        // The state is set to NONE before dismissing, so the
                                        // dismiss listener that follows sees NONE and does not
                                        // stop or release the recorder a second time.
                                        RecordingState = "NONE";
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();


                            } else if (view.getId() == R.id.actionPlay) {
                                // Playing a post's audio is handed to HomeActivity.PlayMp3 with
                                // the post, its position and the context.
                                HomeActivity.PlayMp3(mPosts.get(position), position, ctx);
                            }


                        }

                        @Override
                        public void onLongClicked(int position) {

                        }
                    };

                    // A new adapter over the whole mPosts list is installed after every page,
                    // together with the freshly built listener.
                    adapterPosts = new MainPostsAdapter(ctx, mPosts, postsClickListener);
                    rvPosts.setAdapter(adapterPosts);

                    // The empty image is shown only when the list is still empty after the page
                    // arrives.
                    if (mPosts.size() == 0) {
                        view.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                    }

                } else {
                    // A failed page request also shows the empty image, whatever is already in the
                    // list.
                    view.findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Gives the comment list a vertical layout and a new CommentsAdapter over commentsList. Its
     * listener handles three taps: open the commenter's profile, play or pause the comment's
     * audio, and delete it. The adapter is kept in adapterComments so playback callbacks can
     * update its indexes.
     */
    private void ShowCommentsDataInRV(final RecyclerView rvComments, final List<ParseObject> commentsList) {
        rvComments.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        adapterComments = new CommentsAdapter(new CommentsClickListener() {
            @Override
            public void onPositionClicked(final int position, View view) {
                final ParseObject object = commentsList.get(position);
                if (view.getId() == R.id.profileAction) {
                    // onCreateView reads this key, so the new ProfileFragment handed to
                    // HomeActivity.loadFragment shows the commenter.
                    new TinyDB(ctx).putString("SELECTED-USER", object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId());
                    ((HomeActivity) ctx).loadFragment(new ProfileFragment());
                } else if (view.getId() == R.id.playPauseAction) {
                    // Tapping the playing row stops playback and clears both indexes to -1. Any
                    // other row, including one still preparing, is marked preparing and set up
                    // from scratch.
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
                        // The row is marked preparing first, so the adapter can show it while the
                        // audio loads; SetUpCommentMP3 clears it when loading ends.
                        adapterComments.currentPreparingIndex = position;
                        adapterComments.notifyDataSetChanged();
                        SetUpCommentMP3(object, position);
                    }
                } else if (view.getId() == R.id.actionDelete) {
                    // Only the comment's author can delete it; anyone else gets a toast.
                    if (object.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
                        dlgAlert.setMessage("Are you sure you want to delete?");
                        dlgAlert.setTitle(R.string.app_name);
                        dlgAlert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Configurations.showHUD(ctx);
                                object.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Configurations.hideHUD();
                                        if (e == null) {
                                            // After the server delete, the comment is removed by
                                            // position and both lists refresh; the post's stored
                                            // comment count is not changed here.
                                            commentsList.remove(position);
                                            rvComments.getAdapter().notifyDataSetChanged();
                                            rvPosts.getAdapter().notifyDataSetChanged();

                                        } else {
                                            Configurations.ShowToast(ctx, e.getMessage());
                                        }


                                    }
                                });
                            }
                        });
                        dlgAlert.setNegativeButton("Cancel", null);
                        // The confirm dialog cannot be dismissed by the back key; one of its two
                        // buttons must be used.
                        dlgAlert.setCancelable(false);

                        dlgAlert.setIcon(R.drawable.logo);
                        dlgAlert.create().show();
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
     * Asks for storage write and audio recording under RequestPermissionCode (1).
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) ctx, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Sets up a new recorder for AudioSavePathInDevice with microphone input, the 3GPP container
     * and the AMR narrow-band encoder. MediaRecorder requires the source before the output format
     * and the format before the encoder and the file, so this order must stay. The caller still
     * has to prepare and start it.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }


    /**
     * Returns true only when all three permissions are already granted. Otherwise it requests just
     * the missing ones under MULTIPLE_PERMISSIONS and returns false; for example, with only audio
     * missing it asks for RECORD_AUDIO alone.
     */
    private  boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(ctx,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
       return  true;
    }

    /**
     * Only the MULTIPLE_PERMISSIONS result is looked at, and only its first entry is logged; the
     * next record tap checks all three permissions again through checkPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    Log.i("<><><><><>","ALL PERMISSIONS GRANTED!");
                }
                return;
            }
        }
    }

    View newPostImageContainer;
    View imageAction;
    ImageView newPostCover;
    ImageView selectedImage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                try {
                    Uri imageUri = returnedIntent.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(Parse.getApplicationContext().getContentResolver(), imageUri);
                    bitmap = Configurations.scaleBitmapToMaxSize(600, bitmap);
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
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext().getContentResolver(), returnedIntent.getData());
                    bitmap = Configurations.scaleBitmapToMaxSize(600, bitmap);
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
     * Reads the whole file into memory in 1024-byte chunks and returns the bytes. A 2500-byte file
     * is read as 1024, 1024 and 452 bytes before read returns -1. A missing file throws from the
     * stream constructor to the caller.
     */
    public static byte[] ConvertFileToBytes(String filePath) throws Exception {
        Log.e("<><><><><>", filePath);
        ByteArrayOutputStream ous = new ByteArrayOutputStream();
        InputStream ios = new FileInputStream(new File(filePath));
        byte[] buffer = new byte[1024];
        int read;
        while ((read = ios.read(buffer)) != -1) {
            ous.write(buffer, 0, read);
        }
        ios.close();

        return ous.toByteArray();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops comment audio when the screen goes to the background.
        removeMP3();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player once more when the fragment is destroyed.
        removeMP3();
    }

    boolean isImagesSelected = false;

    /**
     * Either "NONE" or "RECORDING"; the record toggle, the post button and both dismiss paths read
     * it.
     */
    String RecordingState = "NONE";

    /**
     * Stops the player if it is playing and releases it. The field keeps its reference afterwards,
     * and any exception on the way is printed and followed by another release.
     */
    private void removeMP3() {
        try {
            if (mMP3Player != null) {
                if (mMP3Player.isPlaying()) {
                    mMP3Player.stop();
                }
                mMP3Player.release();
            }

        } catch (Exception e) {
            e.printStackTrace();
            mMP3Player.release();
        }
    }

    boolean isNewPostCoverSelected = false;

    /**
     * Releases any earlier player and starts loading this comment's audio. currentPreparingIndex
     * is cleared when loading ends in any way (prepared, failed or finished), and
     * currentPlayingIndex is set to this position only once playback starts and back to -1 when it
     * completes.
     */
    private void SetUpCommentMP3(final ParseObject object, final int position) {
        removeMP3();
        mMP3Player = new MediaPlayer();
        mMP3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Both indexes go back to -1 when playback ends, so no row shows as playing.
                adapterComments.currentPreparingIndex = -1;
                adapterComments.currentPlayingIndex = -1;
                adapterComments.notifyDataSetChanged();
            }
        });
        mMP3Player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Not handled here, so onCompletion follows and puts the row back.
                Configurations.ShowToast(ctx, "This audio could not be loaded!");
                return false;
            }
        });
        try {
            // The audio is loaded from the comment file's URL, and prepare runs in the
            // background; onPrepared below starts it.
            mMP3Player.setDataSource(object.getParseFile(Configurations.BUZZ_COMMENT_AUDIO).getUrl());
            // prepareAsync returns at once; if the data source cannot be set, the catch below
            // clears the preparing row and shows a toast.
            mMP3Player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // For example, a comment with no audio file fails here before preparing, and its row
            // returns to the idle state.
            adapterComments.currentPreparingIndex = -1;
            adapterComments.notifyDataSetChanged();
            Configurations.ShowToast(ctx, "This audio could not be loaded!");
        }
        // The prepared event comes later through the player's event handler, so this listener,
        // attached right after prepareAsync, is the one that receives it.
        mMP3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    // Playback starts, and the row moves from preparing to playing.
                    mMP3Player.start();
                    adapterComments.currentPreparingIndex = -1;
                    adapterComments.currentPlayingIndex = position;
                    adapterComments.notifyDataSetChanged();

                }
            }
        });


    }


    private void HandleRecordingAnimation(boolean flag) {
        if (flag) {
            recordVideoImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_recording_circle));
            recordingImg.setVisibility(View.VISIBLE);
            scaleDown.resume();
        } else {
            scaleDown.pause();
            recordingImg.setVisibility(View.GONE);
            recordVideoImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_record));
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the indicator that onCreateView made visible.
        getActivity().findViewById(R.id.selectedIndictor).setVisibility(View.GONE);
    }
}
