package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users passed in; tapping one picks it for the host.
 */
public class SingleUserFragment extends BaseListFragment {

    private AssigneeInteractionListener mListener;

    public static SingleUserFragment newInstance(ArrayList<ParcelableUser> users) {
        SingleUserFragment fragment = new SingleUserFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("users", users);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UsersListAdapter adapter = new UsersListAdapter(getActivity());
        List<ParcelableUser> users = getArguments().getParcelableArrayList("users");
        for (ParcelableUser user : users) {
            adapter.add(new User(user));
        }
        setListAdapter(adapter);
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

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener != null) {
            mListener.selectAssignee(((UsersListAdapter) getListAdapter()).getItem(position));
        }
    }

    @Override
    protected void fetchData() { }

    @Override
    protected String getEmptyMessage() {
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
