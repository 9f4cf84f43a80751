/*
 * Checks sign-out: by the menu, and when the server starts refusing the stored token. revokeToken
 * changes the first user's token in the server data, so later requests with the old token are
 * refused. A refusal on the main list or the notifications screen should finish the activity, open
 * sign-in and clear the token, while a refusal that comes back after its fragment has been removed
 * must start nothing.
 */
package com.lorredex.breezy;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lorredex.breezy.user.UserManager;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignOutTest extends BreezyTestCase {

    /** The server no longer takes the user's token. */
    private static void revokeToken() {
        ((JsonObject) api.data().getAsJsonArray("users").get(0)).addProperty("token", "revoked");
    }

    @Test
    public void theMenuSignsOut() {
        MainActivity main = signIn();
        // Choosing the menu item finishes the main screen and opens sign-in.
        clickMenu(main, R.id.action_sign_out);
        waitFor(main::isFinishing);
        follow(main, LoginActivity.class);
        assertNull(UserManager.getAccessToken(main));
        // Both the token and the current user are cleared.
        assertNull(UserManager.getCurrentUser(main));
    }

    @Test
    public void aRejectedTokenOnAListSignsOut() {
        MainActivity main = signIn();
        revokeToken();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Switching to the candidates tab fetches that list with the revoked token, and the
        // refusal closes the main screen.
        waitFor(main::isFinishing);
        follow(main, LoginActivity.class);
        assertNull(UserManager.getAccessToken(main));
    }

    @Test
    public void aRejectedTokenAfterLeavingTheScreenIsLeftAlone() {
        MainActivity main = signIn();
        DocumentsActivity documents = start(new Intent(main, DocumentsActivity.class)
                .putExtra("candidate_id", "cand1").putExtra("position_id", "p1"));
        // Waits for the first load to finish, so the fetch below is the only request still
        // pending.
        waitFor(() -> !((SwipeRefreshLayout) documents.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        revokeToken();
        // The screen holds a single fragment, as RecreateTest also checks.
        DocumentsFragment fragment = (DocumentsFragment) documents.getSupportFragmentManager().getFragments().get(0);
        fragment.fetchData();
        // The user leaves before the answer comes.
        documents.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Allows a second of real time for the refused answer to come back.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Nothing is started, because the answer reached a fragment that was no longer attached.
        assertNull(shadowOf(documents).getNextStartedActivity());
    }

    @Test
    public void aRejectedTokenOnTheNotificationsSignsOut() {
        MainActivity main = signIn();
        revokeToken();
        clickMenu(main, R.id.action_notifications);
        NotificationsActivity notifications = follow(main, NotificationsActivity.class);
        // The notifications screen handles the refused token itself and closes before opening
        // sign-in.
        waitFor(notifications::isFinishing);
        follow(notifications, LoginActivity.class);
        assertNull(UserManager.getAccessToken(main));
    }
}
