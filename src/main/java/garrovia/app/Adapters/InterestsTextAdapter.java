/*
 * Lays interest titles out as a run of plain text entries. A vertical-bar separator follows every
 * title except the last, and the selected title is coloured differently. The hosting code sets
 * selectedId to an objectId and rebinds to move the highlight. Taps on a title go to a weakly held
 * CommentsClickListener with the row position.
 */
package garrovia.app.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;

import garrovia.app.Configurations;
import garrovia.app.Fragments.CommentsClickListener;
import garrovia.app.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterestsTextAdapter extends RecyclerView.Adapter {

    private List<ParseObject> interestsList;
    private final CommentsClickListener listener;
    /**
     * ObjectId of the highlighted interest, compared in onBindViewHolder. A change shows only on
     * rows that are rebound afterwards.
     */
    public String selectedId = "";

    public InterestsTextAdapter(CommentsClickListener listener, List<ParseObject> interestsList) {
        super();
        this.listener = listener;
        this.interestsList = interestsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        return new InterestsTextAdapter.ViewHolder(v, listener);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tvTitle;

        /**
         * Weak reference, so the holder does not keep the listener alive.
         */
        private WeakReference<CommentsClickListener> listenerRef;

        public ViewHolder(View itemView, CommentsClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            tvTitle = itemView.findViewById(R.id.tvMain);
            // Only the title text is clickable, so the view handed to the listener is tvTitle.
            tvTitle.setOnClickListener(this);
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ParseObject parseObject = interestsList.get(position);

        // The padded separator goes on every title but the last. With titles A, B and C, the first
        // two rows read A and B each followed by the bar, and the third reads C alone.
        if (position == interestsList.size() - 1) {
            ((ViewHolder) holder).tvTitle.setText(parseObject.getString(Configurations.BUZZ_INTERESTS_TITLE));
        } else {
            ((ViewHolder) holder).tvTitle.setText(parseObject.getString(Configurations.BUZZ_INTERESTS_TITLE) + "     |     ");
        }

        // Both branches set a colour, so a recycled holder drops the primary colour it had for a
        // previously selected row.
        if (selectedId.equals(parseObject.getObjectId())) {
            ((ViewHolder) holder).tvTitle.setTextColor(ContextCompat.getColor(((ViewHolder) holder).tvTitle.getContext(), R.color.colorPrimary));
        } else {
            ((ViewHolder) holder).tvTitle.setTextColor(ContextCompat.getColor(((ViewHolder) holder).tvTitle.getContext(), R.color.md_black_1000));
        }
    }

    @Override
    public int getItemCount() {
        return interestsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant view type for all rows; onCreateViewHolder does not look at it.
        return 3;
    }

}
