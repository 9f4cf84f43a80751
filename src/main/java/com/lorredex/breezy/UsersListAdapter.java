/*
 * Backs a list of users that can switch into a search mode. While searching, the inherited items
 * list holds the search results and attendees holds the list that was shown before, and users move
 * between the two as they are added or removed. setAttendees or initTempCandidates enters that
 * mode by saving items into attendees, finishSearch leaves it by putting attendees back into
 * items, and isSearching reports which mode is active. getView draws each row of items through a
 * cached ViewHolder, using a compact style once setSmall(true) has been called.
 */
package com.lorredex.breezy;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.breezy.models.User;
import com.lorredex.breezy.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UsersListAdapter extends BreezyAdapter<User> {
    /**
     * Null outside search mode. While searching it refers to the List object that items held
     * before the search, so edits made through it change that list.
     */
    private List<User> attendees = null;
    private boolean isSmall = false;

    public UsersListAdapter(Context context) {
        super(context);
    }

    /**
     * Enters search mode while items keeps showing; a second call is ignored because attendees is
     * already set.
     */
    public void initTempCandidates() {
        if (attendees == null) {
            attendees = items;
        }
    }

    public void setSmall(boolean small) {
        isSmall = small;
    }

    /**
     * Replaces the shown list with users. The null check saves the pre-search list only on the
     * first call, so repeated searches never overwrite it with earlier results. No change
     * notification is sent here.
     */
    public void setAttendees(List<User> users) {
        if (attendees == null) {
            attendees = items;
        }

        items = users;
    }

    /**
     * Moves a user from the shown results into the saved list and redraws; outside search mode
     * nothing changes except the error log. List.remove matches by equals, so an equal but
     * distinct User object is also removed.
     */
    public void addAttendee(User attendee) {
        if (attendees != null) {
            attendees.add(attendee);
            items.remove(attendee);

            notifyDataSetChanged();
        } else {
            Log.e("UsersListAdapter", "Attendee not added! attendees null");
        }
    }

    /**
     * Outside search mode the shown list is itself the attendee list, so it is returned directly.
     */
    public List<User> getAttendees() {
        return attendees == null ? items : attendees;
    }

    /**
     * When not searching, the user is dropped from the shown list. While searching, the user is
     * taken out of the saved list and appended to the shown results, the reverse of addAttendee.
     * Both paths find the user with indexOf, so the user must be present in the list being edited.
     */
    public void removeAttendee(User attendee) {
        int index;

        if (attendees == null) {
            index = items.indexOf(attendee);
            items.remove(index);
        } else {
            index = attendees.indexOf(attendee);
            items.add(attendees.remove(index));
        }

        notifyDataSetChanged();
    }

    /**
     * Restores the saved list as the shown list and leaves search mode; no change notification is
     * sent.
     */
    public void finishSearch() {
        items = attendees;
        attendees = null;
    }

    public boolean isSearching() {
        return attendees != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // ViewHolder kept in the tag, so every per-row setting below must be reapplied on each
        // call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_candidate_list, null);

            viewHolder = new ViewHolder();
            viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.avatar_image);
            viewHolder.scoreContainer = convertView.findViewById(R.id.score_container);
            viewHolder.scoreBg = (ImageView) convertView.findViewById(R.id.score_bg);
            viewHolder.scoreText = (TextView) convertView.findViewById(R.id.score);
            viewHolder.initialText = (TextView) convertView.findViewById(R.id.avatar_initial_text);

            viewHolder.heading = (TextView) convertView.findViewById(R.id.heading);

            viewHolder.titleText = (TextView) convertView.findViewById(R.id.header_text);
            viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.subheader_text);
            viewHolder.summaryText = (TextView) convertView.findViewById(R.id.position_summary_text);
            viewHolder.updatedTimeAgoText = (TextView) convertView.findViewById(R.id.time_ago_text);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.avatarContainer = convertView.findViewById(R.id.avatar_container);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Compact style: hides the divider, applies the small title and subtitle sizes, and lets
        // the avatar container wrap its content height.
        if (isSmall) {
            viewHolder.divider.setVisibility(View.GONE);
            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
            // scaled a second time.
            viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_candidate_small_title));
            viewHolder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_candidate_small_subtitle));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.avatarContainer.getLayoutParams();
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            viewHolder.avatarContainer.setLayoutParams(lp);
        }

        // Only the first row gets the Results heading, and only in search mode; every other row
        // hides it because a recycled row may still show it.
        if (isSearching() && position == 0) {
            viewHolder.heading.setVisibility(View.VISIBLE);
            viewHolder.heading.setText("Results");
        } else {
            viewHolder.heading.setVisibility(View.GONE);
        }

        // The shared row layout has score and time views that this list always hides.
        viewHolder.scoreContainer.setVisibility(View.GONE);
        viewHolder.updatedTimeAgoText.setVisibility(View.GONE);

        // Guards against positions outside items; such a row keeps whatever its recycled view last
        // showed.
        if (position >= 0 && position < items.size()) {
            User user = items.get(position);


            String profile_image_url = user.getProfile_photo_url();
            // With a photo URL, Picasso loads the photo through CircleTransform, and the initial
            // is cleared so it does not sit over the photo.
            if (profile_image_url != null && !profile_image_url.isEmpty()) {
                Picasso.with(context)
                        .load(profile_image_url)
                        .transform(new CircleTransform()).into(viewHolder.avatarImg);

                viewHolder.initialText.setText("");
            } else {
                // Without a photo, any pending load for this recycled ImageView is cancelled, so
                // an earlier user's photo cannot arrive later and replace the placeholder.
                Picasso.with(context).cancelRequest(viewHolder.avatarImg);
                try {
                    // The color string is used as a drawable resource name. getIdentifier returns
                    // 0 for an unknown name and getDrawable(0) throws NotFoundException, which
                    // falls through to color2.
                    viewHolder.avatarImg.setImageDrawable(context.getResources().getDrawable(
                            context.getResources().getIdentifier(user.getHex_color(), "drawable", context.getPackageName())
                    ));
                } catch (Resources.NotFoundException e) {
                    viewHolder.avatarImg.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.color2
                    ));
                }

                viewHolder.initialText.setText(user.getInitial());
            }

            viewHolder.titleText.setText(user.getName());
            // Compact rows show the username with an @ prefix, e.g. "@name"; full rows show the
            // email address.
            viewHolder.subtitleText.setText(isSmall ? "@" + user.getUsername() : user.getEmail_address());
        }

        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation, so scrolling avoids repeated
     * findViewById lookups.
     */
    private class ViewHolder {
        public ImageView avatarImg;
        public TextView initialText;
        public View scoreContainer;
        public ImageView scoreBg;
        public TextView scoreText;
        public TextView heading;
        public TextView titleText;
        public TextView subtitleText;
        public TextView summaryText;
        public TextView updatedTimeAgoText;
        public View divider;
        public View avatarContainer;
    }
}
