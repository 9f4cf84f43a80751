/*
 * Drives the notifications screen opened from the main menu. Its pager holds one page per tab, and
 * currentList finds the list inside the page at the pager's current index. The tests move the
 * pager to the first, second and third pages, tap the first row and check which screen the started
 * intent targets and which ids it carries. Further tests check that a mention without an acting
 * user is worded without a name, and that pull-to-refresh stops when there are no notifications.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends BreezyTestCase {

    private static NotificationsActivity openNotifications() {
        MainActivity main = signIn();
        clickMenu(main, R.id.action_notifications);
        return follow(main, NotificationsActivity.class);
    }

    private static ListView currentList(NotificationsActivity activity) {
        // Takes the pager child at the same index as the current page and looks up the list inside
        // it.
        ViewPager pager = activity.findViewById(R.id.container);
        return pager.getChildAt(pager.getCurrentItem()).findViewById(android.R.id.list);
    }

    @Test
    public void aMentionOpensTheCandidatesNotes() {
        NotificationsActivity activity = openNotifications();
        waitFor(() -> screen(activity).contains("Blake Moreno mentioned you on Jordan Lee"));
        ListView mentions = currentList(activity);
        // Tapping the first mention should open that candidate's activity stream, with candidate
        // cand1 and position p1.
        mentions.performItemClick(mentions.getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitiesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cand1", intent.getStringExtra("candidate_id"));
        assertEquals("p1", intent.getStringExtra("position_id"));
    }

    @Test
    public void aNewCandidateOpensTheProfile() {
        NotificationsActivity activity = openNotifications();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // The second page lists new candidates, and its first row should open the candidate
        // profile.
        waitFor(() -> screen(activity).contains("Morgan Patel applied to Product Designer"));
        ListView candidates = currentList(activity);
        candidates.performItemClick(candidates.getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CandidateProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cand3", intent.getStringExtra("candidate_id"));
    }

    @Test
    public void theActivityTabOpensTheConversation() {
        NotificationsActivity activity = openNotifications();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        waitFor(() -> screen(activity).contains("Carmen Diaz mentioned you on Morgan Patel"));
        // The third page is titled Activity, and its first row should open a conversation with
        // candidate cand3 and position p2.
        assertTrue(screen(activity).contains("Activity"));
        ListView notes = currentList(activity);
        notes.performItemClick(notes.getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cand3", intent.getStringExtra("candidate_id"));
        assertEquals("p2", intent.getStringExtra("position_id"));
    }

    @Test
    public void aMentionWithoutAnActingUserShowsWithTheSignedInUser() {
        // The copy gets its own id, n9, and loses acting_user. Both it and the original are
        // expected on screen, worded differently.
        JsonObject mention = api.data().getAsJsonArray("notifications").get(0).deepCopy().getAsJsonObject();
        mention.addProperty("_id", "n9");
        mention.getAsJsonObject("object").remove("acting_user");
        api.data().getAsJsonArray("notifications").add(mention);
        NotificationsActivity activity = openNotifications();
        waitFor(() -> screen(activity).contains("You were mentioned on Jordan Lee"));
        assertTrue(screen(activity).contains("Blake Moreno mentioned you on Jordan Lee"));
    }

    @Test
    public void pullToRefreshEndsWhenThereAreNone() {
        // Replacing the notifications array with an empty one makes the screen show its empty-page
        // text.
        api.data().add("notifications", new JsonArray());
        NotificationsActivity activity = openNotifications();
        waitFor(() -> screen(activity).contains(activity.getString(R.string.page_notifications_empty)));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // The first support fragment is taken to be the notifications fragment.
        // setRefreshing(true) followed by a direct onRefresh call stands for a swipe, and the
        // indicator must turn off even though no notifications come back.
        NotificationsFragment fragment = (NotificationsFragment) activity.getSupportFragmentManager().getFragments().get(0);

        refresh.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertTrue(screen(activity).contains(activity.getString(R.string.page_notifications_empty)));
    }
}
