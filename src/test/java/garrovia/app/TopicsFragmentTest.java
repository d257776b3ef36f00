/*
 * Checks the Topics tab of HomeActivity: top-level topics ordered by follower count, a parent
 * opening its sub-topics, Back returning to the top list, and a sub-topic opening its
 * TopicsActivity page. Three topic rows are created, two top-level with one and two followers and
 * one pointing at the larger through TopicPointer, and all three are deleted at the end.
 */
package garrovia.app;

import static garrovia.app.Configurations.BUZZ_TOPICS_CLASS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import garrovia.app.Fragments.TopicsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicsFragmentTest
{
    /**
     * Reads every adapter position through Backend.row, so the list contents come from the
     * adapter, not only from the visible children.
     */
    private static List<String> titles(RecyclerView list)
    {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            titles.add(((TextView) Backend.row(list, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void topicsMostTrackedFirstListTheirSubTopicsAndOpenOne() throws Exception
    {
        String id = Backend.signUp().getUsername();
        ParseObject less = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "Less " + id, "FollowedBy", List.of("a"));
        ParseObject more = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "More " + id, "FollowedBy", List.of("a", "b"));
        // TopicPointer links the sub-topic to its parent, which keeps it out of the top-level
        // list.
        ParseObject sub = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "Sub " + id, "Description", "Of more", "TopicPointer", more);
        // A topic may have no cover image.
        sub.remove("CoverImage");
        sub.save();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // chatAction brings the Topics fragment into frameLayout.
        activity.findViewById(R.id.chatAction).performClick();
        // Waits until the fragment is attached and both its title view and list adapter exist.
        Backend.waitFor("Topics", () -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof TopicsFragment
                && activity.findViewById(R.id.tvTitle) != null && ((RecyclerView) activity.findViewById(R.id.rvPosts)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.rvPosts);
        TextView title = activity.findViewById(R.id.tvTitle);
        List<String> topics = titles(list);
        // More, with two followers, must come before Less, with one; other topics on the backend
        // may sit between them.
        assertTrue(topics.contains("Less " + id) && topics.indexOf("More " + id) < topics.indexOf("Less " + id));
        assertFalse(topics.contains("Sub " + id));

        Backend.row(list, topics.indexOf("More " + id)).performClick();
        Backend.waitFor("the sub-topics", () -> titles(list).equals(List.of("Sub " + id)));
        assertEquals("Sub Topics", title.getText().toString());

        // Back is sent as a down and up pair; it returns the fragment to the top list and its
        // title instead of leaving the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(topics, titles(list));
        assertEquals("Topics", title.getText().toString());

        Backend.row(list, topics.indexOf("More " + id)).performClick();
        Backend.waitFor("the sub-topics", () -> titles(list).equals(List.of("Sub " + id)));
        Backend.row(list, 0).performClick();
        // Tapping the sub-topic starts TopicsActivity with its object id as the ID extra; the test
        // then builds that activity from the intent itself.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(sub.getObjectId(), page.getStringExtra("ID"));
        TopicsActivity subPage = Robolectric.buildActivity(TopicsActivity.class, page).setup().get();
        // The page is ready once the sub-topic's description shows; its tvUserName holds the
        // title.
        Backend.waitFor("its page", () -> ((TextView) subPage.findViewById(R.id.tvBio)).getText().toString().equals("Of more"));
        assertEquals("Sub " + id, ((TextView) subPage.findViewById(R.id.tvUserName)).getText().toString());
        ParseObject.deleteAll(List.of(less, more, sub));
    }
}
