/*
 * Reuses UsersFragment's list of users and the arguments it is built from, but a tap hands the
 * user to the host activity instead of acting on the list. The host must implement
 * AssigneeInteractionListener; the listener is taken in onAttach and cleared in onDetach, so a tap
 * while detached does nothing.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.User;

import java.util.ArrayList;

/**
 * Lists the users passed in, as UsersFragment does; tapping one picks it for the host.
 */
public class SingleUserFragment extends UsersFragment {

    private AssigneeInteractionListener mListener;

    public static SingleUserFragment newInstance(ArrayList<ParcelableUser> users) {
        SingleUserFragment fragment = new SingleUserFragment();
        // A UsersFragment is built only to borrow the arguments its factory packs the users into,
        // so both classes read them the same way.
        fragment.setArguments(UsersFragment.newInstance(users).getArguments());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here, at attach time, with a message naming it,
            // instead of on the first tap.
            mListener = (AssigneeInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AssigneeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Picks the user rather than changing the list.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mListener != null) {
            // The item at the tapped position of the adapter is the user handed to the host.
            mListener.selectAssignee(((UsersListAdapter) getListAdapter()).getItem(position));
        }
    }

    @Override
    protected String getEmptyMessage() {
        // getString throws IllegalStateException when the fragment is no longer attached to a
        // context; an empty message is returned then.
        try {
            return getString(R.string.page_team_empty);
        } catch (IllegalStateException e) {
            return "";
        }
    }

    public interface AssigneeInteractionListener extends ErrorListener {
        void selectAssignee(User user);
    }
}
