/*
 * Lists the company's candidates and forwards a tapped candidate to the host activity. fetchData
 * requests them from the V3 API with the stored company key. On success it clears the
 * CandidatesListAdapter, sorts newest-updated first, keeps only those PipelineCache reports
 * visible, and refreshes the empty state and swipe spinner. Search uses the same adapter:
 * startSearch saves the full list, setSearchResults swaps in a filtered list and cancelSearch puts
 * the saved list back. The host must implement CandidatesInteractionListener, which also receives
 * unrecoverable load failures.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A {@link ListFragment} subclass.
 * Activities containing this fragment MUST implement the {@link CandidatesInteractionListener}
 * interface.
 */
public class CandidatesFragment extends BaseListFragment {
    private static final String TAG = "CandidatesFragment";

    /**
     * The host activity, set in onAttach and cleared in onDetach. Callbacks check it for null
     * because a request can finish after detach.
     */
    private CandidatesInteractionListener mListener;

    public CandidatesFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CandidatesFragment.
     */
    public static CandidatesFragment newInstance() {
        CandidatesFragment fragment = new CandidatesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every other method casts getListAdapter() to CandidatesListAdapter, so the adapter
        // installed here must stay that type.
        CandidatesListAdapter adapter = new CandidatesListAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the host.
            mListener = (CandidatesInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CandidatesInteractionListener");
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

        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            Candidate candidate = ((CandidatesListAdapter) getListAdapter()).getItem(position);
            // The candidate is passed together with its own position, the one it is listed under.
            mListener.openCandidate(candidate, candidate.getPosition());
        }
    }

    @Override
    protected String getEmptyMessage() {
        try {
            // getString throws IllegalStateException when the fragment has no attached context; an
            // empty message is used then.
            return getString(R.string.page_candidates_empty);
        } catch (IllegalStateException ex) {
            return "";
        }
    }

    @Override
    protected int getEmptyStateIcon() {
        return R.drawable.empty_candidates;
    }

    public interface CandidatesInteractionListener extends ErrorListener {
        /**
         * The user has selected a Candidate they wish to see details of.
         *
         * @param candidate The Candidate they Selected.
         * @param position  The Position requisition the Candidate is listed under.
         */
        void openCandidate(Candidate candidate, Position position);
    }

    /**
     * The first call of a search also saves the full list in the adapter, so the results can
     * replace it and cancelSearch can restore it.
     */
    public void setSearchResults(List<Candidate> filteredCandidateList) {
        CandidatesListAdapter adapter = (CandidatesListAdapter) getListAdapter();
        adapter.setTempCandidates(filteredCandidateList);
        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    public void startSearch() {
        CandidatesListAdapter adapter = (CandidatesListAdapter) getListAdapter();
        // Repeated calls keep the list saved first, so a second startSearch does not save search
        // results as the full list.
        adapter.initTempCandidates();
        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    public void cancelSearch() {
        CandidatesListAdapter adapter = (CandidatesListAdapter) getListAdapter();
        // Restores the list saved by startSearch or setSearchResults and ends the search.
        adapter.finishSearch();
        adapter.notifyDataSetChanged();
        setEmptyState();
    }

    @Override
    protected void fetchData() {
        RestClient.getInstance(getActivity()).getApi(RestClient.Api_Version.V3).getCompanyCandidates(UserManager.getCompanyKey(getActivity()), new Callback<List<Candidate>>() {
            @Override
            public void success(List<Candidate> candidates, Response response) {
                CandidatesListAdapter adapter = (CandidatesListAdapter) getListAdapter();
                // Clearing first makes a refresh replace the list instead of appending to it; with
                // a null response the list stays empty.
                adapter.clear();

                if (candidates != null) {
                    //sort by updated date descending (newest first). Candidates with no
                    //updated date will go to the end.
                    Collections.sort(candidates, new Comparator<Candidate>() {
                        @Override
                        public int compare(Candidate lhs, Candidate rhs) {
                            Date lhsDate = lhs.getUpdated_date();
                            Date rhsDate = rhs.getUpdated_date();
                            // Nulls sort after any date and tie with each other. Two dated
                            // candidates compare in reverse, so updated times 200, null and 100
                            // end up as 200, 100, null.
                            if (lhsDate == null)
                                return rhsDate == null ? 0 : 1;
                            if (rhsDate == null)
                                return -1;
                            return rhsDate.compareTo(lhsDate);
                        }
                    });

                    List<Candidate> filteredCandidateList = new ArrayList<>();
                    for (Candidate candidate : candidates){
                        // Filtering runs after sorting, so the visible candidates keep the
                        // newest-first order.
                        if (PipelineCache.isCandidateVisible(getActivity(), candidate)){
                            filteredCandidateList.add(candidate);
                        }
                    }

                    adapter.addAll(filteredCandidateList);

                    adapter.notifyDataSetChanged();
                }

                // Runs whether or not any candidates arrived, so the spinner stops after every
                // successful response.
                setEmptyState();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // Escalates only when handleFetchFail reports the error as not handled and a host
                // is attached. Otherwise, including when there is no host, the current list is
                // redrawn and the spinner stopped.
                if (!handleFetchFail(TAG, error) && mListener != null) {
                    mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(error));
                } else {
                    ((CandidatesListAdapter) getListAdapter()).notifyDataSetChanged();
                    setEmptyState();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
