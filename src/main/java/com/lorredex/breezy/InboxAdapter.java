/*
 * Binds each InboxNotification to a recycled inbox row through a ViewHolder kept in the view's
 * tag, filling in the avatar photo or a colored initial, the candidate's name and headline, a
 * reply marker, the message body rendered from HTML, and a short time-ago label.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredex.breezy.models.InboxNotification;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.ui.CircleTransform;
import com.lorredex.breezy.utils.TimeDisplayUtils;
import com.squareup.picasso.Picasso;

public class InboxAdapter extends BreezyAdapter<InboxNotification> {

    public InboxAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are inflated once and then reused, and the holder spares the findViewById lookups
        // on later binds.
        if (convertView == null) {

            // Create the view
            convertView = inflater.inflate(R.layout.row_inbox, null);

            // create the view holder
            holder = new ViewHolder();
            holder.avatarImg = (ImageView) convertView.findViewById(R.id.avatar_image);
            holder.initialText = (TextView) convertView.findViewById(R.id.avatar_initial_text);
            holder.timeAgoText = (TextView) convertView.findViewById(R.id.time_ago_text);
            holder.candidateNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.candidateTitleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.replyIndicator = convertView.findViewById(R.id.reply_indicator);
            holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            convertView.setTag(holder);
        } else {
            // get the holder from the tag
            holder = (ViewHolder) convertView.getTag();
        }

        // Update the view
        if (position >= 0 && position < items.size()) {

            InboxNotification notif = items.get(position);

            User candidate = notif.getCandidate();

            String picUrl = candidate.getProfile_photo_url();
            // A photo URL is loaded through Picasso with a circular crop, and the initial is
            // cleared. Otherwise any pending load for this reused view is cancelled so that it
            // cannot overwrite the fallback image.
            if(picUrl != null && !picUrl.isEmpty()) {
                Picasso.with(context).load(picUrl).transform(new CircleTransform()).into(holder.avatarImg);
                holder.initialText.setText("");
            } else {
                Picasso.with(context).cancelRequest(holder.avatarImg);
                try {
                    // The candidate's hex color names a drawable resource. getIdentifier returns 0
                    // when none matches, getDrawable then throws NotFoundException, and the row
                    // falls back to color2.
                    holder.avatarImg.setImageDrawable(
                            context.getResources().getDrawable(
                                    context.getResources().getIdentifier(
                                            candidate.getHex_color(), "drawable", context.getPackageName())));
                } catch (Resources.NotFoundException e) {
                    holder.avatarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.color2));
                }

                holder.initialText.setText(candidate.getInitial());
            }

            // The marker shows when the sender's ID differs from the candidate ID, meaning the
            // last message did not come from the candidate.
            holder.replyIndicator.setVisibility(notif.getFrom().get_id().equals(notif.getCandidateID())
                    ? View.GONE
                    : View.VISIBLE);

            holder.candidateNameText.setText(notif.getCandidate().getName());

            String headline = notif.getCandidate().getHeadline();
            // The headline line collapses when the headline is null or empty.
            holder.candidateTitleText.setVisibility(headline != null && !headline.isEmpty() ? View.VISIBLE : View.GONE);
            holder.candidateTitleText.setText(headline);

            holder.messageText.setText(Html.fromHtml(notif.getBody()));
            // The age is computed against the current clock each time the row is bound.
            holder.timeAgoText.setText(TimeDisplayUtils.getShortTimeAgo(notif.getLastMessageDate().getTime(), System.currentTimeMillis()));

        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView avatarImg;
        public TextView initialText;
        public TextView timeAgoText;
        public TextView candidateNameText;
        public TextView candidateTitleText;
        public View replyIndicator;
        public TextView messageText;
    }
}
