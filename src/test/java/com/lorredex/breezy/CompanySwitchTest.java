/*
 * Checks that opening a candidate's activity stream with another company's id moves the stored
 * company key to that company. This should hold both in the running app and after the caches are
 * reset, as on a cold start. A further test checks that an unknown company id finishes the screen
 * without adding its stream fragment and leaves the key at c1. Each test that needs the second
 * company adds it to api's data before signing in.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorredex.breezy.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CompanySwitchTest extends BreezyTestCase {

    /** Avery's second company, with one candidate and a note about them. */
    private static void addSecondCompany() {
        // The second company is a deep copy of the first, so it keeps every field of the original
        // and changes only its ids, its name and the mobile feature flag. Without deepCopy these
        // edits would also change the first company.
        JsonObject second = api.data().getAsJsonArray("companies").get(0).getAsJsonObject().deepCopy();
        second.addProperty("_id", "c2");
        second.getAsJsonObject("company").addProperty("_id", "c2");
        second.getAsJsonObject("company").addProperty("name", "Beta Labs");
        second.getAsJsonObject("company").getAsJsonObject("features").addProperty("mobile", true);
        api.data().getAsJsonArray("companies").add(second);
        api.data().getAsJsonArray("positions").add(JsonParser.parseString("{\"_id\":\"p9\",\"name\":\"Lab Assistant\","
                + "\"company_id\":\"c2\",\"state\":\"published\",\"all_users\":[\"u1\"]}"));
        api.data().getAsJsonArray("candidates").add(JsonParser.parseString("{\"_id\":\"cand9\",\"name\":\"Dana Fox\","
                + "\"company_id\":\"c2\",\"position_id\":\"p9\",\"stage\":{\"id\":\"applied\",\"name\":\"Applied\"}}"));
        // The stream entry ties a note to the new candidate and position, so the stream opened for
        // c2 has a known row to wait for.
        api.data().getAsJsonArray("stream").add(JsonParser.parseString("{\"_id\":\"s9\",\"type\":\"companyNotePosted\","
                + "\"candidate_id\":\"cand9\",\"company_id\":\"c2\",\"timestamp\":\"2026-01-01T00:00:00.000Z\",\"object\":{"
                + "\"body\":\"Welcome to Beta Labs\",\"candidate_id\":\"cand9\",\"position_id\":\"p9\","
                + "\"candidate\":{\"_id\":\"cand9\",\"name\":\"Dana Fox\"},\"acting_user\":{\"_id\":\"u1\",\"name\":\"Avery Stone\",\"hex_color\":\"color1\"}}}"));
    }

    /** Opens the stream of the candidate of the company the user is not in now, by its company id. */
    private static void openStreamOfOtherCompany() {
        // The target is whichever of c1 and c2 is not current. With c1 stored it opens cand9 under
        // p9 in c2; otherwise it opens cand1 under p1 in c1. Each case waits for the note text
        // that company's stream shows.
        String other = "c1".equals(UserManager.getCompanyKey(RuntimeEnvironment.getApplication())) ? "c2" : "c1";
        boolean beta = other.equals("c2");
        ActivitiesActivity activities = start(new Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity.class)
                .putExtra("company_id", other)
                .putExtra("position_id", beta ? "p9" : "p1")
                .putExtra("candidate_id", beta ? "cand9" : "cand1"));
        ListView stream = activities.findViewById(android.R.id.list);
        waitFor(() -> texts(stream).contains(beta ? "Welcome to Beta Labs" : "Strong background, let's schedule a call."));
        // The stored key following the intent's company_id is the switch under test.
        assertEquals(other, UserManager.getCompanyKey(activities));
    }

    @Test
    public void switchesToTheItemsCompany() {
        addSecondCompany();
        signIn();
        openStreamOfOtherCompany();
    }

    @Test
    public void switchesAfterAColdStartToo() throws Exception {
        addSecondCompany();
        // The companies cache file must have content before the caches are reset, or the restart
        // would have no companies to switch between.
        signIn().finish();
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "CompaniesCache.json");
        waitFor(() -> cache.length() > 0);
        resetCaches();
        openStreamOfOtherCompany();
    }

    @Test
    public void anUnknownCompanyClosesTheScreen() {
        signIn();
        ActivitiesActivity activities = start(new Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity.class)
                .putExtra("company_id", "c404").putExtra("position_id", "p1").putExtra("candidate_id", "cand1"));
        assertTrue(activities.isFinishing());
        assertNull(activities.getSupportFragmentManager().findFragmentByTag("activitiesFrag"));
        // The key staying at c1 shows that an unknown id does not switch companies.
        assertEquals("c1", UserManager.getCompanyKey(activities));
    }
}
