/*
 * Lists the current company's tasks and passes row taps to the host activity. The adapter is
 * installed once in onCreate. Each onStart shows the refresh spinner and loads the tasks, sorts
 * them by due date and replaces the adapter's contents, so the grouping in TasksAdapter sees
 * overdue tasks first. A null or empty result and a failure with no attached host both clear the
 * list into the empty state. With a host attached, a failure goes to it with the HTTP status.
 * completeTask lets the host drop a finished task from the list.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Task;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TasksFragment extends BaseListFragment {
    private static final String TAG = TasksFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; row taps and failures check it for null because
     * callbacks can arrive after detach.
     */
    private TasksInteractionListener mListener;

    public static TasksFragment newInstance() {
        return new TasksFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so the same adapter outlives recreation of the view.
        setListAdapter(new TasksAdapter(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a MainActivity in two-pane mode keeps the tapped row highlighted.
        if (mListener instanceof MainActivity && ((MainActivity) mListener).isTwoPane()) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails at attach with a message naming the context.
            mListener = (TasksInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TasksInteractionListener");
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
        // Every start shows the spinner and reloads, so the list is fresh each time the screen
        // returns.
        swipeRefreshLayout.setRefreshing(true);
        fetchData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (mListener != null) {
            Task task = ((TasksAdapter) getListAdapter()).getItem(position);
            mListener.showTask(task);
        }
    }

    @Override
    protected String getEmptyMessage() {
        // getString throws IllegalStateException when the fragment is not attached; the message
        // then falls back to an empty string.
        try {
            return getString(R.string.page_tasks_empty);
        } catch (IllegalStateException e) {
            return "";
        }
    }

    @Override
    protected void fetchData() {
        RestClient.getInstance(getActivity()).getApi().getTasks(UserManager.getCompanyKey(getActivity()),
                new Callback<List<Task>>() {
                    @Override
                    public void success(List<Task> tasks, Response response) {
                        // A null or empty result empties the list and shows the empty state.
                        if (tasks == null || tasks.size() == 0) {
                            ((TasksAdapter) getListAdapter()).clear();
                            ((TasksAdapter) getListAdapter()).notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                            setEmptyState();
                            return;
                        }

                        // Sorted ascending by due date, so yesterday, today 09:00 and tomorrow
                        // arrive in that order and the adapter finds the overdue, today and
                        // upcoming starts at 0, 1 and 2.
                        Collections.sort(tasks, new Comparator<Task>() {
                            @Override
                            public int compare(Task a, Task b) {
                                return a.getDueDate().compareTo(b.getDueDate());
                            }
                        });

                        TasksAdapter adapter = (TasksAdapter) getListAdapter();
                        // Clear and re-add replace the old contents instead of merging with them.
                        adapter.clear();

                        for (Task task : tasks) {
                            adapter.add(task);
                        }

                        // The adapter's override works out the group start positions again from
                        // the new order.
                        adapter.notifyDataSetChanged();
                        setEmptyState();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // With a host attached, the HTTP status is handed over and the current
                        // list stays; with none, the list is emptied.
                        if (mListener != null) {
                            mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(error));
                            swipeRefreshLayout.setRefreshing(false);
                            setEmptyState();
                        } else {
                            TasksAdapter adapter = (TasksAdapter) getListAdapter();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            setEmptyState();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Removes by ID through the adapter, which refreshes the groups; an unknown task changes
     * nothing.
     */
    public void completeTask(Task task) {
        TasksAdapter adapter = (TasksAdapter) getListAdapter();
        adapter.remove(task);
    }

    @Override
    protected int getEmptyStateIcon() {
        return R.drawable.empty_tasks;
    }

    /**
     * showTask handles row taps and completeTask a finished task; ErrorListener supplies
     * unrecoverableFailure.
     */
    public interface TasksInteractionListener extends ErrorListener {
        void showTask(Task task);
        void completeTask(Task task);
    }
}
