/*
 * A table form row that shows a date and lets the user change it with a material date picker. init
 * sets the value to the current moment and formats it. Tapping the value text opens the picker on
 * the stored day, and picking a day stores midnight of that day and rewrites the text.
 * getEntryView returns null, so the row has no separate entry view.
 */
package com.lorredex.breezy.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorredex.breezy.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TableDateFormItem extends TableFormItem {

    public static final int PERMANENT_CHILD_VIEWS = 2;
    protected TextView dateText;
    private static final int MINUTE_INTERVAL = 15;
    private Date date;
    /**
     * The pattern gives full month name, day and four-digit year, in the device's default locale.
     */
    private SimpleDateFormat dateFormat;

    public TableDateFormItem(Context context) {
        super(context);
    }

    public TableDateFormItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Date getDate() {
        return date;
    }

    @Override
    protected int getLayout() {
        return R.layout.view_table_date_form_item;
    }

    @Override
    protected OnClickListener getLabelClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the currently stored date. The time fields are reset from
                // the current moment, not from date.
                calendar.setTime(date);

                // initialize takes the listener and the starting year, month and day. The month is
                // zero-based, as Calendar returns it.
                DatePickerDialog datePickerDialog = new DatePickerDialog();
                datePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialogInterface, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // Midnight of the picked day.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Calendar resolves fields only at getTime. If today is the 31st and
                        // February is picked, the interim February 31 never takes effect because
                        // the day is set before resolving.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        date = calendar.getTime();

                        dateText.setText(dateFormat.format(date));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Turns off haptic feedback, and closes the dialog when the activity pauses.
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(true);
                // The context must be an Activity, or the cast throws. This uses the framework
                // fragment manager, not the support one.
                datePickerDialog.show(((Activity)getContext()).getFragmentManager(), "DatePicker");
            }
        };
    }

    @Override
    protected void init() {
        super.init();
        dateText = (TextView)findViewById(R.id.value);
        // The value text, not just the label, opens the picker.
        dateText.setOnClickListener(getLabelClickListener());

        Date now = new Date();

        // The truncated calendar is never read, so date keeps the full current time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        date = now;

        // Built once per row and reused for every date picked later.
        dateFormat = new SimpleDateFormat("MMMM d, yyyy");
        dateText.setText(dateFormat.format(date));
    }

    @Override
    protected View getEntryView() {
        return null;
    }

}
