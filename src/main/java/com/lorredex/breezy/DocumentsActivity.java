/*
 * Hosts a DocumentsFragment for the candidate and position given as the intent extras candidate_id
 * and position_id, under a toolbar with up navigation. Opening a document launches its file URL in
 * a browser, and an unrecoverable failure ends the activity with a server-error result.
 */
package com.lorredex.breezy;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.models.Document;
import com.lorredex.breezy.utils.ActivityResults;
import com.lorredex.breezy.utils.ExternalUtils;

public class DocumentsActivity extends BaseActivity implements DocumentsFragment.DocumentsInteractionListener {

    private String positionID, candidateID;
    private static final String DOCUMENTS_FRAG_TAG = "documentsFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment goes into R.id.fragment of the activity_experience layout.
        setContentView(R.layout.activity_experience);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        candidateID = getIntent().getStringExtra("candidate_id");
        positionID = getIntent().getStringExtra("position_id");
        // Adds the fragment on the first onCreate; after a configuration change the restored one
        // stays.
        if (savedInstanceState == null) {
            DocumentsFragment fragment = DocumentsFragment.newInstance(positionID, candidateID);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment, DOCUMENTS_FRAG_TAG).commit();
        }
    }

    @Override
    public void openDocument(Document document) {
        ExternalUtils.startBrowser(this, document.getFileURL());
    }

    @Override
    public void unrecoverableFailure(int statusCode) {
        // Reports RESULT_SERVER_ERROR to the caller no matter which status code was received.
        setResult(ActivityResults.RESULT_SERVER_ERROR);
        finish();
    }
}
