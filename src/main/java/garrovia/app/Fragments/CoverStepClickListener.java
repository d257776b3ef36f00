package garrovia.app.Fragments;

import android.view.View;
import android.widget.TextView;

/**
 * Jump to the cover step. The label reads "Post Fable" here, although the next press in
 * PostActionClickListener first resets it to "Next".
 */
class CoverStepClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    final TextView actionPost;
    final View recordContainer;
    final View titleContainer;
    final View topicsContainer;
    final View interestsContainer;
    final View coverContainer;

    CoverStepClickListener(HomeFragment fragment, TextView actionPost, View recordContainer, View titleContainer, View topicsContainer, View interestsContainer, View coverContainer) {
        this.fragment = fragment;
        this.actionPost = actionPost;
        this.recordContainer = recordContainer;
        this.titleContainer = titleContainer;
        this.topicsContainer = topicsContainer;
        this.interestsContainer = interestsContainer;
        this.coverContainer = coverContainer;
    }

    /**
     * Exactly one container stays visible, so the next action-button press in
     * PostActionClickListener runs validation and may open the upload dialog.
     */
    @Override
    public void onClick(View v) {
        actionPost.setText("Post Fable");
        recordContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        topicsContainer.setVisibility(View.GONE);
        interestsContainer.setVisibility(View.GONE);
        coverContainer.setVisibility(View.VISIBLE);
    }
}
