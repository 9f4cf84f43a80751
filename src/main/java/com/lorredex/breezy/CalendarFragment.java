package com.lorredex.breezy;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.LogUtils;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment show events coming up and can filter by candidate or time
 */
public class CalendarFragment extends BaseListFragment {

    /**
     * The argument key for preloaded events. When present, the fragment skips its own network
     * fetch.
     */
    private static final String ARG_EVENTS = "events";

    private static final String TAG = "CalendarFragment";


    private boolean hasEmail = false;
    private String positionID;
    private String candidateID;
    private CalendarInteractionListener mListener;

    /**
     * This is the adapter row of today's first entry, or null if today is not listed. It persists
     * across populateView calls.
     */
    private Integer todayIdx;
    /**
     * The number of days before the first shown day within its week: 0 for Sunday, 3 for
     * Wednesday.
     */
    private Integer skipDays;

    // This is a list of indices to get to the first event for that day, which corresponds to date
    private ArrayList<Integer> dateIndices;
    // This is a list of indices of the events themselves on each date
    private ArrayList<Integer> eventDateIndices;

    private SimpleDateFormat localDayFormat;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    public static CalendarFragment newInstance(String positionID, String candidateID) {
        return newInstance(positionID,candidateID, null,true);
    }

    /**
     * Passing events marks the fragment as in a pager, so onViewCreated renders these events and
     * does not fetch.
     */
    public static CalendarFragment newInstance(String positionID, String candidateID, List<Interview> events, boolean hasEmail) {
        CalendarFragment f = new CalendarFragment();
        Bundle args = new Bundle();
        args.putString("positionID",positionID);
        args.putString("candidateID", candidateID);
        args.putBoolean("hasEmail", hasEmail);
        if (events != null) {
            ArrayList<Interview> eventArgs = new ArrayList<Interview>(events.size());
            eventArgs.addAll(events);
            args.putParcelableArrayList(ARG_EVENTS, eventArgs);
            f.isInPager = true;
        }
        f.setArguments(args);
        return f;
    }

