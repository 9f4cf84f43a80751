/*
 * Checks the inbox tab of the main screen. With the fixture grants it is the fifth of five tabs,
 * and tapping a thread row starts the conversation screen with that thread's candidate and
 * position ids. With the user's smsEmail grant turned off, only four tabs remain and the calendar
 * tab is still shown.
 */
package com.lorredex.breezy;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InboxTest extends BreezyTestCase {

    @Test
    public void listsTheThreadsAndOpensTheConversation() {
        MainActivity main = signIn();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(4).select();
        waitFor(() -> screen(main).contains("Jordan Lee") && screen(main).contains("Sam Rivera"));

        clickRow(main.findViewById(android.R.id.list), "Jordan Lee");
        // getNextStartedActivity takes the intent the row click started, so its target class and
        // extras can be checked without opening the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cand1", intent.getStringExtra("candidate_id"));
        assertEquals("p1", intent.getStringExtra("position_id"));
    }

    @Test
    public void noInboxWithoutTheGrant() {
        // The grant is edited in api's data before signIn, so the app reads the reduced grants
        // when it builds its tabs.
        JsonObject grants = api.data().getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonObject("grants");
        grants.getAsJsonObject("u1").addProperty("smsEmail", false);
        MainActivity main = signIn();
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertTrue(screen(main).contains(main.getString(R.string.tab_calendar)));
    }
}
