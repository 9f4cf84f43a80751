package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.LogUtils;
import com.lorredex.breezy.utils.RestResponseUtils;

import retrofit.RetrofitError;

/**
 * Base class for list fragments that fetch data from the server
 *
 */
public class BaseListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The log tag for this base class. handleFetchFail logs under it, not under the caller's TAG.
     */
    private static final String TAG = "BaseListFragment";

    /**
     * When true, onViewCreated neither shows the spinner nor calls fetchData. The subclass must
     * load its data some other way, such as CalendarFragment using the events passed in its
     * arguments.
     */
    protected boolean isInPager = false;
    /**
     * Must be set before onViewCreated, which reads it once to enable or disable pull-to-refresh.
     */
    protected boolean noRefresh = false;
    
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView emptyText;

    private View emptyView;

    /**
     * Inflate layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    /**
     * Set up the swipe refresh
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.refreshBackground);
        // Reads noRefresh here, so changing noRefresh later has no effect on this view.
        swipeRefreshLayout.setEnabled(!noRefresh);

        emptyView = view.findViewById(android.R.id.empty);
        emptyText = (TextView)view.findViewById(R.id.empty_text);
        // Shows the loading text until the subclass replaces it through setEmptyState or
        // handleFetchFail.
        emptyText.setText(getString(R.string.loading));
        if (!isInPager) {
            swipeRefreshLayout.setRefreshing(true);
            fetchData();
        }
    }

    /**
     * Shows the spinner itself, because a programmatic refresh does not trigger
     * SwipeRefreshLayout's own indicator.
     */
    public void doRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        refresh(false);
    }

    @Override
    public void onRefresh() {
        // A pull gesture counts as user-initiated and keeps the current rows visible until new
        // data arrives.
        refresh(false,true);
    }

    /**
     * Fetch the data
     * @param listEmptied, if true, empty the adapter before we fetch our records.
     */
    protected void refresh(boolean listEmptied) {
        refresh(listEmptied, false);
    }

    /**
     * Fetch the data
     * @param listEmptied, if true, empty the adapter before we fetch our records.
     * @param userInitiated, if the refresh is the result of the user actively re-fetching the data
     */
    protected void refresh(boolean listEmptied, boolean userInitiated) {
        // Assumes the list adapter is a BreezyAdapter; any other adapter type fails the cast.
        if(listEmptied) {
            ((BreezyAdapter) getListAdapter()).clear();
            ((BreezyAdapter) getListAdapter()).notifyDataSetChanged();
        }
        // Subclasses that ignore userInitiated get the plain fetchData() through the default
        // overload.
        fetchData(userInitiated);
    }

    /**
     * Handle failure of fetchData
     * @param TAG calling fragment's TAG
     * @param error RetrofitError of failure
     * @return boolean true if handled.
     */
    protected boolean handleFetchFail(String TAG, RetrofitError error) {
        // Make sure the refresh indicator is stopped
        try {
            // The swipe layout is null if this runs before onViewCreated, so the NPE is swallowed
            // to let the failure handling go on.
            swipeRefreshLayout.setRefreshing(false);
        } catch(NullPointerException ignored) {
        }

        LogUtils.e(BaseListFragment.TAG, "fetchData fail");
        // The calling fragment's TAG parameter shadows the field, so logs use
        // BaseListFragment.TAG.
        int statusCode = RestResponseUtils.getStatusCode(error);
        LogUtils.e(BaseListFragment.TAG, "Status: " + statusCode);

        // Check to see if this is just an internet connectivity issue
        if(RestResponseUtils.isNetworkError(error)) {
            // Network errors show the no-internet text in the empty view and count as handled.
            // Callers then skip their own error path.
            TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
            emptyText.setText(getNoInternetMessage());
            emptyView.setVisibility(View.VISIBLE);
            return true;
        } else if(statusCode == 401) { // Sign out if the access token was rejected
            // A 401 signs the user out, opens login and finishes the host activity, while the
            // fragment is still attached to one.
            forceSignout();
            return true;
        } else {
            try {
                // Any other status is reported as unhandled. Null from getActivity() when detached
                // is tolerated here.
                UserManager.getAccessToken(getActivity());
            } catch(NullPointerException ignored) {}
        }

        return false;
    }

    /**
     * Set the empty state of the fragment if the adapter is empty.
     */
    protected void setEmptyState() {
        // getResources and getString throw IllegalStateException when detached, so this call is
        // skipped after detach.
        try {
            // -1 means no icon, and the default placeholder icon is left as is.
            if(getEmptyStateIcon() != -1) {
                ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.empty_icon);
                emptyIcon.setImageDrawable(getResources().getDrawable(getEmptyStateIcon()));
            }
            TextView emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
            emptyText.setText(getEmptyMessage());
            // The empty view is shown only when the adapter has zero rows.
            emptyView.setVisibility((getListAdapter().getCount() == 0)?View.VISIBLE:View.GONE);
        } catch (IllegalStateException ignored) {}
    }

    /**
     * This always resets the text to loading, even when hiding the view.
     */
    protected void setInitialLoadingState(boolean loading) {
        swipeRefreshLayout.setRefreshing(loading);
        ((TextView)emptyView.findViewById(R.id.empty_text)).setText(R.string.loading);
        emptyView.setVisibility(loading?View.VISIBLE:View.GONE);
    }

    /**
     * @return String to show on empty state
     */
    protected String getEmptyMessage() {
        // Child fragment should override this
        throw new RuntimeException("Extended class should implement getEmptyMessage method.");
    }

    /**
     * Helper method to get the no internet message if we are attached to an activity or return
     * a standard no internet message if not.
     * @return String to show when there is no connectivity
     */
    protected String getNoInternetMessage() {
        // getString throws when the fragment is not attached, so the English fallback is returned
        // instead.
        try {
            return getString(R.string.error_no_internet);
        }
        catch (IllegalStateException ise) {
            return "No internet connection.";
        }
    }

    /**
     * If the fragment has an icon for the empty state, this method should be overridden
     * @return id of empty icon
     */
    protected int getEmptyStateIcon() {
        // Child fragment should override this
        return -1;
    }

    /**
     * Force the user to sign out, with the most common case being that the user's access token is garbage
     */
    private void forceSignout() {
        // A fragment that the user has left has no screen to sign out from.
        if (getActivity() == null) {
            return;
        }
        // Blow away credentials
        UserManager.signout(getActivity());

        // Show Login screen
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    /**
     * Fake call for child class to call with potentially user initiated request
     * @param userInitiated if the refresh was user initiated
     */
    protected void fetchData(boolean userInitiated) {
        // The default ignores userInitiated and delegates to fetchData().
        fetchData();
    }

    /**
     * Child class should implement this method to fetch the data necessary for the screen
     */
    protected void fetchData() {
        // Child fragment should override this
        throw new RuntimeException("Extended class should implement fetchData method.");
    }
}
