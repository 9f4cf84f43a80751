/*
 * Renders Interview items as rows of a day-grouped schedule. A row can show a date heading when
 * the interview is flagged as the first of its day. An interview with no title shows only a "no
 * events" text. Otherwise the row shows start time, a short duration, title, location and a strip
 * of attendee avatars sized to the row's width. Row views are looked up once and cached in a
 * ViewHolder kept in the row's tag. Date formats and avatar sizes are set up once in the
 * constructor and reused for every row.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.ui.AvatarView;
import com.lorredex.breezy.utils.CalendarUtils;
import com.lorredex.breezy.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventsAdapter extends BreezyAdapter<Interview> {

    private Calendar cal = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy h:mma", Locale.US);
    /**
     * Time-of-day format taken from DateFormatUtils for this context, used for each meeting's
     * start time.
     */
    SimpleDateFormat timeDF;
    /**
     * Heading format: full weekday name, full month name and day number, in the device's default
     * time zone.
     */
    SimpleDateFormat mtgDF;

    private int meetingAvDim;
    private int meetingAvMargin;

    /**
     * Pixel value of the theme's listPreferredItemHeight, or -1 when it cannot be resolved.
     */
    private final int defaultMinHeight;

    public EventsAdapter(Context context) {
        super(context);
        timeDF = new SimpleDateFormat(DateFormatUtils.getTimeFormat(context), Locale.US);
        mtgDF = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
        mtgDF.setTimeZone(TimeZone.getDefault());

        meetingAvDim = context.getResources().getDimensionPixelSize(R.dimen.meeting_attendee_avatar_size);
        meetingAvMargin = context.getResources().getDimensionPixelSize(R.dimen.meeting_attendee_margin);

        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[] {android.R.attr.listPreferredItemHeight};

        // The TypedArray is recycled right after the one value is read, as the Android API
        // requires.
        TypedArray a = context.obtainStyledAttributes(typedValue.resourceId, textSizeAttr);
        defaultMinHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a newly inflated row needs its child views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_event, null);

            holder = new ViewHolder();
            holder.heading = (TextView) convertView.findViewById(R.id.heading);
            holder.noEventsText = (TextView) convertView.findViewById(R.id.no_events_text);
            holder.meetingContainer = convertView.findViewById(R.id.meeting_container);
            holder.meetingTitle = (TextView) convertView.findViewById(R.id.meeting_title);
            holder.meetingTimeContainer = convertView.findViewById(R.id.meeting_time_container);
            holder.meetingTime = (TextView) convertView.findViewById(R.id.meeting_time);
            holder.meetingDuration = (TextView) convertView.findViewById(R.id.meeting_duration);

            holder.meetingLocationContainer = convertView.findViewById(R.id.meeting_location_container);
            holder.meetingLocation = (TextView) convertView.findViewById(R.id.meeting_location);

            holder.meetingAttendees = (LinearLayout) convertView.findViewById(R.id.meeting_attendees_container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An out-of-range position returns the row without binding, so it may still show a
        // previous item's data.
        if ((position < 0) || (position >= items.size())) {
            return convertView;
        }

        Interview interview = items.get(position);

        // If this event is the first event for a day, show the heading row, otherwise hide.
        holder.heading.setVisibility(interview.isFirst ? View.VISIBLE : View.GONE);

        // Heading text is built as an optional friendly prefix plus the formatted date; today's
        // heading is blue and any other day's is the light header color. With a null start time
        // the heading is set to an empty string.
        if (interview.isFirst) {
            StringBuilder sb = new StringBuilder();

            // Display a friendly date string for Today, Yesterday and Tomorrow
            Date eventDate = interview.getLocalStartTime();
            if (eventDate != null) {
                if (DateUtils.isToday(eventDate.getTime())) {
                    sb.append("Today \u2022 ");
                    holder.heading.setTextColor(context.getResources().getColor(R.color.blue));
                }
                else  {
                    holder.heading.setTextColor(context.getResources().getColor(R.color.lightHeaderText));
                    if (CalendarUtils.isYesterday(eventDate)) {
                        sb.append("Yesterday \u2022 ");
                    }
                    else if (CalendarUtils.isTomorrow(eventDate)) {
                        sb.append("Tomorrow \u2022 ");
                    }
                }
                sb.append(mtgDF.format(eventDate));
            }

            holder.heading.setText(sb.toString());
        }

        // A null title marks a row with no meeting, so these two views always show opposite
        // states.
        holder.noEventsText.setVisibility(interview.getTitle() != null ? View.GONE : View.VISIBLE);
        holder.meetingContainer.setVisibility(interview.getTitle() != null ? View.VISIBLE : View.GONE);

        if (interview.getTitle() != null) {
            holder.meetingTime.setText(timeDF.format(interview.getStartTime()));
            holder.meetingDuration.setText(getFriendlyDuration(interview.getDuration()));

            holder.meetingTitle.setText(interview.getTitle());
            // Title and location are hidden when their text is empty, so blank values leave no
            // gap.
            holder.meetingTitle.setVisibility(
                    holder.meetingTitle.getText().equals("") ? View.GONE : View.VISIBLE);

            holder.meetingLocation.setText(interview.getLocation());
            holder.meetingLocationContainer.setVisibility(holder.meetingLocation.getText().equals("")
                    ? View.GONE : View.VISIBLE);

            // A recycled row may still hold avatars from another interview, so they are removed
            // before any are added.
            holder.meetingAttendees.removeAllViews();
            if (interview.getAttendees() != null && interview.getAttendees().length > 0) {
                // figure out how many avatar images to display
                int containerWidth = holder.meetingContainer.getWidth();
                // Integer division already truncates, so Math.floor changes nothing. Example:
                // width 300, margin 8, avatar 40 gives (300 - 16) / 48 = 5. Before layout the
                // width is 0, so (0 - 16) / 48 truncates to 0. Then the loop has no cap and every
                // attendee is shown without a "+N" slot.
                int numAvi = (int) Math.floor(
                        (containerWidth - (2 * meetingAvMargin)) / (meetingAvDim + meetingAvMargin));

                int c = 0;
                for (User attendee : interview.getAttendees()) {
                    // Stops once numAvi avatars have been added; a numAvi of zero or less never
                    // stops it early.
                    if ((numAvi > 0) && (c == numAvi)) {
                        break;
                    }

                    AvatarView avatarView = new AvatarView(context);
                    // Each avatar is a fixed square with a right margin only, matching the spacing
                    // assumed in the numAvi estimate.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(meetingAvDim, meetingAvDim);
                    llp.setMargins(0, 0, meetingAvMargin, 0);
                    avatarView.setLayoutParams(llp);

                    // When not all fit, marks the last avatar slot as a "+N" count of this
                    // attendee and all after it. Example: numAvi 4 and 7 attendees gives three
                    // avatars, then "+4"; numAvi 4 and 4 attendees gives four avatars.
                    if (c == numAvi - 1 && interview.getAttendees().length > numAvi) {
                        avatarView.setPlusNumber(interview.getAttendees().length - c);
                    } else {
                        avatarView.setUser(attendee);
                    }

                    holder.meetingAttendees.addView(avatarView);
                    c++;
                }
            }
        }

        return convertView;
    }

    /**
     * Formats minutes compactly: 45 gives "45m", 90 gives "1h 30m", and 120 gives "2h", since a
     * zero remainder is left out.
     */
    private String getFriendlyDuration(int mins) {
        if (mins < 60) {
            return String.valueOf(mins) + "m";
        }
        else {
            StringBuilder sb = new StringBuilder();
            int h = mins / 60;
            int m = mins % 60;

            sb.append(String.valueOf(h)).append('h');
            if (m > 0) {
                sb.append(' ').append(m).append('m');
            }
            return sb.toString();
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById on each bind.
     */
    private class ViewHolder {
        TextView heading;
        TextView noEventsText;
        View meetingContainer;
        TextView meetingTitle;
        View meetingTimeContainer;
        TextView meetingTime;
        TextView meetingDuration;

        View meetingLocationContainer;
        TextView meetingLocation;

        LinearLayout meetingAttendees;
    }
}
