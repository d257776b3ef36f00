package garrovia.app.Fragments;

import android.view.View;
import android.widget.TextView;

/**
 * Jump to the recording step, outside the sequence that PostActionClickListener follows.
 */
class RecordStepClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    final TextView actionPost;
    final View titleContainer;
    final View recordContainer;
    final View topicsContainer;
    final View interestsContainer;
    final View coverContainer;

    RecordStepClickListener(HomeFragment fragment, TextView actionPost, View titleContainer, View recordContainer, View topicsContainer, View interestsContainer, View coverContainer) {
        this.fragment = fragment;
        this.actionPost = actionPost;
        this.titleContainer = titleContainer;
        this.recordContainer = recordContainer;
        this.topicsContainer = topicsContainer;
        this.interestsContainer = interestsContainer;
        this.coverContainer = coverContainer;
    }

    /**
     * Exactly one container stays visible, because PostActionClickListener advances from the
     * first visible container it finds in step order.
     */
    @Override
    public void onClick(View v) {
        actionPost.setText("Next");
        titleContainer.setVisibility(View.GONE);
        recordContainer.setVisibility(View.VISIBLE);
        topicsContainer.setVisibility(View.GONE);
        interestsContainer.setVisibility(View.GONE);
        coverContainer.setVisibility(View.GONE);
    }
}
