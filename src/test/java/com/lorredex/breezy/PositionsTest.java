package com.lorredex.breezy;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PositionsTest extends BreezyTestCase {

    @Test
    public void listsPublishedPositionsThenDrafts() {
        MainActivity main = signIn();
        waitFor(() -> screen(main).contains("Robotics Engineer"));
        assertTrue(screen(main).contains("Product Designer"));
        assertFalse(screen(main).contains("Sales Lead"));

        clickMenu(main, R.id.action_drafts);
        waitFor(() -> screen(main).contains("Sales Lead"));
        assertFalse(screen(main).contains("Robotics Engineer"));
    }
}
