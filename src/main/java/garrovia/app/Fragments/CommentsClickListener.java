/*
 * Callback reporting a long press, or a click with its view, on an item by position.
 */
package garrovia.app.Fragments;

import android.view.View;

public interface CommentsClickListener {

    void onLongClicked(int position);

    void onPositionClicked(int position, View v);
}
