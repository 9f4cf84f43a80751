/*
 * Covers a candidate's activity stream opened from the profile. An interview entry without its
 * author should be shown under the signed-in user's name. A note written with an @ mention should
 * be posted from the note screen and appear in the stream on return, with a footer giving its age
 * and author.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h1000dp")
public class NotesTest extends BreezyTestCase {

    @Test
    public void anInterviewWithoutItsAuthorShowsTheSignedInUser() {
        // Builds an interview entry from a copy of the first stream entry. It drops acting_user
        // and attaches the first fixture interview, so the author shown must come from the
        // signed-in user.
        JsonObject interview = api.data().getAsJsonArray("stream").get(0).deepCopy().getAsJsonObject();
        interview.addProperty("type", "candidateInterviewAdded");
        interview.getAsJsonObject("object").remove("acting_user");
        interview.getAsJsonObject("object").add("interview", api.data().getAsJsonArray("interviews").get(0));
        api.data().getAsJsonArray("stream").add(interview);
        CandidateProfileActivity profile = ProfileTest.openProfile(signIn(), "Jordan Lee");
        clickMenu(profile, R.id.action_activity);
        ActivitiesActivity activities = follow(profile, ActivitiesActivity.class);
        ListView stream = activities.findViewById(android.R.id.list);
        waitFor(() -> texts(stream).contains("Avery Stone scheduled an interview"));
        assertTrue(texts(stream).contains("Phone screen with Jordan Lee"));
    }

    @Test
    public void aNoteWithAMentionIsPostedAndShownOnReturn() {
        CandidateProfileActivity profile = ProfileTest.openProfile(signIn(), "Jordan Lee");
        clickMenu(profile, R.id.action_activity);
        ActivitiesActivity activities = follow(profile, ActivitiesActivity.class);
        ListView stream = activities.findViewById(android.R.id.list);
        waitFor(() -> texts(stream).contains("Strong background, let's schedule a call."));

        activities.findViewById(R.id.fab).performClick();
        Intent noteIntent = shadowOf(activities).peekNextStartedActivity();
        // The floating button opens the note screen in note mode, and posting stays disabled while
        // the text is empty.
        assertTrue(noteIntent.getBooleanExtra("isNote", false));
        NoteActivity note = follow(activities, NoteActivity.class);
        MenuItem post = ((Toolbar) note.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_post_note);
        assertFalse(post.isEnabled());

        EditText text = note.findViewById(R.id.written_text);
        // Mention suggestions need the hiring team, so typing waits until the note screen has
        // loaded it.
        waitFor(() -> note.hiringTeam != null);
        // Typed at the cursor.
        text.setText("Thanks @b");
        // The cursor is moved to the end first, so the inserted letter extends the partial mention
        // and the list should offer the matching team member.
        text.setSelection(text.length());
        text.getText().insert(text.getSelectionStart(), "l");
        ListView mentions = note.findViewById(R.id.mentions_list);
        waitFor(() -> texts(mentions).contains("Blake Moreno"));
        // Picking the suggestion replaces the partial handle with the full one followed by a
        // space.
        mentions.performItemClick(mentions.getChildAt(0), 0, 0);
        assertEquals("Thanks @blake ", text.getText().toString());
        text.append("please look");
        waitFor(() -> ((Toolbar) note.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_post_note).isEnabled());

        clickMenu(note, R.id.action_post_note);
        waitFor(note::isFinishing);
        // The note screen ends with 200, and that code is handed to the stream screen as its
        // activity result so it shows the new note.
        assertEquals(200, shadowOf(note).getResultCode());
        shadowOf(activities).receiveResult(noteIntent, 200, null);
        waitFor(() -> texts(stream).contains("Thanks @blake please look"));
        // The footer words the time once: "Just now by Avery Stone".
        assertTrue(texts(stream).stream().anyMatch(t -> t.matches("(Just now|\\d+ seconds? ago) by Avery Stone")));
    }
}
