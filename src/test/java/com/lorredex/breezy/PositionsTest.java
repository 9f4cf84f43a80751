/*
 * Checks the positions list: the default list shows published positions and hides drafts until the
 * drafts menu entry is chosen, and a recycled row shows or hides its creation time to match the
 * position it is bound to.
 */
package com.lorredex.breezy;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorredex.breezy.models.Position;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PositionsTest extends BreezyTestCase {

    @Test
    public void aRowReusedForADatedPositionShowsItsTime() {
        ((JsonObject) api.data().getAsJsonArray("positions").get(0)).remove("creation_date");
        MainActivity main = signIn();
        waitFor(() -> screen(main).contains("Product Designer"));
        ListView list = main.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The adapter order may differ from the server order, so the undated row is found by
        // content: if item 0 has no creation date, undated is 0 and the dated row is 1; otherwise
        // the other way round.
        int undated = ((Position) adapter.getItem(0)).getCreationDate() == null ? 0 : 1;
        // A null convert view makes the adapter inflate a fresh row for the undated position.
        View row = adapter.getView(undated, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.time_ago_text).getVisibility());
        // Passing the same row back as the convert view checks that reuse turns the time text
        // visible again for a dated position.
        row = adapter.getView(1 - undated, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.time_ago_text).getVisibility());
    }

    @Test
    public void listsPublishedPositionsThenDrafts() {
        MainActivity main = signIn();
        waitFor(() -> screen(main).contains("Robotics Engineer"));
        assertTrue(screen(main).contains("Product Designer"));
        // The draft position is not in the default list.
        assertFalse(screen(main).contains("Sales Lead"));

        // The drafts menu swaps the list to drafts only, so published positions disappear.
        clickMenu(main, R.id.action_drafts);
        waitFor(() -> screen(main).contains("Sales Lead"));
        assertFalse(screen(main).contains("Robotics Engineer"));
    }
}
