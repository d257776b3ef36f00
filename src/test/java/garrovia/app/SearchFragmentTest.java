/*
 * Tests SearchFragment inside HomeActivity against the Parse backend. The search helper opens the
 * fragment from the bottom bar, and the tests save their own slides, topics, interests and posts
 * with the signed-up username in each title. The tests check the slider and its page dots, a
 * topic's row of its three most-played posts, all four result sections for a search with no
 * matches and for one with matches, taps that open pages or the profile, a comment's slow audio,
 * and an empty slider. Rows the tests add are deleted again, because the backend keeps them
 * between runs.
 */
package garrovia.app;

import static garrovia.app.Configurations.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import garrovia.app.Fragments.ProfileFragment;
import garrovia.app.Fragments.SearchFragment;
import garrovia.app.audio.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest
{
    private static HomeActivity search()
    {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.searchAction).performClick();
        Backend.waitFor("Search", () -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof SearchFragment);
        return activity;
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the dot's drawable was made from, which tells the selected dot from
     * the unselected ones.
     */
    private static int dot(LinearLayout dots, int i)
    {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sliderDotsFollowThePageAndATopicRowShowsItsThreeMostPlayed() throws Exception
    {
        // The fresh username makes each title this test writes unique.
        String id = Backend.signUp().getUsername();
        ParseFile image = new ParseFile("slide.jpg", new byte[]{1, 2});
        image.save();
        ParseObject slide = new ParseObject("SearchSlider");
        slide.put("Title", "Slide " + id);
        slide.put("Image", image);
        slide.save();
        ParseObject topic = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "Topic " + id);
        // Four posts in the topic have played counts from 1 to 4. The row keeps the three highest
        // in descending order, so "Played 1" is left out.
        for (int played = 1; played <= 4; played++)
        {
            Backend.newPost("Played " + played, BUZZ_TOPICS_IDS, List.of(topic.getObjectId()), BUZZ_PLAYED_COUNT, played);
        }

        HomeActivity activity = search();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);
        LinearLayout rows = activity.findViewById(R.id.itemContainer);
        Backend.waitFor("the slider and the topic's row", () -> pager.getAdapter() != null && rows.findViewWithTag(topic.getObjectId()) != null);
        // One dot per slider page; the dot for the current page uses selecteditem_dot, and
        // selecting page 1 moves it there.
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertEquals("Slide " + id, text(pager.getChildAt(0), R.id.ctvTextdecrib));
        assertEquals(R.drawable.selecteditem_dot, dot(dots, 0));
        pager.setCurrentItem(1);
        assertEquals(R.drawable.selecteditem_dot, dot(dots, 1));
        assertEquals(R.drawable.nonselecteditem_dot, dot(dots, 0));

        View row = rows.findViewWithTag(topic.getObjectId());
        assertEquals("Topic " + id, text(row, R.id.tvHashtag));
        RecyclerView posts = row.findViewById(R.id.rvPosts);
        List<String> titles = new ArrayList<>();
        // Scrolls to each item before reading it, since RecyclerView binds only the rows it lays
        // out.
        for (int i = 0; i < posts.getAdapter().getItemCount(); i++)
        {
            posts.scrollToPosition(i);
            titles.add(text(Backend.row(posts, i), R.id.tvTitle));
        }
        assertEquals(List.of("Played 4", "Played 3", "Played 2"), titles);
        // "See all" opens TopicsActivity with the topic's id in the "ID" extra.
        row.findViewById(R.id.actionSeeAll).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(topic.getObjectId(), page.getStringExtra("ID"));
        ParseObject.deleteAll(List.of(slide, topic));
    }

    @Test
    public void searchFillsEachSectionAndOpensWhatIsTapped() throws Exception
    {
        ParseUser me = Backend.signUp();
        String id = me.getUsername();
        ParseObject topic = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "Topic " + id);
        ParseObject interest = Backend.newRow(BUZZ_INTERESTS_CLASS, "Title", "Interest " + id, "AudioCounts", 3);
        ParseObject story = Backend.newPost("Story " + id);

        HomeActivity activity = search();
        EditText etSearch = activity.findViewById(R.id.etSearch);
        activity.findViewById(R.id.actionSearch).performClick();
        // Searching with an empty field shows a toast and runs no search.
        assertEquals("You must type something!", ShadowToast.getTextOfLatestToast());

        etSearch.setText("nothing" + id);
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term that matches nothing turns on the not-found view of each of the four sections in
        // turn.
        for (int notFound : new int[]{R.id.usersNotFound, R.id.topicsNotFound, R.id.interestsNotFound, R.id.storiesNotFound})
        {
            Backend.waitFor("not found", () -> activity.findViewById(notFound).getVisibility() == View.VISIBLE);
        }

        etSearch.setText(id);
        activity.findViewById(R.id.actionSearch).performClick();
        RecyclerView users = activity.findViewById(R.id.rvUsers), topics = activity.findViewById(R.id.rvTopics),
                interests = activity.findViewById(R.id.rvInterests), stories = activity.findViewById(R.id.rvStories);
        Backend.waitFor("the results", () -> activity.findViewById(R.id.storiesNotFound).getVisibility() == View.GONE
                && activity.findViewById(R.id.usersNotFound).getVisibility() == View.GONE && users.getAdapter() != null
                && topics.getAdapter() != null && interests.getAdapter() != null && stories.getAdapter() != null);
        // User results show the username with an "@" in front.
        assertEquals("@" + id, text(Backend.row(users, 0), R.id.tvFullName));
        assertEquals("Topic " + id, text(Backend.row(topics, 0), R.id.tvTitle));
        assertEquals("Interest " + id, text(Backend.row(interests, 0), R.id.tvTitle));
        assertEquals("Story " + id, text(Backend.row(stories, 0), R.id.tvTitle));

        // A topic result opens a page with the topic's id in "ID", and an interest result opens
        // InterestsActivity the same way.
        Backend.row(topics, 0).performClick();
        assertEquals(topic.getObjectId(), shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));
        Backend.row(interests, 0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterestsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(interest.getObjectId(), page.getStringExtra("ID"));

        // Liking a story raises its count to "1" on the row and saves the user's id on the server;
        // play starts MediaService.
        Backend.row(stories, 0).findViewById(R.id.actionLike).performClick();
        Backend.waitFor("the like", () -> text(Backend.row(stories, 0), R.id.tvLikesCount).equals("1"));
        assertEquals(List.of(me.getObjectId()), story.fetch().getList(BUZZ_LIKED_BY));
        Backend.row(stories, 0).findViewById(R.id.actionPlay).performClick();
        assertEquals(MediaService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        // Opening a user result stores that user's id as SELECTED-USER and shows ProfileFragment.
        Backend.row(users, 0).findViewById(R.id.profileAction).performClick();
        Backend.waitFor("the profile", () -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ProfileFragment);
        assertEquals(me.getObjectId(), new TinyDB(activity).getString("SELECTED-USER"));
        ParseObject.deleteAll(List.of(topic, interest));
    }

    @Test
    public void aCommentsAudioLoadsWithoutHoldingTheScreen() throws Exception
    {
        ParseUser me = Backend.signUp();
        ParseObject topic = Backend.newRow(BUZZ_TOPICS_CLASS, "Title", "Topic " + me.getUsername());
        // Tagging the post with a new topic places it in that topic's row on the search screen.
        ParseObject post = Backend.newPost("Commented", BUZZ_TOPICS_IDS, List.of(topic.getObjectId()));
        // The audio takes three seconds to load, as over a slow network.
        Backend.newAudioComment(post, me, 3000);

        HomeActivity activity = search();
        LinearLayout rows = activity.findViewById(R.id.itemContainer);
        Backend.waitFor("the topic's row", () -> rows.findViewWithTag(topic.getObjectId()) != null);
        RecyclerView posts = rows.findViewWithTag(topic.getObjectId()).findViewById(R.id.rvPosts);
        Backend.row(posts, 0).findViewById(R.id.actionComments).performClick();
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.rvComments);
        Backend.waitFor("the comment", () -> comments.getChildCount() == 1);
        Backend.assertFirstCommentLoadsInBackground(comments, activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
        ParseObject.deleteAll(List.of(topic));
    }

    @Test
    public void anEmptySliderShowsNoDots() throws Exception
    {
        Backend.signUp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The slides are taken away while Search asks for them, then put back as they were,
        // oldest first.
        List<ParseObject> slides = new ParseQuery<ParseObject>("SearchSlider").orderByAscending("createdAt").find();
        ParseObject.deleteAll(slides);
        try
        {
            // Search asks for slides while none exist; once the slider's progress view is gone,
            // its answer has arrived.
            activity.findViewById(R.id.searchAction).performClick();
            Backend.waitFor("the slider's answer", () -> activity.findViewById(R.id.sliderProgress) != null
                    && activity.findViewById(R.id.sliderProgress).getVisibility() == View.GONE);
        }
        finally
        {
            // The finally block puts the slides back even if the wait fails. Each copy is a new
            // row that holds every key of the old one.
            for (ParseObject slide : slides)
            {
                ParseObject copy = new ParseObject("SearchSlider");
                for (String key : slide.keySet())
                {
                    copy.put(key, slide.get(key));
                }
                copy.save();
            }
        }
        Backend.settle();
        // With no slides, the pager has no pages and the dot row has no dots.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildCount());
    }
}
