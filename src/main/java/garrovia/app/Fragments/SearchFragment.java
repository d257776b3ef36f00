/*
 * Builds the search screen: an image slider fed from the SearchSlider class, a stack of topic
 * cards that each show the three most-played posts of one topic, and, once the user submits text,
 * four result sections for users, topics, interests and posts. LoadTopics fetches one topic per
 * request and calls itself with skip+1 from inside the posts callback, so cards are appended one
 * after another in the server's newest-first topic order. Post rows in the topic cards and in the
 * post results share one set of actions: like, open the author's profile, share, edit or delete
 * the user's own post, report or block other posts, record and send an audio comment, and play the
 * post. The comments sheet, the recorder and the comment player keep their state in shared fields
 * such as RecordingState, AudioSavePathInDevice, mediaRecorder and mMP3Player, so a new recording
 * or a new player takes the place of the one held before.
 */
package garrovia.app.Fragments;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import garrovia.app.Adapters.InterestsAdapter;
import garrovia.app.Adapters.MainPostsAdapter;
import garrovia.app.Adapters.TopicsAdapter;
import garrovia.app.Configurations;
import garrovia.app.HomeActivity;
import garrovia.app.InterestsActivity;
import garrovia.app.R;
import garrovia.app.SelectableRoundedImageView;
import garrovia.app.TinyDB;
import garrovia.app.TopicsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements ViewPager.OnPageChangeListener so the slider reports page changes straight to this
 * fragment, where onPageSelected moves the highlighted indicator dot; the other two listener
 * methods are required by the interface and do nothing.
 */
