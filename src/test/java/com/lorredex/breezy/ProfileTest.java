/*
 * Tests the candidate profile and the screens opened from its menu. openProfile selects the
 * candidates tab of the main screen, opens a row and waits for the profile title, and tab shows
 * one page of the profile's ViewPager and returns that page's list. Most tests then click rows or
 * menu items and check the intent that was started rather than the screen it would open. One test
 * also points external storage at the folder that holds public Documents, so that downloaded
 * resumes can be found on disk.
 */
package com.lorredex.breezy;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.utils.ActivityResults;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall, narrow screen, so long lists lay out more rows at once.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class ProfileTest extends BreezyTestCase {

    /** Opens the candidate from the candidates list of the main screen. */
    static CandidateProfileActivity openProfile(MainActivity main, String name) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> screen(main).contains(name));
        clickRow(main.findViewById(android.R.id.list), name);
        CandidateProfileActivity profile = follow(main, CandidateProfileActivity.class);
        // A title equal to the candidate's name is the sign that the profile has loaded.
        waitFor(() -> name.equals(profile.getTitle().toString()));
        return profile;
    }

    /** Shows the profile's tab and returns its list. */
    static ListView tab(CandidateProfileActivity profile, int index) {
        ViewPager pager = profile.findViewById(R.id.container);
        // Switches pages without smooth scrolling, so the page is in place once queued work has
        // run.
        pager.setCurrentItem(index, false);
        waitFor(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager child order need not follow page order, so the shown page is the child
            // whose left edge equals the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(android.R.id.list);
            }
        }
        // Reached when no child sits at the current scroll offset.
        throw new AssertionError("No page " + index);
    }

    @Test
    public void showsTheCandidateInTabsAndAnUnknownOneIsNotFound() {
        MainActivity main = signIn();
        CandidateProfileActivity profile = openProfile(main, "Jordan Lee");
        assertTrue(screen(profile).containsAll(Arrays.asList("Robotics Software Engineer", "Contact", "Experience",
                "Activity", "Messages", "Schedule", "Documents")));

        // An id that matches no candidate.
        Intent unknown = new Intent(profile, CandidateProfileActivity.class)
                .putExtra("candidate_id", "nobody").putExtra("position_id", "p1");
        CandidateProfileActivity missing = start(unknown);
        // The profile closes itself when the candidate cannot be loaded.
        waitFor(missing::isFinishing);
        // The not-found result code is what a caller sees in its activity result.
        assertEquals(ActivityResults.RESULT_NOT_FOUND, shadowOf(missing).getResultCode());
    }

    @Test
    public void contactRowsOpenMailDialerAndBrowser() {
        CandidateProfileActivity profile = openProfile(signIn(), "Jordan Lee");
        ListView contact = tab(profile, 0);
        waitFor(() -> texts(contact).contains("jordan.lee@mail.example"));

        clickRow(contact, "jordan.lee@mail.example");
        // The email row starts a SENDTO intent, which opens mail.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(profile).getNextStartedActivity().getAction());
        clickRow(contact, "+1 617 555 0100");
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel URI keeps the number exactly as shown, spaces included.
        assertEquals("tel:+1 617 555 0100", dial.getDataString());
        clickRow(contact, "jordanlee");
        assertEquals("https://www.linkedin.example/in/jordanlee", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactPointsNeedThePermission() {
        // Signs in as a different seeded user, who is expected to lack the permission to see
        // contact points, so the Contact tab gets no rows.
        CandidateProfileActivity profile = openProfile(signIn("carmen@acme.example", "breezy-carmen"), "Jordan Lee");
        ListView contact = tab(profile, 0);
        // Shown at once from the loaded candidate.
        assertEquals(0, contact.getAdapter().getCount());
    }

    @Test
    public void theExperienceTabShowsTheResumeAndTappingItDownloadsAndOpensIt() {
        // Grants storage write access so the download can be saved under public Documents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Documents folder lies in the external storage.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // Setting external storage to the parent of the Documents folder keeps the two paths in
        // agreement.
        ShadowEnvironment.setExternalStorageDirectory(documents.getParentFile().toPath());
        CandidateProfileActivity profile = openProfile(signIn(), "Jordan Lee");
        ListView list = tab(profile, 1);
        waitFor(() -> texts(list).contains("Jordan_Lee_Resume.pdf"));
        assertTrue(texts(list).contains("I would love to bring my motion-planning work to Acme."));

        clickRow(list, "Jordan_Lee_Resume.pdf");
        // The download runs in the background, so the view intent is started only after it
        // finishes.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent view = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed to the viewer as a content URI from the app's own provider authority,
        // not as a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.lorredex.breezy.provider", view.getData().getAuthority());
        // The resume is saved in a subfolder of Documents under its own file name.
        File file = new File(documents, "res-jordan/Jordan_Lee_Resume.pdf");
        assertTrue(file.length() > 0);

        // As on a device without a PDF viewer: the file is kept, and the app goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Deleting the file first lets the wait below prove that the second tap downloaded it
        // again.
        assertTrue(file.delete());
        clickRow(list, "Jordan_Lee_Resume.pdf");
        waitFor(() -> file.length() > 0);
        // The activity stays open even though no activity can take the view intent.
        assertFalse(profile.isFinishing());
    }

    @Test
    public void theExperienceScreenShowsHistoryAndAnswersWithoutTheResume() {
        CandidateProfileActivity profile = openProfile(signIn(), "Jordan Lee");
        clickMenu(profile, R.id.action_experience);
        ExperienceActivity experience = follow(profile, ExperienceActivity.class);
        ListView list = experience.findViewById(android.R.id.list);
        waitFor(() -> texts(list).contains("Motion Labs"));
        assertTrue(texts(list).containsAll(Arrays.asList("I would love to bring my motion-planning work to Acme.",
                "Work History", "Education", "State University")));
        // Unlike the Experience tab, this screen leaves out the resume.
        assertFalse(texts(list).contains("Jordan_Lee_Resume.pdf"));
        // Scrolls to the last row so the final answers are laid out before they are read.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> texts(list).containsAll(Arrays.asList("Why robotics?", "Machines that move fascinate me.")));
    }

    @Test
    public void documentsOpenInTheBrowser() {
        CandidateProfileActivity profile = openProfile(signIn(), "Jordan Lee");
        clickMenu(profile, R.id.action_documents);
        DocumentsActivity documents = follow(profile, DocumentsActivity.class);
        ListView list = documents.findViewById(android.R.id.list);
        waitFor(() -> texts(list).contains("References.docx"));
        clickRow(list, "References.docx");
        assertEquals("https://files.example/c1/documents/references.docx", shadowOf(documents).getNextStartedActivity().getDataString());
    }

    @Test
    public void theScheduleOpensTheMeeting() {
        CandidateProfileActivity profile = openProfile(signIn(), "Jordan Lee");
        clickMenu(profile, R.id.action_schedule);
        CandidateCalendarActivity schedule = follow(profile, CandidateCalendarActivity.class);
        ListView list = schedule.findViewById(android.R.id.list);
        waitFor(() -> texts(list).contains("Phone screen with Jordan Lee"));
        clickRow(list, "Phone screen with Jordan Lee");
        Intent meeting = shadowOf(schedule).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), meeting.getComponent().getClassName());
        // The meeting screen receives the whole Interview as a Parcelable under interview_key.
        assertEquals("i1", ((Interview) meeting.getParcelableExtra("interview_key")).getId());
    }

    @Test
    public void questionnairesShowTheirAnswers() {
        CandidateProfileActivity profile = openProfile(signIn(), "Jordan Lee");
        // Questionnaires are menu items with computed ids, not resource ids.
        clickMenu(profile, Menu_FIRST_QUESTIONNAIRE);
        QuestionnaireActivity questionnaire = follow(profile, QuestionnaireActivity.class);
        ListView list = questionnaire.findViewById(android.R.id.list);
        waitFor(() -> texts(list).contains("Earliest start date?"));
        assertEquals("Phone screen answers", questionnaire.getTitle().toString());
        assertTrue(texts(list).containsAll(Arrays.asList("In two weeks", "Which areas interest you?", "Controls", "Planning")));
    }

    /**
     * The test relies on the first questionnaire's menu item having the id Menu.FIRST plus 100.
     */
    private static final int Menu_FIRST_QUESTIONNAIRE = android.view.Menu.FIRST + 100;
}
