/*
 * Exercises a candidate's message conversation, opened from the profile's messages menu. One test
 * checks that a conversation with no messages of its own does not show another candidate's
 * message. Another checks that a recycled row shows only the current message's error marker and
 * attachments. A third checks that a template-filled message is posted by email and then appears
 * in the list. Every test here runs on a screen of 360 by 1000 dp, set by the class-wide
 * qualifier.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.store.LocalStore;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h1000dp")
public class MessagesTest extends BreezyTestCase {

    /**
     * Waits until a known message of the conversation fixture is listed, so callers start from a
     * loaded conversation.
     */
    private static ConversationActivity openConversation() {
        CandidateProfileActivity profile = ProfileTest.openProfile(signIn(), "Jordan Lee");
        clickMenu(profile, R.id.action_messages);
        ConversationActivity conversation = follow(profile, ConversationActivity.class);
        ListView list = conversation.findViewById(android.R.id.list);
        waitFor(() -> texts(list).contains("Yes, Thursday works. My portfolio is attached."));
        return conversation;
    }

    /**
     * Returns the adapter position of the message with the given id by a linear scan. If no row
     * has that id, it fails the test with an AssertionError rather than returning a position.
     */
    private static int indexOf(ListAdapter adapter, String id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (id.equals(((UserNotification) adapter.getItem(i)).getID())) return i;
        }
        throw new AssertionError("No message " + id);
    }

    @Test
    public void anEmptyConversationShowsNoOtherCandidatesMessages() {
        // Copies the first conversation message into the company's user notifications, then opens
        // a different candidate's conversation. Either empty-state string is accepted, but the
        // copied message's greeting must not appear.
        api.data().getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonObject("notifications")
                .getAsJsonArray("user").add(api.data().getAsJsonArray("conversation").get(0));
        CandidateProfileActivity profile = ProfileTest.openProfile(signIn(), "Morgan Patel");
        clickMenu(profile, R.id.action_messages);
        ConversationActivity conversation = follow(profile, ConversationActivity.class);
        waitFor(() -> screen(conversation).contains(conversation.getString(R.string.conversation_empty))
                || screen(conversation).contains(conversation.getString(R.string.conversation_empty_no_email)));
        assertTrue(screen(conversation).stream().noneMatch(text -> text.contains("Hi Jordan")));
    }

    @Test
    public void eachRowShowsItsOwnErrorMarkerAndAttachments() {
        ((JsonObject) api.data().getAsJsonArray("conversation").get(0)).getAsJsonObject("object").addProperty("state", "error");
        // The first conversation message is marked with state error before the conversation loads.
        ConversationActivity conversation = openConversation();
        ListView list = conversation.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();

        // One row view handed from message to message, as the list recycles it.
        View row = adapter.getView(indexOf(adapter, "m1"), null, list);
        // m1 is the message marked as an error and has no portfolio attachment; m2 has the
        // attachment and no error.
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_error_container).getVisibility());
        assertFalse(texts(row).contains("portfolio.pdf"));
        // Passing the same row back for m2 and then m1 checks that binding resets both the error
        // container and the attachments instead of keeping the previous message's state.
        row = adapter.getView(indexOf(adapter, "m2"), row, list);
        assertEquals(View.GONE, row.findViewById(R.id.message_error_container).getVisibility());
        assertTrue(texts(row).contains("portfolio.pdf"));
        row = adapter.getView(indexOf(adapter, "m1"), row, list);
        assertFalse(texts(row).contains("portfolio.pdf"));
    }

    @Test
    public void aTemplateFilledMessageIsSentAndShown() throws Exception {
        ConversationActivity conversation = openConversation();
        // Templates that are not stored yet are fetched.
        LocalStore.removePref(conversation, LocalStore.KEY_TEMPLATES);
        // The MessageTemplates cache is reset along with the stored preference, so the next get
        // has to load the templates again.
        resetCaches(MessageTemplates.class);

        conversation.findViewById(R.id.fab).performClick();
        // peekNextStartedActivity leaves the intent queued for follow, and the intent kept here is
        // handed back later with receiveResult.
        Intent noteIntent = shadowOf(conversation).peekNextStartedActivity();
        NoteActivity note = follow(conversation, NoteActivity.class);
        waitFor(() -> texts(note.findViewById(R.id.templates_bar)).contains("Jordan Lee"));

        note.findViewById(R.id.templates_text).performClick();
        waitFor(() -> MessageTemplates.get(note) != null);
        waitFor(() -> true);
        chooseInDialog(0);
        String text = ((EditText) note.findViewById(R.id.written_text)).getText().toString();
        // The first template fills in the candidate, position, company and user names but leaves
        // the date placeholder unfilled.
        assertEquals("Hi Jordan, thank you for applying to Robotics Engineer at Acme Robotics. Could we talk on "
                + "INSERT_DATE_HERE? Regards, Avery Stone", text);

        clickMenu(note, R.id.action_post_note);
        waitFor(note::isFinishing);
        // The posted message is expected at index 3 of api's conversation array and must use email
        // delivery.
        JsonObject sent = (JsonObject) api.data().getAsJsonArray("conversation").get(3);
        assertEquals("email", sent.getAsJsonObject("object").get("delivery_method").getAsString());
        // Result code 200 matches what the note screen sets after posting, and the conversation
        // should then show the new message; selecting position 3 brings that row into view.
        shadowOf(conversation).receiveResult(noteIntent, 200, null);
        ListView list = conversation.findViewById(android.R.id.list);
        list.setSelection(3);
        waitFor(() -> texts(list).contains(text));
    }
}
