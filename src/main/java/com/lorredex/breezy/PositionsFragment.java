/*
 * Lists the company's positions for the current draft or published filter, fetched from the REST
 * API. The rows are sorted off the main thread: starred first, then by the last-opened times that
 * a tap records in SharedPreferences, then by update date. Only positions whose user list contains
 * the current user are kept. Each fresh result also replaces the positions cached in the company
 * object. The host must implement PositionsInteractionListener to open a tapped position and to
 * hear of failures the base class does not handle.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PositionsFragment extends BaseListFragment {
	public final static String FILTER_DRAFT = "draft";
	public final static String FILTER_PUBLISHED = "published";

	private static final String TAG = PositionsFragment.class.getSimpleName();

	private PositionsInteractionListener mListener;
	/**
	 * Starts as published; it is given to the adapter in onCreate and sent with each positions
	 * request.
	 */
	private String positionFilter = FILTER_PUBLISHED;
    private boolean isAdmin = false;

    public PositionsFragment() {
        // Required empty public constructor
    }

    public static PositionsFragment newInstance() {
        PositionsFragment fragment = new PositionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setListAdapter(
				new PositionsAdapter(getActivity(), positionFilter)
		);
    }

	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (PositionsInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PositionsInteractionListener");
        }
        // A NullPointerException from the admin check counts as not being an admin.
        try {
            isAdmin = UserManager.isAdmin(getActivity());
        } catch (NullPointerException npe) {
            isAdmin = false;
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
			Position pos = ((PositionsAdapter) getListAdapter()).getItem(position);
			mListener.openPosition(pos);

			// The tap time, in milliseconds since the epoch, is stored under the position id; the
			// sort in fetchData reads these times back to put recently opened positions first.
			Context ctx = getActivity();
			if (null != ctx) {
				SharedPreferences.Editor lastAccessed =
						ctx.getSharedPreferences(getString(R.string.last_accessed_prefs_key), Context.MODE_PRIVATE).edit();
				long now = (new Date()).getTime();
				lastAccessed.putLong(pos.get_id(), now);
				lastAccessed.apply();
			}
		}
	}

	protected String getEmptyMessage() {
		try {
			// Without an attached fragment, getString throws IllegalStateException and an empty
			// message is returned.
			if (FILTER_DRAFT.equals(positionFilter)) {
				return getString(R.string.page_draft_positions_empty);
			} else {
				return getString(R.string.page_published_positions_empty);
			}
		} catch (IllegalStateException e) {
			return "";
		}
	}

	/**
	 * The adapter gets the new filter before the forced refresh, so redrawn rows use the matching
	 * icon.
	 */
	public void changeFilter(String filter) {
		positionFilter = filter;
		((PositionsAdapter)getListAdapter()).changeFilter(positionFilter);
		refresh(true);
	}

	public String getFilter() {
		return positionFilter;
	}

	@Override
	protected void fetchData() {
		RestClient.getInstance(getActivity()).getApi().getPositions(
                UserManager.getCompanyKey(getActivity()),
                positionFilter,
                new Callback<List<Position>>() {
                    @Override
                    public void success(final List<Position> positions, Response response) {
                        // The user has left the screen: there is no list to fill.
                        if (getActivity() == null) {
                            return;
                        }
                        // An empty or null result clears the rows and shows the empty state
                        // without touching the cached positions.
                        if (positions == null || positions.size() == 0) {
							((PositionsAdapter) getListAdapter()).clear();
							((PositionsAdapter) getListAdapter()).notifyDataSetChanged();
							swipeRefreshLayout.setRefreshing(false);
							setEmptyState();
                            return;
                        }

						// Sort the positions in a background thread
						new AsyncTask<Void, Void, Void>() {
							private SharedPreferences lastAccessed;
							private User currentUser;
							// Sorted and filtered here; the adapter takes them on the main thread.
							private final List<Position> sorted = new ArrayList<>(positions);
							private final List<Position> shown = new ArrayList<>();

							@Override
							protected void onPreExecute() {
								super.onPreExecute();

								lastAccessed = getActivity().getSharedPreferences(getString(R.string.last_accessed_prefs_key), Context.MODE_PRIVATE);
								currentUser = UserManager.getCurrentUser(getActivity());
							}

							@Override
							protected Void doInBackground(Void... params) {
								// Example: two unstarred positions opened at times 5000 and 3000
								// compare as -1, so the one opened at 5000 comes first. Equal
								// non-zero times return 1. Two never-opened positions are ordered
								// by ascending update date, earliest first.
								Collections.sort(sorted, new Comparator<Position>() {
									@Override
									public int compare(Position pos1, Position pos2) {
										// Starred positions go first
										if (pos1.isStarred() && !pos2.isStarred()) {
											return -1;
										} else if (pos2.isStarred() && !pos1.isStarred()) {
											return 1;
										}

										// A missing entry reads as 0, meaning the position was
										// never opened from this list.
										long p1_last_accessed = lastAccessed.getLong(pos1.get_id(), 0);
										long p2_last_accessed = lastAccessed.getLong(pos2.get_id(), 0);

										if (p1_last_accessed > 0) {
											if (p2_last_accessed > 0) {
												// P1 was accessed more recently
												if (p1_last_accessed > p2_last_accessed) {
													return -1;
													// P2 was accessed more recently
												} else {
													return 1;
												}
											} else {
												// Only P1 has been accessed - put it first
												return -1;
											}
										} else {
											// Only P2 has been accessed - put it first
											if (p2_last_accessed > 0) {
												return 1;
											} else {
												// Neither p1 nor p2 have been accessed - sort by last updated at
												return pos1.getUpdatedDate().compareTo(pos2.getUpdatedDate());
											}
										}
									}
								});

								// A position is kept only if the current user's id is among its
								// users. Any exception, such as a null user array or a null
								// current user, drops that position.
								for (Position position : sorted) {
									try {
										List<String> users = Arrays.asList(position.getAllUsers());
                                        if (users.contains(currentUser.get_id())) {
                                            shown.add(position);
                                        }
                                    } catch (Exception e) { }
                                }
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								super.onPostExecute(aVoid);
								// The sorted rows replace the old ones in one step, then the empty
								// state and the spinner are updated.
								PositionsAdapter adapter = (PositionsAdapter) getListAdapter();
								adapter.clear();
								adapter.addAll(shown);
								((PositionsAdapter)getListAdapter()).notifyDataSetChanged();
								setEmptyState();
								swipeRefreshLayout.setRefreshing(false);
							}
						}.execute();

                        // Runs at once, while the sort of a copy still runs.
                        try {
                            /* Since positions are cached in company, let's replace them with the new ones */
							UserManager.getCompanyObj(getActivity()).setPositions(positions);
							UserManager.saveCompanies(getActivity());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

					@Override
					public void failure(RetrofitError error) {
						// The host hears of the failure, with its HTTP status code, only when
						// handleFetchFail returns false and the fragment is still attached.
						if(!handleFetchFail(TAG, error) && null != mListener) {
							mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(error));
						}
					}
				});
	}

	@Override
	protected int getEmptyStateIcon() {
		return R.drawable.empty_positions;
	}

	public interface PositionsInteractionListener extends ErrorListener {
		void openPosition(Position pos);
	}
}
