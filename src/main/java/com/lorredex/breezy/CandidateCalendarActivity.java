/*
 * Shows one candidate's interview schedule for a position by hosting a CalendarFragment built from
 * the "candidate_id" and "position_id" intent extras, and answers its callbacks. Tapping an event
 * opens its meeting details, and a fetch failure the fragment cannot handle closes this screen
 * with a server-error result.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.utils.ActivityResults;

public class CandidateCalendarActivity extends AppCompatActivity implements CalendarFragment.CalendarInteractionListener {
    private static final String SCHEDULE_FRAG_TAG = "scheduleFragment";

    private String candidateID;
    private String positionID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        candidateID = getIntent().getStringExtra("candidate_id");
        positionID = getIntent().getStringExtra("position_id");

        // Create the fragment, unless the system restored it with a recreated screen.
        if (savedInstanceState == null) {
            // With both IDs set, the fragment fetches that candidate's schedule; if either extra
            // is missing it loads the whole company calendar instead and also reports scroll
            // positions, which scroll ignores here.
            CalendarFragment scheduleFragment = CalendarFragment.newInstance(positionID,candidateID);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, scheduleFragment, SCHEDULE_FRAG_TAG).commit();
        }
    }

    @Override
    public void unrecoverableFailure(int statusCode) {
        // Reached only for failures that are neither network errors nor 401 responses, since
        // handleFetchFail handles those itself.
        setResult(ActivityResults.RESULT_SERVER_ERROR);
        finish();
    }

    @Override
    public void scroll(int eventMonth) {
        // No op, this is a stand alone screen
    }

    @Override
    public void openEvent(Interview interview) {
        Intent nextActivity = new Intent(this, MeetingDetailActivity.class);
        nextActivity.putExtra("interview_key", interview);
        nextActivity.putExtra("candidate_id", interview.getCandidateId());
        nextActivity.putExtra("position_id", interview.getPositionId());
        startActivityForResult(nextActivity, 131);
    }
}
