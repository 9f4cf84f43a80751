/*
 * Shows a candidate's documents for a position as a list, filled either from a document list
 * passed in at creation or by a REST request in fetchData. Both paths end in populateView, which
 * refills the adapter created in onCreate, then updates the empty state and stops the refresh
 * indicator. The attached context must implement DocumentsInteractionListener, and onAttach
 * enforces this. The listener is told when a document is tapped and when a failed fetch could not
 * be recovered. It is cleared on detach, so taps and fetch failures that arrive afterwards do not
 * reach it.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Document;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocumentsFragment extends BaseListFragment {

    private static final String TAG = "DocumentsFragment";

    private static final String ARG_DOCUMENTS = "documents";
    
    private DocumentsInteractionListener mListener;
    private String positionID;
    private String candidateID;

    public DocumentsFragment() {
        // Required empty public constructor
    }

    /**
     * With no documents passed, nothing is stored under ARG_DOCUMENTS, so onViewCreated leaves the
     * list empty for fetchData to fill.
     */
    public static DocumentsFragment newInstance(String positionID, String candidateID) {
        return newInstance(positionID, candidateID, null);
    }

    public static DocumentsFragment newInstance(String positionID, String candidateID,
            List<Document> documents) {
        DocumentsFragment fragment = new DocumentsFragment();
        Bundle args = new Bundle();
        args.putString("positionID", positionID);
        args.putString("candidateID", candidateID);
        // An empty list still counts here: it is stored and still sets isInPager; only null skips
        // both.
        if (documents != null) {
            // Bundle.putParcelableArrayList takes an ArrayList, so any other List type is first
            // copied into one.
            ArrayList<Document> documentArgs = new ArrayList<>(documents.size());
            documentArgs.addAll(documents);
            args.putParcelableArrayList(ARG_DOCUMENTS, documentArgs);
            fragment.isInPager = true;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            positionID = getArguments().getString("positionID");
            candidateID = getArguments().getString("candidateID");
        }

        // The adapter must exist before onViewCreated or a fetch result reaches populateView,
        // which casts getListAdapter to DocumentsAdapter.
        setListAdapter(new DocumentsAdapter(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preloaded documents are shown as soon as the view exists; with none stored this is null
        // and the list stays as it is.
        List<Document> documents = getArguments().getParcelableArrayList(ARG_DOCUMENTS);
        if (documents != null) {
            populateView(documents);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails when the host does not implement DocumentsInteractionListener; the
            // exception is rethrown with the context's name so the cause is clear.
            mListener = (DocumentsInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here is what makes the null checks in onListItemClick and in the
        // fetch failure callback necessary.
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        super.onListItemClick(list, v, position, id);

        if (mListener == null) {
            return;
        }

        // Notify the active listener of the selected document.
        DocumentsAdapter adapter = (DocumentsAdapter) getListAdapter();
        Document doc = adapter.getItem(position);
        // A null item at this position gives nothing to open, so the listener is not called.
        if (doc == null) {
            return;
        }
        mListener.openDocument(doc);
    }

    @Override
    protected String getEmptyMessage() {
        try {
            // getString throws IllegalStateException when the fragment has no attached context,
            // and the fixed English text is returned instead.
            return getString(R.string.documents_empty);
        } catch (IllegalStateException e) {
            //TODO: how to deal with these string resources not being initialized
            return "No documents have been added";
        }
    }

    @Override
    protected void fetchData() {
        // The request runs asynchronously, using the company key stored for the current user plus
        // the position and candidate IDs read in onCreate.
        RestClient.getInstance(getActivity()).getApi().getCandidateDocuments(
                UserManager.getCompanyKey(getActivity()), positionID, candidateID,
                new Callback<List<Document>>() {
                    @Override
                    public void success(List<Document> documents, Response response) {
                        swipeRefreshLayout.setRefreshing(false);
                        populateView(documents);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // If we weren't able to recover, let delegate handle for improper responses
                        if(!handleFetchFail(TAG, retrofitError) && mListener != null) {
                            mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(retrofitError));
                        }
                    }
                });
    }

    /**
     * Replaces the whole list rather than appending, so a refresh never shows duplicates; a null
     * list is treated like an empty one and leaves the empty state showing.
     */
    private void populateView(List<Document> documents) {
        DocumentsAdapter adapter = (DocumentsAdapter) getListAdapter();
        adapter.clear();

        if(documents != null) {
            for (Document doc : documents) {
                adapter.add(doc);
            }
        }

        adapter.notifyDataSetChanged();

        setEmptyState();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected int getEmptyStateIcon() {
        return R.drawable.empty_documents;
    }

    public interface DocumentsInteractionListener extends ErrorListener {
        void openDocument(Document document);
    }

}
