package garrovia.app.Fragments;

import android.view.View;
import android.widget.TextView;

/**
 * Jump to the title step, shown next to the wizard's sequential flow in
 * PostActionClickListener.
 */
class TitleStepClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    final TextView actionPost;
    final View titleContainer;
    final View recordContainer;
    final View topicsContainer;
    final View interestsContainer;
    final View coverContainer;

    TitleStepClickListener(HomeFragment fragment, TextView actionPost, View titleContainer, View recordContainer, View topicsContainer, View interestsContainer, View coverContainer) {
        this.fragment = fragment;
        this.actionPost = actionPost;
        this.titleContainer = titleContainer;
        this.recordContainer = recordContainer;
        this.topicsContainer = topicsContainer;
        this.interestsContainer = interestsContainer;
        this.coverContainer = coverContainer;
    }

    /**
     * Leaves exactly one container visible. PostActionClickListener advances from whichever
     * container it finds visible first, so several visible at once would skip steps.
     */
    @Override
    public void onClick(View v) {
        actionPost.setText("Next");
        titleContainer.setVisibility(View.VISIBLE);
        recordContainer.setVisibility(View.GONE);
        topicsContainer.setVisibility(View.GONE);
        interestsContainer.setVisibility(View.GONE);
        coverContainer.setVisibility(View.GONE);
    }
}
