/*
 * Lists users for picking attendees, starting with the attendees passed in the arguments. A row
 * tap adds that user as an attendee while a search is running and removes the user otherwise. The
 * host starts and cancels searches and supplies results; each of these changes the adapter,
 * refreshes it and updates the empty state. getAttendees turns the current attendees back into
 * parcelables for the host. fetchData loads nothing, so the list holds only what it is given.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.User;

import java.util.ArrayList;
import java.util.List;

public class UsersFragment extends BaseListFragment {
    private static final String TAG = UsersFragment.class.getSimpleName();

    private AttendeesInteractionListener mListener;

    public static UsersFragment newInstance(ArrayList<ParcelableUser> attendees) {
        UsersFragment fragment = new UsersFragment();
        Bundle args = new Bundle();
        // The same key is read back in onCreate.
        args.putParcelableArrayList("attendees", attendees);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UsersListAdapter adapter = new UsersListAdapter(getActivity());

        // The arguments must hold this list; each parcel is turned back into a User.
        List<ParcelableUser> attendees = getArguments().getParcelableArrayList("attendees");
        for (ParcelableUser user : attendees) {
            adapter.add(new User(user));
        }

        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface leaves mListener null instead of failing.
            mListener = (AttendeesInteractionListener) context;
        } catch (ClassCastException e) {
            // The listener is optional.
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        UsersListAdapter adapter = (UsersListAdapter) getListAdapter();
        User user = adapter.getItem(position);

        // The adapter's search flag decides whether a tap adds the user or removes them.
        if (adapter.isSearching()) {
            adapter.addAttendee(user);
        } else {
            adapter.removeAttendee(user);
        }
    }

    @Override
    protected void fetchData() { }

    @Override
    protected String getEmptyMessage() {
        try {
            return getString(R.string.page_candidates_empty);
        } catch (IllegalStateException e) {
            return "";
        }
    }

    public void setSearchResults(List<User> candidates) {
        UsersListAdapter adapter = (UsersListAdapter) getListAdapter();
        adapter.setAttendees(candidates);
        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    public void setUsers(List<User> users) {
        UsersListAdapter adapter = (UsersListAdapter) getListAdapter();
        // Replaces the adapter's list outright and leaves the empty state as it was.
        adapter.items = users;
        adapter.notifyDataSetChanged();
    }

    public ArrayList<ParcelableUser> getAttendees() {
        UsersListAdapter adapter = (UsersListAdapter) getListAdapter();

        ArrayList<ParcelableUser> parcels = new ArrayList<>();

        // Each attendee is wrapped as a ParcelableUser so it can travel in a Bundle.
        for (User user : adapter.getAttendees()) {
            parcels.add(new ParcelableUser(user));
        }

        return parcels;
    }

    public void startSearch() {
        UsersListAdapter adapter = (UsersListAdapter) getListAdapter();
        // Puts the adapter into search mode before the refresh.
        adapter.initTempCandidates();
        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    public void cancelSearch() {
        UsersListAdapter adapter = (UsersListAdapter) getListAdapter();
        // Leaves search mode, and the refresh shows the result.
        adapter.finishSearch();
        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    public interface AttendeesInteractionListener extends ErrorListener {
        void addAttendee(User user);
    }
}
