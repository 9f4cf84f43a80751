/*
 * Shows a candidate's activity stream for one position as a list, taken either from notifications
 * passed in the arguments or from the REST API. The position and candidate IDs are read from the
 * arguments in onCreate and are saved and restored when the fragment is recreated. Both sources go
 * through populateView, which keeps only the notification types ActivitiesAdapter can draw. Fetch
 * failures the base class does not handle, and taps on candidate-added items, go to the host
 * activity through CandidatesInteractionListener, which onAttach requires the host to implement.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Notification;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivitiesFragment extends BaseListFragment {
    public static final String ARG_POSITION_ID = "positionID";
    public static final String ARG_CANDIDATE_ID = "candidateID";
    public static final String ARG_NOTIFICATIONS = "notifications";
    private static final String TAG = "ActivitiesFragment";
    /**
     * These six types are exactly the ones ActivitiesAdapter.getView has a branch for;
     * populateView drops any other type because the adapter has no way to bind it.
     */
    private static final String[] validActivitiesArr = new String[] {
            Notification.TYPE_CANDIDATE_ADDED,
            Notification.TYPE_CANDIDATE_INTERVIEW_ADD,
            Notification.TYPE_CANDIDATE_STATUS_UPDATE,
            Notification.TYPE_COMPANY_NOTE,
            Notification.TYPE_CANDIDATE_UP_VOTE,
            Notification.TYPE_CANDIDATE_DOWN_VOTE
    };
    private static final Set<String> validActivities = new HashSet<>(Arrays.asList(validActivitiesArr));

    private String positionID;
    private String candidateID;

    private CandidatesFragment.CandidatesInteractionListener mListener;

    public static ActivitiesFragment newInstance(String positionID, String candidateID) {
        return newInstance(positionID, candidateID, null);
    }

    /**
     * A non-null list is copied into an ArrayList so it can go into the Bundle, and isInPager is
     * set; with a null list, the items come from fetchData.
     */
    public static ActivitiesFragment newInstance(String positionID, String candidateID, List<UserNotification> notifications) {
        ActivitiesFragment fragment = new ActivitiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION_ID, positionID);
        args.putString(ARG_CANDIDATE_ID, candidateID);
        if (notifications != null) {
            ArrayList<UserNotification> notificationArgs = new ArrayList<>(notifications.size());
            notificationArgs.addAll(notifications);
            args.putParcelableArrayList(ARG_NOTIFICATIONS, notificationArgs);
            fragment.isInPager = true;
        }
        fragment.setArguments(args);

        return fragment;
    }

    public ActivitiesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            positionID = getArguments().getString(ARG_POSITION_ID);
            candidateID = getArguments().getString(ARG_CANDIDATE_ID);
        }

        // The adapter is set in onCreate, before any view exists, so populateView and
        // onListItemClick can cast getListAdapter to ActivitiesAdapter.
        setListAdapter(new ActivitiesAdapter(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.lightBackground));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // A preloaded list is shown as soon as the view exists; an empty list still goes
            // through populateView and ends in the empty state.
            ArrayList<UserNotification> notifications = getArguments().getParcelableArrayList(ARG_NOTIFICATIONS);
            if (notifications != null) {
                populateView(notifications);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_POSITION_ID, positionID);
        outState.putString(ARG_CANDIDATE_ID, candidateID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means a first creation, so the IDs read from the arguments in onCreate are
        // kept.
        if (savedInstanceState == null) {
            return;
        }
        positionID = savedInstanceState.getString(ARG_POSITION_ID);
        candidateID = savedInstanceState.getString(ARG_CANDIDATE_ID);
    }

    @Override
    protected String getEmptyMessage() {
        return "No activity for this candidate";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the host.
            mListener = (CandidatesFragment.CandidatesInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement CandidatesFragment.CandidatesInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the null checks in the fetch callback and in item clicks rely on
        // this.
        mListener = null;
    }

    @Override
    protected void fetchData() {
        RestClient.getInstance(getActivity()).getApi().getPositionCandidateStream(
                UserManager.getCompanyKey(getActivity()), positionID, candidateID, new Callback<List<UserNotification>>() {
            @Override
            public void success(List<UserNotification> notifications, Response response) {
                // A null or empty response stops the refresh spinner and shows the empty state;
                // the adapter is not cleared on this path.
                if (notifications == null || notifications.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    setEmptyState();
                    return;
                }

                populateView(notifications);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // handleFetchFail reports whether the base class dealt with the error; if it did
                // not, the HTTP status code goes to the host.
                boolean handled = handleFetchFail(TAG, error);
                if (!handled) {
                    if (mListener != null) {
                        mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(error));
                    }
                }
            }
        });
    }

    private void populateView(List<UserNotification> notifications) {
        ActivitiesAdapter adapter = (ActivitiesAdapter) getListAdapter();
        // The adapter is cleared and refilled, skipping null entries and unsupported types, then
        // notified and checked for the empty state.
        adapter.clear();

        for (UserNotification notification : notifications) {
            if (notification != null && validActivities.contains(notification.getType())) {
                adapter.add(notification);
            }
        }

        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener != null) {
            ActivitiesAdapter adapter = (ActivitiesAdapter) getListAdapter();
            UserNotification notification = (UserNotification) adapter.getItem(position);
            // Only candidate-added items react to a tap; they open that candidate within the
            // item's position.
            if (Notification.TYPE_CANDIDATE_ADDED.equals(notification.getType())) {
                mListener.openCandidate(notification.getObject().getCandidate(), notification.getObject().getPosition());
            }
        }
    }
}