    // Required constructor
    public CalendarFragment() {
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (getArguments() != null) {
            positionID = getArguments().getString("positionID");
            candidateID = getArguments().getString("candidateID");
            hasEmail = getArguments().getBoolean("hasEmail");
        }

        // Uses the yyyy-MM-dd keys in the device time zone, which sort correctly as strings. For
        // example, 2-digit months keep "…-10" after "…-09".
        localDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        localDayFormat.setTimeZone(TimeZone.getDefault());

        // The adapter is set in onCreate, before BaseListFragment.onViewCreated may call
        // fetchData, which fills it.
        EventsAdapter eventsAdapter = new EventsAdapter(getActivity());
        setListAdapter(eventsAdapter);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If we have our events - populate them
        if (getArguments() != null) {
            ArrayList<Interview> events = getArguments().getParcelableArrayList(ARG_EVENTS);
            if (events != null) {
                populateView(events);
            }
        }

        // If we are the ScheduleFragment and the user is scrolling, notify the activity
        if (positionID == null && candidateID == null) {
            // Scroll reporting applies only to the company-wide calendar, the only mode that fills
            // eventDateIndices.
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // firstVisibleItem is an adapter row, and eventDateIndices holds one entry per
                    // row.
                    if (mListener != null && eventDateIndices != null) {
                        // If we are rendering, let the Activity know where the user is!
                        mListener.scroll(eventDateIndices.get(firstVisibleItem));
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener, or attaching fails.
            mListener = (CalendarInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CalendarInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Selects the list row stored at dateIndices[monthDiff]. Negative values are ignored, and a
     * null dateIndices before the first populate is swallowed.
     */
    public void scrollTo(int monthDiff) {
        if(monthDiff < 0)
            return;
        try {
            getListView().setSelection(dateIndices.get(monthDiff));
        } catch (NullPointerException ignored) {}
    }

    @Override
    protected String getEmptyMessage() {
        try {
            return getString(hasEmail? R.string.schedule_empty:R.string.schedule_empty_no_email);
        } catch (IllegalStateException ise) {
            return "No meetings are scheduled";
        }
    }

    /**
     * Return callback for fetching the calendar data
     */
    private Callback<List<Interview>> getDataCallback() {
        return new Callback<List<Interview>>() {
            @Override
            public void success(List<Interview> calendarResponse, Response response) {
                // The spinner is stopped before populating, and populateView stops it again.
                swipeRefreshLayout.setRefreshing(false);
                populateView(calendarResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Only failures that handleFetchFail does not handle, meaning neither network
                // errors nor 401, are passed to the host as unrecoverable.
                if(!handleFetchFail(TAG,retrofitError)) {
                    if (mListener != null) {
                        mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(retrofitError));
                    }
                }
            }
        };
    }

    @Override
    protected void fetchData() {
        // Both IDs select one candidate's schedule. Otherwise the whole company calendar is
        // fetched.
        if(positionID != null && candidateID != null) {
            RestClient.getInstance(getActivity()).getApi().getCandidateSchedule(UserManager.getCompanyKey(getActivity()),
                    positionID, candidateID, getDataCallback());
        } else {
            RestClient.getInstance(getActivity()).getApi().getCompanyCalendar(UserManager.getCompanyKey(getActivity()),
                    getDataCallback());
        }
    }

    /**
     * Rebuilds all rows. Each day's first entry gets isFirst set, which marks the header row. The
     * company mode also keeps one row per day in the range, adding a placeholder header for empty
     * days.
     */
    private void populateView(List<Interview> data) {
        EventsAdapter eventsAdapter = (EventsAdapter)getListAdapter();
        eventsAdapter.clear();
        todayIdx = null;

        boolean isCompanyInterviews = positionID == null && candidateID == null;
        if(isCompanyInterviews) {
            dateIndices = new ArrayList<Integer>();
            eventDateIndices = new ArrayList<Integer>();
        }
        if(isCompanyInterviews || data != null) {
            // hash map day to interviews
            Map<String, ArrayList<Interview>> eventsHash = new HashMap<String, ArrayList<Interview>>();
            // list to hold our days to sort
            ArrayList<String> eventsDays = new ArrayList<String>();
            // For every interview
            if (data != null) {
                for (Interview i : data) {
                    // Entries without a start time cannot be bucketed by day and are dropped.
                    if (i == null || i.getStartTime() == null)
                        continue;
                    // Bucket interviews by local date key
                    String key = localDayFormat.format(i.getStartTime());
                    if (eventsHash.get(key) == null) {
                        eventsHash.put(key, new ArrayList<Interview>());
                    }
                    // Add to the bucket
                    eventsHash.get(key).add(i);
                }
            }

            if (isCompanyInterviews) {
                // Generate our list of all days
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeZone(TimeZone.getDefault());
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                // Start 3 months ago
                startCal.add(Calendar.MONTH,-3);

                // Skip days is the number of weekdays before the first day of the start month
                skipDays = (startCal.get(Calendar.DAY_OF_WEEK) - 1);

                Date startDate = startCal.getTime();

                // End of the Calendar
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeZone(TimeZone.getDefault());
                endCal.set(Calendar.DAY_OF_MONTH, 1);
                endCal.set(Calendar.HOUR_OF_DAY, 0);
                endCal.set(Calendar.MINUTE, 0);
                endCal.set(Calendar.SECOND, 0);
                // End 4 months in the future
                endCal.add(Calendar.MONTH,4);
                // Adding four months and stepping back one day lands on the last day of the third
                // month ahead.
                endCal.add(Calendar.DAY_OF_YEAR,-1);
                Date endDate = endCal.getTime();

                // One key per calendar day, in chronological order, so no sorting is needed in
                // this mode.
                while (startDate.compareTo(endDate) <= 0) {
                    eventsDays.add(localDayFormat.format(startDate));
                    startCal.add(Calendar.DAY_OF_YEAR, 1);
                    startDate = startCal.getTime();
                }
            }


            if(eventsHash.size() > 0) {
                // Make sure each day is sorted
                for(String key:eventsHash.keySet()) {
                    // In the candidate mode, only days with events appear. Their keys are sorted
                    // below because HashMap order is arbitrary.
                    if (!isCompanyInterviews) {
                        // Collect the days that have events
                        eventsDays.add(key);
                    }
                    // Sort interviews by date time
                    Collections.sort(eventsHash.get(key));
                }

                // Make sure our the list of days in our calendar is sorted
                if (!isCompanyInterviews) {
                    Collections.sort(eventsDays);
                }
            }

            // i is the list row where the current day starts. It advances once per extra event and
            // once per day. For example, a day with 2 events starts at row 0, and the next day
            // starts at row 2.
            int i = 0;
            // Despite its name, this counts days from the start of the range, not months.
            int monthIdx = 0;
            // KEEP THIS OUT OF THE FOR LOOP, THEY WILL MANIPULATE THIS!
            int eventCount = 0;
            //  For the sorted days in the calendar
            for (String key : eventsDays) {
                // If this is the Schedule Screen, let the list know where each day is
                if (isCompanyInterviews) {
                    // This records the row of this day's first entry, which scrollTo uses.
                    dateIndices.add(i);
                }
                // If we have a bucket for the day
                if (eventsHash.get(key) != null) {
                    boolean first = true;
                    // For the sorted interviews in that bucket, put them in the list for that day
                    for (Interview e : eventsHash.get(key)) {
                        // Mark the first event of the day for header styling
                        if (first) {
                            e.isFirst = true;
                        } else {
                            // Increment item
                            i++;
                        }
                        eventsAdapter.add(e);

                        // If we are rendering, keep track of our event and day counts
                        if (isCompanyInterviews) {
                            // Each row maps to its grid cell: weekday offset plus day number. For
                            // example, with skipDays 3, day 0 maps to 3.
                            eventDateIndices.add(skipDays + monthIdx);
                        }
                        eventCount++;
                        // Have been keeping track of where we are in the list if today ever appears
                        if (e.isFirst && DateUtils.isToday(e.getLocalStartTime().getTime())) {
                            // eventCount - 1 is the row just added, so todayIdx points at today's
                            // header row.
                            todayIdx = eventCount - 1;
                        }
                        first = false;
                    }
                } else if (isCompanyInterviews) {
                    // If we are rendering, we need a header row to anchor the days
                    Interview e = new Interview();
                    e.isFirst = true;
                    // Use midnight in this timezone for startTime, written with its offset
                    e.startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                            .format(localDayFormat.parse(key, new ParsePosition(0)));
                    eventsAdapter.add(e);
                    // No skip because there are no interviews
                    eventDateIndices.add(skipDays + monthIdx);
                    eventCount++;
                    // Have been keeping track of where we are in the list if today ever appears
                    if (e.getLocalStartTime() != null && DateUtils.isToday(e.getLocalStartTime().getTime())) {
                        todayIdx = eventCount - 1;
                    }
                }
                i++;
                monthIdx++;
            }
        }

        eventsAdapter.notifyDataSetChanged();
        setEmptyState();

        swipeRefreshLayout.setRefreshing(false);

        // todayIdx stays unset when today does not appear.
        if (todayIdx != null) {
            try {
                // getListView throws IllegalStateException when the content view is gone, which is
                // logged instead.
                getListView().setSelection(todayIdx);
            } catch(IllegalStateException e) {
                LogUtils.e(TAG,"Had todayIdx, but illegal state");
            }
        } else {
            LogUtils.e(TAG,"Got no todayIdx to select");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // If we have a valid listener let them know we got clicked
        if (null != mListener) {
            // Placeholder day headers are also Interview rows and are passed to openEvent like
            // real ones.
            Interview i = ((EventsAdapter)getListAdapter()).getItem(position);
            if (i != null) {
                // Notify the active callbacks interface (the activity, if the
                // fragment is attached to one) that an item has been selected.
                mListener.openEvent(i);
            }
        }
    }

    @Override
    protected int getEmptyStateIcon() {
        return R.drawable.empty_schedule;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface CalendarInteractionListener extends ErrorListener {
        // So we can tell apps to update
        public void scroll(int eventMonth);

        // Open event details
        public void openEvent(Interview interview);
    }
}
