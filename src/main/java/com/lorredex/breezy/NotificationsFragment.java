/*
 * Shows one type of user notification as a list page, filled from data held by the host activity,
 * which must implement NotificationsInterface. While the page is resumed, a local
 * "notifications_loaded" broadcast makes it refill from the host's current list. fetchData first
 * tries the host's list. Only when that is missing or a refresh is forced does it ask the host to
 * fetch. On success it reads the host's list again by type. On failure it falls back to the
 * candidate messages cached in the company object. A tapped row is passed to the host by its
 * notification type.
 */
package com.lorredex.breezy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.Notification;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.user.UserManager;

import java.util.Arrays;
import java.util.List;

public class NotificationsFragment extends BaseListFragment {
	/**
	 * Page types passed to newInstance and then given to the host's getNotifications to pick which
	 * notifications this page lists.
	 */
	public static final int TYPE_MENTIONS = 0;
	public static final int TYPE_CANDIDATES = 1;
	public static final int TYPE_ACTIVITY = 2;

	private static final String TAG = NotificationsFragment.class.getSimpleName();
	private static final String ARG_NOTIF_TYPE = "type";

	/**
	 * Built in onCreate, registered in onResume and unregistered in onPause, so broadcasts refill
	 * the list only while the page is in the foreground.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Set in onAttach and cleared in onDetach; the click handler and the fetch success path check
	 * it for null before use.
	 */
	private NotificationsInterface mListener;

	private int mNotificationType;

	public interface MessagesInteractionListener extends ErrorListener {
		void showCandidateNotes(String positionID, String candidateID);
        void showCandidateConversation(String positionID, String candidateID, Candidate candidate);
	}

    public interface NotificationsInterface extends MessagesInteractionListener {
        List<UserNotification> getNotifications(int type);

        void fetchData(OnRetrievedCallback<List<UserNotification>> fragmentCallback);

        void showCandidate(String positionID, String candidateID);
    }

	public NotificationsFragment() {
		// Required empty public constructor
	}

	/**
	 * The type goes into the fragment arguments rather than a field, so onCreate can read it again
	 * when the system recreates the fragment.
	 */
	public static NotificationsFragment newInstance(int notificationType) {
		NotificationsFragment fragment = new NotificationsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_NOTIF_TYPE, notificationType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // With no arguments, mNotificationType keeps its default of 0, which is TYPE_MENTIONS.
        if (getArguments() != null) {
            mNotificationType = getArguments().getInt(ARG_NOTIF_TYPE);
        }

		isInPager = true;

		// Refills without forcing, so a broadcast only shows what the host already holds and never
		// starts a fetch.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				populateNotifications(false);
			}
		};

		setListAdapter(
				new NotificationsAdapter<>(getActivity())
		);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The empty state is shown only once onCreate has set the adapter.
		if (getListAdapter() != null) {
			setEmptyState();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement NotificationsInterface; otherwise attaching fails with
		// a ClassCastException naming the context.
		try {
			mListener = (NotificationsInterface) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement NotificationsInterface");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("notifications_loaded"));
		// The host may have loaded them before this page was made.
		populateNotifications(false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (null != mListener) {
			// Only mention, candidate-added and company-note notifications lead anywhere; a tap on
			// any other type does nothing beyond the base handling.
			UserNotification n = ((NotificationsAdapter<UserNotification>) getListAdapter()).getItem(position);
			if (n.getType().equals(Notification.TYPE_MENTION_POSTED)) {
				mListener.showCandidateNotes(n.getObject().getPositionID(), n.getObject().getCandidateID());
            } else if (n.getType().equals(Notification.TYPE_CANDIDATE_ADDED)) {
                mListener.showCandidate(n.getObject().getPositionID(), n.getObject().getCandidateID());
            } else if (n.getType().equals(Notification.TYPE_COMPANY_NOTE)) {
                mListener.showCandidateConversation(n.getObject().getPositionID(),
                        n.getObject().getCandidateID(), n.getObject().getCandidate());
            }
		}
	}

	protected String getEmptyMessage() {
		try {
			// getString throws IllegalStateException when the fragment is not attached, so an
			// empty message is returned instead.
			return getString(R.string.page_notifications_empty);
		} catch (IllegalStateException e) {
			return "";
		}
	}

	@Override
	protected void fetchData() {
		fetchData(false);
	}

	/**
	 * Returns true only when it filled the adapter from the host's list. It returns false on a
	 * forced refresh or when the host has no list yet (null), and fetchData then asks the host to
	 * fetch. A non-null empty list still clears the adapter and counts as filled.
	 */
	private boolean populateNotifications(boolean forceRefresh) {
		List<UserNotification> notifications = mListener.getNotifications(mNotificationType);

		if (forceRefresh || null == notifications) { return false; }
		// The spinner is stopped only on the filled path; on the false path the fetch callbacks
		// stop it.
		swipeRefreshLayout.setRefreshing(false);

		NotificationsAdapter<UserNotification> listAdapter = (NotificationsAdapter<UserNotification>) getListAdapter();
		listAdapter.clear();

		for (UserNotification message: notifications) {
			listAdapter.add(message);
		}
		listAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	protected void fetchData(boolean forceRefresh) {
		// A cached list ends the call here, so no fetch is made.
		if (populateNotifications(forceRefresh)) { return; }

        mListener.fetchData(new OnRetrievedCallback<List<UserNotification>>() {
            @Override
            public void onSuccess(List<UserNotification> items) {
                // An empty result stops the spinner and shows the empty state, but the adapter
                // keeps its previous rows.
                if (items.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    setEmptyState();
                    return;
                }

                if (null == mListener) { return; }

                // The rows come from the host's list for this page's type, read again after the
                // fetch; items only decides the empty case above.
                List<UserNotification> notifications = mListener.getNotifications(mNotificationType);
                NotificationsAdapter<UserNotification> listAdapter = (NotificationsAdapter<UserNotification>) getListAdapter();
                listAdapter.clear();

                for (UserNotification message : notifications) {
                    listAdapter.add(message);
                }
                listAdapter.notifyDataSetChanged();
                setEmptyState();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure() {
                List<UserNotification> notifications = null;
                // Any missing link in the cached company, its notifications or its candidate
                // messages throws NullPointerException, which leaves notifications null and the
                // list empty.
                try {
                    notifications = Arrays.asList(UserManager.getCompanyObj(getActivity())
                            .getNotifications().getCandidateMessage());
                } catch (NullPointerException e) { /* No cached notifications; the list stays empty */ }

                NotificationsAdapter<UserNotification> listAdapter = (NotificationsAdapter<UserNotification>) getListAdapter();
                listAdapter.clear();

                if (notifications != null) {
                    for (UserNotification message : notifications) {
                        listAdapter.add(message);
                    }
                }
                listAdapter.notifyDataSetChanged();
                setEmptyState();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
	}

	@Override
	protected int getEmptyStateIcon() {
		return R.drawable.empty_notifications;
	}
}
