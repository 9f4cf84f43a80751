/*
 * Hosts a ConversationFragment for the position and candidate ids in the launching intent. Admins
 * of a company get a button that opens NoteActivity with EXTRA_IS_NOTE_NOT_MESSAGE set to false,
 * and a RESULT_REFRESH_DATA answer makes the fragment reload. As the
 * CandidatesInteractionListener, it either closes itself when launched from a candidate or opens
 * CandidateProfileActivity with request code 100. If that profile returns RESULT_NOT_FOUND, it
 * shows a snackbar. An unrecoverable load failure closes the screen with RESULT_SERVER_ERROR.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.ParcelablePosition;
import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.ActivityResults;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

/**
 * A 'shell' activity containing nothing more than a {@link ConversationFragment}.
 */
public class ConversationActivity extends BaseActivity implements
        CandidatesFragment.CandidatesInteractionListener {

    private static final String CONVERSATION_FRAG_TAG = "conversationFrag";
    /**
     * Taken from the launched_from_candidate extra; decides whether openCandidate closes this
     * screen or opens a profile.
     */
    boolean launchedFromCandidate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activities);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ids go to both the fragment and NoteActivity; the parcelable candidate and position
        // go only to NoteActivity.
        final String positionID = getIntent().getStringExtra("position_id");
        final String candidateID = getIntent().getStringExtra("candidate_id");
        final ParcelableUser candidate = getIntent().getParcelableExtra("candidate");
        final ParcelablePosition position = getIntent().getParcelableExtra("position");

        launchedFromCandidate = getIntent().getBooleanExtra("launched_from_candidate", false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The button shows only when a company is stored and the user is an admin; any other case
        // hides it.
        if (UserManager.getCompany(this) != null && UserManager.isAdmin(this)) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(ConversationActivity.this, NoteActivity.class);
                    intent.putExtra("position_id", positionID);
                    intent.putExtra("candidate_id", candidateID);
                    intent.putExtra(NoteActivity.EXTRA_IS_NOTE_NOT_MESSAGE, false);
                    intent.putExtra(NoteActivity.EXTRA_CANDIDATE, candidate);
                    intent.putExtra(NoteActivity.EXTRA_POSITION, position);

                    // Request code 110 is matched in onActivityResult; RESULT_REFRESH_DATA
                    // refreshes the conversation.
                    startActivityForResult(intent, 110);
                }
            });
        } else {
            fab.setVisibility(View.GONE);
        }

        // The action bar is the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added on the first onCreate; a recreated screen keeps the restored one. Found again later
        // by CONVERSATION_FRAG_TAG.
        if (savedInstanceState == null) {
            ConversationFragment conversationFragment = ConversationFragment.newInstance(positionID, candidateID);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, conversationFragment, CONVERSATION_FRAG_TAG).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 110 && resultCode == ActivityResults.RESULT_REFRESH_DATA){

            // Looked up by tag, so it also finds the fragment after the activity was recreated and
            // the fragment restored.
            ConversationFragment conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentByTag(CONVERSATION_FRAG_TAG);
            conversationFragment.doRefresh();

        } else if (requestCode == 100 && resultCode == ActivityResults.RESULT_NOT_FOUND) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout), getString(R.string.error_no_candidate), Snackbar.LENGTH_LONG);
            snackbar.show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds nothing beyond the default state saving.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openCandidate(Candidate candidate, Position position) {
        // When this screen was opened from a candidate, it finishes instead of opening another
        // profile on top.
        if (launchedFromCandidate) {
            finish();
        } else {
            Intent intent = new Intent(this, CandidateProfileActivity.class);
            intent.putExtra("candidate_id", candidate.get_id());
            intent.putExtra("position_id", position.get_id());
            // SINGLE_TOP reuses the profile activity if it is already at the top of the task
            // instead of starting another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void unrecoverableFailure(int errorCode) {
        // RESULT_SERVER_ERROR tells the caller the screen closed after an unrecoverable load
        // failure.
        setResult(ActivityResults.RESULT_SERVER_ERROR);
        finish();
    }
}
