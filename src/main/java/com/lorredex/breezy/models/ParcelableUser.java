/*
 * Takes a snapshot of a User's display fields into a Parcelable so they can pass between Android
 * components, and rebuilds it from a Parcel. For a Candidate it also fills a title, falling back
 * to the first work-history entry when the candidate has no title of its own. writeToParcel and
 * the Parcel constructor share a fixed nine-field order, with auth_by last.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableUser implements Parcelable {
    private String _id;
    private String name;
    private String username;
    private String email_address;
    private String initial;
    private String title;
    private String hex_color;
    private String profile_photo_url;
    /**
     * The User constructor never sets this, so it stays null unless the object was rebuilt from a
     * Parcel that carried a value.
     */
    private AuthBy auth_by;

    public ParcelableUser(User user) {
        this._id = user.get_id();
        this.name = user.getName();
        this.username = user.getUsername();
        this.email_address = user.getEmail_address();
        // String.valueOf turns whatever getInitial returns into a String before it is stored.
        this.initial = String.valueOf(user.getInitial());
        // A user who is not a Candidate gets no title, and it stays null.
        if (user instanceof Candidate) {
            Candidate candidate = (Candidate) user;
            // An empty or null candidate title falls back to the first work-history entry, written
            // as title, " @ ", company. For example, Designer and Studio give "Designer @ Studio".
            if (candidate.getTitle() == null || candidate.getTitle().isEmpty()) {
                // A null or empty work history throws, the catch swallows it and the title stays
                // null. A null title or company inside the entry is concatenated as the text
                // "null".
                try {
                    this.title = ((Candidate) user).getWork_history()[0].getTitle() + " @ "
                            + ((Candidate) user).getWork_history()[0].getCompany_name();
                } catch (IndexOutOfBoundsException | NullPointerException e) {}
            } else {
                this.title = candidate.getTitle();
            }
        }
        this.hex_color = user.getHex_color();
        this.profile_photo_url = user.getProfile_photo_url();
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getInitial() {
        return initial;
    }

    public String getTitle() {
        return title;
    }

    public String getHex_color() {
        return hex_color;
    }

    public String getProfile_photo_url() {
        return profile_photo_url;
    }

    public AuthBy getAuth_by() {
        return auth_by;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(email_address);
        dest.writeString(initial);
        dest.writeString(title);
        dest.writeString(hex_color);
        dest.writeString(profile_photo_url);
        dest.writeParcelable(auth_by, flags);
    }

    /**
     * Reads the nine fields in the order writeToParcel writes them. auth_by is last and needs
     * AuthBy's class loader to find its CREATOR.
     */
    private ParcelableUser(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.username = in.readString();
        this.email_address = in.readString();
        this.initial = in.readString();
        this.title = in.readString();
        this.hex_color = in.readString();
        this.profile_photo_url = in.readString();
        this.auth_by = in.readParcelable(AuthBy.class.getClassLoader());
    }

    public static final Creator<ParcelableUser> CREATOR = new Creator<ParcelableUser>() {
        @Override
        public ParcelableUser createFromParcel(Parcel in) {
            return new ParcelableUser(in);
        }

        @Override
        public ParcelableUser[] newArray(int size) {
            return new ParcelableUser[size];
        }
    };

}
