/*
 * Shows a two-level list of rows from one Parse class in a single RecyclerView. On creation it
 * queries rows without a TopicPointer, sorted by the followed-by field in descending order.
 * Tapping one of those rows runs a second query for rows whose TopicPointer equals it and swaps
 * the same list to show them. Tapping a sub-topic starts TopicsActivity with that row's object id
 * in the "ID" extra. Releasing Back rebuilds the first list from the cached topics field, so the
 * callbacks share topics, SubTopics, tvTitle and view. The host activity's chat icon is tinted
 * with the accent color here and reset to black on detach.
 */
package garrovia.app.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import garrovia.app.Adapters.TopicsAdapter;
import garrovia.app.Configurations;
import garrovia.app.R;
import garrovia.app.TinyDB;
import garrovia.app.TopicsActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicsFragment extends Fragment {

    /**
     * Root of the inflated layout; each query callback and the Back handler find rvPosts through
     * it, so it must be set before any query returns.
     */
    private View view;
    /**
     * Reassigned from getActivity() in onCreateView; the HUD, layout managers and intents all use
     * it.
     */
    private Context ctx = getActivity();
    TextView tvTitle;
    /**
     * Kept so a click position maps back to its row, and so the Back handler can redisplay the
     * list without querying again.
     */
    List<ParseObject> topics = new ArrayList<>();
    /**
     * Replaced each time a sub-topic query succeeds; positions from sub-topic clicks index into
     * it.
     */
    List<ParseObject> SubTopics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topics, container, false);
        ctx = getActivity();
        // The chat icon is in the host activity's layout, not this fragment's view, so it is
        // looked up through getActivity().
        ImageView imgChat = getActivity().findViewById(R.id.imgChat);
        imgChat.setColorFilter(ContextCompat.getColor(ctx, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Topics");

        // The HUD stays up until the callback hides it, whether the query succeeded or failed.
        Configurations.showHUD(ctx);
        TinyDB tinyDB = new TinyDB(ctx);
        // Stores this fragment as the last one shown under the TinyDB key LAST_FRAGMENT.
        tinyDB.putString("LAST_FRAGMENT", "TOPICS");
        ParseQuery query = new ParseQuery<ParseObject>(Configurations.BUZZ_TOPICS_CLASS);
        // Sub-topics (rows with a TopicPointer) are listed only under their topic.
        query.whereDoesNotExist("TopicPointer");
        query.orderByDescending(Configurations.BUZZ_TOPICS_FOLLOWED_BY);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // On error the list is left unchanged and only the HUD is hidden.
                if (e == null) {
                    topics = list;
                    TopicsAdapter adapter = new TopicsAdapter(new CommentsClickListener() {
                        @Override
                        public void onPositionClicked(int position, View v) {
                            // The clicked row is passed on and used as the pointer value in the
                            // sub-topic query.
                            LoadSubTopics(topics.get(position));
                        }

                        @Override
                        public void onLongClicked(int position) {

                        }
                    }, topics);
                    RecyclerView rv = view.findViewById(R.id.rvPosts);
                    rv.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
                    rv.setAdapter(adapter);
                }
                Configurations.hideHUD();
            }
        });

        // The root view must be focusable and focused to receive key events; without this the Back
        // listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("TopicsFragment", "keyCode: " + keyCode);
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // The key-down event falls through to return false; only the release is
                    // consumed and rebuilds the list.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Back released: clear the back stack and show the topic list again
                        Log.i("TopicsFragment", "onKey Back listener is working!!!");
                        // Popping with a null name and the inclusive flag removes every entry on
                        // this fragment manager's back stack.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        tvTitle.setText("Topics");
                        // Reuses the cached topics; if the first query has not succeeded yet, this
                        // is still the initial empty list.
                        TopicsAdapter adapter = new TopicsAdapter(new CommentsClickListener() {
                            @Override
                            public void onPositionClicked(int position, View v) {
                                LoadSubTopics(topics.get(position));
                            }

                            @Override
                            public void onLongClicked(int position) {

                            }
                        }, topics);
                        RecyclerView rv = view.findViewById(R.id.rvPosts);
                        rv.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
                        rv.setAdapter(adapter);
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * The title changes at once, before the query returns.
     */
    private void LoadSubTopics(ParseObject pObj) {
        Configurations.showHUD(ctx);
        tvTitle.setText("Sub Topics");
        ParseQuery query = new ParseQuery(Configurations.BUZZ_TOPICS_CLASS);
        // Unlike the top-level query, no sort order is set, and no filter is applied to the
        // matched rows.
        query.whereEqualTo("TopicPointer", pObj);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The HUD is hidden before the error check, so it also clears when the query
                // fails.
                Configurations.hideHUD();
                if (e != null) {
                    return;
                }
                SubTopics = objects;
                TopicsAdapter adapter = new TopicsAdapter(new CommentsClickListener() {
                    @Override
                    public void onPositionClicked(int position, View v) {
                        Intent pI = new Intent(ctx, TopicsActivity.class);
                        pI.putExtra("ID", SubTopics.get(position).getObjectId());
                        startActivity(pI);
                    }

                    @Override
                    public void onLongClicked(int position) {

                    }
                }, SubTopics);
                RecyclerView rv = view.findViewById(R.id.rvPosts);
                rv.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
                rv.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Undoes the accent tint applied in onCreateView.
        super.onDetach();
        ImageView imgChat = getActivity().findViewById(R.id.imgChat);
        imgChat.setColorFilter(ContextCompat.getColor(ctx, R.color.md_black_1000), PorterDuff.Mode.SRC_IN);
    }
}
