/*
 * Renders each UserNotification of a candidate conversation as one list row, in one of two forms.
 * One is an interview card in the activity container, with meeting time, title, location and
 * attendee avatars. The other is a message in the conversation container, with body, delivery
 * icon, error marker, footer and attachment rows. The constructor resolves the date formats,
 * avatar sizes and a default row minimum height once. getView then reuses recycled rows through
 * the shared ActivitiesAdapter.ViewHolder and overwrites each field, visibility and margin it
 * touches, because a recycled row can still hold state from either form.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.breezy.models.Attachment;
import com.lorredex.breezy.models.Notification;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.ui.AvatarView;
import com.lorredex.breezy.ui.CircleTransform;
import com.lorredex.breezy.utils.DateFormatUtils;
import com.lorredex.breezy.utils.ExternalUtils;
import com.lorredex.breezy.utils.TimeDisplayUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.commonmark.html.HtmlRenderer;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Rows are bound from the inherited items list and built with the inherited inflater and context.
 */
public class ConversationAdapter extends BreezyAdapter<UserNotification> {
    /**
     * mtgDF formats interview start times as weekday, month and day followed by the app's time
     * format from DateFormatUtils, with US locale names.
     */
    SimpleDateFormat df, mtgDF;

    /**
     * Minimum height in pixels for rows that are neither first nor last, read from the theme's
     * listPreferredItemHeight, or -1 if the attribute cannot be resolved.
     */
    private final int defaultMinHeight;
    /**
     * Number of children the conversation container keeps; any child beyond this count is an
     * attachment divider or attachment row that getView added.
     */
    private static final int START_CONVERSATION_CONTAINER_CHILDREN = 3;
    /**
     * Insert index for the attachment divider, so attachment views sit after the container's first
     * child and before its remaining base children.
     */
    private static final int CONVERSATION_ATTACHMENT_START_INSERT_INDEX = 1;
    /**
     * Pixel size and right margin of each attendee avatar, used both to lay the avatars out and to
     * work out how many fit.
     */
    private int meetingAvDim, meetingAvMargin;

    public ConversationAdapter(Context context) {
        super(context);

        String timeFormat = DateFormatUtils.getTimeFormat(context);
        df = new SimpleDateFormat("MMM d, yyyy h:mma", Locale.US);
        mtgDF = new SimpleDateFormat("E, MMM d, " + timeFormat, Locale.US);
        meetingAvDim = context.getResources().getDimensionPixelSize(R.dimen.meeting_attendee_avatar_size);
        meetingAvMargin = context.getResources().getDimensionPixelSize(R.dimen.meeting_attendee_margin);

        // default row height taken from the theme's list item height
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[] { android.R.attr.listPreferredItemHeight };
        int indexOfAttrTextSize = 0;
        // The attribute array holds a single entry, so the height is read at index 0; recycle
        // hands the TypedArray back once the value is read.
        TypedArray a = context.obtainStyledAttributes(typedValue.resourceId, textSizeAttr);
        defaultMinHeight = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
    }

