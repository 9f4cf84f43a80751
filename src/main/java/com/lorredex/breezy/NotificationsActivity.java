/*
 * Shows the signed-in user's notifications across three tabs: mentions, candidates and company
 * activity. onCreate builds a ViewPager whose adapter makes one NotificationsFragment per page and
 * starts the first load. fetchData gets every notification, broadcasts "notifications_loaded", and
 * sorts the results into three lists that fragments read back through getNotifications by tab
 * type. The activity also carries out the fragments' requests to open a candidate's profile,
 * conversation or notes.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.Notification;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.RestResponseUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsActivity extends BaseActivity implements NotificationsFragment.NotificationsInterface {

    private NotificationsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * All three are null until a non-empty load, and each non-empty load rebuilds them from
     * scratch; notifications of any other type go into none of them.
     */
    private List<UserNotification> mentions,candidates,activities;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSectionsPagerAdapter = new NotificationsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // The first load passes no callback, so results reach the tabs only through the stored
        // lists.
        fetchData(null);
    }
    @Override
    public void unrecoverableFailure(int status) {

    }

    @Override
    public void fetchData(final OnRetrievedCallback<List<UserNotification>> callback) {
        RestClient.getInstance(this).getApi().getNotifications(UserManager.getCompanyKey(this),new Callback<List<UserNotification>>() {
            @Override
            public void success(List<UserNotification> dataModel, Response response) {
                // The broadcast is sent for every successful response, empty or not, before the
                // lists are rebuilt.
                LocalBroadcastManager.getInstance(NotificationsActivity.this).sendBroadcast(new Intent("notifications_loaded"));
                // An empty or null result leaves the lists as they were, null on first load, and
                // the callback gets an empty list.
                if(dataModel==null || dataModel.size() == 0) {
                    if(callback!=null) callback.onSuccess(new ArrayList<UserNotification>());
                    return;
                }
                mentions = new ArrayList<>();
                candidates = new ArrayList<>();
                activities = new ArrayList<>();
                for(UserNotification notification:dataModel) {
                    if (Notification.TYPE_MENTION_POSTED.equals(notification.getType())) {
                        mentions.add(notification);
                    } else if (Notification.TYPE_CANDIDATE_ADDED.equals(notification.getType())) {
                        candidates.add(notification);
                    } else if(Notification.TYPE_COMPANY_NOTE.equals(notification.getType())){
                        activities.add(notification);
                    }
                }

                // The callback receives the full unsorted response, including types that no tab
                // shows.
                if(callback!=null) callback.onSuccess(dataModel);
            }

            @Override
            public void failure(RetrofitError error) {
                // A 401 signs the user out and skips the callback; any other failure goes to the
                // callback if present.
                if(RestResponseUtils.getStatusCode(error)==401) forceSignout();
                else if (callback != null) callback.onFailure();
            }
        });
    }

    @Override
    public List<UserNotification> getNotifications(int type) {
        // Types match the pager positions; anything other than mentions or candidates gets
        // activities.
        switch(type) {
            case(NotificationsFragment.TYPE_MENTIONS): return mentions;
            case(NotificationsFragment.TYPE_CANDIDATES): return candidates;
            default: return activities;
        }
    }

    @Override
    public void showCandidateConversation(String positionID, String candidateID, Candidate candidate) {
        try{
            Intent i = new Intent(this,ConversationActivity.class);
            i.putExtra("candidate_id",candidateID);
            i.putExtra("position_id",positionID);
            // Request code 101 is shared with showCandidateNotes, so a result cannot tell which of
            // the two screens returned.
            startActivityForResult(i,101);
        } catch(NullPointerException e) {

        }
    }

    @Override
    public void showCandidateNotes(String positionID, String candidateID) {
        try {
            Intent i = new Intent(this, ActivitiesActivity.class);
            i.putExtra("candidate_id", candidateID);
            i.putExtra("position_id", positionID);
            startActivityForResult(i, 101);
        } catch (NullPointerException e) {

        }
    }
    @Override
    public void showCandidate(String positionID, String candidateID) {
        Intent i = new Intent(this,CandidateProfileActivity.class);
        i.putExtra("candidate_id",candidateID);
        i.putExtra("position_id",positionID);
        // The profile screen uses request code 100, apart from the 101 of the conversation and
        // notes screens.
        startActivityForResult(i,100);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so this screen shows no menu items.
        return true;
    }

    public class NotificationsPagerAdapter extends FragmentPagerAdapter {

        public NotificationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page index is passed as the fragment's notification type; FragmentPagerAdapter
            // calls this only for pages it has not yet created.
            return NotificationsFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Mentions, Candidates and Activity.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must stay in the same order as the types getNotifications maps to each index.
            switch (position) {
                case 0:
                    return "Mentions";
                case 1:
                    return "Candidates";
                case 2:
                    return "Activity";
            }
            return null;
        }
    }
}
