/*
 * Shows a list fragment built from the intent's position and candidate IDs, after switching the
 * user's company when the intent names a different one. The floating button opens the note screen
 * with request 110, and a RESULT_REFRESH_DATA reply makes the tagged fragment reload. The fragment
 * calls back through the listener methods: picking a candidate either finishes this screen or
 * opens the profile with request 100, whose RESULT_NOT_FOUND reply shows a snackbar. A fragment
 * failure returns RESULT_SERVER_ERROR and closes the screen.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.ActivityResults;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class ActivitiesActivity extends BaseActivity
        implements CandidatesFragment.CandidatesInteractionListener{

    private static final String ACTIVITIES_FRAG_TAG = "activitiesFrag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final String candidateID = getIntent().getStringExtra("candidate_id");
        final String positionID = getIntent().getStringExtra("position_id");
        String companyID = getIntent().getStringExtra("company_id");

        // The switch runs only when a company ID is given and differs from the current key; if it
        // throws, the toast is shown and the return skips the rest of setup.
        if (companyID != null && !companyID.equals(UserManager.getCompanyKey(this))){
            try {
                UserManager.switchCompany(this, companyID);
            }catch(IllegalArgumentException e){
                Toast.makeText(this, "Company not found. Please log out and back in to the correct account.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        // Read from the intent on every create, defaulting to false, and consulted later by
        // openCandidate.
        launchedFromCandidate = getIntent().getBooleanExtra("launched_from_candidate", false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The listener captures the final IDs read above, so the note screen gets the same
        // position and candidate as the fragment.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivitiesActivity.this, NoteActivity.class);
                intent.putExtra("position_id", positionID);
                intent.putExtra("candidate_id", candidateID);
                intent.putExtra(NoteActivity.EXTRA_IS_NOTE_NOT_MESSAGE, true);
                startActivityForResult(intent, 110);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated screen keeps the fragment that the system restored.
        if (savedInstanceState == null) {
            ActivitiesFragment fragment = ActivitiesFragment.newInstance(positionID, candidateID);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment, ACTIVITIES_FRAG_TAG).commit();
        }
    }

    /**
     * Set in onCreate; false means openCandidate opens a new profile screen rather than finishing.
     */
    boolean launchedFromCandidate = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_REFRESH_DATA from the note screen (request 110) means a note was saved, so the
        // fragment found by its tag reloads the list.
        if (requestCode == 110 && resultCode == ActivityResults.RESULT_REFRESH_DATA) {
            ActivitiesFragment frag = (ActivitiesFragment) getSupportFragmentManager().findFragmentByTag(ACTIVITIES_FRAG_TAG);
            frag.doRefresh();
        }else if (requestCode == 100
                && resultCode == ActivityResults.RESULT_NOT_FOUND){
            Snackbar.make(findViewById(R.id.main_layout), getString(R.string.error_no_candidate), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only delegates, so launchedFromCandidate is not saved and is reread from the intent on
        // recreation.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openCandidate(Candidate candidate, Position position) {
        // Finishing here avoids stacking a second profile screen when this one was opened from a
        // candidate.
        if (launchedFromCandidate){
            finish();
        }else{
            Intent intent = new Intent(this, CandidateProfileActivity.class);
            intent.putExtra("candidate_id", candidate.get_id());
            intent.putExtra("position_id", position.get_id());
            // The reply to request 100 is handled in onActivityResult, where RESULT_NOT_FOUND
            // shows the missing-candidate snackbar.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void unrecoverableFailure(int reason) {
        // RESULT_SERVER_ERROR tells the calling screen that this one failed and could not continue.
        setResult(ActivityResults.RESULT_SERVER_ERROR);
        finish();
    }
}
