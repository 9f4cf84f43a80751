/*
 * Builds the app's custom form widgets straight inside an UpgradeActivity host and uses them the
 * way a user would, by setting text, clicking and picking. Label and hint attributes come from
 * Robolectric-built attribute sets passed to each widget's constructor. The date and time dialogs
 * are found in the host's framework fragment manager under the tags DatePicker and TimePicker.
 * Each choice is then pushed back to the widget through the dialog's own callback methods. The
 * attendee fragment is added to the host's support fragment manager and checked through its list
 * rows and getAttendees.
 */
package com.lorredex.breezy;

import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.ui.ImageToggleButton;
import com.lorredex.breezy.ui.ImageToggleButtonGroup;
import com.lorredex.breezy.ui.TableButtonSubtitleFormItem;
import com.lorredex.breezy.ui.TableDateFormItem;
import com.lorredex.breezy.ui.TableDateTimeDurationFormItem;
import com.lorredex.breezy.ui.TableSwitchFormItem;
import com.lorredex.breezy.ui.TableTextFormItem;
import com.lorredex.breezy.utils.GsonInstance;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormControlsTest extends BreezyTestCase {

    /** A screen of the app to host the controls. */
    private static UpgradeActivity host() {
        return start(UpgradeActivity.class);
    }

    /**
     * Builds the label and hint attributes that a form item reads when it is constructed; the
     * label text is checked right after construction.
     */
    private static AttributeSet attrs(String label, String hint) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.label, label)
                .addAttribute(R.attr.hint, hint)
                .build();
    }

    @Test
    public void textAndSwitchItemsTakeTheirEntries() {
        UpgradeActivity host = host();
        TableTextFormItem text = new TableTextFormItem(host, attrs("Title", "Add a title"));
        EditText entry = text.findViewById(R.id.value_text);
        assertEquals("Title", ((TextView) text.findViewById(R.id.label)).getText().toString());
        assertEquals("Add a title", entry.getHint().toString());
        // getValue reflects the EditText's current text, so setting the text directly is enough.
        entry.setText("Onsite");
        assertEquals("Onsite", text.getValue());

        TableSwitchFormItem toggle = new TableSwitchFormItem(host, attrs("Video", null));
        // A new switch item starts unchecked; a click on its label view, not on a switch, toggles
        // it.
        assertFalse(toggle.isChecked());
        toggle.findViewById(R.id.label).performClick();
        assertTrue(toggle.isChecked());
    }

    @Test
    public void buttonWithSubtitleShowsTheChoiceAndTakesClicks() {
        TableButtonSubtitleFormItem button = new TableButtonSubtitleFormItem(host(), attrs("Assignee", null));
        AtomicBoolean clicked = new AtomicBoolean();
        // setSelectedValue fills the subtitle view, and a click on the whole item reaches the
        // listener given to setClickListener.
        button.setClickListener(v -> clicked.set(true));
        button.setSelectedValue("Blake Moreno");
        assertEquals("Blake Moreno", ((TextView) button.findViewById(R.id.subtitle)).getText().toString());
        button.performClick();
        assertTrue(clicked.get());
    }

    @Test
    public void datePickerSetsTheDate() {
        UpgradeActivity host = host();
        TableDateFormItem date = new TableDateFormItem(host, attrs("Due", null));
        date.findViewById(R.id.value).performClick();
        // getFragmentManager is the framework manager, not the support one, because the picker
        // library's dialog is a framework fragment.
        waitFor(() -> host.getFragmentManager().findFragmentByTag("DatePicker") != null);

        DatePickerDialog picker = (DatePickerDialog) host.getFragmentManager().findFragmentByTag("DatePicker");
        // Calendar.MARCH is zero-based month 2. onDayOfMonthSelected only moves the dialog's
        // selection, and notifyOnDateListener then delivers it to the item. The item should show
        // "March 5, 2027" and return the same day from getDate.
        picker.onDayOfMonthSelected(2027, Calendar.MARCH, 5);
        picker.notifyOnDateListener();
        assertEquals("March 5, 2027", ((TextView) date.findViewById(R.id.value)).getText().toString());
        assertEquals("2027-03-05", new SimpleDateFormat("yyyy-MM-dd").format(date.getDate()));
    }

    @Test
    public void dateTimeDurationPickerTakesAllThree() {
        UpgradeActivity host = host();
        TableDateTimeDurationFormItem item = new TableDateTimeDurationFormItem(host, attrs("When", null));
        // The duration starts at 15 minutes. Choosing index 4, the fifth entry of the dialog,
        // gives 90 minutes, which is shown as 1.5 hours.
        assertEquals(15, item.getDuration());

        item.findViewById(R.id.duration_item).performClick();
        chooseInDialog(4);
        assertEquals(90, item.getDuration());
        assertEquals("For 1.5 hours", ((TextView) item.findViewById(R.id.duration_text)).getText().toString());

        // A date ten days ahead stays in the future whenever the test runs. The expected label is
        // built from the same date with the E, MMM d, yyyy pattern.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 10);
        item.findViewById(R.id.date_text).performClick();
        waitFor(() -> host.getFragmentManager().findFragmentByTag("DatePicker") != null);
        DatePickerDialog datePicker = (DatePickerDialog) host.getFragmentManager().findFragmentByTag("DatePicker");
        datePicker.onDayOfMonthSelected(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        datePicker.notifyOnDateListener();
        assertEquals(new SimpleDateFormat("E, MMM d, yyyy").format(next.getTime()),
                ((TextView) item.findViewById(R.id.date_text)).getText().toString());

        item.findViewById(R.id.time_text).performClick();
        waitFor(() -> host.getFragmentManager().findFragmentByTag("TimePicker") != null);
        TimePickerDialog timePicker = (TimePickerDialog) host.getFragmentManager().findFragmentByTag("TimePicker");
        ((RadialPickerLayout) timePicker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(14, 30));
        timePicker.notifyOnDateListener();
        Calendar start = Calendar.getInstance();
        start.setTime(item.getProposedTimes().get(0).getStartDate());
        assertEquals(next.get(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
    }

    @Test
    public void toggleButtonsToggleAndTheirGroupKeepsOne() {
        UpgradeActivity host = host();
        // A lone toggle button flips its selected state on each click.
        ImageToggleButton one = new ImageToggleButton(host, Robolectric.buildAttributeSet().build());
        one.performClick();
        assertTrue(one.isSelected());
        one.performClick();
        assertFalse(one.isSelected());

        ImageToggleButton two = new ImageToggleButton(host, Robolectric.buildAttributeSet().build());
        ImageToggleButtonGroup group = new ImageToggleButtonGroup();
        // Once both buttons are grouped, clicking one selects it and clicking two selects two and
        // clears one, so getSelected returns two's index 1. Clicking two again leaves getSelected
        // at 1 rather than clearing the group.
        group.add(one);
        group.add(two);
        one.performClick();
        two.performClick();
        assertEquals(1, group.getSelected());
        assertFalse(one.isSelected());
        two.performClick();
        assertEquals(1, group.getSelected());
    }

    @Test
    public void usersFragmentListsAddsAndRemovesAttendees() {
        UpgradeActivity host = host();
        User avery = user("u1", "Avery Stone");
        User blake = user("u2", "Blake Moreno");
        User carmen = user("u3", "Carmen Diaz");
        // The fragment starts with two attendees. commitNow adds it at once, so its list view can
        // be read on the next line.
        UsersFragment users = UsersFragment.newInstance(new ArrayList<>(Arrays.asList(
                new ParcelableUser(avery), new ParcelableUser(blake))));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, users).commitNow();
        ListView list = users.getListView();
        waitFor(() -> texts(list).containsAll(Arrays.asList("Avery Stone", "Blake Moreno")));

        // While searching, the list shows the search results instead of the attendees. Clicking
        // the only result adds that user, and after cancelSearch the attendee list shows the user
        // among three.
        users.startSearch();
        users.setSearchResults(new ArrayList<>(Collections.singletonList(carmen)));
        waitFor(() -> texts(list).contains("Carmen Diaz"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        users.cancelSearch();
        waitFor(() -> texts(list).contains("Carmen Diaz"));
        assertEquals(3, users.getAttendees().size());

        // Outside a search, clicking a row removes that attendee: the row at position 0 goes away
        // and the count drops to two.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> !texts(list).contains("Avery Stone"));
        assertEquals(2, users.getAttendees().size());
    }

    /**
     * Makes a User by parsing a JSON string with the app's Gson instance; the initial is the first
     * character of the name and every user gets the same color.
     */
    private static User user(String id, String name) {
        return GsonInstance.get().fromJson("{\"_id\":\"" + id + "\",\"name\":\"" + name + "\",\"initial\":\""
                + name.charAt(0) + "\",\"hex_color\":\"color1\"}", User.class);
    }
}
