/*
 * Opens each candidate sub-screen for the same candidate and position, recreates it as a
 * configuration change would, and checks that the recreated activity holds exactly one fragment,
 * so restored state does not leave a second copy of the list.
 */
package com.lorredex.breezy;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "w360dp-h1000dp")
public class RecreateTest extends BreezyTestCase {

    @Test
    public void aRecreatedCandidateScreenKeepsOneList() {
        signIn();
        for (Class<? extends AppCompatActivity> screen : Arrays.<Class<? extends AppCompatActivity>>asList(ActivitiesActivity.class, CandidateCalendarActivity.class,
                ConversationActivity.class, DocumentsActivity.class, ExperienceActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("candidate_id", "cand1").putExtra("position_id", "p1");
            // setup takes the activity through create, start and resume, so it is fully shown
            // before it is recreated.
            ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen, intent).setup();
            waitFor(() -> true);
            // Recreation destroys the activity and builds a new one from its saved state, which
            // restores any fragments that were added.
            controller.recreate();
            waitFor(() -> true);
            // The screen's name is the failure message, so a failure shows which screen added a
            // second fragment.
            assertEquals(screen.getSimpleName(), 1, controller.get().getSupportFragmentManager().getFragments().size());
        }
    }
}
