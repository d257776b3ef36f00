/*
 * Shows a list of audio comments in a RecyclerView, one row per ParseObject, with the author's
 * name and avatar, the clip length and age, a delete control on the current user's own comments,
 * and a play/pause control. Each holder forwards taps to a CommentsClickListener that it holds
 * weakly. The hosting code drives playback through the two public index fields. It must then
 * rebind the affected rows before the spinner or play/pause icon changes.
 */
package garrovia.app.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseObject;
import com.parse.ParseUser;

import garrovia.app.Configurations;
import garrovia.app.Fragments.CommentsClickListener;
import garrovia.app.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Binds audio comments, all in one layout. Taps on the delete, play/pause and profile views go
 * to the listener with the row position.
 */
public class CommentsAdapter extends RecyclerView.Adapter {

    /**
     * Row positions of the comment that is playing and of the one being prepared; -1 means none.
     * They are read only in onBindViewHolder, so after changing them the caller has to notify the
     * old and new positions, or those rows keep their previous icon.
     */
    public int currentPlayingIndex = -1, currentPreparingIndex = -1;

    /**
     * The caller's list is kept by reference. Items added or removed there appear after the
     * matching notify call, and getItemCount reads its size each time.
     */
    private List<ParseObject> commentsList;
    private final CommentsClickListener listener;

    public CommentsAdapter(CommentsClickListener listener, List<ParseObject> commentsList) {
        super();
        this.listener = listener;
        this.commentsList = commentsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_AUDIO, so this is the only case ever reached.
        switch (viewType) {
            case Configurations.TYPE_AUDIO:
                return new CommentsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_type_audio, parent, false), listener);
        }
        return null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tvFullName, tvTimesAgo;
        public ProgressBar mp3ProgressBar;
        public View actionDelete, playPauseAction, profileAction;
        public ImageView imgUserAvatar, imgPlay;

        /**
         * Held weakly, so a holder does not keep the listener alive on its own.
         */
        private WeakReference<CommentsClickListener> listenerRef;

        public ViewHolder(View itemView, CommentsClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            imgUserAvatar = itemView.findViewById(R.id.imgUserAvatar);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            playPauseAction = itemView.findViewById(R.id.playPauseAction);
            tvFullName = itemView.findViewById(R.id.tvFullName);
            tvTimesAgo = itemView.findViewById(R.id.tvTimesAgo);
            actionDelete = itemView.findViewById(R.id.actionDelete);
            mp3ProgressBar = itemView.findViewById(R.id.progressBar);
            profileAction = itemView.findViewById(R.id.profileAction);
            profileAction.setOnClickListener(this);
            actionDelete.setOnClickListener(this);
            playPauseAction.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Delete, play/pause and profile share this callback. The listener tells them apart by the view
            // passed in.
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
        ParseObject parseObject = commentsList.get(position);
        ViewHolder viewHolder = ((ViewHolder) holder);

        // The label reads as the stored length string, then a dash, then
        // Configurations.timeAgoSinceDate applied to the creation time.
        viewHolder.tvTimesAgo.setText(parseObject.getString(Configurations.BUZZ_COMMENT_AUDIO_LENGTH)
                + " - " + Configurations.timeAgoSinceDate(parseObject.getCreatedAt()));

        // The comment's user pointer is compared by objectId with the logged-in user, and only a
        // match shows the delete control. The else branch resets it to GONE because a recycled
        // holder may have shown it for another row.
        String activeUserId = parseObject.getParseObject(Configurations.BUZZ_COMMENT_USER_POINTER).getObjectId();
        String currentUserId = ParseUser.getCurrentUser().getObjectId();
        if (activeUserId.equals(currentUserId)) {
            viewHolder.actionDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionDelete.setVisibility(View.GONE);
        }
        // Without an avatar string the no_image drawable is loaded, which also replaces an avatar
        // left over from the row this holder showed before.
        if (parseObject.getParseUser(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR) != null) {
            Glide.with(viewHolder.imgUserAvatar.getContext())
                    .load(parseObject.getParseUser(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_AVATAR))
                    .into(viewHolder.imgUserAvatar);
        } else
            Glide.with(viewHolder.imgUserAvatar.getContext())
                    .load(R.drawable.no_image)
                    .into(viewHolder.imgUserAvatar);

        // The spinner replaces the play icon only on the row being prepared. With
        // currentPreparingIndex 2, row 2 shows the progress bar and every other row shows the
        // icon.
        if (currentPreparingIndex == position) {
            viewHolder.mp3ProgressBar.setVisibility(View.VISIBLE);
            viewHolder.imgPlay.setVisibility(View.GONE);
        } else {
            viewHolder.mp3ProgressBar.setVisibility(View.GONE);
            viewHolder.imgPlay.setVisibility(View.VISIBLE);
        }

        // The playing row gets the pause icon and all others get the play icon. Both branches load
        // an image, so a recycled holder does not keep the previous row's icon.
        if (currentPlayingIndex == position) {
            Glide.with(viewHolder.imgUserAvatar.getContext())
                    .load(R.drawable.ic_pause)
                    .into(viewHolder.imgPlay);
        } else {
            Glide.with(viewHolder.imgUserAvatar.getContext())
                    .load(R.drawable.ic_play)
                    .into(viewHolder.imgPlay);
        }

        viewHolder.tvFullName.setText(parseObject.getParseUser(Configurations.BUZZ_COMMENT_USER_POINTER).getString(Configurations.USER_FULL_NAME));
    }

    @Override
    public int getItemCount() {
        return commentsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, which is the case onCreateViewHolder handles.
        return Configurations.TYPE_AUDIO;
    }

}
