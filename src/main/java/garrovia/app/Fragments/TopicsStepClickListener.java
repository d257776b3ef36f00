/*
 * Click handler that jumps the post wizard straight to its topics step, hiding the other four step
 * containers and resetting the action label.
 */
package garrovia.app.Fragments;

import android.view.View;
import android.widget.TextView;

/**
 * Jump to the topics step.
 */
class TopicsStepClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    final TextView actionPost;
    final View recordContainer;
    final View titleContainer;
    final View topicsContainer;
    final View interestsContainer;
    final View coverContainer;

    /**
     * The parameter order puts recordContainer before titleContainer, unlike the record and title
     * step listeners. Both are View, so a swapped call still compiles.
     */
    TopicsStepClickListener(HomeFragment fragment, TextView actionPost, View recordContainer, View titleContainer, View topicsContainer, View interestsContainer, View coverContainer) {
        this.fragment = fragment;
        this.actionPost = actionPost;
        this.recordContainer = recordContainer;
        this.titleContainer = titleContainer;
        this.topicsContainer = topicsContainer;
        this.interestsContainer = interestsContainer;
        this.coverContainer = coverContainer;
    }

    /**
     * Exactly one container stays visible, so the next press of the action button in
     * PostActionClickListener moves on to interests.
     */
    @Override
    public void onClick(View v) {
        // Topics is not the final step, and only the cover step shows "Post Fable".
        actionPost.setText("Next");
        recordContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        topicsContainer.setVisibility(View.VISIBLE);
        interestsContainer.setVisibility(View.GONE);
        coverContainer.setVisibility(View.GONE);
    }
}
