/*
 * Shows topics as rows with a title, a tracker count and a banner image, one row per ParseObject.
 * A tap or long press anywhere on a row is forwarded with its position to a CommentsClickListener.
 * Each holder keeps that listener through a weak reference, and the hosting code reads the
 * position back from the list it passed in.
 */
package garrovia.app.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseObject;

import garrovia.app.Configurations;
import garrovia.app.Fragments.CommentsClickListener;
import garrovia.app.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept by reference and read directly by binding and the item count.
     */
    private List<ParseObject> topicsList;
    private final CommentsClickListener listener;

    public TopicsAdapter(CommentsClickListener listener, List<ParseObject> topicsList) {
        super();
        this.listener = listener;
        this.topicsList = topicsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topics, parent, false);
        return new TopicsAdapter.ViewHolder(v, listener);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tvTitle, tvSubscribersCount;
        public ImageView imgBanner;
        /**
         * Weak reference, so the holder does not keep the listener alive.
         */
        private WeakReference<CommentsClickListener> listenerRef;

        public ViewHolder(View itemView, CommentsClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            tvSubscribersCount = itemView.findViewById(R.id.tvSubscribersCount);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgBanner = itemView.findViewById(R.id.imgBanner);
            // Click and long click are both registered on the whole row, so the view given to
            // onPositionClicked is the row itself. onLongClick returns true, so the long press is
            // consumed and does not also trigger the click.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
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
        ParseObject parseObject = topicsList.get(position);
        ViewHolder viewHolder = ((ViewHolder) holder);

        viewHolder.tvTitle.setText(parseObject.getString(Configurations.BUZZ_TOPICS_TITLE));

        // The tracker count is the size of BUZZ_TOPICS_FOLLOWED_BY. A topic without that list
        // shows FormatNumber(0L), so size() is only called on a list that exists.
        if (parseObject.getList(Configurations.BUZZ_TOPICS_FOLLOWED_BY) != null) {
            List<String> followingList = parseObject.getList(Configurations.BUZZ_TOPICS_FOLLOWED_BY);
            viewHolder.tvSubscribersCount.setText("Trackers      " + Configurations.FormatNumber(followingList.size()));
        } else {
            viewHolder.tvSubscribersCount.setText("Trackers      " + Configurations.FormatNumber(0L));
        }

        // Falls back to no_image for a topic without a cover file, so a reused holder drops the old one.
        if (parseObject.getParseFile(Configurations.BUZZ_TOPICS_COVER_IMAGE) != null) {
            // The cover ParseFile is loaded from its URL.
            Glide.with(viewHolder.imgBanner.getContext()).load(parseObject.getParseFile(Configurations.BUZZ_TOPICS_COVER_IMAGE).getUrl()).into(viewHolder.imgBanner);
        } else {
            Glide.with(viewHolder.imgBanner.getContext()).load(R.drawable.no_image).into(viewHolder.imgBanner);
        }

    }

    @Override
    public int getItemCount() {
        return topicsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same constant view type for every row; onCreateViewHolder inflates item_topics
        // regardless.
        return 3;
    }

}
