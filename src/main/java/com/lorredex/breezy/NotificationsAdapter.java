/*
 * Builds each notification row: an avatar, a type-specific HTML sentence and a short time-ago
 * label. Rows are recycled through a ViewHolder kept in each view's tag. The avatar shows the
 * candidate for candidate messages and additions and otherwise the acting user, falling back to
 * the signed-in user. A profile photo is loaded into the avatar through Picasso when one exists;
 * otherwise a color drawable and the person's initial are shown.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredex.breezy.models.Notification;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.ui.CircleTransform;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.TimeDisplayUtils;
import com.squareup.picasso.Picasso;

public class NotificationsAdapter<T> extends BreezyAdapter<UserNotification<T>> {

    public NotificationsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row caches its child views in a ViewHolder in the tag, so recycled rows skip
        // findViewById.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.row_notification,null);
            viewHolder = new ViewHolder();
            viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.avatar_image);
            viewHolder.notificationText = (TextView) convertView.findViewById(R.id.text);
            viewHolder.initialText = (TextView) convertView.findViewById(R.id.avatar_initial_text);
            viewHolder.timeAgoText = (TextView) convertView.findViewById(R.id.time_ago_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An out-of-range position returns the row without binding, so a recycled view keeps its
        // old content.
        if(position <0 || position >= items.size()) return convertView;
        UserNotification<T> notification = items.get(position);
        User actingUser;
        // For candidate messages and additions the avatar shows the candidate; for all other types
        // it shows the acting user, or the signed-in user when there is none.
        if(Notification.TYPE_MESSAGE_FROM_CANDIDATE.equals(notification.getType()) || Notification.TYPE_CANDIDATE_ADDED.equals(notification.getType()))
            actingUser = notification.getObject().getCandidate();
        else
            actingUser = notification.getObject().getActingUser();
        if (actingUser == null)
            actingUser = UserManager.getCurrentUser(context);
        String imageUrl = actingUser.getProfile_photo_url();
        if (imageUrl == null || imageUrl.isEmpty()) {
            // A pending photo load from the row's earlier use is cancelled so it cannot overwrite
            // the color avatar set here.
            Picasso.with(context).cancelRequest(viewHolder.avatarImg);
            try {
                // An unknown color name gives identifier 0, which throws NotFoundException and
                // falls back to color2.
                viewHolder.avatarImg.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(actingUser.getHex_color(), "drawable", context.getPackageName())));
            } catch (Resources.NotFoundException e) {
                viewHolder.avatarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.color2));
            }
            viewHolder.initialText.setText(actingUser.getInitial());
        } else {
            // The initial is cleared so it does not sit on top of the photo.
            Picasso.with(context).load(imageUrl).transform(new CircleTransform()).into(viewHolder.avatarImg);
            viewHolder.initialText.setText("");
        }
        String contentStr;
        // Candidate messages name the candidate and position; candidate additions name the adder
        // when there is one and otherwise read as an application; every other type reads as a
        // mention of the candidate, naming the mentioner when known.
        if(notification.getType().equals(Notification.TYPE_MESSAGE_FROM_CANDIDATE)){
            contentStr = context.getResources().getString(R.string.notification_message_from_candidate,actingUser.getName(),notification.getObject().getPosition().getName());

        } else if(notification.getType().equals(Notification.TYPE_CANDIDATE_ADDED)){
            if(notification.getObject().getActingUser() != null)
                contentStr = context.getResources().getString(R.string.notification_candidate_added_to,actingUser.getName(),notification.getObject().getPosition().getName(),notification.getObject().getActingUser().getName());
            else
                contentStr = context.getResources().getString(R.string.notification_candidate_applied,actingUser.getName(),notification.getObject().getPosition().getName());

        } else {
            if(notification.getObject().getActingUser() != null)
                contentStr = context.getResources().getString(R.string.notification_user_mentioned,notification.getObject().getActingUser().getName(),notification.getObject().getCandidate().getName());
            else
                contentStr = context.getResources().getString(R.string.notification_mentioned,notification.getObject().getCandidate().getName());

        }
        // The formatted string is parsed as HTML, so any markup in the resources is rendered
        // rather than shown.
        viewHolder.notificationText.setText(Html.fromHtml(contentStr));
        // Age is measured from the notification timestamp to the current clock at bind time, so it
        // changes only when the row is rebound.
        viewHolder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(notification.getTimestamp().getTime(), System.currentTimeMillis()));
        return convertView;
    }
    /**
     * Holds one row's child views, created once per inflated row and kept in its tag.
     */
    private class ViewHolder {
        public ImageView avatarImg;
        public TextView notificationText,initialText,timeAgoText;
    }
}
