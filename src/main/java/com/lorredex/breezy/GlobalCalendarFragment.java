/*
 * Shows a month grid together with a CalendarFragment placed in the agenda container. The grid
 * spans seven whole months, from the first day of the month three months back to the last day of
 * the month three months ahead. Blank cells pad the start so that each date falls under its
 * weekday column. A tap passes the grid position minus that padding to the agenda's scrollTo,
 * while select moves the grid's highlight and scroll to a grid position.
 */
package com.lorredex.breezy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GlobalCalendarFragment extends Fragment {

    // global state
    private GridView gv;

    public GlobalCalendarFragment () {
        // required empty constructor
    }

    public static GlobalCalendarFragment newInstance () {
        return new GlobalCalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_calendar, container, false);
        gv = (GridView) view.findViewById(R.id.calendar_grid);

        // create the fragment with a full calendar
        final Fragment frag = CalendarFragment.newInstance();

        final CalendarViewAdapter adapter = new CalendarViewAdapter(getActivity());
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CalendarFragment) frag).scrollTo(position - adapter.skipDays);
            }
        });

        // Committed through the activity's fragment manager rather than this fragment's child
        // manager.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.agenda_fragment, frag).commit();
        return view;
    }

    /**
     * Adjust the GridView scroll position to display the correct date
     * @param idx - grid item index to scroll to
     */
    public void select(final int idx) {
        // idx is a grid position that includes the blank cells, because getView compares it
        // directly with each cell's position.
        CalendarViewAdapter adapter = ((CalendarViewAdapter)gv.getAdapter());
        adapter.currentDateIdx = idx;
        adapter.notifyDataSetChanged();
        // Posted so that the selection runs after the grid has handled the data change.
        gv.post(new Runnable() {
            @Override
            public void run() {
                gv.setSelection(idx);
            }
        });

    }

    /**
     * Adapter for the calendar view that displays several months
     */
    public class CalendarViewAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        /**
         * Count of real dates, equal to dates.size() once the constructor finishes.
         */
        public int days;
        /**
         * Leading blank cells: 0 when the first day is a Sunday, up to 6 for a Saturday.
         */
        public int skipDays;
        ArrayList<String> dates = new ArrayList<>();
        /**
         * Grid position drawn as selected; it starts at 0, the first cell.
         */
        private int currentDateIdx;
        private int calTodayIdx;

        private final SimpleDateFormat localDayFormat;
        private SimpleDateFormat monDF;

        /**
         * Builds dates as yyyy-MM-dd strings in the default time zone, one per day. Example: if
         * today is in June, the range runs from March 1 to September 30, and if March 1 is a
         * Wednesday, DAY_OF_WEEK is 4, so skipDays is 3.
         */
        public CalendarViewAdapter(Context appContext) {
            days = 0;
            skipDays = 0;
            // appContext must be an Activity; any other Context fails this cast.
            inflater = ((Activity)appContext).getLayoutInflater();
            monDF = new SimpleDateFormat("MMM", Locale.US);

            localDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            localDayFormat.setTimeZone(TimeZone.getDefault());

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.MONTH, -3);
            skipDays = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            Date currentDate = calendar.getTime();

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeZone(TimeZone.getDefault());
            endCalendar.set(Calendar.DAY_OF_MONTH, 1);
            endCalendar.set(Calendar.HOUR_OF_DAY, 0);
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.add(Calendar.MONTH, 4);
            // The first day of the month four months ahead, minus one day, is the last day of the
            // month three months ahead.
            endCalendar.add(Calendar.DAY_OF_YEAR, -1);
            Date endDate = endCalendar.getTime();

            // Stepping by calendar day rather than by a fixed number of milliseconds keeps
            // daylight-saving changes from skipping or repeating dates.
            while (currentDate.compareTo(endDate) <= 0) {
                dates.add(localDayFormat.format(currentDate));

                calendar.add(Calendar.DAY_OF_YEAR, 1);
                currentDate = calendar.getTime();
                days++;
            }

        }

        /**
         * The blank cells before the first day, then one cell a day.
         */
        public int getCount() {
            return skipDays + days;
        }


        /**
         * Cells expose no item objects, so clicks rely on the position alone.
         */
        public Object getItem(int position) {
            return null;
        }


        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View cv, ViewGroup parent) {
            RelativeLayout dayContainer;
            CellHolder viewHolder;
            if(cv == null)
            {
                dayContainer = (RelativeLayout) inflater.inflate(R.layout.cell_calendar, null);
                viewHolder = new CellHolder();

                viewHolder.dateText = (TextView) dayContainer.findViewById(R.id.date_text);
                viewHolder.monthText = (TextView) dayContainer.findViewById(R.id.month_text);
                viewHolder.selectedIndicator = dayContainer.findViewById(R.id.date_selected_indicator);

                dayContainer.setTag(viewHolder);
            }
            else
            {
                dayContainer = (RelativeLayout) cv;
                viewHolder = (CellHolder) cv.getTag();
            }

            // skipDays never exceeds 6, so this test is true exactly for positions at or after the
            // padding, and position minus skipDays then indexes dates.
            if (position >= 7 || position >= skipDays) {
                String dateStr = dates.get(position - skipDays);

                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(localDayFormat.parse(dateStr));
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    viewHolder.dateText.setText(String.valueOf(day));

                    int month = cal.get(Calendar.MONTH);
                    // Calendar.MONTH counts from zero, so January, March and the other
                    // even-indexed months use the light background, which gives alternating month
                    // bands.
                    dayContainer.setBackgroundColor(
                            getResources().getColor(
                                    month % 2 == 0
                                            ? R.color.lightBackground
                                            : android.R.color.white));

                    // Only the first day of a month shows its short month name.
                    viewHolder.monthText.setVisibility(day == 1 ? View.VISIBLE : View.GONE);

                    if (day == 1) {
                        viewHolder.monthText.setText(monDF.format(cal.getTime()));
                    }

                } catch (ParseException e) {
                }
            } else {
                // Blank padding cells clear whatever a recycled view last showed.
                viewHolder.dateText.setText("");
                viewHolder.monthText.setVisibility(View.GONE);
                dayContainer.setBackground(null);
            }

            // The indicator and white text mark the selected position; every other cell resets to
            // the default, which recycled views need.
            viewHolder.selectedIndicator.setVisibility(position == currentDateIdx ? View.VISIBLE : View.GONE);
            viewHolder.dateText.setTextColor(
                    getResources().getColor(position == currentDateIdx
                            ? android.R.color.white
                            : R.color.newDefaultText));
            viewHolder.monthText.setTextColor(
                    getResources().getColor(position == currentDateIdx
                            ? android.R.color.white
                            : R.color.newDefaultText));

            return dayContainer;
        }

        private class CellHolder {

            TextView dateText;
            TextView monthText;
            View selectedIndicator;

        }
    }
}
