/*
 * Shows a questionnaire in a QuestionnaireFragment. The questionnaire is passed as JSON in
 * EXTRA_QUESTIONNAIRE, and the activity closes at once when that does not parse to an object.
 * Unrecoverable failures end the activity with RESULT_SERVER_ERROR.
 */
package com.lorredex.breezy;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.lorredex.breezy.models.Questionnaire;
import com.lorredex.breezy.utils.ActivityResults;
import com.lorredex.breezy.utils.GsonInstance;

public class QuestionnaireActivity extends BaseActivity implements ErrorListener {

	public static final String EXTRA_QUESTIONNAIRE = "questionnaire";
	private static final String QUESTIONNAIRE_FRAG_TAG = "questionnaireFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_experience);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Gson returns null for a null string, so a missing extra also closes the activity.
		Questionnaire q = GsonInstance.get().fromJson(getIntent().getStringExtra(EXTRA_QUESTIONNAIRE), Questionnaire.class);
		if (q == null) {
			finish();
			return;
		}
		setTitle(q.getName());

		QuestionnaireFragment qf = QuestionnaireFragment.newInstance(q);
		// The fragment is added under a fixed tag in the layout's fragment container.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment, qf, QUESTIONNAIRE_FRAG_TAG)
				.commit();

	}

	@Override
	public void unrecoverableFailure(int statusCode) {
		// Reports failure to the caller with RESULT_SERVER_ERROR.
		setResult(ActivityResults.RESULT_SERVER_ERROR);
		finish();
	}
}
