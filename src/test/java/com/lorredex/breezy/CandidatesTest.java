/*
 * Drives the candidates tab of the signed-in main screen and checks which candidates it lists. The
 * toolbar search should narrow the list, show the empty text when nothing matches and restore
 * every row when collapsed. A position and candidate added to api's data after signing out should
 * appear on the next sign-in. openCandidates selects the tab and waits for a known row before any
 * test reads the screen.
 */
package com.lorredex.breezy;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CandidatesTest extends BreezyTestCase {

    /**
     * Selecting tab index 1 fills the list later, so waiting for a row name keeps the following
     * assertions from reading an unfilled page.
     */
    private static MainActivity openCandidates() {
        MainActivity main = signIn();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> screen(main).contains("Jordan Lee"));
        return main;
    }

    @Test
    public void listsTheCandidatesInVisibleStagesAndSearches() {
        MainActivity main = openCandidates();
        assertTrue(screen(main).contains("Sam Rivera"));
        assertTrue(screen(main).contains("Morgan Patel"));
        // In a stage of no pipeline.
        assertFalse(screen(main).contains("Riley Quinn"));

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("jordan", true);
        // Waiting for a non-matching row to disappear shows the query has been applied before the
        // matching row is checked.
        waitFor(() -> !screen(main).contains("Sam Rivera"));
        assertTrue(screen(main).contains("Jordan Lee"));

        ((SearchView) search.getActionView()).setQuery("nobody", true);
        // A query that matches no candidate should show the empty-page string in place of rows.
        waitFor(() -> screen(main).contains(main.getString(R.string.page_candidates_empty)));
        assertFalse(screen(main).contains("Jordan Lee"));

        // Collapsing the search action view should clear the filter and bring back the full list.
        search.collapseActionView();
        waitFor(() -> screen(main).contains("Sam Rivera"));
    }

    @Test
    public void candidatesOfANewPositionAreListedAfterSigningInAgain() {
        MainActivity main = openCandidates();
        clickMenu(main, R.id.action_sign_out);
        waitFor(main::isFinishing);

        // The new position is published, belongs to company c1 and lists user u1 in all_users. The
        // candidate points at it through position_id p4. Both are added only after sign-out, so
        // finding the candidate proves the list is fetched again on the second sign-in.
        api.data().getAsJsonArray("positions").add(JsonParser.parseString("{\"_id\":\"p4\",\"name\":\"Test Engineer\","
                + "\"company_id\":\"c1\",\"state\":\"published\",\"all_users\":[\"u1\"],\"updated_date\":\"2026-01-01T00:00:00.000Z\"}"));
        JsonObject candidate = JsonParser.parseString("{\"_id\":\"cand5\",\"name\":\"Alex Novak\",\"initial\":\"a\",\"company_id\":\"c1\","
                + "\"position_id\":\"p4\",\"stage\":{\"id\":\"applied\",\"name\":\"Applied\"},\"creation_date\":\"2026-01-01T00:00:00.000Z\","
                + "\"overall_score\":{\"score\":0,\"scored_count\":0}}").getAsJsonObject();
        api.data().getAsJsonArray("candidates").add(candidate);

        MainActivity again = openCandidates();
        waitFor(() -> screen(again).contains("Alex Novak"));
    }
}