public class SearchFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Root of the inflated layout; every later lookup of this screen's widgets goes through it,
     * including the lookups made inside Parse callbacks that run after onCreateView has returned.
     */
    private View view;

    /**
     * Result lists shown inside searchingContainer; each one gets a vertical LinearLayoutManager
     * in onCreateView before any adapter is attached, and PerformSearch fills them from the top*
     * lists below.
     */
    private RecyclerView rvUsers, rvInterests, rvTopics, rvStories;
    /**
     * mainView holds the slider and the topic cards, and it is always shown or hidden opposite
     * searchingContainer: PerformSearch switches to the results, while the text watcher switches
     * back when the field becomes empty. LoadTopics appends cards to its own local lookup of the
     * itemContainer id rather than to this field.
     */
    View itemContainer, mainView;
    View searchingContainer;

    /**
     * The hosting activity, captured in onCreateView and used as the Context for queries, dialogs,
     * Glide and toasts; it is also cast to HomeActivity whenever a profile is opened, so those
     * paths need that activity as the host.
     */
    private Context ctx;


    /**
     * Backing lists for the four search sections; PerformSearch clears all of them before querying
     * and each query callback refills only its own list, while the adapters read these lists by
     * position and size.
     */
    List<ParseObject> topUsers = new ArrayList<>();
    List<ParseObject> topInterests = new ArrayList<>();
    List<ParseObject> topTopics = new ArrayList<>();
    List<ParseObject> topStories = new ArrayList<>();

    /**
     * Adapter of the comments list that is currently open; its currentPlayingIndex and
     * currentPreparingIndex mark which comment row is loading or playing, and the callbacks of the
     * player built in SetUpCommentMP3 update them and redraw.
     */
    CommentsAdapter adapterComments;
    /**
     * adapterPosts is reassigned by every topic card that loads, so after the chain finishes it
     * refers to the last card's adapter; adapterStories backs the post section of the search
     * results.
     */
    MainPostsAdapter adapterPosts;
    MainPostsAdapter adapterStories;
    /**
     * Reassigned for each topic card and again for the post search results; every MainPostsAdapter
     * receives the instance current at its construction, so a later reassignment does not change
     * which listener an existing row calls.
     */
    MainPostsAdapter.PostsClickListener postsClickListener;

    //View Pager for top data
    ViewPager mViewPager;

    // Objects for view pager images
    private LinearLayout viewPagerCountDots;
    /**
     * One indicator dot per slider page, created in setPageViewIndicator and recoloured in
     * onPageSelected; dotsCount is kept equal to the array length so both loops stay in range.
     */
    private ImageView[] dots;
    private int dotsCount;

    /**
     * Created only after the SearchSlider query succeeds, because it reads sliderData for its page
     * count and takes its inflater from ctx when constructed.
     */
    private SliderAdapter mAdapter;

    /**
     * Player for a single audio comment; SetUpCommentMP3 releases the previous one through
     * removeMP3 before creating a new one, and mUpdateTimeTask reads its duration and position
     * every second while it plays.
     */
    MediaPlayer mMP3Player;

    /**
     * MediaRecorderReady builds a new recorder for every recording; it is released when the user
     * stops recording, when prepare or start fails, or when the comments sheet closes while
     * recording.
     */
    MediaRecorder mediaRecorder;

    /**
     * Status line of the comments sheet that is open now; commentsRecorderRunnable writes the
     * elapsed recording time into it every second, and stopping resets it to the prompt text.
     */
    TextView tvCommentsRecord;
    /**
     * Holds either "NONE" or "RECORDING"; the record button, the post button and both close paths
     * of the comments sheet branch on it, and it is set back to "NONE" whenever a comments sheet
     * is opened.
     */
    String RecordingState = "NONE";

    /**
     * Rows of the SearchSlider class, newest first; SliderAdapter reads one image and one title
     * per position and setPageViewIndicator creates one dot per row.
     */
    List<ParseObject> sliderData = new ArrayList<>();

    /**
     * Wall-clock time in milliseconds at which the current recording started;
     * commentsRecorderRunnable subtracts it from the current time to show how long the user has
     * been recording.
     */
    long startTime = 0;
    /**
     * Duration labels of the most recent audio player sheet; mUpdateTimeTask writes into whichever
     * pair SetUpCommentMP3 looked up last.
     */
    TextView tvTotal, tvCurrent;

    /**
     * Inflates the screen, wires the search field and buttons, starts the slider query and starts
     * the topic-card chain; slider pages and topic cards arrive later through Parse callbacks that
     * write into the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // right after this, the host's search tab icon is tinted in the accent colour, and
        // onDetach tints it back to black.
        view = inflater.inflate(R.layout.fragment_search, container, false);
        ((ImageView) getActivity().findViewById(R.id.imgSearch)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        ctx = getActivity();
        // Stores the value SEARCH under the LAST_FRAGMENT key through TinyDB each time this view
        // is created.
        new TinyDB(ctx).putString("LAST_FRAGMENT", "SEARCH");

        rvUsers = view.findViewById(R.id.rvUsers);
        rvInterests = view.findViewById(R.id.rvInterests);
        rvTopics = view.findViewById(R.id.rvTopics);
        rvStories = view.findViewById(R.id.rvStories);

        itemContainer = view.findViewById(R.id.itemContainer);

        searchingContainer = view.findViewById(R.id.searchingContainer);
        mainView = view.findViewById(R.id.mainView);

        // Every result list scrolls vertically; ShowSearchUsers sets a fresh vertical manager on
        // rvUsers once more before showing users.
        rvUsers.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rvInterests.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rvTopics.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rvStories.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));

        mViewPager = view.findViewById(R.id.viewpager);
        // Hidden until the slider query returns, so only its progress view shows while loading; if
        // the query fails the pager stays hidden.
        mViewPager.setVisibility(View.GONE);

        // Raw query on the SearchSlider class ordered newest first; the result fills sliderData
        // once and is not reloaded while this view exists.
        ParseQuery mQuery = new ParseQuery("SearchSlider");

        mQuery.orderByDescending("createdAt");
        mQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> images, ParseException e) {
                if (e == null) {
                    // sliderData is filled before the adapter is set because the pager asks the
                    // adapter for getCount as soon as it is attached.
                    sliderData.addAll(images);

                    view.findViewById(R.id.sliderProgress).setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);

                    // Looked up only now because setPageViewIndicator adds the dots into this
                    // layout and needs it non-null when it runs.
                    viewPagerCountDots = view.findViewById(R.id.viewPagerCountDots);

                    mAdapter = new SliderAdapter();
                    mViewPager.setAdapter(mAdapter);
                    // Starts on page 0, which matches setPageViewIndicator marking dot 0 as
                    // selected whenever there is at least one page.
                    mViewPager.setCurrentItem(0);
                    // Registers this fragment as the page listener so onPageSelected can move the
                    // selected dot as the user swipes.
                    mViewPager.setOnPageChangeListener(SearchFragment.this);
                    setPageViewIndicator();
                } else {
                    // On failure only the spinner is removed; the pager stays GONE and no dots are
                    // created, so the slider area is simply empty.
                    e.printStackTrace();
                    view.findViewById(R.id.sliderProgress).setVisibility(View.GONE);
                }
            }
        });

        // The same field feeds the search button and the keyboard search action; both read its
        // text at the moment they fire, not when the listeners are set.
        EditText etSearch = view.findViewById(R.id.etSearch);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // An emptied field brings back the main view with the slider and topic cards;
                // typing alone never starts a search, which waits for the button or the keyboard
                // action.
                if (etSearch.getText().toString().length() == 0) {

                    searchingContainer.setVisibility(View.GONE);
                    mainView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Search button: empty text shows a toast, and any other text is passed to PerformSearch
        // exactly as typed with no trimming, so a single space is searched as a space.
        view.findViewById(R.id.actionSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etSearch.getText().toString().length() > 0) {
                    PerformSearch(etSearch.getText().toString());
                } else {
                    Configurations.ShowToast(ctx, "You must type something!");
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is handled and consumed; every other action
                // returns false so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (etSearch.getText().toString().length() > 0) {
                        PerformSearch(etSearch.getText().toString());
                    } else {
                        Configurations.ShowToast(ctx, "You must type something!");
                    }
                    return true;
                }
                return false;
            }
        });


        // Starts the one-topic-at-a-time chain at offset 0, which is also the call that shows the
        // HUD.
        LoadTopics(0);
        return view;
    }

    /**
     * Fetches the topic at offset skip in newest-first order, builds a card with up to three of
     * its most-played posts, and calls itself with skip+1 from inside the posts callback, so
     * requests run strictly one after another and cards keep topic order. The chain stops when no
     * topic comes back at that offset or the topic query fails. Example: with 6 topics the calls
     * run with skip 0 through 6, and the call with skip 6 finds nothing and ends.
     */
    private void LoadTopics(int skip) {
        // The HUD opens with the first call and is hidden when skip reaches 4, so it covers only
        // the first cards; with fewer topics the final branch of the chain hides it instead.
        if (skip == 0) {
            Configurations.showHUD(ctx);
        }
        if (skip == 4) {
            Configurations.hideHUD();
        }

        // Local lookup of the container the callback below appends cards to; it shadows the
        // itemContainer field of the same name.
        LinearLayout itemContainer = view.findViewById(R.id.itemContainer);

        ParseQuery<ParseObject> query = new ParseQuery<>(Configurations.BUZZ_TOPICS_CLASS);
        query.orderByDescending("createdAt");
        query.setSkip(skip);
        // setLimit(1) together with getFirstInBackground yields at most the single topic at this
        // offset; object comes back null when there is none or the request fails.
        query.setLimit(1);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null) {

                    // With a null parent the card root's own layout attributes are not applied;
                    // addView later gives the card the container's default layout params.
                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View myView = inflater.inflate(R.layout.layout_trending, null);
                    myView.setTag(object.getObjectId());

                    final ImageView topicIcon = myView.findViewById(R.id.topicIcon);
                    final TextView tvHashtag = myView.findViewById(R.id.tvHashtag);
                    final TextView tvSubText = myView.findViewById(R.id.tvSubText);
                    tvHashtag.setText(object.getString(Configurations.BUZZ_TOPICS_TITLE));
                    // Subtitle built around the topic title, for example a title of Horror gives
                    // "Popular Horror Fables".
                    tvSubText.setText("Popular " + object.getString(Configurations.BUZZ_TOPICS_TITLE) + " Fables");

                    final RecyclerView rvPosts = myView.findViewById(R.id.rvPosts);

                    // The icon is optional; when the topic has no icon file the layout's default
                    // image stays in place.
                    if (object.get(Configurations.BUZZ_TOPICS_ICON_IMAGE) != null) {
                        Glide.with(ctx).load(object.getParseFile(Configurations.BUZZ_TOPICS_ICON_IMAGE).getUrl()).into(topicIcon);
                    }

                    // Posts for this card: those tagged with this topic, minus any the current
                    // user has blocked or reported, with the author pointer included so rows can
                    // show the author, ordered by play count and limited to three.
                    ParseQuery<ParseObject> query = new ParseQuery<>(Configurations.BUZZ_CLASS_NAME);

                    // One-element list holding the current user's id; used with
                    // whereNotContainedIn so posts whose BLOCKED_BY or REPORTED_BY arrays contain
                    // that id are left out. It needs a logged-in user because the id is read
                    // directly.
                    List<String> blockedUsers = new ArrayList<>();
                    blockedUsers.add(ParseUser.getCurrentUser().getObjectId());

                    query.whereNotContainedIn(Configurations.BLOCKED_BY, blockedUsers);
                    query.whereNotContainedIn(Configurations.REPORTED_BY, blockedUsers);

                    query.include(Configurations.BUZZ_USER_POINTER);
                    query.orderByDescending(Configurations.BUZZ_PLAYED_COUNT);

                    // Matches posts whose BUZZ_TOPICS_IDS array contains this topic's object id.
                    List<String> topicIds = new ArrayList<>();
                    topicIds.add(object.getObjectId());
                    query.whereContainedIn(Configurations.BUZZ_TOPICS_IDS, topicIds);
                    query.setLimit(3);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> mPosts, ParseException e) {
                            if (e == null) {
                                // A card is added only when the topic has at least one visible
                                // post; topics without posts and failed post queries still move
                                // the chain on to the next offset.
                                if (mPosts.size() > 0) {


                                    // See all opens TopicsActivity for this topic, passing its
                                    // object id in the ID extra.
                                    myView.findViewById(R.id.actionSeeAll).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent intent = new Intent(ctx, TopicsActivity.class);
                                            intent.putExtra("ID", object.getObjectId());
                                            startActivity(intent);
                                        }
                                    });


                                    // Handles every tappable part of a post row, telling them
                                    // apart by the clicked view's id; position indexes into
                                    // mPosts, the list this card's adapter shows, so every branch
                                    // reads and updates the same objects the rows display.
                                    postsClickListener = new MainPostsAdapter.PostsClickListener() {
                                        @Override
                                        public void onPositionClicked(final int position, View v) {
                                            // Like toggle: the current user's id is removed when
                                            // present and added otherwise, for example [a, me]
                                            // becomes [a] and [a] becomes [a, me]; the list is
                                            // written back and saved, and the row redraws only
                                            // after the save succeeds.
                                            if (v.getId() == R.id.actionLike) {

                                                Configurations.showHUD(ctx);

                                                List<String> likedBy = mPosts.get(position).getList(Configurations.BUZZ_LIKED_BY);

                                                if (likedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                    likedBy.remove(ParseUser.getCurrentUser().getObjectId());
                                                } else {
                                                    likedBy.add(ParseUser.getCurrentUser().getObjectId());
                                                }

                                                mPosts.get(position).put(Configurations.BUZZ_LIKED_BY, likedBy);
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
                                                // Stores the author's object id under SELECTED-USER
                                                // through TinyDB before ProfileFragment is loaded
                                                // through the host activity.
                                                TinyDB tinyDB = new TinyDB(ctx);
                                                tinyDB.putString("SELECTED-USER", mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId());
                                                ((HomeActivity) ctx).loadFragment(new ProfileFragment());
                                            } else if (v.getId() == R.id.actionMore) {
                                                // Action dialog for one post: for the user's own
                                                // post the two buttons delete and edit, for anyone
                                                // else's they report and block; Share and the close
                                                // button are present in both cases.
                                                final Dialog dialog = new Dialog(ctx, R.style.AppBottomSheetDialogTheme);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_msg);

                                                final TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                                                final TextView dialogMsg = dialog.findViewById(R.id.dialogMsg);
                                                final Button actionBtn = dialog.findViewById(R.id.actionBtn);
                                                final Button actionCancel = dialog.findViewById(R.id.actionCancel);
                                                final Button actionShare = dialog.findViewById(R.id.actionShare);

                                                // Share is offered for every post and sends a
                                                // plain-text message containing the post's object id
                                                // through the system chooser.
                                                actionShare.setVisibility(View.VISIBLE);
                                                actionShare.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        ParseObject obj = mPosts.get(position);

                                                        Intent sendIntent = new Intent();
                                                        sendIntent.setAction(Intent.ACTION_SEND);
                                                        sendIntent.setType("text/plain");
                                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Here I found a fable on storyhub.example https://app.storyhub.example/index.php?id=" + obj.getObjectId());
                                                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                                                    }
                                                });

                                                final View cancelDialog = dialog.findViewById(R.id.btnCancelDialog);

                                                // Not cancelable, so back and outside taps are
                                                // ignored; the dialog closes through its close
                                                // button or after a successful delete, report or
                                                // block.
                                                dialog.setCancelable(false);
                                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                    @Override
                                                    public void onShow(DialogInterface dialogInterface) {

                                                    }
                                                });

                                                // Ownership test: the id of the post's author
                                                // pointer compared with the logged-in user's id.
                                                if (mPosts.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId()
                                                        .equals(ParseUser.getCurrentUser().getObjectId())) {
                                                    // For the user's own post the main button deletes
                                                    // and the secondary button opens the edit sheet.
                                                    actionBtn.setText("Delete Fable");
                                                    actionCancel.setText("Edit Fable");
                                                    actionCancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            // Edits the very ParseObject the card holds, so
                                                            // after a successful save the card's data in memory
                                                            // reflects the change as well.
                                                            ParseObject storyObject = mPosts.get(position);

                                                            final BottomSheetDialog editDialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                                            editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            editDialog.setContentView(R.layout.dialog_update_post);
                                                            final EditText etPostBody = editDialog.findViewById(R.id.etPostBody);
                                                            final View actionPost = editDialog.findViewById(R.id.actionPost);

                                                            ChipGroup topicsGroup = editDialog.findViewById(R.id.topicsGroup);
                                                            ChipGroup interestsGroup = editDialog.findViewById(R.id.interestsGroup);

                                                            etPostBody.setText(storyObject.getString(Configurations.BUZZ_TEXT));

                                                            final TextView tvCharactersCount = editDialog.findViewById(R.id.tvCharactersCount);
                                                            // Remaining characters against a budget of 150, for
                                                            // example a 40-character body shows 110; the watcher
                                                            // below recomputes it on every change.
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

                                                            // Asks each Material ChipGroup to keep at least one
                                                            // chip checked, so tapping the last checked chip
                                                            // does not clear the selection.
                                                            topicsGroup.setSelectionRequired(true);
                                                            interestsGroup.setSelectionRequired(true);

                                                            // Loads every topic as a checkable chip; a chip
                                                            // starts checked when its id is in the post's
                                                            // BUZZ_TOPICS_IDS, and its tag carries that id so
                                                            // the save step can read it back.
                                                            ParseQuery<ParseObject> topicsQy = new ParseQuery<>(Configurations.BUZZ_TOPICS_CLASS);
                                                            topicsQy.findInBackground(new FindCallback<ParseObject>() {
                                                                @Override
                                                                public void done(List<ParseObject> topics, ParseException e) {
                                                                    if (e == null) {
                                                                        for (int i = 0; i < topics.size(); i++) {
                                                                            // Inflated with the group as parent only for layout
                                                                            // params and not attached; it is added to the group
                                                                            // explicitly after it is configured.
                                                                            Chip chip = (Chip) SearchFragment.this.getLayoutInflater().inflate(R.layout.custom_chip, topicsGroup, false);
                                                                            chip.setText(topics.get(i).getString(Configurations.BUZZ_TOPICS_TITLE));
                                                                            chip.setTag(topics.get(i).getObjectId());

                                                                            if (storyObject.getList(Configurations.BUZZ_TOPICS_IDS).contains(topics.get(i).getObjectId())) {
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

                                                            // Same construction for interests: one chip per
                                                            // interest, tagged with its id and pre-checked when
                                                            // the post's BUZZ_INTERESTS_IDS contains it.
                                                            ParseQuery<ParseObject> interestsQy = new ParseQuery<>(Configurations.BUZZ_INTERESTS_CLASS);
                                                            interestsQy.findInBackground(new FindCallback<ParseObject>() {
                                                                @Override
                                                                public void done(List<ParseObject> interests, ParseException e) {
                                                                    if (e == null) {
                                                                        for (int i = 0; i < interests.size(); i++) {
                                                                            Chip chip = (Chip) SearchFragment.this.getLayoutInflater().inflate(R.layout.custom_chip, interestsGroup, false);
                                                                            chip.setText(interests.get(i).getString(Configurations.BUZZ_INTERESTS_TITLE));
                                                                            chip.setTag(interests.get(i).getObjectId());

                                                                            if (storyObject.getList(Configurations.BUZZ_INTERESTS_IDS).contains(interests.get(i).getObjectId())) {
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

                                                            // When shown, the sheet is forced fully expanded,
                                                            // skips the collapsed state and cannot be hidden by
                                                            // dragging it down.
                                                            editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                                @Override
                                                                public void onShow(DialogInterface dialogInterface) {
                                                                    FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                                                                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                                                    BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                                                                    BottomSheetBehavior.from(bottomSheet).setHideable(false);

                                                                    final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                                                    // Any drag immediately sets the sheet back to
                                                                    // expanded, so the user cannot pull it down while
                                                                    // editing.
                                                                    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                                                                        @Override
                                                                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                                                            if (newState == BottomSheetBehavior.STATE_DRAGGING)
                                                                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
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

                                                                    // An empty body only shakes the text field:
                                                                    // translationX swings 25, then 15, then 6 pixels to
                                                                    // each side over one second and ends at 0; nothing
                                                                    // is saved.
                                                                    if (etPostBody.getText().toString().equals("")) {
                                                                        ObjectAnimator
                                                                                .ofFloat(etPostBody, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                                .setDuration(1000)
                                                                                .start();
                                                                    } else {

                                                                        List<String> selectedTopics = new ArrayList<>();
                                                                        List<String> selectedTopicsIDs = new ArrayList<>();
                                                                        List<String> selectedInterests = new ArrayList<>();
                                                                        List<String> selectedInterestsIDs = new ArrayList<>();

                                                                        // Reads the selection straight from the chips: the
                                                                        // tag gives the id and the text gives the title, so
                                                                        // ids and titles land in their two lists in the same
                                                                        // order.
                                                                        for (int i = 0; i < topicsGroup.getChildCount(); i++) {
                                                                            Chip chip = (Chip) topicsGroup.getChildAt(i);

                                                                            if (chip.isChecked()) {
                                                                                selectedTopicsIDs.add(chip.getTag().toString());
                                                                                selectedTopics.add(chip.getText().toString());

                                                                                Log.d("SELECTED", chip.getText().toString());
                                                                            }
                                                                        }

                                                                        for (int i = 0; i < interestsGroup.getChildCount(); i++) {
                                                                            Chip chip = (Chip) interestsGroup.getChildAt(i);

                                                                            if (chip.isChecked()) {
                                                                                selectedInterestsIDs.add(chip.getTag().toString());
                                                                                selectedInterests.add(chip.getText().toString());

                                                                                Log.d("SELECTED", chip.getText().toString());
                                                                            }
                                                                        }

                                                                        // At least one topic and then at least one interest
                                                                        // are required; the empty group shakes and nothing
                                                                        // is saved. Topics are checked first, so with both
                                                                        // empty only the topics group shakes.
                                                                        if (selectedTopics.size() == 0) {
                                                                            ObjectAnimator
                                                                                    .ofFloat(topicsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                                    .setDuration(1000)
                                                                                    .start();

                                                                            return;
                                                                        } else if (selectedInterests.size() == 0) {
                                                                            ObjectAnimator
                                                                                    .ofFloat(interestsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                                    .setDuration(1000)
                                                                                    .start();

                                                                            return;
                                                                        }

                                                                        // All five fields are replaced and saved in one
                                                                        // request; the edit sheet closes only on success and
                                                                        // stays open with an alert on failure.
                                                                        Configurations.showHUD(ctx);

                                                                        storyObject.put(Configurations.BUZZ_TEXT, etPostBody.getText().toString());
                                                                        storyObject.put(Configurations.BUZZ_TOPICS_IDS, selectedTopicsIDs);
                                                                        storyObject.put(Configurations.BUZZ_TOPICS, selectedTopics);
                                                                        storyObject.put(Configurations.BUZZ_INTERESTS, selectedInterests);
                                                                        storyObject.put(Configurations.BUZZ_INTERESTS_IDS, selectedInterestsIDs);
                                                                        storyObject.saveInBackground(new SaveCallback() {
                                                                            @Override
                                                                            public void done(ParseException e) {

                                                                                Configurations.hideHUD();

                                                                                if (e == null) {
                                                                                    Configurations.ShowToast(ctx, "Post updated successfully!");
                                                                                    editDialog.dismiss();
                                                                                } else {
                                                                                    Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });

                                                            editDialog.show();
                                                        }
                                                    });

                                                    dialogTitle.setText("Delete/Edit");
                                                    dialogMsg.setText("Choose delete/edit this action can not be reversed.");
                                                    // Delete removes the post on the server and, when
                                                    // that succeeds, removes it from mPosts and redraws
                                                    // this card's list.
                                                    actionBtn.setOnClickListener(new View.OnClickListener() {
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
                                                                            // Removing by position keeps mPosts in step with the
                                                                            // rows before notifyDataSetChanged redraws the whole
                                                                            // list.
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
                                                    // For another user's post the main button reports
                                                    // and the secondary button blocks.
                                                    actionBtn.setText("Report Fable");
                                                    actionCancel.setText("Block Fable");

                                                    dialogTitle.setText("Report/Block");
                                                    dialogMsg.setText("GarroVia makes sure that our community is a safe place for all the users, and our terms and conditions are the most important part of our app. If you feel this post is violating the terms of GarroVia please report.");
                                                    // Report fetches the post first, so the repeat check
                                                    // and the report count use the server's current
                                                    // REPORTED_BY list rather than the copy loaded with
                                                    // the card.
                                                    actionBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            Configurations.showHUD(ctx);

                                                            mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                                                @Override
                                                                public void done(ParseObject object, ParseException e) {
                                                                    if (object != null) {

                                                                        List<String> reportedBy = object.getList(Configurations.REPORTED_BY);

                                                                        // A user can report a post once; reporting it again
                                                                        // only shows a toast and saves nothing.
                                                                        if (reportedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                                            Configurations.hideHUD();
                                                                            Configurations.ShowToast(ctx, "Item already reported by you!");
                                                                        } else {
                                                                            reportedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                                            // Past ten reports the post is deleted instead of
                                                                            // saved: for example 10 earlier reports plus this
                                                                            // one make 11 and delete it, while 9 plus this one
                                                                            // make 10 and only save the list.
                                                                            if (reportedBy.size() > 10) {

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
                                                                                // Below the threshold the longer list is saved; on
                                                                                // success the post is dropped from this card,
                                                                                // matching the card's query, which leaves out posts
                                                                                // the user reported.
                                                                                mPosts.get(position).put(Configurations.REPORTED_BY, reportedBy);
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

                                                                        // When the fetch brings back no object, the report
                                                                        // is appended to the list of the copy the card holds
                                                                        // and saved, without the repeat check or the
                                                                        // threshold.
                                                                        List<String> reportedBy = mPosts.get(position).getList(Configurations.REPORTED_BY);
                                                                        reportedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                                        mPosts.get(position).put(Configurations.REPORTED_BY, reportedBy);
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

                                                    // Block fetches the post, adds the current user's id
                                                    // to BLOCKED_BY and saves; a missing list starts
                                                    // empty, and an id already present only gets the
                                                    // toast.
                                                    actionCancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            Configurations.showHUD(ctx);

                                                            mPosts.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                                                @Override
                                                                public void done(ParseObject object, ParseException e) {
                                                                    if (object != null) {

                                                                        List<String> blockedBy = object.getList(Configurations.BLOCKED_BY);

                                                                        if (blockedBy == null) {
                                                                            blockedBy = new ArrayList<>();
                                                                        }

                                                                        if (blockedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                                            Configurations.hideHUD();
                                                                            Configurations.ShowToast(ctx, "Fable Successfully Blocked!");
                                                                        } else {
                                                                            blockedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                                            mPosts.get(position).put(Configurations.BLOCKED_BY, blockedBy);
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

                                                                        // When the fetch brings back no object, the same
                                                                        // block is applied to the card's local copy,
                                                                        // starting from an empty list when it has none.
                                                                        List<String> blockedBy = mPosts.get(position).getList(Configurations.BLOCKED_BY);
                                                                        if (blockedBy == null) {
                                                                            blockedBy = new ArrayList<>();
                                                                        }
                                                                        blockedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                                        mPosts.get(position).put(Configurations.BLOCKED_BY, blockedBy);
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

                                                // Close button shared by both variants of the action
                                                // dialog.
                                                cancelDialog.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.cancel();
                                                    }
                                                });

                                                dialog.show();
                                            } else if (v.getId() == R.id.actionComments) {

                                                // An empty path means nothing has been recorded in
                                                // this sheet yet; comment audio that may still be
                                                // playing is stopped before the sheet opens.
                                                AudioSavePathInDevice = "";
                                                removeMP3();

                                                // Comments sheet for this post: it lists the post's
                                                // comments and lets the user record one audio clip
                                                // and send it as a comment.
                                                final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.dialog_comments);
                                                // Kept in a field so commentsRecorderRunnable writes
                                                // the elapsed time into this sheet's status line.
                                                tvCommentsRecord = dialog.findViewById(R.id.tvCommentsRecord);

                                                // Same pinning as the edit sheet: opened fully
                                                // expanded, with no collapsed state, not hideable,
                                                // and any drag set back to expanded.
                                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                    @Override
                                                    public void onShow(DialogInterface dialogInterface) {
                                                        FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                                                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                                        BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                                                        BottomSheetBehavior.from(bottomSheet).setHideable(false);

                                                        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                                        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                                                            @Override
                                                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                                                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                                                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                            }

                                                            @Override
                                                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                                                            }
                                                        });
                                                    }
                                                });

                                                // Not cancelable, so the sheet closes only through
                                                // actionDismiss or after a comment is sent; both
                                                // paths end in the dismiss listener below.
                                                dialog.setCancelable(false);

                                                // Blinking effect for the mic icon while recording:
                                                // alpha goes from 0 to 1 in 50 ms after a 20 ms
                                                // offset and reverses forever until cancelled.
                                                final Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                                anim.setDuration(50); //You can manage the blinking time with this parameter
                                                anim.setStartOffset(20);
                                                anim.setRepeatMode(Animation.REVERSE);
                                                anim.setRepeatCount(Animation.INFINITE);

                                                // Each new sheet starts idle, whatever state an
                                                // earlier sheet left behind.
                                                RecordingState = "NONE";
                                                final View recordingImage = dialog.findViewById(R.id.recordingImage);
                                                final View postCommentAction = dialog.findViewById(R.id.postCommentAction);
                                                // Post button: with nothing recorded the mic icon
                                                // shakes, while recording the post button itself
                                                // shakes, and otherwise the saved recording is
                                                // uploaded as a comment.
                                                postCommentAction.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        if (AudioSavePathInDevice.equals("")) {
                                                            ObjectAnimator
                                                                    .ofFloat(recordingImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                    .setDuration(1000)
                                                                    .start();
                                                        } else if (RecordingState.equals("RECORDING")) {
                                                            ObjectAnimator
                                                                    .ofFloat(postCommentAction, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                    .setDuration(1000)
                                                                    .start();
                                                        } else {

                                                            try {
                                                                postCommentAction.setVisibility(View.VISIBLE);
                                                                Configurations.ShowToast(ctx, "Sending...");
                                                                Configurations.showHUD(ctx);

                                                                // The comment row points at the post and at the
                                                                // author, and holds the body text [Audio], the
                                                                // formatted length, the audio file and the audio
                                                                // content type.
                                                                final ParseObject entity = new ParseObject(Configurations.BUZZ_COMMENTS_CLASS);
                                                                entity.put(Configurations.BUZZ_POST_POINTER, mPosts.get(position));

                                                                entity.put(Configurations.BUZZ_COMMENT_BODY, "[Audio]");

                                                                String recordingLength = "";
                                                                // Reads the recording's duration in milliseconds
                                                                // from the file itself; a missing value makes
                                                                // Long.parseLong throw, which the catch at the end
                                                                // turns into a toast.
                                                                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                                                metaRetriever.setDataSource(AudioSavePathInDevice);
                                                                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                                                metaRetriever.release();
                                                                Log.v("time", duration);
                                                                long millSeconds = Long.parseLong(duration);
                                                                // Length shown as minutes:seconds with two-digit
                                                                // minutes and a zero-padded single-digit second, for
                                                                // example 65000 ms gives seconds 5 and "01:05", and
                                                                // 135000 ms gives seconds 15 and "02:15".
                                                                String seconds = String.valueOf((millSeconds % 60000) / 1000);
                                                                Log.v("seconds", seconds);
                                                                recordingLength = String.valueOf(millSeconds / 60000) + ":" + seconds;
                                                                if (seconds.length() == 1) {
                                                                    recordingLength = String.format("%02d", millSeconds / 60000) + ":0" + seconds;
                                                                } else {
                                                                    recordingLength = String.format("%02d", millSeconds / 60000) + ":" + seconds;
                                                                }

                                                                entity.put(Configurations.BUZZ_COMMENT_AUDIO_LENGTH, recordingLength);


                                                                entity.put(Configurations.BUZZ_COMMENT_USER_POINTER, ParseUser.getCurrentUser());

                                                                // The audio file is saved first and only then
                                                                // attached to the comment, so the comment is saved
                                                                // with a file that is already stored.
                                                                final ParseFile audioFile = new ParseFile("recorder.3gp", HomeFragment.ConvertFileToBytes(AudioSavePathInDevice));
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
                                                                                        // The post's comment count goes up by one in memory,
                                                                                        // for example 4 becomes 5, and is saved in the
                                                                                        // background with no callback.
                                                                                        mPosts.get(position).put(Configurations.COMMENTS_COUNT, mPosts.get(position).getDouble(Configurations.COMMENTS_COUNT) + 1);
                                                                                        mPosts.get(position).saveInBackground();
                                                                                        Configurations.hideHUD();

                                                                                        final String pushMessage = ParseUser.getCurrentUser().getString(Configurations.USER_USERNAME) + " left comment on your post.";
                                                                                        // The author pointer may hold only a reference, so
                                                                                        // it is fetched if needed before the comment
                                                                                        // notification is sent to that user; a failure only
                                                                                        // prints the stack trace.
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
                                                                                        // The sheet closes without waiting for the
                                                                                        // notification; its dismiss listener then resets the
                                                                                        // recording state and timer.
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
                                                            } catch (Exception ex) {
                                                                // Any failure thrown while preparing the upload,
                                                                // such as reading the file or its duration, restores
                                                                // the post button, shows the message and hides the
                                                                // HUD.
                                                                postCommentAction.setVisibility(View.VISIBLE);
                                                                Configurations.ShowToast(ctx, ex.getMessage());
                                                                Configurations.hideHUD();
                                                            }
                                                        }
                                                    }
                                                });

                                                // Record button toggles: when idle it checks
                                                // permissions, picks a new file path and starts
                                                // recording; when recording it stops and keeps the
                                                // file ready for posting.
                                                dialog.findViewById(R.id.actionRecord).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Log.e("<><><><>", "Pressed");

                                                        if (RecordingState.equals("NONE")) {

                                                            // checkPermissions itself requests whatever is
                                                            // missing and returns false, after which
                                                            // requestPermission asks again; recording does not
                                                            // start on its own once granted, so the user presses
                                                            // record again.
                                                            if (checkPermissions()) {
                                                                Configurations.ShowToast(ctx, "Recording...");

                                                                // A new file on the external storage root for every
                                                                // recording, its name beginning with the string
                                                                // HomeFragment.getRandomString returns for 5.
                                                                AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + HomeFragment.getRandomString(5) + "AudioRecording.3gp";

                                                                MediaRecorderReady();

                                                                try {
                                                                    // The state changes before prepare so that both
                                                                    // catches can put it back to NONE and release the
                                                                    // recorder when prepare or start fails.
                                                                    RecordingState = "RECORDING";
                                                                    mediaRecorder.prepare();
                                                                    mediaRecorder.start();
                                                                    postCommentAction.setVisibility(View.GONE);

                                                                    recordingImage.startAnimation(anim);
                                                                    // The timer runs at once and then reposts itself
                                                                    // every second until its callbacks are removed.
                                                                    startTime = System.currentTimeMillis();
                                                                    commentsRecorderHandler.postDelayed(commentsRecorderRunnable, 0);
                                                                } catch (IllegalStateException e) {
                                                                    RecordingState = "NONE";
                                                                    mediaRecorder.release();
                                                                    Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                                                } catch (Exception e) {
                                                                    RecordingState = "NONE";
                                                                    mediaRecorder.release();
                                                                    Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                                                }

                                                            } else {
                                                                requestPermission();
                                                            }
                                                        } else {
                                                            // Stopping: the blink is cancelled, the recorder is
                                                            // finalised and released, the post button reappears
                                                            // and the mic shows its recorded icon;
                                                            // AudioSavePathInDevice still names the file, so the
                                                            // post button now uploads it.
                                                            anim.cancel();
                                                            mediaRecorder.stop();
                                                            mediaRecorder.release();
                                                            RecordingState = "NONE";

                                                            postCommentAction.setVisibility(View.VISIBLE);
                                                            tvCommentsRecord.setText("Press the Mic icon to start recording...");
                                                            commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);

                                                            final ImageView recordingImage = dialog.findViewById(R.id.recordingImage);
                                                            recordingImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_microphone_recorded));

                                                        }
                                                    }
                                                });

                                                // The empty-state image stays hidden until the
                                                // comment query finds nothing or fails.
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

                                                // All comments of this post with their authors
                                                // included, in the server's default order; a
                                                // non-empty result goes to ShowCommentsDataInRV,
                                                // otherwise the empty image shows.
                                                ParseQuery commentQuery = ParseQuery.getQuery(Configurations.BUZZ_COMMENTS_CLASS);
                                                commentQuery.whereEqualTo(Configurations.BUZZ_POST_POINTER, mPosts.get(position));
                                                commentQuery.include(Configurations.BUZZ_COMMENT_USER_POINTER);
                                                commentQuery.findInBackground(new FindCallback<ParseObject>() {
                                                    public void done(List<ParseObject> comments, ParseException e) {
                                                        if (e == null) {
                                                            if (comments.size() > 0) {
                                                                swipe_container.setVisibility(View.VISIBLE);
                                                                ShowCommentsDataInRV(rvComments, comments);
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

                                                // However the sheet goes away, a running recording
                                                // is stopped and released, the blink is cancelled
                                                // and the timer removed, so nothing keeps recording
                                                // or writing into a closed sheet.
                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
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
                                                // Close button: stops a running recording and resets
                                                // the state before dismiss, so the dismiss listener
                                                // that then runs does not stop the same recorder a
                                                // second time.
                                                dialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (mediaRecorder != null) {
                                                            anim.cancel();
                                                            if (RecordingState.equals("RECORDING")) {
                                                                mediaRecorder.stop();
                                                                mediaRecorder.release();
                                                            }
                                                        }
                                                        RecordingState = "NONE";
                                                        dialog.dismiss();
                                                    }
                                                });

                                                dialog.show();
                                            } else if (v.getId() == R.id.actionPlay) {
                                                // Playing the post is handed to the host activity's
                                                // static PlayMp3 along with the post and its
                                                // position.
                                                HomeActivity.PlayMp3(mPosts.get(position), position, ctx);
                                            }
                                        }

                                        @Override
                                        public void onLongClicked(int position) {
                                        }
                                    };

                                    // This card's adapter receives the listener built above and
                                    // shows the posts in a horizontal row.
                                    adapterPosts = new MainPostsAdapter(ctx, mPosts, postsClickListener);
                                    rvPosts.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                                    rvPosts.setAdapter(adapterPosts);


                                    // The card is appended only after it is fully wired, and the
                                    // next call then loads the following topic.
                                    itemContainer.addView(myView);

                                    // Moving to the next offset in every outcome keeps the chain
                                    // going past topics with no posts and past failed post
                                    // queries.
                                    LoadTopics(skip + 1);
                                } else {
                                    LoadTopics(skip + 1);
                                }
                            } else {
                                LoadTopics(skip + 1);
                            }
                        }
                    });
                } else {
                    // No topic at this offset ends the chain and hides the HUD.
                    Configurations.hideHUD();
                }
            }
        });
    }

    /**
     * Stops any comment audio and sets the search tab icon back to black, undoing the tint applied
     * in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        removeMP3();
        ((ImageView) getActivity().findViewById(R.id.imgSearch)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_black_1000), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    // Function for set viewPager indicators
    private void setPageViewIndicator() {
        // Sized from the adapter's count, so this must run after mAdapter is set; it runs once,
        // when the slider query succeeds.
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(ctx);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            // Each dot is 20 by 20 pixels with margins of 8 left, 20 top and 4 right, all in raw
            // pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(8, 20, 4, 0);

            final int presentPosition = i;
            // Touching a dot jumps the pager to that dot's page, and returning true consumes the
            // touch.
            dots[presentPosition].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    mViewPager.setCurrentItem(presentPosition);
                    return true;
                }
            });

            viewPagerCountDots.addView(dots[i], params);
        }

        // The first dot starts selected to match page 0; with no slider rows no dots exist and
        // nothing is marked.
        if (dotsCount > 0) {
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    }

    /**
     * Resets every dot to the unselected image, then marks the dot of the new page; i stays within
     * the array because the pager has exactly one page per dot.
     */
    @Override
    public void onPageSelected(int i) {
        for (int j = 0; j < dotsCount; j++) {
            dots[j].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Required by the listener interface; scroll state changes are not used.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Required by the listener interface; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Requests storage write and microphone access under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Sets up a new recorder in the order MediaRecorder expects: audio source, then output format,
     * then encoder, then output file; prepare and start are left to the caller.
     * AudioSavePathInDevice must already hold the target path.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Returns true only when all three permissions in the permissions array are granted; otherwise
     * it requests just the missing ones under MULTIPLE_PERMISSIONS and returns false at once,
     * before the user has answered.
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
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Reacts only to MULTIPLE_PERMISSIONS requests and only logs when the first result is granted;
     * recording is not started from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("<><><><><>", "ALL PERMISSIONS GRANTED!");
            }
        }
    }

    /**
     * Attaches a new CommentsAdapter over commentsList to the sheet's list and keeps it in
     * adapterComments, whose play indices the player callbacks update. A tap opens the comment
     * author's profile, plays or stops the comment's audio, or deletes the user's own comment
     * after confirmation.
     */
    private void ShowCommentsDataInRV(RecyclerView rvComments, final List<ParseObject> commentsList) {

        rvComments.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));

        adapterComments = new CommentsAdapter(new CommentsClickListener() {
            @Override
            public void onPositionClicked(int position, View v) {

                ParseObject selectedItem = commentsList.get(position);

                if (v.getId() == R.id.profileAction) {

                    TinyDB tinyDB = new TinyDB(ctx);
                    tinyDB.putString("SELECTED-USER", selectedItem.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId());
                    ((HomeActivity) ctx).loadFragment(new ProfileFragment());
                } else if (v.getId() == R.id.playPauseAction) {

                    // Tapping the row that is playing stops it: both indices go to -1, the player
                    // is stopped and released, and the rows redraw; tapping any other row marks it
                    // as preparing and opens its player sheet.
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

                        SetUpCommentMP3(selectedItem, position);
                    }
                } else if (v.getId() == R.id.actionDelete) {
                    // Only the comment's author may delete it; the confirm dialog runs the delete,
                    // and on success the row is removed from commentsList by position and the list
                    // redraws.
                    if (selectedItem.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        // Add the buttons
                        builder.setMessage("Are you sure you want to delete?").setTitle(R.string.app_name)
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Configurations.showHUD(ctx);

                                        selectedItem.deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {

                                                Configurations.hideHUD();

                                                if (e == null) {
                                                    commentsList.remove(position);
                                                    rvComments.getAdapter().notifyDataSetChanged();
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
     * Opens a player sheet for one audio comment, releases any earlier player, and prepares the
     * comment's audio from its file URL in the background. The row at position moves from
     * preparing to playing once the player is ready; completion, an error or a failed setup return
     * it to idle.
     */
    private void SetUpCommentMP3(ParseObject selectedItem, int position) {

        final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_audio_player);
        dialog.show();

        tvTotal = dialog.findViewById(R.id.tvTotal);
        tvCurrent = dialog.findViewById(R.id.tvCurrent);

        // Closing the sheet in any way releases the player and stops the time updates through
        // removeMP3.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                removeMP3();
            }
        });

        // Shows the comment author's avatar URL full screen, or the placeholder image when the
        // author has none.
        dialog.findViewById(R.id.actionFullPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Full-screen black dialog with no title, sized to match the whole window.
                final Dialog fullDialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                fullDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fullDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fullDialog.setContentView(R.layout.dialog_full_image);

                ZoomageView fullImage = fullDialog.findViewById(R.id.fullImage);
                if (selectedItem.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {
                    Glide.with(ctx).load(selectedItem.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR)).into(fullImage);
                } else {
                    Glide.with(ctx).load(R.drawable.no_image).into(fullImage);
                }

                fullDialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fullDialog.dismiss();
                    }
                });

                fullDialog.show();
            }
        });


        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        // The title line shows the comment's BUZZ_TEXT field.
        tvTitle.setText(selectedItem.getString(Configurations.BUZZ_TEXT));

        final ImageView imgPlayPause = dialog.findViewById(R.id.imgPlayPause);

        dialog.findViewById(R.id.actionPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause and resume: the time ticker is removed while paused and reposted on
                // resume; the play icon gets 3 pixels of left padding, the pause icon none.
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


        // Cover image is the author's avatar URL, or the placeholder.
        SelectableRoundedImageView coverImg = dialog.findViewById(R.id.coverImg);
        if (selectedItem.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {
            Glide.with(ctx).load(selectedItem.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR)).into(coverImg);
        } else {
            Glide.with(ctx).load(R.drawable.no_image).into(coverImg);
        }

        // Releases any previous player and stops its ticker before the new player is created and
        // assigned.
        removeMP3();

        mMP3Player = new MediaPlayer();
        // At the end of playback the row goes back to idle and the ticker stops; the sheet stays
        // open.
        mMP3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {

                adapterComments.currentPreparingIndex = -1;
                adapterComments.currentPlayingIndex = -1;
                adapterComments.notifyDataSetChanged();

                mHandler.removeCallbacks(mUpdateTimeTask);

            }
        });
        mMP3Player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Not handled here, so onCompletion follows and puts the row back.
                Configurations.ShowToast(ctx, "This audio could not be loaded!");
                // Closing the sheet also releases the player through the dismiss listener set
                // above.
                dialog.dismiss();
                return false;
            }
        });

        // The audio loads in the background; play waits until onPrepared below.
        dialog.findViewById(R.id.actionPlay).setEnabled(false);
        try {
            // setDataSource and prepareAsync can throw, for example when the comment has no audio
            // file; the catch then clears the preparing mark, shows a toast and closes the sheet.
            mMP3Player.setDataSource(selectedItem.getParseFile(Configurations.BUZZ_COMMENT_AUDIO).getUrl());
            mMP3Player.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            adapterComments.currentPreparingIndex = -1;
            adapterComments.notifyDataSetChanged();
            Configurations.ShowToast(ctx, "This audio could not be loaded!");
            dialog.dismiss();
        }

        // Registered after prepareAsync; the ready event is delivered through the main thread's
        // message queue, so it arrives after this method returns and finds the listener in place.
        mMP3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // Once ready, play is enabled and starts, the ticker begins at once, and the row
                // changes from preparing to playing.
                if (mp != null) {

                    dialog.findViewById(R.id.actionPlay).setEnabled(true);
                    mMP3Player.start();
                    mHandler.postDelayed(mUpdateTimeTask, 0);

                    adapterComments.currentPreparingIndex = -1;
                    adapterComments.currentPlayingIndex = position;
                    adapterComments.notifyDataSetChanged();
                }
            }
        });
    }


    //To Update UI of Current Time
    private Handler mHandler = new Handler();

    /**
     * Writes the total length and current position of mMP3Player into the latest sheet's labels,
     * then reposts itself every 1000 ms until its callbacks are removed; it has to be removed
     * before the player is released, which removeMP3 does first.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mMP3Player.getDuration();
            long currentDuration = mMP3Player.getCurrentPosition();
            // Displaying Total Duration time
            tvTotal.setText(Configurations.getTimeFromMilliseconds(totalDuration));
            // Displaying time completed playing
            tvCurrent.setText(Configurations.getTimeFromMilliseconds(currentDuration));

            // Run again after 1 second
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Removes the ticker first so it does not read a released player, then stops the player if it
     * is playing and releases it; when stop or isPlaying throws, the player is still released. The
     * field keeps its reference afterwards.
     */
    private void removeMP3() {
        mHandler.removeCallbacks(mUpdateTimeTask);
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

    /**
     * Drives the elapsed-time line of the comments sheet while recording.
     */
    Handler commentsRecorderHandler = new Handler();
    Runnable commentsRecorderRunnable = new Runnable() {
        @Override
        public void run() {

            // Elapsed time shown as minutes:seconds, for example 65000 ms gives 65 seconds, split
            // into 1 minute and 5 seconds, and shows "01:05".
            long spentTime = System.currentTimeMillis() - startTime;

            //Get Minutes
            int secs = (int) (spentTime / 1000);
            int minutes = secs / 60;
            secs = secs % 60;

            if (minutes > 9) {
                tvCommentsRecord.setText("Recording... " + String.format("%d:%02d", minutes, secs));
            } else {
                tvCommentsRecord.setText("Recording... " + String.format("%02d:%02d", minutes, secs));
            }
            // Reposts itself every second until its callbacks are removed when recording stops or
            // the sheet closes.
            commentsRecorderHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Request code used by requestPermission; MULTIPLE_PERMISSIONS is the code checkPermissions
     * uses and onRequestPermissionsResult matches.
     */
    public static final int RequestPermissionCode = 1;
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Null until a comments sheet opens, then "" meaning nothing recorded yet, then the file path
     * of the latest recording; the post button decides what to do from it.
     */
    String AudioSavePathInDevice = null;
    /**
     * All three must be granted for checkPermissions to return true.
     */
    String[] permissions = new String[]{
            READ_EXTERNAL_STORAGE,
            RECORD_AUDIO,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * Runs four independent searches for the same text, on usernames, topic titles, interest
     * titles and post text, each updating only its own section when it returns. Old results are
     * cleared and all four spinners shown first, and the screen switches from mainView to
     * searchingContainer.
     */
    private void PerformSearch(String searchThing) {

        Configurations.showHUD(ctx);

        // Clears the old results and notifies any adapters already attached, so stale rows
        // disappear before the new queries come back.
        topUsers.clear();
        topInterests.clear();
        topTopics.clear();
        topStories.clear();

        if (rvUsers.getAdapter() != null) {
            rvUsers.getAdapter().notifyDataSetChanged();
        }

        if (rvInterests.getAdapter() != null) {
            rvInterests.getAdapter().notifyDataSetChanged();
        }

        if (rvTopics.getAdapter() != null) {
            rvTopics.getAdapter().notifyDataSetChanged();
        }

        if (rvStories.getAdapter() != null) {
            rvStories.getAdapter().notifyDataSetChanged();
        }

        view.findViewById(R.id.usersProgress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.interestsProgress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.topicsProgress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.storiesProgress).setVisibility(View.VISIBLE);

        searchingContainer.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);

        List<ParseQuery<ParseObject>> mainQuery = new ArrayList<>();

        ParseQuery usersQuery = ParseQuery.getQuery(Configurations.USER_CLASS);
        // Pattern.quote makes the typed text match literally and "i" makes it case-insensitive, so
        // "a.b" finds names containing a.b in any case but not axb.
        usersQuery.whereMatches(Configurations.USER_USERNAME, Pattern.quote(searchThing), "i");
        mainQuery.add(usersQuery);
        // ParseQuery.or over a one-element list returns the same rows as that single query.
        ParseQuery.or(mainQuery).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                view.findViewById(R.id.usersProgress).setVisibility(View.GONE);
                // Each of the four callbacks hides the HUD, so it disappears with whichever search
                // finishes first.
                Configurations.hideHUD();

                if (e == null) {
                    // Only a non-empty result replaces topUsers and rebuilds the list; an empty
                    // result or an error shows usersNotFound instead.
                    if (objects.size() > 0) {
                        topUsers.clear();
                        topUsers.addAll(objects);
                        ShowSearchUsers();
                        view.findViewById(R.id.usersNotFound).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.usersNotFound).setVisibility(View.VISIBLE);
                    }
                } else {
                    view.findViewById(R.id.usersNotFound).setVisibility(View.VISIBLE);
                }
            }
        });

        List<ParseQuery<ParseObject>> topicsQuery = new ArrayList<>();

        ParseQuery topicsQy = ParseQuery.getQuery(Configurations.BUZZ_TOPICS_CLASS);
        topicsQy.whereMatches(Configurations.BUZZ_TOPICS_TITLE, Pattern.quote(searchThing), "i");
        topicsQuery.add(topicsQy);
        ParseQuery.or(topicsQuery).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                view.findViewById(R.id.topicsProgress).setVisibility(View.GONE);
                Configurations.hideHUD();

                if (e == null) {
                    if (objects.size() > 0) {
                        topTopics.clear();
                        topTopics.addAll(objects);

                        // Tapping a topic opens TopicsActivity with its id; objects holds the same
                        // rows that were copied into topTopics.
                        TopicsAdapter topicsAdapter = new TopicsAdapter(new CommentsClickListener() {
                            @Override
                            public void onPositionClicked(int position, View v) {

                                Intent intent = new Intent(ctx, TopicsActivity.class);
                                intent.putExtra("ID", objects.get(position).getObjectId());
                                startActivity(intent);
                            }

                            @Override
                            public void onLongClicked(int position) {
                            }
                        }, topTopics);
                        rvTopics.setAdapter(topicsAdapter);
                        view.findViewById(R.id.topicsNotFound).setVisibility(View.GONE);
                    } else {

                        view.findViewById(R.id.topicsNotFound).setVisibility(View.VISIBLE);
                    }
                } else {
                    view.findViewById(R.id.topicsNotFound).setVisibility(View.VISIBLE);
                }
            }
        });

        List<ParseQuery<ParseObject>> interestsQuery = new ArrayList<>();
        ParseQuery interestsQy = ParseQuery.getQuery(Configurations.BUZZ_INTERESTS_CLASS);
        interestsQy.whereMatches(Configurations.BUZZ_INTERESTS_TITLE, Pattern.quote(searchThing), "i");
        interestsQuery.add(interestsQy);
        ParseQuery.or(interestsQuery).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                view.findViewById(R.id.interestsProgress).setVisibility(View.GONE);
                Configurations.hideHUD();

                if (e == null) {
                    if (objects.size() > 0) {
                        topInterests.clear();
                        topInterests.addAll(objects);

                        // Tapping an interest opens InterestsActivity with its id in the ID extra.
                        InterestsAdapter interestsAdapter = new InterestsAdapter(new CommentsClickListener() {
                            @Override
                            public void onPositionClicked(int position, View v) {

                                Intent intent = new Intent(ctx, InterestsActivity.class);
                                intent.putExtra("ID", objects.get(position).getObjectId());
                                startActivity(intent);
                            }

                            @Override
                            public void onLongClicked(int position) {

                            }
                        }, topInterests);
                        rvInterests.setAdapter(interestsAdapter);
                        view.findViewById(R.id.interestsNotFound).setVisibility(View.GONE);
                    } else {

                        view.findViewById(R.id.interestsNotFound).setVisibility(View.VISIBLE);
                    }
                } else {
                    view.findViewById(R.id.interestsNotFound).setVisibility(View.VISIBLE);
                }
            }
        });

        /*
         * STORIES
         */
        ParseQuery<ParseObject> storiesQuery = ParseQuery.getQuery(Configurations.BUZZ_CLASS_NAME);

        // Post search matches the text case-insensitively anywhere in BUZZ_TEXT, leaves out posts
        // the user blocked or reported, includes authors and orders by play count, with no
        // explicit limit set.
        storiesQuery.whereMatches(Configurations.BUZZ_TEXT, Pattern.quote(searchThing), "i");

        List<String> blockedUsers = new ArrayList<>();
        blockedUsers.add(ParseUser.getCurrentUser().getObjectId());

        storiesQuery.whereNotContainedIn(Configurations.BLOCKED_BY, blockedUsers);
        storiesQuery.whereNotContainedIn(Configurations.REPORTED_BY, blockedUsers);

        storiesQuery.include(Configurations.BUZZ_USER_POINTER);
        storiesQuery.orderByDescending(Configurations.BUZZ_PLAYED_COUNT);

        storiesQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                view.findViewById(R.id.storiesProgress).setVisibility(View.GONE);
                Configurations.hideHUD();

                if (e == null) {
                    if (objects.size() > 0) {
                        topStories.clear();
                        topStories.addAll(objects);

                        // Listener for the post results; it offers the same actions as the
                        // topic-card listener but reads topStories and redraws rvStories.
                        postsClickListener = new MainPostsAdapter.PostsClickListener() {
                            @Override
                            public void onPositionClicked(final int position, View v) {
                                // Like toggle on topStories: the user's id is removed when present
                                // and otherwise added, and the rows redraw after a successful
                                // save.
                                if (v.getId() == R.id.actionLike) {

                                    Configurations.showHUD(ctx);

                                    List<String> likedBy = topStories.get(position).getList(Configurations.BUZZ_LIKED_BY);

                                    if (likedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                        likedBy.remove(ParseUser.getCurrentUser().getObjectId());
                                    } else {
                                        likedBy.add(ParseUser.getCurrentUser().getObjectId());
                                    }

                                    topStories.get(position).put(Configurations.BUZZ_LIKED_BY, likedBy);
                                    topStories.get(position).saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {

                                            Configurations.hideHUD();

                                            if (e == null) {
                                                rvStories.getAdapter().notifyDataSetChanged();
                                            } else {
                                                Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                            }
                                        }
                                    });
                                } else if (v.getId() == R.id.actionProfile) {
                                    // Stores the author's object id under SELECTED-USER before
                                    // ProfileFragment is loaded through the host activity.
                                    TinyDB tinyDB = new TinyDB(ctx);
                                    tinyDB.putString("SELECTED-USER", topStories.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId());
                                    ((HomeActivity) ctx).loadFragment(new ProfileFragment());
                                } else if (v.getId() == R.id.actionMore) {
                                    // Same action dialog as on the topic cards: delete and edit
                                    // for the user's own post, report and block otherwise, with
                                    // Share and the close button in both cases.
                                    final Dialog dialog = new Dialog(ctx, R.style.AppBottomSheetDialogTheme);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_msg);

                                    final TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                                    final TextView dialogMsg = dialog.findViewById(R.id.dialogMsg);
                                    final Button actionBtn = dialog.findViewById(R.id.actionBtn);
                                    final Button actionCancel = dialog.findViewById(R.id.actionCancel);

                                    final View cancelDialog = dialog.findViewById(R.id.btnCancelDialog);

                                    dialog.setCancelable(false);
                                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialogInterface) {

                                        }
                                    });

                                    final Button actionShare = dialog.findViewById(R.id.actionShare);
                                    actionShare.setVisibility(View.VISIBLE);
                                    // Share sends a plain-text message with the post's object id
                                    // through the system chooser.
                                    actionShare.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            ParseObject obj = topStories.get(position);

                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Here I found a fable on storyhub.example https://app.storyhub.example/index.php?id=" + obj.getObjectId());
                                            startActivity(Intent.createChooser(sendIntent, "Share via"));
                                        }
                                    });

                                    // Ownership is decided by comparing the author pointer's id
                                    // with the logged-in user's id.
                                    if (topStories.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).getObjectId()
                                            .equals(ParseUser.getCurrentUser().getObjectId())) {
                                        actionBtn.setText("Delete Fable");
                                        actionCancel.setText("Edit Fable");

                                        actionCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                // The edit sheet changes this same object in
                                                // topStories, so a successful save shows up in the
                                                // result row's data in memory.
                                                ParseObject storyObject = topStories.get(position);

                                                final BottomSheetDialog editDialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                                editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                editDialog.setContentView(R.layout.dialog_update_post);
                                                final EditText etPostBody = editDialog.findViewById(R.id.etPostBody);
                                                final View actionPost = editDialog.findViewById(R.id.actionPost);

                                                ChipGroup topicsGroup = editDialog.findViewById(R.id.topicsGroup);
                                                ChipGroup interestsGroup = editDialog.findViewById(R.id.interestsGroup);

                                                etPostBody.setText(storyObject.getString(Configurations.BUZZ_TEXT));

                                                final TextView tvCharactersCount = editDialog.findViewById(R.id.tvCharactersCount);
                                                // Shows 150 minus the body length, for example 120
                                                // characters leave 30; the watcher recomputes it on
                                                // every change.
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

                                                // Each group keeps at least one chip checked.
                                                topicsGroup.setSelectionRequired(true);
                                                interestsGroup.setSelectionRequired(true);

                                                // Every topic becomes a checkable chip tagged with
                                                // its id and pre-checked when the post already lists
                                                // that id.
                                                ParseQuery<ParseObject> topicsQy = new ParseQuery<>(Configurations.BUZZ_TOPICS_CLASS);
                                                topicsQy.findInBackground(new FindCallback<ParseObject>() {
                                                    @Override
                                                    public void done(List<ParseObject> topics, ParseException e) {
                                                        if (e == null) {
                                                            for (int i = 0; i < topics.size(); i++) {
                                                                Chip chip = (Chip) SearchFragment.this.getLayoutInflater().inflate(R.layout.custom_chip, topicsGroup, false);
                                                                chip.setText(topics.get(i).getString(Configurations.BUZZ_TOPICS_TITLE));
                                                                chip.setTag(topics.get(i).getObjectId());

                                                                if (storyObject.getList(Configurations.BUZZ_TOPICS_IDS).contains(topics.get(i).getObjectId())) {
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

                                                // Interest chips built the same way, checked against
                                                // BUZZ_INTERESTS_IDS.
                                                ParseQuery<ParseObject> interestsQy = new ParseQuery<>(Configurations.BUZZ_INTERESTS_CLASS);
                                                interestsQy.findInBackground(new FindCallback<ParseObject>() {
                                                    @Override
                                                    public void done(List<ParseObject> interests, ParseException e) {
                                                        if (e == null) {
                                                            for (int i = 0; i < interests.size(); i++) {
                                                                Chip chip = (Chip) SearchFragment.this.getLayoutInflater().inflate(R.layout.custom_chip, interestsGroup, false);
                                                                chip.setText(interests.get(i).getString(Configurations.BUZZ_INTERESTS_TITLE));
                                                                chip.setTag(interests.get(i).getObjectId());

                                                                if (storyObject.getList(Configurations.BUZZ_INTERESTS_IDS).contains(interests.get(i).getObjectId())) {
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

                                                // The sheet opens expanded, without a collapsed
                                                // state, not hideable, and goes back to expanded on
                                                // any drag.
                                                editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                    @Override
                                                    public void onShow(DialogInterface dialogInterface) {
                                                        FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                                                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                                        BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                                                        BottomSheetBehavior.from(bottomSheet).setHideable(false);

                                                        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                                        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                                                            @Override
                                                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                                                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                                                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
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

                                                        // Empty text shakes the body field and nothing is
                                                        // saved.
                                                        if (etPostBody.getText().toString().equals("")) {
                                                            ObjectAnimator
                                                                    .ofFloat(etPostBody, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                    .setDuration(1000)
                                                                    .start();
                                                        } else {

                                                            List<String> selectedTopics = new ArrayList<>();
                                                            List<String> selectedTopicsIDs = new ArrayList<>();
                                                            List<String> selectedInterests = new ArrayList<>();
                                                            List<String> selectedInterestsIDs = new ArrayList<>();

                                                            // Collects the id from the tag and the title from
                                                            // the text of each checked chip, in chip order.
                                                            for (int i = 0; i < topicsGroup.getChildCount(); i++) {
                                                                Chip chip = (Chip) topicsGroup.getChildAt(i);

                                                                if (chip.isChecked()) {
                                                                    selectedTopicsIDs.add(chip.getTag().toString());
                                                                    selectedTopics.add(chip.getText().toString());

                                                                    Log.d("SELECTED", chip.getText().toString());
                                                                }
                                                            }

                                                            for (int i = 0; i < interestsGroup.getChildCount(); i++) {
                                                                Chip chip = (Chip) interestsGroup.getChildAt(i);

                                                                if (chip.isChecked()) {
                                                                    selectedInterestsIDs.add(chip.getTag().toString());
                                                                    selectedInterests.add(chip.getText().toString());

                                                                    Log.d("SELECTED", chip.getText().toString());
                                                                }
                                                            }

                                                            // A topic is required first and then an interest;
                                                            // the empty group shakes and the save is skipped.
                                                            if (selectedTopics.size() == 0) {
                                                                ObjectAnimator
                                                                        .ofFloat(topicsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                        .setDuration(1000)
                                                                        .start();

                                                                return;
                                                            } else if (selectedInterests.size() == 0) {
                                                                ObjectAnimator
                                                                        .ofFloat(interestsGroup, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                                        .setDuration(1000)
                                                                        .start();

                                                                return;
                                                            }

                                                            // Writes the body, topic ids and titles, and
                                                            // interest titles and ids, then saves; the sheet
                                                            // closes only when the save succeeds.
                                                            Configurations.showHUD(ctx);

                                                            storyObject.put(Configurations.BUZZ_TEXT, etPostBody.getText().toString());
                                                            storyObject.put(Configurations.BUZZ_TOPICS_IDS, selectedTopicsIDs);
                                                            storyObject.put(Configurations.BUZZ_TOPICS, selectedTopics);
                                                            storyObject.put(Configurations.BUZZ_INTERESTS, selectedInterests);
                                                            storyObject.put(Configurations.BUZZ_INTERESTS_IDS, selectedInterestsIDs);
                                                            storyObject.saveInBackground(new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {

                                                                    Configurations.hideHUD();

                                                                    if (e == null) {
                                                                        Configurations.ShowToast(ctx, "Post updated successfully!");
                                                                        editDialog.dismiss();
                                                                    } else {
                                                                        Configurations.simpleAlert(e.getLocalizedMessage(), ctx);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                    }
                                                });

                                                editDialog.show();
                                            }
                                        });

                                        dialogTitle.setText("Delete/Edit");
                                        dialogMsg.setText("Choose delete/edit this action can not be reversed.");
                                        // Deletes the post on the server and, on success, drops it
                                        // from topStories and redraws rvStories.
                                        actionBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Configurations.showHUD(ctx);

                                                topStories.get(position).deleteInBackground(new DeleteCallback() {
                                                    @Override
                                                    public void done(ParseException e) {

                                                        Configurations.hideHUD();

                                                        if (e == null) {
                                                            dialog.dismiss();
                                                            topStories.remove(position);
                                                            rvStories.getAdapter().notifyDataSetChanged();
                                                            Configurations.ShowToast(ctx, "Item reported successfully!");
                                                        } else {
                                                            Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // Not the author: the two buttons report and block
                                        // instead.
                                        actionBtn.setText("Report Fable");
                                        actionCancel.setText("Block Fable");

                                        dialogTitle.setText("Report/Block");
                                        dialogMsg.setText("GarroVia makes sure that our community is a safe place for all the users, and our terms and conditions are the most important part of our app. If you feel this post is violating the terms of GarroVia please report.");
                                        // Report works on a freshly fetched copy so the repeat
                                        // check and the threshold use the server's REPORTED_BY
                                        // list.
                                        actionBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Configurations.showHUD(ctx);

                                                topStories.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                                    @Override
                                                    public void done(ParseObject object, ParseException e) {
                                                        if (object != null) {

                                                            List<String> reportedBy = object.getList(Configurations.REPORTED_BY);

                                                            // One report per user; a repeat only shows a toast.
                                                            if (reportedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                                Configurations.hideHUD();
                                                                Configurations.ShowToast(ctx, "Item already reported by you!");
                                                            } else {
                                                                reportedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                                // More than ten reports including this one deletes
                                                                // the post, for example 11 deletes it while 10 only
                                                                // saves the list.
                                                                if (reportedBy.size() > 10) {

                                                                    topStories.get(position).deleteInBackground(new DeleteCallback() {
                                                                        @Override
                                                                        public void done(ParseException e) {
                                                                            Configurations.hideHUD();
                                                                            if (e == null) {
                                                                                dialog.cancel();
                                                                                topStories.remove(position);
                                                                                rvStories.getAdapter().notifyDataSetChanged();
                                                                                Configurations.ShowToast(ctx, "Item reported successfully!");
                                                                            } else {
                                                                                Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Otherwise the longer list is saved and the post is
                                                                    // removed from the results, which the search query
                                                                    // would now leave out as well.
                                                                    topStories.get(position).put(Configurations.REPORTED_BY, reportedBy);
                                                                    topStories.get(position).saveInBackground(new SaveCallback() {
                                                                        @Override
                                                                        public void done(ParseException e) {

                                                                            Configurations.hideHUD();

                                                                            if (e == null) {
                                                                                dialog.dismiss();
                                                                                topStories.remove(position);
                                                                                rvStories.getAdapter().notifyDataSetChanged();
                                                                                Configurations.ShowToast(ctx, "Item reported successfully!");
                                                                            } else {
                                                                                Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }

                                                        } else {

                                                            // The fetch returned no object: the id is appended
                                                            // to the local copy's list and saved, skipping the
                                                            // repeat check and the threshold.
                                                            List<String> reportedBy = topStories.get(position).getList(Configurations.REPORTED_BY);
                                                            reportedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                            topStories.get(position).put(Configurations.REPORTED_BY, reportedBy);
                                                            topStories.get(position).saveInBackground(new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {

                                                                    Configurations.hideHUD();

                                                                    if (e == null) {
                                                                        dialog.cancel();
                                                                        topStories.remove(position);
                                                                        rvStories.getAdapter().notifyDataSetChanged();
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

                                        // Block adds the user's id to BLOCKED_BY, starting from an
                                        // empty list when none exists, saves, and removes the post
                                        // from the results; an id already present only gets the
                                        // toast.
                                        actionCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Configurations.showHUD(ctx);

                                                topStories.get(position).fetchInBackground(new GetCallback<ParseObject>() {
                                                    @Override
                                                    public void done(ParseObject object, ParseException e) {
                                                        if (object != null) {

                                                            List<String> blockedBy = object.getList(Configurations.BLOCKED_BY);

                                                            if (blockedBy == null) {
                                                                blockedBy = new ArrayList<>();
                                                            }

                                                            if (blockedBy.contains(ParseUser.getCurrentUser().getObjectId())) {
                                                                Configurations.hideHUD();
                                                                Configurations.ShowToast(ctx, "Fable Successfully Blocked!");
                                                            } else {
                                                                blockedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                                topStories.get(position).put(Configurations.BLOCKED_BY, blockedBy);
                                                                topStories.get(position).saveInBackground(new SaveCallback() {
                                                                    @Override
                                                                    public void done(ParseException e) {
                                                                        Configurations.hideHUD();

                                                                        if (e == null) {
                                                                            dialog.dismiss();
                                                                            topStories.remove(position);
                                                                            rvStories.getAdapter().notifyDataSetChanged();
                                                                            Configurations.ShowToast(ctx, "Fable Successfully Blocked!");
                                                                        } else {
                                                                            Configurations.ShowToast(ctx, e.getLocalizedMessage());
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                        } else {

                                                            // The fetch returned no object: the block is applied
                                                            // to the local copy instead.
                                                            List<String> blockedBy = topStories.get(position).getList(Configurations.BLOCKED_BY);
                                                            if (blockedBy == null) {
                                                                blockedBy = new ArrayList<>();
                                                            }
                                                            blockedBy.add(ParseUser.getCurrentUser().getObjectId());

                                                            topStories.get(position).put(Configurations.BLOCKED_BY, blockedBy);
                                                            topStories.get(position).saveInBackground(new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {

                                                                    Configurations.hideHUD();

                                                                    if (e == null) {
                                                                        dialog.cancel();
                                                                        topStories.remove(position);
                                                                        rvStories.getAdapter().notifyDataSetChanged();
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

                                    // Close button of the action dialog.
                                    cancelDialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.cancel();
                                        }
                                    });

                                    dialog.show();
                                } else if (v.getId() == R.id.actionComments) {

                                    // Clears the recorded path and stops comment audio before a
                                    // comments sheet opens for this result.
                                    AudioSavePathInDevice = "";
                                    removeMP3();

                                    // Comments sheet for a post result; it behaves like the one on
                                    // the topic cards but is tied to topStories and rvStories.
                                    final BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_comments);
                                    // Kept in the field so the recording timer writes into this
                                    // sheet.
                                    tvCommentsRecord = dialog.findViewById(R.id.tvCommentsRecord);

                                    // Pins the sheet fully expanded and undoes any drag.
                                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialogInterface) {
                                            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                                            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                                            BottomSheetBehavior.from(bottomSheet).setHideable(false);

                                            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                                                @Override
                                                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                                    if (newState == BottomSheetBehavior.STATE_DRAGGING)
                                                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                }

                                                @Override
                                                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                                                }
                                            });
                                        }
                                    });

                                    // Closable only through its own button or after a comment is
                                    // sent.
                                    dialog.setCancelable(false);

                                    // Mic blink: alpha 0 to 1 in 50 ms after a 20 ms offset,
                                    // reversing forever until cancelled.
                                    final Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                    anim.setDuration(50); //You can manage the blinking time with this parameter
                                    anim.setStartOffset(20);
                                    anim.setRepeatMode(Animation.REVERSE);
                                    anim.setRepeatCount(Animation.INFINITE);

                                    // Every new sheet starts idle.
                                    RecordingState = "NONE";
                                    final View recordingImage = dialog.findViewById(R.id.recordingImage);
                                    final View postCommentAction = dialog.findViewById(R.id.postCommentAction);
                                    // Post button: shakes the mic icon when nothing is recorded,
                                    // shakes itself while recording, and otherwise uploads the
                                    // recording.
                                    postCommentAction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (AudioSavePathInDevice.equals("")) {
                                                ObjectAnimator
                                                        .ofFloat(recordingImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                        .setDuration(1000)
                                                        .start();
                                            } else if (RecordingState.equals("RECORDING")) {
                                                ObjectAnimator
                                                        .ofFloat(postCommentAction, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                                        .setDuration(1000)
                                                        .start();
                                            } else {

                                                try {
                                                    postCommentAction.setVisibility(View.VISIBLE);
                                                    Configurations.ShowToast(ctx, "Sending...");
                                                    Configurations.showHUD(ctx);

                                                    // New comment pointing at this result's post, with
                                                    // the body text [Audio].
                                                    final ParseObject entity = new ParseObject(Configurations.BUZZ_COMMENTS_CLASS);
                                                    entity.put(Configurations.BUZZ_POST_POINTER, topStories.get(position));

                                                    entity.put(Configurations.BUZZ_COMMENT_BODY, "[Audio]");

                                                    String recordingLength = "";
                                                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                                    metaRetriever.setDataSource(AudioSavePathInDevice);
                                                    String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                                    metaRetriever.release();
                                                    Log.v("time", duration);
                                                    long millSeconds = Long.parseLong(duration);
                                                    // Length label built from the file's duration, for
                                                    // example 9500 ms gives minutes 0 and seconds 9, so
                                                    // "00:09", and 72000 ms gives "01:12".
                                                    String seconds = String.valueOf((millSeconds % 60000) / 1000);
                                                    Log.v("seconds", seconds);
                                                    recordingLength = String.valueOf(millSeconds / 60000) + ":" + seconds;
                                                    if (seconds.length() == 1) {
                                                        recordingLength = String.format("%02d", millSeconds / 60000) + ":0" + seconds;
                                                    } else {
                                                        recordingLength = String.format("%02d", millSeconds / 60000) + ":" + seconds;
                                                    }

                                                    entity.put(Configurations.BUZZ_COMMENT_AUDIO_LENGTH, recordingLength);


                                                    entity.put(Configurations.BUZZ_COMMENT_USER_POINTER, ParseUser.getCurrentUser());

                                                    // Uploads the audio first, then saves the comment
                                                    // with the file attached and the audio content type
                                                    // set.
                                                    final ParseFile audioFile = new ParseFile("recorder.3gp", HomeFragment.ConvertFileToBytes(AudioSavePathInDevice));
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
                                                                            // Increments the post's comment count by one in
                                                                            // memory and saves it in the background without a
                                                                            // callback.
                                                                            topStories.get(position).put(Configurations.COMMENTS_COUNT, topStories.get(position).getDouble(Configurations.COMMENTS_COUNT) + 1);
                                                                            topStories.get(position).saveInBackground();
                                                                            Configurations.hideHUD();

                                                                            final String pushMessage = ParseUser.getCurrentUser().getString(Configurations.USER_USERNAME) + " left comment on your post.";
                                                                            // Fetches the author if needed and sends the comment
                                                                            // notification; a failure only prints the stack
                                                                            // trace.
                                                                            topStories.get(position).getParseObject(Configurations.BUZZ_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                                                @Override
                                                                                public void done(ParseObject object, ParseException e) {
                                                                                    if (e == null) {
                                                                                        Configurations.sendPushNotification(pushMessage, (ParseUser) object, ctx, Configurations.NOTIFICATIONS_TYPE_COMMENT, topStories.get(position));
                                                                                    } else {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            });
                                                                            // Closes the sheet right away; the dismiss listener
                                                                            // clears the recorder state and timer.
                                                                            dialog.dismiss();
                                                                            Configurations.ShowToast(ctx, "Reaction posted!");
                                                                            rvStories.getAdapter().notifyDataSetChanged();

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
                                                } catch (Exception ex) {
                                                    // A failure thrown while preparing the upload
                                                    // restores the post button, shows the message and
                                                    // hides the HUD.
                                                    postCommentAction.setVisibility(View.VISIBLE);
                                                    Configurations.ShowToast(ctx, ex.getMessage());
                                                    Configurations.hideHUD();
                                                }
                                            }
                                        }
                                    });

                                    // Record button: starts recording when idle and permitted,
                                    // otherwise stops the running recording.
                                    dialog.findViewById(R.id.actionRecord).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Log.e("<><><><>", "Pressed");

                                            if (RecordingState.equals("NONE")) {

                                                // Missing permissions are requested by
                                                // checkPermissions and then again by
                                                // requestPermission; recording needs another press
                                                // after they are granted.
                                                if (checkPermissions()) {
                                                    Configurations.ShowToast(ctx, "Recording...");

                                                    // New file path for every recording, on the external
                                                    // storage root.
                                                    AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + HomeFragment.getRandomString(5) + "AudioRecording.3gp";

                                                    MediaRecorderReady();

                                                    try {
                                                        // Set before prepare so a failure can set it back
                                                        // and release the recorder.
                                                        RecordingState = "RECORDING";
                                                        mediaRecorder.prepare();
                                                        mediaRecorder.start();
                                                        postCommentAction.setVisibility(View.GONE);

                                                        recordingImage.startAnimation(anim);
                                                        // Start time for the elapsed-time line, which the
                                                        // runnable refreshes every second.
                                                        startTime = System.currentTimeMillis();
                                                        commentsRecorderHandler.postDelayed(commentsRecorderRunnable, 0);
                                                    } catch (IllegalStateException e) {
                                                        RecordingState = "NONE";
                                                        mediaRecorder.release();
                                                        Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                                    } catch (Exception e) {
                                                        RecordingState = "NONE";
                                                        mediaRecorder.release();
                                                        Configurations.ShowToast(ctx, "Your microphone is in use already!");
                                                    }

                                                } else {
                                                    requestPermission();
                                                }
                                            } else {
                                                // Stop path: ends the blink, finalises and releases
                                                // the recorder, shows the post button again and
                                                // swaps in the recorded icon; the file path stays
                                                // set for posting.
                                                anim.cancel();
                                                mediaRecorder.stop();
                                                mediaRecorder.release();
                                                RecordingState = "NONE";

                                                postCommentAction.setVisibility(View.VISIBLE);
                                                tvCommentsRecord.setText("Press the Mic icon to start recording...");
                                                commentsRecorderHandler.removeCallbacks(commentsRecorderRunnable);

                                                final ImageView recordingImage = dialog.findViewById(R.id.recordingImage);
                                                recordingImage.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_microphone_recorded));

                                            }
                                        }
                                    });

                                    // The empty image stays hidden until the comment query finds
                                    // none or fails.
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

                                    // Loads all comments of the post with their authors; a
                                    // non-empty list goes to ShowCommentsDataInRV.
                                    ParseQuery commentQuery = ParseQuery.getQuery(Configurations.BUZZ_COMMENTS_CLASS);
                                    commentQuery.whereEqualTo(Configurations.BUZZ_POST_POINTER, topStories.get(position));
                                    commentQuery.include(Configurations.BUZZ_COMMENT_USER_POINTER);
                                    commentQuery.findInBackground(new FindCallback<ParseObject>() {
                                        public void done(List<ParseObject> comments, ParseException e) {
                                            if (e == null) {
                                                if (comments.size() > 0) {
                                                    swipe_container.setVisibility(View.VISIBLE);
                                                    ShowCommentsDataInRV(rvComments, comments);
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

                                    // On any dismiss a running recording is stopped and released,
                                    // and the blink and timer are cancelled.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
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
                                    // Resets RecordingState before dismiss so the dismiss listener
                                    // does not stop the recorder it has just released.
                                    dialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (mediaRecorder != null) {
                                                anim.cancel();
                                                if (RecordingState.equals("RECORDING")) {
                                                    mediaRecorder.stop();
                                                    mediaRecorder.release();
                                                }
                                            }
                                            RecordingState = "NONE";
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                } else if (v.getId() == R.id.actionPlay) {
                                    // Playing the post goes through the host activity's static
                                    // PlayMp3.
                                    HomeActivity.PlayMp3(topStories.get(position), position, ctx);
                                }
                            }

                            @Override
                            public void onLongClicked(int position) {
                            }
                        };

                        // The results adapter receives the listener just built, and adapterStories
                        // keeps a reference to it.
                        adapterStories = new MainPostsAdapter(ctx, topStories, postsClickListener);
                        rvStories.setAdapter(adapterStories);

                        view.findViewById(R.id.storiesNotFound).setVisibility(View.GONE);
                    } else {

                        // No matching posts, or a failed query, shows storiesNotFound.
                        view.findViewById(R.id.storiesNotFound).setVisibility(View.VISIBLE);
                    }
                } else {
                    view.findViewById(R.id.storiesNotFound).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows topUsers in rvUsers through a local adapter class; tapping a row's profile or follow
     * view stores that user's id under SELECTED-USER and opens ProfileFragment.
     */
    private void ShowSearchUsers() {
        rvUsers.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rvUsers.setVisibility(View.VISIBLE);

        // Declared locally so it can read topUsers and ctx directly; a new instance is attached on
        // every search that finds users.
        class MultiViewTypeAdapter extends RecyclerView.Adapter {

            private final CommentsClickListener listener;

            public MultiViewTypeAdapter(CommentsClickListener listener) {
                this.listener = listener;
            }

            @Override
            public int getItemViewType(int position) {
                // A single constant view type, so every row uses the same layout.
                return -1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                View itemView = inflater.inflate(R.layout.item_followers_following, parent, false);
                viewHolder = new ViewHolder(itemView, listener);

                return viewHolder;
            }

            /**
             * Sends taps on the profile and follow views to the adapter's listener, together with
             * the holder's adapter position.
             */
            class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

                /**
                 * Weak reference to the listener; the adapter's own listener field holds it
                 * strongly, so it stays reachable while the adapter is attached.
                 */
                private WeakReference<CommentsClickListener> listenerRef;


                public ImageView imgUserAvatar;
                public TextView tvFullName, tvUserName, tvTimesAgo, followText;
                private View profileAction, actionFollow;
                public ImageView imgAction;

                public ViewHolder(View itemView, CommentsClickListener listener) {
                    super(itemView);

                    listenerRef = new WeakReference<>(listener);

                    imgUserAvatar = itemView.findViewById(R.id.imgUserAvatar);
                    tvFullName = itemView.findViewById(R.id.tvFullName);
                    tvUserName = itemView.findViewById(R.id.tvUserName);
                    tvTimesAgo = itemView.findViewById(R.id.tvTimesAgo);
                    profileAction = itemView.findViewById(R.id.profileAction);
                    followText = itemView.findViewById(R.id.followText);
                    actionFollow = itemView.findViewById(R.id.actionFollow);
                    imgAction = itemView.findViewById(R.id.imgAction);

                    profileAction.setOnClickListener(this);
                    actionFollow.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    listenerRef.get().onPositionClicked(getAdapterPosition(), v);
                }

                @Override
                public boolean onLongClick(View v) {
                    listenerRef.get().onLongClicked(getAdapterPosition());
                    return true;
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                // Binds against topUsers by position, the same list getItemCount counts.
                ParseObject selectedObject = topUsers.get(position);

                MultiViewTypeAdapter.ViewHolder holder = (MultiViewTypeAdapter.ViewHolder) viewHolder;

                holder.imgAction.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_user));

                // Rows reuse the followers layout: a user icon, the label Profile on the follow
                // view, @username in the full-name slot and the username line hidden.
                holder.followText.setText("Profile");

                holder.tvFullName.setText("@" + selectedObject.getString(Configurations.USER_USERNAME));
                holder.tvUserName.setVisibility(View.GONE);

                // Avatar loaded from the user's URL string, or the placeholder when the user has
                // none.
                if (selectedObject.getString(Configurations.USER_AVATAR) != null) {
                    Glide.with(ctx).load(selectedObject.getString(Configurations.USER_AVATAR)).into(holder.imgUserAvatar);
                } else {
                    Glide.with(ctx).load(R.drawable.no_image).into(holder.imgUserAvatar);
                }
            }

            @Override
            public int getItemCount() {
                // Row count follows topUsers, so clearing it in PerformSearch and notifying
                // empties the list.
                return topUsers.size();
            }
        }

        // The listener passed here is what every holder reaches through its weak reference.
        rvUsers.setAdapter(new MultiViewTypeAdapter(new CommentsClickListener() {
            @Override
            public void onPositionClicked(int position, View v) {

                TinyDB tinyDB = new TinyDB(ctx);
                // Both tappable views lead here, so the follow view also just opens the profile.
                tinyDB.putString("SELECTED-USER", topUsers.get(position).getObjectId());

                ((HomeActivity) ctx).loadFragment(new ProfileFragment());
            }

            @Override
            public void onLongClicked(int position) {

            }
        }));
    }

    /**
     * Pager adapter over sliderData; each page shows the row's Image file and its Title text.
     */
    class SliderAdapter extends PagerAdapter {

        /**
         * Inflater taken from ctx when the adapter is created, so the adapter has to be built
         * after onCreateView has set ctx.
         */
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return sliderData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the whole
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without attaching; the page is added to the container below, which
            // PagerAdapter leaves to the adapter.
            View itemView = mLayoutInflater.inflate(R.layout.item_search_slider_layout, container, false);
            ImageView ivImage = itemView.findViewById(R.id.ivImage);
            TextView ctvTextdecrib = itemView.findViewById(R.id.ctvTextdecrib);

            // Reads the fixed columns Image and Title of the SearchSlider row at this position.
            Glide.with(ctx).load(sliderData.get(position).getParseFile("Image").getUrl()).into(ivImage);
            ctvTextdecrib.setText(sliderData.get(position).getString("Title"));

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }


}
