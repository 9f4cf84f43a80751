package com.lorredex.breezy;

import android.os.Bundle;
import android.view.View;

import com.lorredex.breezy.models.Questionnaire;
import com.lorredex.breezy.utils.GsonInstance;

/**
 * Shows one questionnaire's questions and answers the way the experience screen shows them.
 */
public class QuestionnaireFragment extends BaseListFragment {
    private static final String ARG_QUESTIONNAIRE = "questionnaire";

    /**
     * The questionnaire travels as JSON, since a Parcel leaves the answers out.
     */
    public static QuestionnaireFragment newInstance(Questionnaire questionnaire) {
        QuestionnaireFragment fragment = new QuestionnaireFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUESTIONNAIRE, GsonInstance.get().toJson(questionnaire));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // It shows only what it is given, so there is nothing to fetch or refresh.
        isInPager = true;
        noRefresh = true;
        super.onCreate(savedInstanceState);
        setListAdapter(new ExperienceAdapter(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Questionnaire questionnaire = GsonInstance.get().fromJson(getArguments().getString(ARG_QUESTIONNAIRE), Questionnaire.class);
        ExperienceAdapter adapter = (ExperienceAdapter) getListAdapter();
        if (questionnaire.getQuestions() != null) {
            ExperienceFragment.addQuestions(adapter, questionnaire.getQuestions(), null);
        }
        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    @Override
    protected String getEmptyMessage() {
        try {
            return getString(R.string.questionnaire_empty);
        } catch (IllegalStateException e) {
            return "";
        }
    }
}
