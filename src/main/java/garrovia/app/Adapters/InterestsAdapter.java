/*
 * Shows interest entries as cards with a banner image, a title and a formatted count taken from
 * the audio-count field, one card per ParseObject. Each holder reports clicks on the whole row to
 * a weakly held CommentsClickListener, passing the row position and the tapped view.
 */
package garrovia.app.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseObject;

import garrovia.app.Configurations;
import garrovia.app.Fragments.CommentsClickListener;
import garrovia.app.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterestsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept by reference; binding and the item count read it directly.
     */
    private List<ParseObject> interestsList;
    private final CommentsClickListener listener;

    public InterestsAdapter(CommentsClickListener listener, List<ParseObject> interestsList) {
        super();
        this.listener = listener;
        this.interestsList = interestsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_interest, parent, false);
        return new InterestsAdapter.ViewHolder(v, listener);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView imgBanner;
        public TextView tvTitle, tvMemberCount;
        public CardView actionJoinNow;

        /**
         * Weak reference, so the holder does not keep the listener alive.
         */
        private WeakReference<CommentsClickListener> listenerRef;

        public ViewHolder(View itemView, CommentsClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            imgBanner = itemView.findViewById(R.id.imgBanner);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMemberCount = itemView.findViewById(R.id.tvMemberCount);
            actionJoinNow = itemView.findViewById(R.id.actionJoinNow);
            // The whole row is the click target, so the view passed to the listener is the row
            // itself.
            itemView.setOnClickListener(this);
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
        ParseObject parseObject = interestsList.get(position);
        ViewHolder viewHolder = ((ViewHolder) holder);

        viewHolder.tvTitle.setText(parseObject.getString(Configurations.BUZZ_INTERESTS_TITLE));
        // The count label shows BUZZ_INTERESTS_AUDIO_COUNT, read as a long and formatted by
        // Configurations.FormatNumber.
        viewHolder.tvMemberCount.setText(Configurations.FormatNumber(parseObject.getLong(Configurations.BUZZ_INTERESTS_AUDIO_COUNT)));
        // The cover is stored as a ParseFile, and Glide loads it from that file's URL.
        Glide.with(viewHolder.imgBanner.getContext()).load(parseObject.getParseFile(Configurations.BUZZ_INTERESTS_COVER_IMAGE).getUrl()).into(viewHolder.imgBanner);

    }

    @Override
    public int getItemCount() {
        return interestsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same constant view type for every row, so all holders are interchangeable;
        // onCreateViewHolder ignores the value.
        return 3;
    }

}
