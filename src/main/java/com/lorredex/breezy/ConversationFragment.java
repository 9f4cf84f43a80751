/*
 * Shows the conversation about one candidate for one position as a list, drawn with
 * ConversationAdapter. Notifications come either from the arguments, where they are shown once the
 * view exists, or from fetchData. fetchData asks the REST API for the conversation and falls back
 * to the company object's stored notifications when the answer is empty. populateView is the
 * shared sink: it keeps only interviews and messages, fills the adapter and records the candidate
 * and position returned by getCandidate and getPosition. Clicks on candidate messages and
 * unrecoverable fetch failures go to the host, which must implement CandidatesInteractionListener.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.Notification;
import com.lorredex.breezy.models.Position;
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

public class ConversationFragment extends BaseListFragment {

    private static final String TAG = ConversationFragment.class.getSimpleName();
    /**
     * Types shown in the conversation; populateView drops every other notification type.
     */
    private static final String[] validTypesArr = new String[] { Notification.TYPE_CANDIDATE_INTERVIEW_ADD, Notification.TYPE_MESSAGE_FROM_CANDIDATE, Notification.TYPE_MESSAGE_TO_CANDIDATE };
    private static final Set<String> validTypes = new HashSet<String>(Arrays.asList(validTypesArr));

    private static final String ARG_POSITION_ID = "positionID";
    private static final String ARG_CANDIDATE_ID = "candidateID";
    private String candidateID, positionID;
    private Candidate candidate;
    private Position position;

    private CandidatesFragment.CandidatesInteractionListener mListener;
    private boolean hasEmail = false;

   /**
    * Builds an instance with no preloaded conversation and with the email variant of the empty
    * message.
    */
   public static ConversationFragment newInstance(String positionID, String candidateID) {
        return newInstance(positionID, candidateID, null, true);
    }

    /**
     * A non-null conversation is copied into the arguments as parcelables and the fragment is
     * marked as in a pager; a null conversation leaves both out. hasEmail only selects which empty
     * message is shown.
     */
    public static ConversationFragment newInstance(String positionID, String candidateID, List<UserNotification> conversation, boolean hasEmail) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION_ID, positionID);
        args.putString(ARG_CANDIDATE_ID, candidateID);
        args.putBoolean("hasEmail", hasEmail);
        if (conversation != null) {
            ArrayList<Parcelable> notifications = new ArrayList<Parcelable>(conversation.size());
            notifications.addAll(conversation);
            args.putParcelableArrayList("notifications", notifications);
            fragment.isInPager = true;
        }
        fragment.setArguments(args);
        return fragment;
    }

    public ConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            positionID = getArguments().getString(ARG_POSITION_ID);
            candidateID = getArguments().getString(ARG_CANDIDATE_ID);
            hasEmail = getArguments().getBoolean("hasEmail");
        }

        // The adapter is created here because populateView and onListItemClick cast getListAdapter
        // to it.
        setListAdapter(new ConversationAdapter(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundColor(getResources().getColor(R.color.lightBackground));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preloaded notifications from newInstance are shown right away; without them nothing is
        // populated here.
        List<UserNotification> conversation = getArguments().getParcelableArrayList("notifications");
        if (conversation != null)
            populateView(conversation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time, with a message
            // naming the required interface.
            mListener = (CandidatesFragment.CandidatesInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CandidatesFragment.CandidatesInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip the listener; both the failure path
        // and clicks check for null.
        mListener = null;
    }

    @Override
    protected String getEmptyMessage() {
        try {
            // getString throws IllegalStateException when the fragment is not attached, so the
            // literal English text is returned in that case.
            return getString(hasEmail ? R.string.conversation_empty : R.string.conversation_empty_no_email);
        } catch (IllegalStateException ex) {
            return "No conversation for this candidate yet";
        }
    }

    @Override
    protected void fetchData() {
        // The company key from UserManager, together with the position and candidate IDs, selects
        // the conversation.
        RestClient.getInstance(getActivity()).getApi().getPositionCandidateConversation(UserManager.getCompanyKey(getActivity()), positionID, candidateID, new Callback<List<UserNotification>>() {

            @Override
            public void success(List<UserNotification> userNotifications, Response response) {
                // An empty API result falls back to this candidate's notifications stored on the
                // company object. The empty state shows only if both are empty.
                if (userNotifications.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);

                    // fall back to the user notifications stored in the company object
                    UserNotification[] companyConversation = UserManager.getCompanyObj(getActivity()).getNotifications().getUser();
                    userNotifications = new ArrayList<>();
                    for (UserNotification notification : companyConversation) {
                        // Only notifications whose candidate ID equals this fragment's candidateID
                        // are kept; with a null candidateID, none are.
                        if (notification != null && candidateID != null && candidateID.equals(notification.getObject().getCandidateID()))
                            userNotifications.add(notification);
                    }

                    if (userNotifications.size() == 0) {
                        setEmptyState();
                        return;
                    }
                }

                populateView(userNotifications);

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // handleFetchFail returns true when it has dealt with the error; otherwise an
                // attached host is told the HTTP status code.
                if (!handleFetchFail(TAG, retrofitError) && mListener != null)
                    mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(retrofitError));
            }
        });
    }

    /**
     * Replaces the adapter contents with the displayable notifications in their given order,
     * skipping nulls. candidate and position come from the first non-null notification, even one
     * that is filtered out. They are only set while null, so later refreshes keep them.
     */
    private void populateView(List<UserNotification> userNotifications) {
        ConversationAdapter adapter = (ConversationAdapter) getListAdapter();
        adapter.clear();
        for (UserNotification notification : userNotifications) {
            if (notification == null)
                continue;

            if (candidate == null)
                candidate = notification.getObject().getCandidate();
            if (position == null)
                position = notification.getObject().getPosition();

            // only display certain types of activities in the conversation
            if (validTypes.contains(notification.getType()))
                adapter.add(notification);
        }

        adapter.notifyDataSetChanged();

        // Called after the adapter changes so the empty state matches the result, including when
        // every notification was filtered out.
        setEmptyState();
    }

    public Candidate getCandidate() {
        return candidate;
    }

    public Position getPosition() {
        return position;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (mListener != null) {
            ConversationAdapter adapter = (ConversationAdapter) getListAdapter();
            // Here position is the clicked list index parameter, which hides the position field.
            UserNotification userNotification = (UserNotification) adapter.getItem(position);
            // only messages from the candidate open the candidate
            if (Notification.TYPE_MESSAGE_FROM_CANDIDATE.equals(userNotification.getType()))
                mListener.openCandidate(userNotification.getObject().getCandidate(), userNotification.getObject().getPosition());
        }
    }

    @Override
    protected int getEmptyStateIcon() {
        return R.drawable.empty_inbox;
    }
}
