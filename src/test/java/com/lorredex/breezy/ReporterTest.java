/*
 * Tests Reporter, which gathers log entries in the private static logStr field and sends them to
 * the fake server as one report. The tests check the report text, that the buffer is emptied after
 * a send, that entries logged while a send is pending are kept for the next one, and that a
 * response that fails to parse becomes a report rather than a crash.
 */
package com.lorredex.breezy;

import com.google.gson.JsonObject;
import com.lorredex.breezy.api.Reporter;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReporterTest extends BreezyTestCase {

    @Test
    public void theLogIsPostedAndStartsAnewAfterwards() {
        Reporter.log("first");
        Reporter.log("second");
        Reporter.send();
        waitFor(() -> api.reports().size() == 1);
        // The report is a header, then the separator, then the entries joined by four spaces.
        assertEquals("Breezy v2.15.1 || first    second", api.reports().get(0));
        // A null buffer after the send shows that the log starts anew.
        waitFor(() -> logBuffer() == null);

        Reporter.log("third");
        Reporter.send();
        waitFor(() -> api.reports().size() == 2);
        assertEquals("Breezy v2.15.1 || third", api.reports().get(1));
    }

    @Test
    public void entriesLoggedWhileAReportIsOnItsWayStayForTheNext() {
        Reporter.log("first");
        Reporter.send();
        // Logged after send but before the answer arrives.
        Reporter.log("second");
        waitFor(() -> api.reports().size() == 1);
        assertEquals("Breezy v2.15.1 || first", api.reports().get(0));
        // The later entry stays in the buffer after the header, ready for the next report.
        waitFor(() -> "Breezy v2.15.1 || second".equals(String.valueOf(logBuffer())));
    }

    @Test
    public void anEmptyLogSendsNothingAndAColumnPastTheLabelStillLogs() {
        // With nothing logged, this send posts no report; the wait below reaches exactly one only
        // after the second send.
        Reporter.send();
        Reporter.logTrimmed("{\"a\":1}", "Expected BEGIN_ARRAY at line 1 column 100 path $");
        // The trimmed entry adds no text, yet the buffer now holds the header, so logTrimmed copes
        // with a column number past the end of the label.
        assertEquals("Breezy v2.15.1 || ", String.valueOf(logBuffer()));
        // This send posts the buffer even though it holds only the header.
        Reporter.send();
        waitFor(() -> api.reports().size() == 1);
    }

    @Test
    public void anAnswerThatDoesNotParseIsReportedAndNotFatal() {
        MainActivity main = signIn();
        waitFor(() -> screen(main).contains("Robotics Engineer"));
        // The draft position comes back broken.
        ((JsonObject) api.data().getAsJsonArray("positions").get(2)).addProperty("stats", "not an object");
        // Loading drafts fetches the altered position, whose stats field is a string where an
        // object is expected.
        clickMenu(main, R.id.action_drafts);
        waitFor(() -> !api.reports().isEmpty());
        // The report names the converter that caught the parse error.
        assertTrue(api.reports().get(0).contains("NonfatalGsonConverter"));
        // The drafts screen ends up showing its empty message instead of failing.
        waitFor(() -> screen(main).contains(main.getString(R.string.page_draft_positions_empty)));
    }

    private static Object logBuffer() {
        try {
            // The field name must match Reporter's field, or every test that reads the buffer
            // fails with an AssertionError.
            Field field = Reporter.class.getDeclaredField("logStr");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
