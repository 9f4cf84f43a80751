/*
 * Hosts an ExperienceFragment for the position and candidate named in the launching intent, under
 * a toolbar with up navigation. As an ErrorListener, it closes with RESULT_SERVER_ERROR when told
 * of an unrecoverable failure.
 */
package com.lorredex.breezy;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.utils.ActivityResults;

public class ExperienceActivity extends BaseActivity implements ErrorListener {

    private static final String EXPERIENCE_FRAG_TAG = "experienceFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String candidateID = getIntent().getStringExtra("candidate_id");
        // A recreated screen keeps the fragment that the system restored.
        if (savedInstanceState != null) {
            return;
        }
        // The questionnaire flag defaults to true when the intent does not carry it.
        ExperienceFragment fragment = ExperienceFragment.newInstance(
                getIntent().getStringExtra("position_id"),
                candidateID,
                getIntent().getBooleanExtra("should_show_questionnaire_in_experience", true));
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment, fragment, EXPERIENCE_FRAG_TAG).commit();
    }

    @Override
    public void unrecoverableFailure(int statusCode) {
        // Report a generic failure result to the caller and close
        setResult(ActivityResults.RESULT_SERVER_ERROR);
        finish();
    }
}