    /**
     * Binds item pos into a recycled or newly inflated row and always returns that row; an
     * out-of-range pos returns it unbound.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ActivitiesAdapter.ViewHolder viewHolder = null;
        View rowView = convertView;

        // New rows look up every child once and cache them in the tag, and recycled rows reuse
        // that holder, so every update below must overwrite the previous item's values.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_activity, null);
            viewHolder = new ActivitiesAdapter.ViewHolder();

            viewHolder.avatarImg = (ImageView) rowView.findViewById(R.id.avatar_image);
            viewHolder.initialText = (TextView) rowView.findViewById(R.id.avatar_initial_text);
            viewHolder.conversationContainer = (LinearLayout) rowView.findViewById(R.id.conversation_container);
            viewHolder.activityContainer = rowView.findViewById(R.id.activity_container);
            viewHolder.activitiesStart = rowView.findViewById(R.id.activities_start);
            viewHolder.activitiesEnd = rowView.findViewById(R.id.activities_end);
            viewHolder.messageText = (HtmlTextView) rowView.findViewById(R.id.message_text);
            viewHolder.messageDeliveryMethod = (ImageView) rowView.findViewById(R.id.message_delivery_method);
            viewHolder.messageFooterText = (TextView) rowView.findViewById(R.id.message_footer_text);
            viewHolder.messageErrorContainer = (LinearLayout) rowView.findViewById(R.id.message_error_container);
            viewHolder.activityText = (TextView) rowView.findViewById(R.id.activity_text);
            viewHolder.activityImg = (ImageView) rowView.findViewById(R.id.activity_image);
            viewHolder.timeAgoText = (TextView) rowView.findViewById(R.id.time_ago_text);
            viewHolder.meetingContainer = rowView.findViewById(R.id.meeting_container);
            viewHolder.meetingTitle = (TextView) rowView.findViewById(R.id.meeting_title);
            viewHolder.meetingTimeContainer = rowView.findViewById(R.id.meeting_time_container);
            viewHolder.meetingTime = (TextView) rowView.findViewById(R.id.meeting_time);
            viewHolder.meetingLocationContainer = rowView.findViewById(R.id.meeting_location_container);
            viewHolder.meetingLocation = (TextView) rowView.findViewById(R.id.meeting_location);
            viewHolder.meetingAttendees = (LinearLayout) rowView.findViewById(R.id.meeting_attendees_container);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ActivitiesAdapter.ViewHolder) convertView.getTag();
        }

        if (pos >= 0 && pos < items.size()) {
            final UserNotification userNotification = items.get(pos);
            // Only the interview-added type takes the meeting form; every other type, including
            // both message types, is drawn as a message.
            boolean isMeetingSchedule = userNotification.getType().equals(Notification.TYPE_CANDIDATE_INTERVIEW_ADD);
            // Position 0 counts as the start row and the final position as the end row; with a
            // single item both flags are true, so both markers show and the start-row margins win.
            boolean lastItem = pos == 0, firstItem = pos == items.size() - 1;

            viewHolder.activityContainer.setVisibility(isMeetingSchedule ? View.VISIBLE : View.GONE);
            viewHolder.conversationContainer.setVisibility(isMeetingSchedule ? View.GONE : View.VISIBLE);
            viewHolder.activitiesStart.setVisibility(lastItem ? View.VISIBLE : View.GONE);
            viewHolder.activitiesEnd.setVisibility(firstItem ? View.VISIBLE : View.GONE);
            viewHolder.meetingContainer.setVisibility(isMeetingSchedule ? View.VISIBLE : View.GONE);

            // Margins are rewritten on every bind because a recycled row may still carry another
            // position's start or end margins. For example, position 0 gets the start/end margin
            // above, the default margin below and the taller start/end minimum height.
            View containerView = isMeetingSchedule ? viewHolder.activityContainer : viewHolder.conversationContainer;
            LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) containerView.getLayoutParams();
            int containerDefaultVertMargin =  (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            if (lastItem || firstItem) {
                if (lastItem) {
                    containerLp.topMargin = (int) context.getResources().getDimension(R.dimen.start_end_activity_vertical_margin);
                    containerLp.bottomMargin = containerDefaultVertMargin;
                } else {
                    containerLp.topMargin = containerDefaultVertMargin;
                    containerLp.bottomMargin = (int) context.getResources().getDimension(R.dimen.start_end_activity_vertical_margin);
                }
                rowView.setMinimumHeight((int) context.getResources().getDimension(R.dimen.start_end_activity_min_height));
            } else {
                containerLp.topMargin = containerDefaultVertMargin;
                containerLp.bottomMargin = containerDefaultVertMargin;
                rowView.setMinimumHeight(defaultMinHeight);
            }
            // Setting the params back makes the view lay out again with the edited margins.
            containerView.setLayoutParams(containerLp);

            User avUser;
            // The avatar shows the acting user for interviews and outgoing messages, and the
            // candidate for everything else, such as messages from the candidate.
            if (isMeetingSchedule || userNotification.getType().equals(Notification.TYPE_MESSAGE_TO_CANDIDATE)) {
                avUser = userNotification.getObject().getActingUser();
            } else {
                avUser = userNotification.getObject().getCandidate();
            }

            String profilePicURL = avUser.getProfile_photo_url();
            // Without a photo, the avatar is a coloured drawable named by the user's hex colour,
            // with the initial on top. Any pending Picasso load is cancelled first so that a load
            // started for the row's previous item cannot land over it.
            if (profilePicURL == null || profilePicURL.isEmpty()) {
                Picasso.with(context).cancelRequest(viewHolder.avatarImg);
                try {
                    // getIdentifier returns 0 when no drawable has that name, and getDrawable then
                    // throws NotFoundException, which falls back to color2.
                    Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier(avUser.getHex_color(), "drawable", context.getPackageName()));
                    viewHolder.avatarImg.setImageDrawable(drawable);
                } catch (Resources.NotFoundException ex) {
                    viewHolder.avatarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.color2));
                }
                viewHolder.initialText.setText(avUser.getInitial());
            } else {
                // With a photo, Picasso loads it cropped to a circle, and the initial is cleared
                // so it does not draw over the picture.
                Picasso.with(context).load(profilePicURL).transform(new CircleTransform()).into(viewHolder.avatarImg);
                viewHolder.initialText.setText("");
            }

            if (isMeetingSchedule) {
                Date startTime = userNotification.getObject().getInterview().getStartTime();
                viewHolder.activityImg.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_candidate_interview_added));
                viewHolder.activityText.setText(Html.fromHtml(context.getString(R.string.notification_interview_scheduled, userNotification.getObject().getActingUser().getName())));
                // With no start time the meeting time is left empty.
                if (startTime != null) {
                    String tz = userNotification.getObject().getInterview().getTzCode();
                    String dateStr = mtgDF.format(startTime);
                    // The text is the formatted start time, followed by the zone code in
                    // parentheses when one is set; a null or empty code adds nothing.
                    viewHolder.meetingTime.setText(dateStr + (tz == null || tz.isEmpty() ? "" : " (" + tz + ")"));
                } else {
                    viewHolder.meetingTime.setText("");
                }

                viewHolder.meetingTitle.setText(userNotification.getObject().getInterview().getTitle());
                // Title and location are hidden when their text ends up empty, so an interview
                // without them leaves no blank line.
                viewHolder.meetingTitle.setVisibility(viewHolder.meetingTitle.getText().equals("") ? View.GONE : View.VISIBLE);

                viewHolder.meetingLocation.setText(userNotification.getObject().getInterview().getLocation());
                viewHolder.meetingLocationContainer.setVisibility(viewHolder.meetingLocation.getText().equals("") ? View.GONE : View.VISIBLE);

                // Attendee avatars are rebuilt from scratch on every bind.
                viewHolder.meetingAttendees.removeAllViews();
                User[] attendees = userNotification.getObject().getInterview().getAttendees();
                if (attendees != null && attendees.length > 0) {
                    // numAv is how many avatar slots (size plus margin) fit in the measured
                    // container width after a margin on each side. For example, width 500, margin
                    // 10 and size 40 give (500 - 20) / 50 = 9. If the container has not been
                    // measured yet, its width is 0 and numAv is zero or below.
                    int meetingContainerW = viewHolder.meetingContainer.getWidth();
                    int numAv = (int) Math.floor((meetingContainerW - (meetingAvMargin * 2)) / (meetingAvDim + meetingAvMargin));
                    User[] users = userNotification.getObject().getInterview().getAttendees();
                    int i = 0;
                    for (User user : users) {
                        // Stops once numAv avatars are placed; a numAv of zero or less never stops
                        // early, so every attendee is added.
                        if (numAv > 0 && i == numAv)
                            break;

                        AvatarView avView = new AvatarView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(meetingAvDim, meetingAvDim);
                        lp.setMargins(0, 0, meetingAvMargin, 0);
                        avView.setLayoutParams(lp);
                        // When not all fit, the last slot that fits shows a "+N" count instead of
                        // a face. For example, 25 attendees with numAv 20 gives slot 19 showing +6.
                        if (i == numAv - 1 && users.length > numAv)
                            avView.setPlusNumber(userNotification.getObject().getInterview().getAttendees().length - i);
                        else
                            avView.setUser(user);

                        viewHolder.meetingAttendees.addView(avView);
                        i++;
                    }
                }

                // Interviews show the short time-ago form; messages use the longer footer below.
                viewHolder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(userNotification.getTimestamp().getTime(), System.currentTimeMillis()));
            } else {

                CharSequence bodyStr = userNotification.getObject().getBody();
                // Outgoing message bodies are parsed as CommonMark and rendered to HTML for the
                // HtmlTextView; other message bodies are set as plain text.
                if (userNotification.getType().equals(Notification.TYPE_MESSAGE_TO_CANDIDATE)) {
                    Parser parser = Parser.builder().build();
                    Node document = parser.parse(bodyStr.toString());
                    HtmlRenderer renderer = HtmlRenderer.builder().build();
                    CharSequence csRendered = renderer.render(document);
                    viewHolder.messageText.setHtml(csRendered.toString(), null);
                } else {
                    viewHolder.messageText.setText(bodyStr);
                }

                // The email icon is set first on every bind so a recycled row does not keep an SMS
                // icon; only a delivery method of exactly "sms" switches it.
                viewHolder.messageDeliveryMethod.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_conversation_email));
                String deliveryMethod = userNotification.getObject().getDeliveryMethod();
                if (deliveryMethod != null && deliveryMethod.equals("sms")) {
                    viewHolder.messageDeliveryMethod.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_conversation_sms));
                }

                // The error marker shows only for the state "error"; any other state, including
                // null, hides it.
                viewHolder.messageErrorContainer.setVisibility("error".equals(userNotification.getObject().getState()) ? View.VISIBLE : View.GONE);

                // Relative span such as "5 minutes ago"; a minimum resolution of 0 lets it count
                // in seconds.
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(userNotification.getTimestamp().getTime(), System.currentTimeMillis(), 0);
                if ("0 seconds ago".equals(timeAgo))
                    timeAgo = "Just now";
                // The footer uses the seen variant when the notification has a last-seen message,
                // fills in the time span and the avatar user's name, and reads the result as HTML.
                viewHolder.messageFooterText.setText(Html.fromHtml(context.getString(userNotification.getLastMessageSeen() != null ? R.string.seen_message_footer_time_ago : R.string.message_footer_time_ago, timeAgo, avUser.getName())));

                // Removes views added by an earlier bind of this row, always from index 1, until
                // only the base children remain. For example, a row that had a divider and two
                // attachments has 6 children, so index 1 is removed three times.
                while (viewHolder.conversationContainer.getChildCount() > START_CONVERSATION_CONTAINER_CHILDREN)
                    viewHolder.conversationContainer.removeViewAt(CONVERSATION_ATTACHMENT_START_INSERT_INDEX);

                if (userNotification.getObject().getAttachments() != null && userNotification.getObject().getAttachments().length > 0) {
                    // After the loop above the count is at most the base count, so this check
                    // passes whenever attachments exist.
                    if (viewHolder.conversationContainer.getChildCount() <= START_CONVERSATION_CONTAINER_CHILDREN) {
                        View attachDivider = new View(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.divider_height));
                        lp.topMargin = containerDefaultVertMargin;
                        lp.bottomMargin = containerDefaultVertMargin;
                        attachDivider.setLayoutParams(lp);
                        attachDivider.setBackgroundColor(context.getResources().getColor(R.color.message_divider));

                        // The divider goes at index 1 and attachment rows follow from index 2 in
                        // array order; null entries are skipped and leave no gap.
                        viewHolder.conversationContainer.addView(attachDivider, CONVERSATION_ATTACHMENT_START_INSERT_INDEX);

                        int insertIndex = CONVERSATION_ATTACHMENT_START_INSERT_INDEX + 1;
                        for (int j=0; j < userNotification.getObject().getAttachments().length; j++) {
                            Attachment attachment = userNotification.getObject().getAttachments()[j];
                            if (attachment != null) {
                                LinearLayout attachLayout = new LinearLayout(context);
                                LinearLayout.LayoutParams attachLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Every entry after the first array slot gets a top margin, keyed
                                // on the array index.
                                if (j > 0)
                                    attachLP.topMargin = containerDefaultVertMargin;
                                attachLayout.setLayoutParams(attachLP);
                                attachLayout.setOrientation(LinearLayout.HORIZONTAL);
                                // The listener looks the attachment up in the notification by its
                                // array index when clicked, and opens its URL in a browser.
                                final int finalJ = j;
                                attachLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ExternalUtils.startBrowser(context, userNotification.getObject().getAttachments()[finalJ].getUrl());
                                    }
                                });

                                ImageView attachImg = new ImageView(context);
                                attachImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attachment));

                                TextView attachText = new TextView(context);
                                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp2.leftMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
                                attachText.setLayoutParams(lp2);
                                attachText.setText(attachment.getFileName());
                                attachText.setLines(1);
                                // A single line ellipsized in the middle keeps both the start and
                                // the extension of a long file name visible.
                                attachText.setSingleLine();
                                attachText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                                attachLayout.addView(attachImg);
                                attachLayout.addView(attachText);

                                viewHolder.conversationContainer.addView(attachLayout, insertIndex);
                                insertIndex++;
                            }
                        }
                    }
                }
            }
        }
        return rowView;
    }

}
