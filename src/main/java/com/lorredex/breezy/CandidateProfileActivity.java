package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.CandidateMetaData;
import com.lorredex.breezy.models.Document;
import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.models.ParcelablePosition;
import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.models.Questionnaire;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.ActivityResults;
import com.lorredex.breezy.utils.ExternalUtils;
import com.lorredex.breezy.utils.GsonInstance;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One candidate of a position (extras candidate_id and position_id): contact, experience,
 * activity, messages, schedule and documents in tabs, loaded with the candidate and its meta.
 * Finishes with RESULT_NOT_FOUND when there is no such candidate, RESULT_SERVER_ERROR on a failure.
 */
public class CandidateProfileActivity extends BaseActivity implements
        CandidatesFragment.CandidatesInteractionListener,
        DocumentsFragment.DocumentsInteractionListener,
        CalendarFragment.CalendarInteractionListener {

    private static final int MENU_QUESTIONNAIRE = Menu.FIRST + 100;

    private String candidateID;
    private String positionID;
    private Candidate candidate;
    private CandidateMetaData meta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        candidateID = getIntent().getStringExtra("candidate_id");
        positionID = getIntent().getStringExtra("position_id");
        setTitle(R.string.loading);

        RestClient.getInstance(this).getApi().getPositionCandidate(UserManager.getCompanyKey(this), positionID, candidateID,
                new Callback<Candidate>() {
                    @Override
                    public void success(Candidate model, Response response) {
                        if (model == null) {
                            finishWithResult(ActivityResults.RESULT_NOT_FOUND);
                            return;
                        }
                        candidate = model;
                        fetchMeta();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        int status = RestResponseUtils.getStatusCode(error);
                        if (status == 401) {
                            forceSignout();
                        } else {
                            finishWithResult(status == 404 ? ActivityResults.RESULT_NOT_FOUND : ActivityResults.RESULT_SERVER_ERROR);
                        }
                    }
                });
    }

    /**
     * Without the meta the tabs still show, each loading its own list.
     */
    private void fetchMeta() {
        RestClient.getInstance(this).getApi().getPositionCandidateMeta(UserManager.getCompanyKey(this), positionID, candidateID,
                new Callback<CandidateMetaData>() {
                    @Override
                    public void success(CandidateMetaData data, Response response) {
                        meta = data;
                        showCandidate();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showCandidate();
                    }
                });
    }

    private void showCandidate() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        setTitle(candidate.getName());
        ((TextView) findViewById(R.id.candidate_title_text)).setText(candidate.getTitle());

        ViewPager pager = (ViewPager) findViewById(R.id.container);
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        supportInvalidateOptionsMenu();
    }

    private boolean hasEmail() {
        return candidate.getEmail_address() != null && !candidate.getEmail_address().isEmpty();
    }

    private static <T> List<T> listOf(T[] items) {
        return items == null ? null : Arrays.asList(items);
    }

    private class ProfilePagerAdapter extends FragmentPagerAdapter {
        private final int[] titles = {R.string.tab_contact, R.string.tab_experience, R.string.tab_activity,
                R.string.tab_messages, R.string.tab_schedule, R.string.tab_documents};

        ProfilePagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ContactDetailsFragment.newInstance(candidate);
                case 1:
                    return ExperienceFragment.newInstance(candidate, true);
                case 2:
                    return ActivitiesFragment.newInstance(positionID, candidateID, meta == null ? null : listOf(meta.getStream()));
                case 3:
                    return ConversationFragment.newInstance(positionID, candidateID, meta == null ? null : listOf(meta.getConversation()), hasEmail());
                case 4:
                    return CalendarFragment.newInstance(positionID, candidateID, meta == null ? null : listOf(meta.getSchedule()), hasEmail());
                default:
                    return DocumentsFragment.newInstance(positionID, candidateID, meta == null ? null : listOf(meta.getDocuments()));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (candidate == null) {
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_candidate_profile, menu);
        Questionnaire[] questionnaires = meta == null ? null : meta.getQuestionnaires();
        if (questionnaires != null) {
            for (int i = 0; i < questionnaires.length; i++) {
                menu.add(Menu.NONE, MENU_QUESTIONNAIRE + i, Menu.NONE, questionnaires[i].getName());
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.action_experience) {
            intent = new Intent(this, ExperienceActivity.class);
        } else if (id == R.id.action_activity) {
            intent = new Intent(this, ActivitiesActivity.class);
        } else if (id == R.id.action_messages) {
            intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("candidate", new ParcelableUser(candidate));
            if (candidate.getPosition() != null) {
                intent.putExtra("position", new ParcelablePosition(candidate.getPosition()));
            }
        } else if (id == R.id.action_schedule) {
            intent = new Intent(this, CandidateCalendarActivity.class);
        } else if (id == R.id.action_documents) {
            intent = new Intent(this, DocumentsActivity.class);
        } else if (id >= MENU_QUESTIONNAIRE && meta != null && meta.getQuestionnaires() != null) {
            intent = new Intent(this, QuestionnaireActivity.class);
            intent.putExtra(QuestionnaireActivity.EXTRA_QUESTIONNAIRE,
                    GsonInstance.get().toJson(meta.getQuestionnaires()[id - MENU_QUESTIONNAIRE]));
        } else {
            return super.onOptionsItemSelected(item);
        }
        intent.putExtra("candidate_id", candidateID);
        intent.putExtra("position_id", positionID);
        intent.putExtra("launched_from_candidate", true);
        startActivity(intent);
        return true;
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    /**
     * This candidate's own screens point back here; there is nothing else to open.
     */
    @Override
    public void openCandidate(Candidate candidate, Position position) {
    }

    @Override
    public void openDocument(Document document) {
        ExternalUtils.startBrowser(this, document.getFileURL());
    }

    @Override
    public void scroll(int eventMonth) {
        // Only the company calendar follows the agenda's scrolling.
    }

    @Override
    public void openEvent(Interview interview) {
        startActivity(MeetingDetailActivity.newIntent(this, interview));
    }

    @Override
    public void unrecoverableFailure(int statusCode) {
        if (statusCode == 401) {
            forceSignout();
        } else {
            finishWithResult(ActivityResults.RESULT_SERVER_ERROR);
        }
    }
}
