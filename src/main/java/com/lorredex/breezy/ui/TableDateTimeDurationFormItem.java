/*
 * Collects a proposed meeting start and a length in minutes. init inflates the layout, wraps the
 * date row in a PickerControl and wires a duration list dialog to the duration row. PickerControl
 * seeds its start time from the current time rounded up to a quarter hour, and its date and time
 * labels open picker dialogs that replace only the picked fields of startTime. getProposedTimes
 * pairs each collected start time with the one shared duration to build MeetingTime values. The
 * dialogs are shown through the context's fragment manager, so the view needs an Activity context.
 */
package com.lorredex.breezy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.breezy.R;
import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.utils.DateFormatUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TableDateTimeDurationFormItem extends TableFormItem {

    /**
     * Step in minutes for both the initial rounding of the start time and the time picker's minute
     * choices.
     */
    private static final int MINUTE_INTERVAL = 15;

    public static final int PERMANENT_CHILD_VIEWS = 2;

    private LinearLayout dateOptionsLayout;

    /**
     * Start-time pickers; init adds exactly one, built on the date_form layout, and
     * getProposedTimes emits one MeetingTime per entry in list order.
     */
    private List<PickerControl> times;
    /**
     * Meeting length in minutes shared by every proposed time; init sets it and the duration
     * dialog overwrites it.
     */
    private int duration;

    public TableDateTimeDurationFormItem(Context context) {
        super(context);
    }

    public TableDateTimeDurationFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Interview.MeetingTime> getProposedTimes() {
        // A fresh list is built on each call, so later picker changes don't alter a list already
        // returned; each entry uses the start time current at call time.
        List<Interview.MeetingTime> proposedTimes = new ArrayList<>();
        for (PickerControl pickerControl : times) {
            proposedTimes.add(new Interview.MeetingTime(pickerControl.getStartTime(), duration));
        }
        return proposedTimes;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    protected View.OnClickListener getLabelClickListener() {
        // A non-null listener that does nothing, so the base class still attaches it to the label
        // and image and taps there have no effect.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
    }

    @Override
    protected void init() {
        // This runs from the TableFormItem constructor, before any field initializers of this
        // class would run, which is why times and duration are assigned here and declared without
        // initial values.
        super.init();

        times = new ArrayList<>();

        dateOptionsLayout = (LinearLayout) findViewById(R.id.date_forms);

        initDatePicker((LinearLayout)findViewById(R.id.date_form));

        dateOptionsLayout.setVisibility(VISIBLE);

        // Matches the first dialog entry, 15 minutes, so getDuration has a value before the dialog
        // is ever opened.
        duration = 15;

        findViewById(R.id.duration_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] durationStrings = new String[] {
                        "15 minutes", "30 minutes", "45 minutes", "1 hour", "1.5 hours",
                        "2 hours", "2.5 hours", "3 hours", "3.5 hours", "4 hours", "4.5 hours", "5 hours"
                };
                Dialogs.newListDialog(getContext(), "Duration", durationStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first four entries step by 15 minutes: which 0 gives 15, which 2
                        // gives 45 and which 3 gives 60.
                        if(which < 4) {
                            duration = (which * 15) + 15;
                        } else {
                            // Hours here, in half-hour steps.
                            int hours = which - 1;
                            duration = hours * 30; 
                        }
                        ((TextView)findViewById(R.id.duration_text)).setText("For " + durationStrings[which]);
                    }
                }).show();
            }
        });
    }

    private void initDatePicker(View forms) {
        // Wraps one date and time row in a PickerControl and registers it, so getProposedTimes
        // includes it.
        PickerControl pickerControl = new PickerControl(forms);
        times.add(pickerControl);
    }

    @Override
    protected View getEntryView() {
        // No single entry view; TableFormItem's attribute constructor returns early for this
        // class, so its content description and hint steps never use this.
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.view_table_date_time_duration_form_item;
    }


    /**
     * Holds one start time and keeps its two labels in step with it; the date and time dialogs
     * each change only their own fields, so picking one keeps the other.
     */
    private class PickerControl {
        private Date startTime;

        private PickerControl(View forms) {
            final TextView dateText = (TextView) forms.findViewById(R.id.date_text);
            final TextView timeText = (TextView) forms.findViewById(R.id.time_text);

            // Fixed pattern in the default locale for the date label, used at startup and after
            // each date pick.
            final SimpleDateFormat df = new SimpleDateFormat("E, MMM d, yyyy");

            Date now = new Date();
            final Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            // Seconds are zeroed so a rounded start lands exactly on the boundary; milliseconds
            // are left as they are.
            nowCal.set(Calendar.SECOND, 0);

            // Round the start time up to the next MINUTE_INTERVAL boundary.
            if(nowCal.get(Calendar.MINUTE) > 0) {
                int mod = nowCal.get(Calendar.MINUTE) % MINUTE_INTERVAL;
                if(mod > 0) {
                    // Next multiple of MINUTE_INTERVAL above the current minute: at 10:37, 37 / 15
                    // = 2, plus one is 3, times 15 gives 10:45. Minutes already on a boundary,
                    // such as 0 or 30, skip this branch and stay as they are.
                    int minuteOffset = ((nowCal.get(Calendar.MINUTE) / MINUTE_INTERVAL) + 1) * MINUTE_INTERVAL;
                    // At 10:52 the next boundary is 60, which is not a valid minute, so the hour
                    // is advanced and the minute set to 0, giving 11:00; Calendar carries into the
                    // next day when needed.
                    if(minuteOffset == 60) {
                        nowCal.add(Calendar.HOUR, 1);
                        nowCal.set(Calendar.MINUTE, 0);
                    } else {
                        nowCal.set(Calendar.MINUTE, minuteOffset);
                    }
                    now = nowCal.getTime();
                }
            }

            startTime = now;

           dateText.setText(df.format(now));
           // The first time label follows the device's 12 or 24 hour setting.
           timeText.setText(DateFormat.getTimeFormat(getContext()).format(now));

           dateText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Calendar calendar = Calendar.getInstance();
                   // Opens the dialog on the currently chosen day, not on today.
                   calendar.setTime(startTime);
                   DatePickerDialog datePickerDialog = new DatePickerDialog();
                   datePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
                       @Override
                       public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                           Calendar newDay = Calendar.getInstance();
                           // Starts from startTime so the chosen hour and minute survive a date
                           // change.
                           newDay.setTime(startTime);
                           newDay.set(Calendar.YEAR, year);
                           newDay.set(Calendar.MONTH, monthOfYear);
                           newDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                           startTime = newDay.getTime();
                           dateText.setText(df.format(startTime));
                       }
                   }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                   // nowCal holds the rounded start from the constructor, so days before the day
                   // the control was built can't be picked.
                   datePickerDialog.setMinDate(nowCal);
                   datePickerDialog.vibrate(false);
                   datePickerDialog.dismissOnPause(true);
                   // The cast throws ClassCastException if the view was inflated with a context
                   // that is not an Activity.
                   datePickerDialog.show(((Activity)getContext()).getFragmentManager(), "DatePicker");
               }
           });

            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(startTime);
                    TimePickerDialog timePickerDialog = new TimePickerDialog();
                    timePickerDialog.initialize(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            Calendar newTime = Calendar.getInstance();
                            // Starts from startTime so the date survives; seconds are not reset
                            // and keep whatever startTime already had.
                            newTime.setTime(startTime);
                            newTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            newTime.set(Calendar.MINUTE, minute);
                            startTime = newTime.getTime();
                            // Later time labels use DateFormatUtils's pattern in the default
                            // locale rather than the system time format used for the first label.
                            SimpleDateFormat format = new SimpleDateFormat(DateFormatUtils.getTimeFormat(getContext()), Locale.getDefault());
                            timeText.setText(format.format(startTime));
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), DateFormat.is24HourFormat(getContext()));
                    // Hours in steps of 1 and minutes in steps of MINUTE_INTERVAL, so only 00, 15,
                    // 30 and 45 can be picked.
                    timePickerDialog.setTimeInterval(1, MINUTE_INTERVAL);
                    timePickerDialog.vibrate(false);
                    timePickerDialog.dismissOnPause(true);
                    timePickerDialog.show(((Activity)getContext()).getFragmentManager(), "TimePicker");
                }
            });
        }

        public Date getStartTime() {
            return startTime;
        }
    }
}
