/*
 * Shows the current user's notifications in a pull-to-refresh list and lets the user delete an
 * entry or play the audio attached to its linked object. queryNotifications loads the rows from
 * Parse into notificationsArray, which the inner ListAdapter reads directly, and
 * showDataInListView wires tap and long-press handlers to that same list. A tap opens a choice
 * dialog. "Play" fetches the linked buzz user, opens a bottom sheet and streams audio through the
 * single mMP3Player field, while mUpdateTimeTask refreshes the time labels once a second through
 * mHandler. removeMP3 is where the player is released, and it is called before each new player, on
 * sheet dismiss and on destroy.
 */
package garrovia.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jsibbold.zoomage.ZoomageView;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class NotificationsScreen extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept as a field so anonymous listeners and the adapter can reach the activity as a Context
     * without qualifying this.
     */
    Context ctx = this;
    ListView notificationsListView;
    /**
     * Filled by the query callback and edited in place by deletes. The adapter reads this field
     * directly, so changes here show once the list views are invalidated.
     */
    List<ParseObject> notificationsArray;
    SwipeRefreshLayout refreshControl;

    /**
     * Point at the labels of the audio sheet most recently opened. They are rebound each time a
     * sheet is built and are written by mUpdateTimeTask.
     */
    TextView tvCurrent;
    TextView tvTotal;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and the
     * update task may touch views.
     */
    private Handler mHandler=new Handler();
    /**
     * Null until the first Play and again after removeMP3, and a new one is only made after
     * removeMP3 has run, so at most one player is held at a time.
     */
    MediaPlayer mMP3Player;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_screen);

        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        notificationsListView = findViewById(R.id.notNotificationslistView);

        refreshControl = findViewById(R.id.refreshControl);
        // Pull-to-refresh calls onRefresh on this activity.
        refreshControl.setOnRefreshListener(this);

        // 2 - BAR BUTTON ACTIONS
        findViewById(R.id.backAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsScreen.super.onBackPressed();
            }
        });

        // [1] - CHECK IF USER IS LOGGED IN
        ParseUser currUser = ParseUser.getCurrentUser();
        // Notifications are only loaded when the current user has an object id, that is, a user
        // saved on the server. Otherwise the list gets no adapter.
        if (currUser.getObjectId() != null) {

            // [2] - QUERY NOTIFICATIONS
            queryNotifications();

        }

    }

    /**
     * Loads the notifications addressed to the current user and hands them to showDataInListView.
     * An offline device gets an alert before the HUD is shown, so nothing has to be hidden on that
     * path. Once shown, the HUD is hidden on both the success and the error branch of the
     * callback.
     */
    void queryNotifications() {
        // [1] - CHECK IF USER HAS INTERNET CONNECTION
        if(!Configurations.isInternetConnectionAvailable(ctx)) {
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
            return; }

        // [2] - SHOW THE HUD
        ParseUser currUser = ParseUser.getCurrentUser();
        Configurations.showHUD(ctx);

        // [3] - QUERY NOTIFICATIONS
        ParseQuery query = ParseQuery.getQuery(Configurations.NOTIFICATIONS_CLASS_NAME);
        // Matches notifications whose NOTIFICATIONS_OTHER_USER pointer is the current user, newest
        // first.
        query.whereEqualTo(Configurations.NOTIFICATIONS_OTHER_USER, currUser);
        query.orderByDescending(Configurations.NOTIFICATIONS_CREATED_AT);
        // Including FablePointer makes the server return that linked object with its fields. The
        // tap handler can then read its text, audio file and buzz user pointer without a separate
        // fetch of that object.
        query.include("FablePointer");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> notsArray, ParseException error) {
                // 1 - CHECK IF QUERY RETURN NO ERROR
                if (error == null) {
                    // 2 - HIDE THE HUD
                    Configurations.hideHUD();

                    // 3 - GET THE ARRAY
                    notificationsArray = notsArray;

                    // 4 - SHOW DATA IN THE LISTVIEW
                    showDataInListView();

                    // An empty result shows the rvEmpty placeholder over the list, and any other
                    // result hides it again.
                    if (notificationsArray.size() == 0) {
                        findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rvEmpty).setVisibility(View.GONE);
                    }

                } else {
                    Configurations.hideHUD();
                    // On failure the placeholder is shown together with the server's message, and
                    // any adapter from an earlier load stays in place.
                    findViewById(R.id.rvEmpty).setVisibility(View.VISIBLE);
                    // 2 - SHOW ERROR MESSAGE
                    Configurations.simpleAlert(error.getMessage(), ctx);
                }
            }
        });

    }

    /**
     * Sets a new adapter and both item listeners each time data arrives. A tap opens a dialog with
     * Delete and Play, while a long press deletes at once. Both delete paths remove the entry from
     * notificationsArray by position only after the server confirms, then redraw the rows.
     */
    void showDataInListView() {

        ListAdapter adapter = new ListAdapter(ctx, notificationsArray);
        notificationsListView.setAdapter(adapter);

        // CLICK ON A NOTIFICATION
        notificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                // position indexes notificationsArray, which lines up with the rows because the
                // adapter reads that same list.
                final ParseObject nObj = notificationsArray.get(position)
                        .getParseObject("FablePointer");

                // The dialog cannot be cancelled by back or by an outside tap, so one of its two
                // buttons has to close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Choose an option.")
                        .setTitle(R.string.app_name)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Configurations.showHUD(ctx);
                                // Deletes the notification object itself, not the linked
                                // FablePointer object.
                                notificationsArray.get(position).deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {

                                            Configurations.hideHUD();
                                            // Example: deleting row 2 of 5 removes index 2, shifts
                                            // the later entries down one place, and
                                            // invalidateViews redraws the visible rows from the
                                            // list that now holds 4.
                                            notificationsArray.remove(position);
                                            notificationsListView.invalidateViews();
                                            notificationsListView.refreshDrawableState();

                                        } else {
                                            Configurations.hideHUD();
                                            Configurations.simpleAlert(e.getMessage(), ctx);
                                        }
                                    }
                                });

                            }
                        })
                        .setNegativeButton("Play", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The buzz user pointer may hold only an id.
                                // fetchIfNeededInBackground loads its fields, including the
                                // avatar, only when they are not already present.
                                final ParseObject buzzUser = nObj.getParseObject(Configurations.BUZZ_USER_POINTER);
                                Configurations.showHUD(ctx);
                                buzzUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {

                                        Configurations.hideHUD();
                                        // Without the buzz user's data there is nothing to show.
                                        if (e != null) {
                                            Configurations.simpleAlert(e.getMessage(), ctx);
                                            return;
                                        }
                                        // The sheet is built only after the fetch succeeds, so the
                                        // avatar reads below see the fetched user.
                                        final BottomSheetDialog dialog=new BottomSheetDialog(ctx,R.style.AppBottomSheetDialogTheme);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_audio_player);
                                        dialog.show();

                                        // Rebinding these fields makes mUpdateTimeTask write to
                                        // this sheet's labels.
                                        tvTotal=dialog.findViewById(R.id.tvTotal);
                                        tvCurrent=dialog.findViewById(R.id.tvCurrent);

                                        // Closing the sheet in any way stops the label updates and
                                        // releases the player.
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                removeMP3();
                                            }
                                        });
                                        dialog.findViewById(R.id.actionFullPhoto).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // This local shadows the outer sheet, so dismissing
                                                // the full-screen image leaves the sheet and its
                                                // player as they are.
                                                final Dialog dialog=new Dialog(ctx,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                dialog.setContentView(R.layout.dialog_full_image);


                                                ZoomageView fullImage=dialog.findViewById(R.id.fullImage);
                                                // A null avatar string falls back to the bundled
                                                // no_image drawable. The cover image below makes the
                                                // same choice.
                                                if(nObj.getParseObject(Configurations.BUZZ_USER_POINTER).getString(Configurations.USER_AVATAR)!=null) {
                                                    Glide.with(ctx).load(nObj.getParseObject(Configurations.BUZZ_USER_POINTER).
                                                            getString(Configurations.USER_AVATAR)).into(fullImage);
                                                }else{
                                                    Glide.with(ctx).load(R.drawable.no_image).into(fullImage);

                                                }
                                                dialog.findViewById(R.id.actionDismiss).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });



                                                dialog.show();
                                            }
                                        });


                                        TextView tvTitle=dialog.findViewById(R.id.tvTitle);
                                        tvTitle.setText(nObj.getString(Configurations.BUZZ_TEXT));

                                        final ImageView imgPlayPause=dialog.findViewById(R.id.imgPlayPause);

                                        dialog.findViewById(R.id.actionPlay).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Acts on the player created when this sheet opened.
                                                // Pausing also cancels the pending update so the
                                                // labels freeze. Resuming posts the task with no
                                                // delay so the labels update at once, and the task
                                                // then reschedules itself.
                                                if (mMP3Player.isPlaying()){

                                                    mHandler.removeCallbacks(mUpdateTimeTask);
                                                    imgPlayPause.setPadding(3,0,0,0);
                                                    imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.ic_play));
                                                    mMP3Player.pause();
                                                }else{

                                                    mHandler.postDelayed(mUpdateTimeTask,0);
                                                    imgPlayPause.setPadding(0,0,0,0);
                                                    imgPlayPause.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.ic_pause));
                                                    mMP3Player.start();
                                                }

                                            }
                                        });

                                        SelectableRoundedImageView coverImg=dialog.findViewById(R.id.coverImg);
                                        if(nObj.getParseObject(Configurations.BUZZ_USER_POINTER).getString(Configurations.USER_AVATAR)!=null) {
                                            Glide.with(ctx).load(nObj.getParseObject(Configurations.BUZZ_USER_POINTER).
                                                    getString(Configurations.USER_AVATAR)).into(coverImg);
                                        }else{
                                            Glide.with(ctx).load(R.drawable.no_image).into(coverImg);

                                        }

                                        // Any player left from an earlier sheet is released before
                                        // a new one is made, so only one stream plays.
                                        removeMP3();
                                        mMP3Player=new MediaPlayer();
                                        mMP3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // At the end of the track the label updates stop.
                                                // The player is kept, so the play button can start
                                                // it again.
                                                mHandler.removeCallbacks(mUpdateTimeTask);

                                            }
                                        });
                                        mMP3Player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                            @Override
                                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                                // Returning false makes MediaPlayer also call the
                                                // completion listener, which cancels the updates.
                                                // The dismiss then releases the player through the
                                                // sheet's dismiss listener.
                                                Configurations.ShowToast(ctx, "This audio could not be loaded!");
                                                dialog.dismiss();
                                                return false;
                                            }
                                        });
                                        try{
                                            // The audio comes from the URL of the
                                            // BUZZ_COMMENT_AUDIO file. It is prepared in the
                                            // background, so the screen stays responsive while it
                                            // loads. A failure to load it closes the dialog and
                                            // says so.
                                            mMP3Player.setDataSource(nObj.getParseFile(Configurations.BUZZ_COMMENT_AUDIO).getUrl());
                                            mMP3Player.prepareAsync();
                                        }catch (Exception e2){
                                            // The broad catch covers setDataSource failures and an
                                            // audio field that holds no file. Both paths close the
                                            // sheet, which releases the player.
                                            e2.printStackTrace();
                                            Configurations.ShowToast(ctx, "This audio could not be loaded!");
                                            dialog.dismiss();
                                        }

                                        // The prepared listener starts playback and the time
                                        // updates once the player reports it is ready, if the
                                        // screen is still in front; else the play button starts it.
                                        mMP3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {

                                                // The RESUMED check keeps audio from starting when
                                                // preparation ends while the activity is paused,
                                                // because onPause only pauses a player that is
                                                // already playing.
                                                if (mp != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                                                    mMP3Player.start();
                                                    mHandler.postDelayed(mUpdateTimeTask,0);

                                                }
                                            }
                                        });

                                    }
                                });

                            }
                        })
                        .setCancelable(false)
                        .setIcon(R.drawable.logo);

                builder.create().show();

            }
        });

        // Long click - DELETE NOTIFICATION
        notificationsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // A long press skips the dialog and deletes the notification immediately.
                ParseObject notification = notificationsArray.get(position);

                Configurations.showHUD(ctx);
                notification.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {

                            Configurations.hideHUD();
                            notificationsArray.remove(position);
                            notificationsListView.invalidateViews();
                            notificationsListView.refreshDrawableState();

                        } else {
                            Configurations.hideHUD();
                            Configurations.simpleAlert(e.getMessage(), ctx);
                        }
                    }
                });

                // Returning true consumes the long press, so the item click listener does not also
                // open the option dialog.
                return true;
            }
        });

    }

    /**
     * Starts a new query and stops the spinner right away. The HUD shown by queryNotifications
     * marks the loading instead, so the spinner does not wait for the callback.
     */
    @Override
    public void onRefresh() {

        // 1 - REFRESH THE QUERY
        queryNotifications();

        // 2 - STOP REFRESHING
        if(refreshControl.isRefreshing()) { refreshControl.setRefreshing(false); }

    }

    /**
     * Adapter over the activity's notificationsArray. Counts, items and rows all come from that
     * field, so after a delete the rows follow the list once views are invalidated.
     */
    class ListAdapter extends BaseAdapter {

        private Context context;

        ListAdapter(Context context, List<ParseObject> cm) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return notificationsArray.size();
        }
        @Override
        public Object getItem(int i) {
            return notificationsArray.get(i);
        }
        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }


        /**
         * Reuses a recycled row when one is given, then fills it asynchronously. The row's user is
         * fetched, and only then are the avatar, name, date and text set. Until that fetch
         * returns, a recycled row still shows the values of the notification it showed before.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // 1 - CREATE VIEW
            if (view == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.item_notification, null);
            }

            // 2 - CREATE LAYOUT ELEMENTS
            final ImageView avatarImg = view.findViewById(R.id.cnotAvatarimg);
            final TextView fullnameTxt = view.findViewById(R.id.cnotFullnameTxt);
            final TextView dateTxt = view.findViewById(R.id.cnotDateTxt);
            final TextView notificationTxt = view.findViewById(R.id.cnotNotificationTxt);

            // CHECK THIS NOTIFICATION
            final ParseObject nObj = notificationsArray.get(position);
            // The row remembers which notification it shows, so a fetch that finishes after the
            // view was reused for another row leaves it alone.
            final View row = view;
            row.setTag(nObj);

            // This user's fetch runs on every bind. fetchIfNeeded skips the network once that
            // user's fields are loaded.
            ParseObject commUser = nObj.getParseObject(Configurations.NOTIFICATIONS_CURRENT_USER);
            commUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject uObj, ParseException e) {

                    if (row.getTag() != nObj) {
                        return;
                    }
                    if (e == null) {

                        // AVATAR
                        Configurations.getParseImage(ctx, avatarImg, uObj, Configurations.USER_AVATAR);

                        // FULLNAME
                        fullnameTxt.setText( uObj.getString(Configurations.USER_USERNAME) );

                        // DATE
                        dateTxt.setText( Configurations.timeAgoSinceDate( nObj.getCreatedAt() ) );

                        // NOTIFICATION TEXT
                        notificationTxt.setText( nObj.getString(Configurations.NOTIFICATIONS_TEXT) );

                    } else {
                        // Each failed bind shows its own alert, so a failure that hits several
                        // rows gives several alerts.
                        Configurations.simpleAlert(e.getMessage(), ctx);
                    }
                }});

            // 2 - RETURN THE VIEW
            return view;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback only pauses here, so the open audio dialog can play again after resume. The
        // player is released when the dialog closes or the screen is destroyed.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Only a playing player is paused. The null check covers a screen where Play was never
        // used or the player was already released.
        if (mMP3Player != null && mMP3Player.isPlaying()) {
            mMP3Player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any player still held, including one whose sheet is still open.
        removeMP3();
    }

    /**
     * Runs on destroy, on dialog dismiss and before each new player. Callbacks are
     * removed first, so the update task does not fire against a player that is being released.
     */
    private void removeMP3() {
        // Stop the time updates before the player goes away
        mHandler.removeCallbacks(mUpdateTimeTask);
        try{
            if (mMP3Player!=null){
                // Release frees the player's resources. The field is then cleared so the update
                // task and onPause see no player.
                mMP3Player.release();
                // A released player cannot be used again.
                mMP3Player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMP3Player.release();
        }

    }

    // Updates the played and total time labels every second
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reads the duration and position in milliseconds, shows them through
        // getTimeFromMilliseconds, then posts itself again after 1000 ms. The chain goes on until
        // a removeCallbacks call or a run that finds no player.
        public void run() {
            // The null check covers the periods before the first audio dialog creates a player and
            // after a player is released.
            if (mMP3Player!=null){
                long totalDuration = mMP3Player.getDuration();
                long currentDuration = mMP3Player.getCurrentPosition();
                tvTotal.setText(Configurations.getTimeFromMilliseconds(totalDuration));
                tvCurrent.setText(Configurations.getTimeFromMilliseconds(currentDuration));
                // Example: started by play, it runs at 0, 1000, 2000 ms and so on. Pause, track
                // completion, onPause and removeMP3 each remove the pending post, which ends the
                // chain.
                mHandler.postDelayed(this, 1000);
            }

        }
    };

}
