/*
 * Binds feed posts into one card layout: topic chips, author, date, text, like state and counts,
 * cover and avatars, and a play/pause control for the post's audio. An object with a non-null
 * Title string takes a short branch that sets only the title and a members count. Taps on
 * comments, play, more, profile and like go through each holder's weakly held PostsClickListener
 * with the row position and the tapped view, so the caller tells the controls apart by view. The
 * caller moves the spinner and pause icon by setting the two public indexes and rebinding the
 * affected rows.
 */
package garrovia.app.Adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseObject;
import com.parse.ParseUser;

import garrovia.app.Configurations;
import garrovia.app.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainPostsAdapter extends RecyclerView.Adapter{

    /**
     * The caller's list, kept by reference; binding and the item count read it directly.
     */
    private List<ParseObject> buzzFeeds;
    private final PostsClickListener listener;
    /**
     * Context passed to Glide for the cover and avatar loads, used in place of each view's own
     * context.
     */
    private Context mContext;

    /**
     * Row positions of the post being played and the one being prepared, -1 for none. They are
     * read only during bind, so a row changes only when it is rebound.
     */
    public int currentPlayingIndex = -1, currentPreparingIndex = -1;

    public MainPostsAdapter(Context context, List<ParseObject> buzzFeeds, PostsClickListener listener) {
        super();
        this.listener = listener;
        this.buzzFeeds = buzzFeeds;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates item_stories into the same holder class.
        return new AudioTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stories, parent, false), listener);
    }

    /**
     * A non-static inner class, so each holder also holds a reference to the adapter instance.
     */
    class AudioTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tvCommentsCount, tvListenCount, tvPostedBy, tvDate, tvTitle, tvLikesCount,tvAnswerTo;
        public CardView actionJoinNow, actionPlay;
        public ImageView imgBanner, imgUser, imgPlayPause, currentUserImg, actionMore,likeImg;
        private View actionProfile, actionLike, actionComments;
        private ProgressBar mp3ProgressBar;
        /**
         * Held weakly, so the holder does not keep the listener alive.
         */
        private WeakReference<PostsClickListener> listenerRef;
        public CardView keyword1, keyword2, keyword3;
        public TextView tvkeyword1, tvkeyword2, tvkeyword3;


        public AudioTypeViewHolder(View itemView, PostsClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            actionMore = itemView.findViewById(R.id.actionMore);
            tvDate = itemView.findViewById(R.id.tvDate);
            actionLike = itemView.findViewById(R.id.actionLike);
            likeImg = itemView.findViewById(R.id.likeImg);
            actionProfile = itemView.findViewById(R.id.actionProfile);
            imgBanner = itemView.findViewById(R.id.imgBanner);
            imgUser = itemView.findViewById(R.id.imgUser);
            imgPlayPause = itemView.findViewById(R.id.imgPlayPause);
            actionPlay = itemView.findViewById(R.id.actionPlay);
            currentUserImg = itemView.findViewById(R.id.currentUserImg);
            mp3ProgressBar = itemView.findViewById(R.id.mp3ProgressBar);
            tvListenCount = itemView.findViewById(R.id.tvListenCount);
            tvCommentsCount = itemView.findViewById(R.id.tvCommentsCount);
            tvPostedBy = itemView.findViewById(R.id.tvPostedBy);
            tvAnswerTo = itemView.findViewById(R.id.tvAnswerTo);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvLikesCount = itemView.findViewById(R.id.tvLikesCount);
            actionJoinNow = itemView.findViewById(R.id.actionJoinNow);

            keyword1 = itemView.findViewById(R.id.keyword1);
            keyword2 = itemView.findViewById(R.id.keyword2);
            keyword3 = itemView.findViewById(R.id.keyword3);
            tvkeyword1 = itemView.findViewById(R.id.tvkeyword1);
            tvkeyword2 = itemView.findViewById(R.id.tvkeyword2);
            tvkeyword3 = itemView.findViewById(R.id.tvkeyword3);

            // Five controls share this holder as their click listener; the row itself and the
            // topic chips have none.
            actionComments = itemView.findViewById(R.id.actionComments);
            actionComments.setOnClickListener(this);
            actionPlay.setOnClickListener(this);
            actionMore.setOnClickListener(this);
            actionProfile.setOnClickListener(this);
            actionLike.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from getAdapterPosition. It is RecyclerView.NO_POSITION while the
            // item is being removed or the adapter is mid-update.
            listenerRef.get().onPositionClicked(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listenerRef.get().onLongClicked(getAdapterPosition());
            return true;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ParseObject activeObject = buzzFeeds.get(position);

        // A non-null Title marks an object that shows only its title and MembersCount. Every post
        // field below is read only in the else branch.
        if (activeObject.getString("Title") != null) {
            AudioTypeViewHolder audioTypeViewHolder = ((AudioTypeViewHolder) holder);
            audioTypeViewHolder.tvTitle.setText(activeObject.getString("Title"));
            audioTypeViewHolder.tvLikesCount.setText(Configurations.FormatNumber(activeObject.getLong("MembersCount")));
        } else {
            List<String> list = activeObject.getList(Configurations.BUZZ_TOPICS);

            // One or two topics are shown as chips. From three topics on, the second chip is
            // followed by a count of the rest: five topics show the first two and +3, and exactly
            // three show the first two and +1.
            switch (list.size()) {
                case 1:
                    ((AudioTypeViewHolder) holder).keyword1.setVisibility(View.VISIBLE);
                    ((AudioTypeViewHolder) holder).keyword2.setVisibility(View.GONE);
                    ((AudioTypeViewHolder) holder).keyword3.setVisibility(View.GONE);

                    ((AudioTypeViewHolder) holder).tvkeyword1.setText(list.get(0));
                    break;
                case 2:
                    ((AudioTypeViewHolder) holder).keyword1.setVisibility(View.VISIBLE);
                    ((AudioTypeViewHolder) holder).keyword2.setVisibility(View.VISIBLE);
                    ((AudioTypeViewHolder) holder).keyword3.setVisibility(View.GONE);

                    ((AudioTypeViewHolder) holder).tvkeyword1.setText(list.get(0));
                    ((AudioTypeViewHolder) holder).tvkeyword2.setText(list.get(1));
                    break;
                default:
                    ((AudioTypeViewHolder) holder).keyword1.setVisibility(View.VISIBLE);
                    ((AudioTypeViewHolder) holder).keyword2.setVisibility(View.VISIBLE);
                    ((AudioTypeViewHolder) holder).keyword3.setVisibility(View.VISIBLE);

                    ((AudioTypeViewHolder) holder).tvkeyword1.setText(list.get(0));
                    ((AudioTypeViewHolder) holder).tvkeyword2.setText(list.get(1));
                    ((AudioTypeViewHolder) holder).tvkeyword3.setText("+" + (list.size() - 2));
                    break;
            }

            ((AudioTypeViewHolder) holder).tvPostedBy.setText(activeObject.getParseObject(Configurations.BUZZ_USER_POINTER).getString(Configurations.USER_USERNAME));
            ((AudioTypeViewHolder) holder).tvDate.setText("Posted on: " + DateFormat.format("MMM dd, yyyy", activeObject.getCreatedAt()));
            ((AudioTypeViewHolder) holder).tvAnswerTo.setText("Reply to " +activeObject.getParseObject(Configurations.BUZZ_USER_POINTER).getString(Configurations.USER_USERNAME));
            ((AudioTypeViewHolder) holder).tvTitle.setText(activeObject.getString(Configurations.BUZZ_TEXT));
            // The like count is the size of BUZZ_LIKED_BY, which holds user objectIds; the same
            // list decides the heart icon below.
            List<String> likes = activeObject.getList(Configurations.BUZZ_LIKED_BY);
            ((AudioTypeViewHolder) holder).tvLikesCount.setText(Configurations.FormatNumber(likes.size()));

            // The heart is red when the logged-in user's objectId is in that list. Both branches
            // load an image, so a recycled holder drops the previous row's heart.
            if (likes.contains(ParseUser.getCurrentUser().getObjectId())) {
                Glide.with(((AudioTypeViewHolder) holder).likeImg.getContext())
                        .load(R.drawable.ic_heart_red)
                        .into(((AudioTypeViewHolder) holder).likeImg);
            } else {
                Glide.with(((AudioTypeViewHolder) holder).likeImg.getContext())
                        .load(R.drawable.ic_heart)
                        .into(((AudioTypeViewHolder) holder).likeImg);
            }

            // The cover is stored as a ParseFile and loaded from its URL.
            Glide.with(mContext)
                    .load(activeObject.getParseFile(Configurations.BUZZ_COVER).getUrl())
                    .into(((AudioTypeViewHolder) holder).imgBanner);

            // The author avatar comes from the user pointer's avatar string, or no_image when it
            // is absent, which also clears a recycled holder's old avatar.
            if (activeObject.getParseObject(Configurations.BUZZ_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {
                Glide.with(mContext)
                        .load(activeObject.getParseObject(Configurations.BUZZ_USER_POINTER).getString(Configurations.USER_AVATAR))
                        .into(((AudioTypeViewHolder) holder).imgUser);
            } else
                Glide.with(mContext)
                        .load(R.drawable.no_image)
                        .into(((AudioTypeViewHolder) holder).imgUser);

            ((AudioTypeViewHolder) holder).tvCommentsCount.setText(Configurations.FormatNumber(activeObject.getLong(Configurations.COMMENTS_COUNT)));
            // The listen label comes from the size of BUZZ_PLAYED_BY. Below 100 it is the fixed
            // text <100; otherwise it is < followed by the formatted size, so 250 plays give <
            // plus FormatNumber(250).
            List<String> listenedList = activeObject.getList(Configurations.BUZZ_PLAYED_BY);
            if (listenedList.size() < 100)
                ((AudioTypeViewHolder) holder).tvListenCount.setText("<100");
            else
                ((AudioTypeViewHolder) holder).tvListenCount.setText("<" + Configurations.FormatNumber(listenedList.size()));

            // Every row shows the logged-in user's avatar, or no_image when that user has none.
            if (ParseUser.getCurrentUser().getString(Configurations.USER_AVATAR) != null) {
                Glide.with(mContext)
                        .load(ParseUser.getCurrentUser().getString(Configurations.USER_AVATAR))
                        .into(((AudioTypeViewHolder) holder).currentUserImg);
            } else
                Glide.with(mContext)
                        .load(R.drawable.no_image)
                        .into(((AudioTypeViewHolder) holder).currentUserImg);

            // The progress bar replaces the play icon only on the row whose audio is being
            // prepared; all other rows show the icon.
            if (currentPreparingIndex == position) {
                ((AudioTypeViewHolder) holder).mp3ProgressBar.setVisibility(View.VISIBLE);
                ((AudioTypeViewHolder) holder).imgPlayPause.setVisibility(View.GONE);
            } else {
                ((AudioTypeViewHolder) holder).mp3ProgressBar.setVisibility(View.GONE);
                ((AudioTypeViewHolder) holder).imgPlayPause.setVisibility(View.VISIBLE);
            }

            // The playing row gets the pause icon and every other row gets the play icon, so a
            // recycled holder never keeps a stale pause.
            if (currentPlayingIndex == position) {
                Glide.with(mContext)
                        .load(R.drawable.ic_pause)
                        .into(((AudioTypeViewHolder) holder).imgPlayPause);
            } else {
                Glide.with(mContext)
                        .load(R.drawable.ic_play)
                        .into(((AudioTypeViewHolder) holder).imgPlayPause);
            }
        }
    }

    @Override
    public int getItemCount() {
        return buzzFeeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, matching onCreateViewHolder, which inflates the same layout for any
        // type.
        return Configurations.TYPE_AUDIO;
    }

    /**
     * Callback the host implements. onPositionClicked receives the tapped view, so one method can
     * serve all five controls of a row.
     */
    public interface PostsClickListener {
        void onPositionClicked(int position, View view);
        void onLongClicked(int position);
    }

}
