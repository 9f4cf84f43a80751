/*
 * Shows a user either as a circular photo or as a colored background with the user's initial,
 * using a layout inflated once at construction. setUser takes the photo path when the user has a
 * non-empty photo URL and loads it through Picasso with CircleTransform. Otherwise it looks up a
 * drawable named by the user's color and falls back to color2 when that lookup fails.
 * setPlusNumber reuses the same two views for a "+n" badge with no image.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.breezy.R;
import com.lorredex.breezy.models.User;
import com.squareup.picasso.Picasso;

public class AvatarView extends RelativeLayout {

    private TextView initialText;
    private ImageView avatarView;

    public AvatarView(Context context) {
        super(context);
        init();
    }

    /**
     * u must not be null, because its photo URL is read first.
     */
    public void setUser(User u) {
        String photo = u.getProfile_photo_url();
        if (photo != null && !photo.isEmpty()) {
            Picasso.with(getContext()).load(photo).transform(new CircleTransform()).into(avatarView);
            // Clears any initial left over from an earlier setUser call on the same view.
            initialText.setText("");
        } else {
            try {
                // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
                // throws the NotFoundException caught below.
                Drawable color = getResources().getDrawable(
                        getResources().getIdentifier(u.getHex_color(),"drawable", getContext().getPackageName()));
                avatarView.setImageDrawable(color);
            } catch (NullPointerException ne) {
                avatarView.setImageDrawable(getResources().getDrawable(R.drawable.color2));
            } catch (Resources.NotFoundException ne) {
                avatarView.setImageDrawable(getResources().getDrawable(R.drawable.color2));
            }
            initialText.setText(u.getInitial());
        }
    }

    public void setPlusNumber(int n) {
        // With n = 3 the text reads "+3". The image is cleared so only the text shows.
        initialText.setText("+"+n);
        avatarView.setImageDrawable(null);
    }

    private void init() {
        // Inflates into this layout itself, so the child lookups below must come after it.
        inflate(getContext(), R.layout.view_avatar, this);
        initialText = (TextView) findViewById(R.id.avatar_initial_text);
        avatarView = (ImageView) findViewById(R.id.avatar_image);
    }
}
