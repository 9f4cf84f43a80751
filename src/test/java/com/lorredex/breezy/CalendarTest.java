/*
 * Robolectric tests of the calendar tab, whose day grid and agenda list are filled from stub data
 * with interviews dated relative to now. They check that tapping a day scrolls the agenda to that
 * day's heading, that scrolling the agenda marks the day in the grid, that each day gets one
 * heading west of UTC, and that an interview opens MeetingDetailActivity with its candidate and
 * interview while an empty day opens nothing. The last test checks the detail screen's texts and
 * that tapping an attachment opens its file.
 */
package com.lorredex.breezy;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.lorredex.breezy.models.Interview;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets the grid and the agenda lay out many rows at once.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class CalendarTest extends BreezyTestCase {
    /**
     * Milliseconds in 24 hours; stub days are reached as now plus a number of days.
     */
    private static final long DAY = 86400000L;

    private MainActivity main;
    private GridView grid;
    private ListView agenda;

    private void openCalendar() {
        main = signIn();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitFor(() -> screen(main).contains("Phone screen with Jordan Lee"));
        grid = main.findViewById(R.id.calendar_grid);
        agenda = main.findViewById(R.id.agenda_fragment).findViewById(android.R.id.list);
    }

    /** The agenda row of the day's first entry. */
    private int agendaRow(long time) {
        // Formatted in the default time zone, the same zone the row's local start time is
        // formatted in below.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
        for (int i = 0; i < agenda.getCount(); i++) {
            Interview row = (Interview) agenda.getAdapter().getItem(i);
            // isFirst marks the row that heads a day, so the first match is that day's heading
            // row.
            if (row.isFirst && new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(row.getLocalStartTime()).equals(day)) return i;
        }
        throw new AssertionError("No row for " + day);
    }

    /** The grid cell of the day. */
    private int cell(long time) {
        GlobalCalendarFragment.CalendarViewAdapter cells = (GlobalCalendarFragment.CalendarViewAdapter) grid.getAdapter();
        // skipDays cells come before the first date, so a date at index 5 with 3 skipped cells
        // sits in cell 8.
        return cells.skipDays + cells.dates.indexOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time)));
    }

    @Test
    public void tappingADayScrollsTheAgendaToIt() {
        openCalendar();
        // No view is passed, so the grid's click handling has to work from the position alone.
        grid.performItemClick(null, cell(System.currentTimeMillis() + 3 * DAY), 0);
        waitFor(() -> agenda.getFirstVisiblePosition() == agendaRow(System.currentTimeMillis() + 3 * DAY));
        assertTrue(texts(agenda.getChildAt(0)).contains("Onsite with Sam Rivera"));
    }

    @Test
    public void scrollingTheAgendaMarksTheDay() {
        openCalendar();
        agenda.setSelection(agendaRow(System.currentTimeMillis() + 3 * DAY));
        int cell = cell(System.currentTimeMillis() + 3 * DAY);
        // getChildAt counts from the first visible cell, so the cell must be on screen before its
        // child is looked up.
        waitFor(() -> cell >= grid.getFirstVisiblePosition() && cell <= grid.getLastVisiblePosition()
                && grid.getChildAt(cell - grid.getFirstVisiblePosition()).findViewById(R.id.date_selected_indicator).getVisibility() == View.VISIBLE);
    }

    @Test
    public void westOfUtcEachDayKeepsItsOwnHeading() {
        TimeZone zone = TimeZone.getDefault();
        // New York lies west of UTC, so an early UTC hour falls on the previous local day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            openCalendar();
            Set<String> days = new HashSet<>();
            for (int i = 0; i < agenda.getCount(); i++) {
                Interview row = (Interview) agenda.getAdapter().getItem(i);
                if (row.isFirst) {
                    String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(row.getLocalStartTime());
                    // Set.add returns false for a day seen before, which fails the test with that
                    // day.
                    assertTrue("Twice: " + day, days.add(day));
                }
            }
            // An interview at 02:00 UTC falls on the day before in New York.
            Interview late = new Interview();
            late.startTime = "2026-03-10T02:00:00.000Z";
            assertEquals(late.getStartTime(), late.getLocalStartTime());
            // Under daylight time New York is UTC-4, so 02:00 UTC, 1773108000000 ms, shows at
            // 22:00 of the previous day; the instant itself stays unchanged.
            assertEquals(1773108000000L, late.getLocalStartTime().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anInterviewOpensItsDetailAndAnEmptyDayNothing() {
        openCalendar();
        int empty = agendaRow(System.currentTimeMillis() + 2 * DAY);
        // The heading row of the day two days out has no interview, so a tap on it must start no
        // activity.
        agenda.performItemClick(null, empty, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        agenda.performItemClick(null, agendaRow(System.currentTimeMillis() + DAY), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cand1", intent.getStringExtra("candidate_id"));
        // The interview reaches the detail screen as a Parcelable extra.
        assertEquals("i1", ((Interview) intent.getParcelableExtra("interview_key")).getId());
    }

    @Test
    public void meetingDetailShowsTheInterviewAndItsGuide() {
        openCalendar();
        agenda.performItemClick(null, agendaRow(System.currentTimeMillis() + DAY), 0);
        MeetingDetailActivity detail = follow(main, MeetingDetailActivity.class);
        // The condition holds at once, so this only idles the main looper one more time for work
        // the detail screen has posted.
        waitFor(() -> true);

        assertTrue(screen(detail).containsAll(java.util.Arrays.asList("Phone screen with Jordan Lee", "45m", "Video call",
                "Engineering phone screen", "Motivation", "Screen questions.pdf")));
        View attachment = ((android.view.ViewGroup) detail.findViewById(R.id.attachments_container)).getChildAt(0);
        // Tapping the first attachment must fire ACTION_VIEW with the file's address as its data.
        attachment.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://files.example/c1/guides/screen.pdf", open.getDataString());
    }
}
