/*
 * Checks that model objects written by the app and handed between screens come back unchanged.
 * write runs a model's writeJSONObject on an android.util.JsonWriter and returns the text; one
 * test parses and writes dates with the default zone moved away from UTC, one writes models built
 * from empty or partial JSON, and one sends models through a Parcel and reads them back.
 */
package com.lorredex.breezy;

import android.os.Parcel;
import android.util.JsonWriter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorredex.breezy.models.AuthBy;
import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.models.UserNotifications;
import com.lorredex.breezy.utils.GsonInstance;

import org.junit.Test;

import java.io.IOException;
import java.io.StringWriter;
import java.util.TimeZone;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the app saves and hands between screens reads back as it was. */
public class SerializationTest extends BreezyTestCase {
    /**
     * A UTC timestamp used both as input and as the text expected in the output.
     */
    private static final String WRITTEN = "2026-03-10T02:00:00.000Z";

    /**
     * The writer is given as a Consumer so any model's writeJSONObject can be passed as a method
     * reference.
     */
    private static String write(Consumer<JsonWriter> writer) throws IOException {
        StringWriter out = new StringWriter();
        JsonWriter json = new JsonWriter(out);
        writer.accept(json);
        // Flush before reading, so that all text written so far reaches the StringWriter.
        json.flush();
        return out.toString();
    }

    @Test
    public void datesAreReadAndWrittenInUtcWhateverTheDeviceZone() throws IOException {
        TimeZone zone = TimeZone.getDefault();
        // Moves the default zone away from UTC so that any conversion through the device zone
        // would change the result.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            User user = GsonInstance.get().fromJson("{\"_id\":\"u1\",\"initial\":\"a\",\"updated_date\":\"" + WRITTEN + "\"}", User.class);
            // The parsed instant must equal the fixed epoch value for the timestamp read as UTC,
            // whatever the default zone.
            assertEquals(1773108000000L, user.getUpdated_date().getTime());
            // Writing gives back the same UTC text, not a local time.
            assertTrue(write(user::writeJSONObject).contains(WRITTEN));

            Position position = GsonInstance.get().fromJson("{\"_id\":\"p1\",\"creation_date\":\"" + WRITTEN + "\"}", Position.class);
            assertTrue(write(position::writeJSONObject).contains(WRITTEN));

            Interview interview = new Interview();
            interview.startTime = WRITTEN;
            interview.endTime = WRITTEN;
            // The string fields are written out as they are, under the start_time key.
            assertTrue(write(interview::writeJSONObject).contains("\"start_time\":\"" + WRITTEN + "\""));
        } finally {
            // Restoring the zone in finally keeps later tests from running under the changed
            // default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void absentPartsStillMakeWholeJson() throws IOException {
        UserNotifications notifications = GsonInstance.get().fromJson("{}", UserNotifications.class);
        JsonObject written = JsonParser.parseString(write(notifications::writeJSONObject)).getAsJsonObject();
        // A missing list is written as an empty array, not left out, so the output still parses as
        // a whole.
        assertEquals(0, written.getAsJsonArray("candidate_message").size());

        AuthBy auth = GsonInstance.get().fromJson("{\"source\":\"linkedin\"}", AuthBy.class);
        written = JsonParser.parseString(write(auth::writeJSONObject)).getAsJsonObject();
        assertEquals("linkedin", written.get("source").getAsString());
        // A missing date is written as JSON null.
        assertTrue(written.get("creation_date").isJsonNull());
    }

    @Test
    public void parcelsKeepAnAttendeesStatusAndARole() {
        User user = GsonInstance.get().fromJson("{\"_id\":\"u2\",\"initial\":\"b\",\"attendee_status\":\"accepted\"}", User.class);
        Position.UserRole role = GsonInstance.get().fromJson("{\"id\":\"r1\",\"name\":\"Interviewer\"}", Position.UserRole.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(user, 0);
        parcel.writeParcelable(role, 0);
        // Rewinds to the start so the reads follow the write order.
        parcel.setDataPosition(0);

        // Each read must match the type written at that point: first the user, then the role.
        assertEquals("accepted", parcel.<User>readParcelable(User.class.getClassLoader()).getAttendeeStatus());
        assertEquals("Interviewer", parcel.<Position.UserRole>readParcelable(Position.UserRole.class.getClassLoader()).getName());
        parcel.recycle();
    }
}
