/*
 * Binds each UserNotification to a recycled row_activity row for a ListView. Company notes use a
 * conversation layout and every other type uses an activity layout of an icon plus one formatted
 * sentence. getView caches a row's subviews in a ViewHolder the first time the row is inflated. On
 * every call it resets visibility, margins and minimum height, picks the user whose avatar is
 * shown, and fills in the fields for that notification type. Rows are reused, so each binding
 * writes again every field that its type can touch. The items list comes from BreezyAdapter and is
 * filled by the hosting fragment.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.breezy.models.Notification;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.ui.AvatarView;
import com.lorredex.breezy.ui.CircleTransform;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.DateFormatUtils;
import com.lorredex.breezy.utils.TimeDisplayUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.commonmark.html.HtmlRenderer;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActivitiesAdapter extends BreezyAdapter<UserNotification> {
    /**
     * Holds a row's subviews, looked up once per inflated row and stored as the row's tag, so
     * later bindings of a recycled row skip findViewById.
     */
    public static class ViewHolder {
        public ImageView avatarImg;
        public LinearLayout conversationContainer;
        public View activityContainer;
        public View activitiesStart;
        public View activitiesEnd;
        public HtmlTextView messageText;
        public TextView messageFooterText;
        public TextView activityText;
        public ImageView activityImg;
        public ImageView messageDeliveryMethod;
        public TextView timeAgoText;
        public TextView initialText;
        public LinearLayout messageErrorContainer;

        // Candidate Interview Added
        View meetingContainer;
        TextView meetingTitle;
        View meetingTimeContainer;
        TextView meetingTime;
        View meetingLocationContainer;
        TextView meetingLocation;
        LinearLayout meetingAttendees;
    }

    /**
     * Minimum height in pixels for rows that are neither first nor last, read once from the
     * listPreferredItemHeight attribute; it is -1 if that attribute has no value.
     */
    private final int defaultMinHeight;
    SimpleDateFormat df;
    /**
     * Formats interview start times as a short weekday, month and day followed by the time pattern
     * that DateFormatUtils gives for this context; Locale.US keeps the day and month names in
     * English.
     */
    SimpleDateFormat mtgDF;
    /**
     * Attendee avatar side length and right margin in pixels; both size each AvatarView and set
     * how many avatars fit in the meeting container.
     */
    private int meetingAvDim;
    private int meetingAvMargin;

    public ActivitiesAdapter(Context context) {
        super(context);

        String timeFormat = DateFormatUtils.getTimeFormat(context);
        df = new SimpleDateFormat("MMM d, yyyy h:mma", Locale.US);
        // The pattern is built once here, so a change to the time format only takes effect in a
        // new adapter.
        mtgDF = new SimpleDateFormat("E, MMM d, " + timeFormat, Locale.US);

        meetingAvDim = context.getResources().getDimensionPixelSize(R.dimen.meeting_attendee_avatar_size);
        meetingAvMargin = context.getResources().getDimensionPixelSize(R.dimen.meeting_attendee_margin);

        TypedValue  mTypedValue = new TypedValue();
        // getDimensionPixelSize falls back to -1 when the attribute does not resolve, and the
        // TypedArray is recycled right after the read.
        TypedArray a = context.obtainStyledAttributes(mTypedValue.resourceId, new int[] { android.R.attr.listPreferredItemHeight });
        defaultMinHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // A null convertView means a new row: it is inflated and its views are looked up once; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.row_activity, null);
            holder = new ViewHolder();

            holder.avatarImg = (ImageView) v.findViewById(R.id.avatar_image);
            holder.initialText = (TextView) v.findViewById(R.id.avatar_initial_text);
            holder.conversationContainer = (LinearLayout) v.findViewById(R.id.conversation_container);
            holder.activityContainer = v.findViewById(R.id.activity_container);
            holder.activitiesStart = v.findViewById(R.id.activities_start);
            holder.activitiesEnd = v.findViewById(R.id.activities_end);
            holder.messageText = (HtmlTextView) v.findViewById(R.id.message_text);
            holder.messageFooterText = (TextView) v.findViewById(R.id.message_footer_text);
            holder.activityText = (TextView) v.findViewById(R.id.activity_text);
            holder.activityImg = (ImageView) v.findViewById(R.id.activity_image);
            holder.timeAgoText = (TextView) v.findViewById(R.id.time_ago_text);

            holder.meetingContainer = v.findViewById(R.id.meeting_container);
            holder.meetingTitle = (TextView) v.findViewById(R.id.meeting_title);
            holder.meetingTimeContainer = v.findViewById(R.id.meeting_time_container);
            holder.meetingTime = (TextView) v.findViewById(R.id.meeting_time);
            holder.meetingLocationContainer = v.findViewById(R.id.meeting_location_container);
            holder.meetingLocation = (TextView) v.findViewById(R.id.meeting_location);
            holder.meetingAttendees = (LinearLayout) v.findViewById(R.id.meeting_attendees_container);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a position outside the list, the row is returned untouched and still shows whatever
        // it last held.
        if (position >= 0 && position < items.size()) {
            UserNotification notification = items.get(position);

            // Every type except company note uses the activity layout; the two containers are
            // toggled together, so exactly one of them shows.
            boolean activity = !notification.getType().equals(Notification.TYPE_COMPANY_NOTE);
            boolean itemAtTop = position == 0;
            boolean itemAtBottom = position == items.size() - 1;

            holder.activityContainer.setVisibility(activity ? View.VISIBLE : View.GONE);
            holder.conversationContainer.setVisibility(!activity ? View.VISIBLE : View.GONE);

            // The timeline start marker shows only on the first row and the end marker only on the
            // last, so a one-item list shows both.
            holder.activitiesStart.setVisibility(itemAtTop ? View.VISIBLE : View.GONE);
            holder.activitiesEnd.setVisibility(itemAtBottom ? View.VISIBLE : View.GONE);

            // Margins go on whichever container is visible. Every branch writes both the top and
            // bottom margin because the params belong to a recycled view and still hold the
            // previous row's values. Example: a lone item is both top and bottom, so it gets the
            // start/end margin on both sides.
            View view = (activity) ? holder.activityContainer : holder.conversationContainer;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (itemAtTop || itemAtBottom) {
                if (itemAtTop) {
                    params.topMargin = (int) context.getResources().getDimension(R.dimen.start_end_activity_vertical_margin);
                    if (itemAtBottom) {
                        params.bottomMargin = (int) context.getResources().getDimension(R.dimen.start_end_activity_vertical_margin);
                    }
                    else {
                        params.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
                    }
                } else {
                    params.topMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
                    params.bottomMargin = (int) context.getResources().getDimension(R.dimen.start_end_activity_vertical_margin);
                }

                // First and last rows get their own minimum height; middle rows fall back to the
                // theme value read in the constructor.
                v.setMinimumHeight((int) context.getResources().getDimension(R.dimen.start_end_activity_min_height));
            }
            else {
                v.setMinimumHeight(defaultMinHeight);
                params.topMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
                params.bottomMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            }
            view.setLayoutParams(params);

            // The avatar shows the candidate for candidate-added items, otherwise the acting user,
            // and the signed-in user from UserManager when there is no acting user.
            User u;
            if (notification.getType().equals(Notification.TYPE_CANDIDATE_ADDED)) {
                u = notification.getObject().getCandidate();
            }
            else if (notification.getObject().getActingUser() != null) {
                u = notification.getObject().getActingUser();
            }
            else {
                u = UserManager.getCurrentUser(context);
            }

            String photo_url = u.getProfile_photo_url();
            // A non-empty photo URL is loaded by Picasso and cropped to a circle, and the initial
            // is cleared. Otherwise a colour drawable with the user's initial stands in for the
            // photo.
            if (photo_url != null && !photo_url.isEmpty()) {
                Picasso.with(context)
                        .load(photo_url)
                        .transform(new CircleTransform())
                        .into(holder.avatarImg);
                holder.initialText.setText("");
            } else {
                // A load still pending from the row's previous binding would draw over the colour.
                Picasso.with(context).cancelRequest(holder.avatarImg);
                int id = -1;
                try {
                    // getHex_color is used as a drawable resource name. getIdentifier returns 0
                    // when no such drawable exists, getDrawable(0) then throws NotFoundException,
                    // and the catch falls back to color2.
                    id = context.getResources().getIdentifier(u.getHex_color(), "drawable", context.getPackageName());
                    holder.avatarImg.setImageDrawable(context.getResources().getDrawable(id));
                } catch (Resources.NotFoundException ex) {
                    id = R.drawable.color2;
                    holder.avatarImg.setImageDrawable(context.getResources().getDrawable(id));
                }
                holder.initialText.setText(u.getInitial());
            }

            boolean meetingMessage = notification.getType().equals(Notification.TYPE_CANDIDATE_INTERVIEW_ADD);
            // The meeting block's visibility is set on every binding, so a recycled row drops a
            // meeting block left over from an earlier interview item.
            holder.meetingContainer.setVisibility(meetingMessage ? View.VISIBLE : View.GONE);
            if (meetingMessage) {
                holder.activityImg.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_candidate_interview_added));
                holder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_interview_scheduled,
                        u.getName())));

                String tc = notification.getObject().getInterview().getTzCode();
                Date startTime = notification.getObject().getInterview().getStartTime();
                // The time-zone code is added in parentheses only when it is non-empty. A missing
                // start time clears the text so that no stale time shows.
                if (startTime != null) {
                    String format = mtgDF.format(startTime);
                    holder.meetingTime.setText(format + ((tc != null && !tc.isEmpty()) ? " (" + tc + ")" : ""));
                } else {
                    holder.meetingTime.setText("");
                }

                holder.meetingTitle.setText(notification.getObject().getInterview().getTitle());
                // The title row and the location row are each hidden when their text comes out
                // empty.
                holder.meetingTitle.setVisibility(holder.meetingTitle.getText().equals("") ? View.GONE : View.VISIBLE);

                holder.meetingLocation.setText(notification.getObject().getInterview().getLocation());
                holder.meetingLocationContainer.setVisibility(holder.meetingLocation.getText().equals("") ? View.GONE : View.VISIBLE);

                // Attendee avatars are built fresh on each binding, so the ones from the previous
                // binding are removed first.
                holder.meetingAttendees.removeAllViews();
                User[] attendees = notification.getObject().getInterview().getAttendees();
                if (attendees != null && attendees.length > 0) {
                    // Number of avatars that fit in the container's width
                    int pW = holder.meetingContainer.getWidth();
                    // Integer division already drops the fraction. Example: a 300px container with
                    // 40px avatars and 8px margins gives (300 - 16) / 48 = 5 slots. Before the
                    // container has been laid out its width is 0, nAv comes out zero or negative,
                    // and the loop then adds every attendee with no cap and no badge.
                    int nAv = (int) Math.floor((pW - (2 * meetingAvMargin)) / (meetingAvDim + meetingAvMargin));

                    int i = 0;
                    for (User user : attendees) {
                        // Stops after nAv avatars; this cap applies only when nAv is positive.
                        if (nAv > 0 && i == nAv) {
                            break;
                        }
                        AvatarView avatarView = new AvatarView(context);
                        LinearLayout.LayoutParams avParams = new LinearLayout.LayoutParams(meetingAvDim, meetingAvDim);
                        avParams.setMargins(0, 0, meetingAvMargin, 0);
                        avatarView.setLayoutParams(avParams);
                        // When not everyone fits, the last slot shows a "+N" badge for everyone
                        // left, counting itself, instead of one more face. Example: 7 attendees
                        // and 5 slots give four faces and then "+3"; 5 attendees and 5 slots give
                        // five faces.
                        if (i == nAv - 1 && attendees.length > nAv) {
                            avatarView.setPlusNumber(attendees.length - i);
                        }
                        else {
                            avatarView.setUser(user);
                        }
                        holder.meetingAttendees.addView(avatarView);
                        i++;
                    }
                }

                // Short relative time from TimeDisplayUtils, measured against the current clock at
                // bind time.
                holder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(notification.getTimestamp().getTime(),
                        System.currentTimeMillis()));
            }
            else if (notification.getType().equals(Notification.TYPE_CANDIDATE_UP_VOTE)) {
                holder.activityImg.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_candidate_up_vote));
                // The string resource takes the acting user's name and the candidate's name, and
                // Html.fromHtml renders any markup it contains.
                holder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_candidate_up_voted,
                        notification.getObject().getActingUser().getName(), notification.getObject().getCandidate().getName())));

                holder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(notification.getTimestamp().getTime(),
                        System.currentTimeMillis()));
            }
            else if (notification.getType().equals(Notification.TYPE_CANDIDATE_DOWN_VOTE)) {
                holder.activityImg.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_candidate_down_vote));
                holder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_candidate_down_voted,
                        notification.getObject().getActingUser().getName(), notification.getObject().getCandidate().getName())));

                holder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(notification.getTimestamp().getTime(),
                        System.currentTimeMillis()));
            }
            else if (notification.getType().equals(Notification.TYPE_CANDIDATE_STATUS_UPDATE)) {
                holder.activityImg.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_candidate_status_updated));
                // A null anywhere in the acting-user, candidate or stage chain lands in the catch.
                // The fallback sentence leaves out the stage but still reads the acting user and
                // the candidate.
                try {
                    holder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_candidate_moved,
                            notification.getObject().getActingUser().getName(), notification.getObject().getCandidate().getName(), notification.getObject().getStage().getName())));
                }
                catch (NullPointerException e) {
                    holder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_candidate_moved_to_unknown,
                            notification.getObject().getActingUser().getName(), notification.getObject().getCandidate().getName())));
                }

                holder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(notification.getTimestamp().getTime(),
                        System.currentTimeMillis()));
            }
            else if (notification.getType().equals(Notification.TYPE_CANDIDATE_ADDED)) {
                holder.activityImg.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_candidate_added));
                // With a sourcer, the sentence names the candidate, the position and the sourcer;
                // without one, it reads as the candidate applying to the position.
                if (notification.getObject().getCandidate().getSourced_by() != null) {
                    holder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_candidate_added_to,
                            u.getName(), notification.getObject().getPosition().getName(), notification.getObject().getCandidate().getSourced_by().getName())));
                }
                else {
                    holder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_candidate_applied,
                            u.getName(), notification.getObject().getPosition().getName())));
                }

                holder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(notification.getTimestamp().getTime(),
                        System.currentTimeMillis()));
            }
            else if (notification.getType().equals(Notification.TYPE_COMPANY_NOTE)) {
                // The note icon is loaded through Picasso and cropped to a circle like the photo
                // avatars.
                Picasso.with(context)
                        .load(R.drawable.activity_message)
                        .transform(new CircleTransform())
                        .into(holder.activityImg);

                // Render the markdown note body as HTML
                CharSequence body = notification.getObject().getBody();
                // A commonmark parser and renderer are built on every note binding; the note body
                // is parsed as Markdown and rendered to an HTML string.
                Parser parser = Parser.builder().build();
                Node document = parser.parse(body.toString());
                HtmlRenderer renderer = HtmlRenderer.builder().build();

                CharSequence result = renderer.render(document);

                holder.messageText.setHtml(result.toString(), null);

                // A minimum resolution of 0 lets the span count down to seconds. When the text
                // reads exactly "0 seconds ago" it is replaced by "Just now". The footer then
                // combines this time with the avatar user's name.
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(notification.getTimestamp().getTime(),
                        System.currentTimeMillis(), 0);
                if ("0 seconds ago".equals(timeAgo)) {
                    timeAgo = "Just now";
                }
                holder.messageFooterText.setText(context.getString(R.string.note_footer_time_ago, timeAgo, u.getName()));
            }
        }

        return v;
    }
}
