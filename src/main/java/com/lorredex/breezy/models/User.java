/*
 * Holds one user record whose field names match JSON keys, using SerializedName where they differ,
 * and carries it between Android components through a Parcel or writes it out as a JSON object.
 * Several fields are typed Object, so their getters return the value only when it is a String and
 * otherwise return an empty string. writeToParcel and the Parcel constructor have to handle the
 * same fields in the same order, because a Parcel stores values without names. The two copy
 * constructors take only the identity and display fields.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class User implements Parcelable {

    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_DECLINED = "declined";

    private String _id;

    /**
     * Typed Object so any JSON value can be stored here; getEmail_address, writeToParcel and
     * writeJSONObject all treat a non-string value as "".
     */
    private Object email_address;
    private String hex_color;
    /**
     * Stored as a single char; writeToParcel writes it as an int and the Parcel constructor casts
     * it back.
     */
    private char initial;
    private Object name;
    private Object username;
    private boolean founder;
    private String status;
    private Object profile_photo_url;
    private Date updated_date;
    public boolean isOrganizer;

    @SerializedName("auth_by")
    private AuthBy auth_by;

    @SerializedName("attendee_status")
    private String attendeeStatus;

    // Getters
    public String get_id() {return _id;}
    public String getEmail_address() {
        if (email_address instanceof String)
            return (String) email_address;
        return "";
    }
    /**
     * True only for a non-empty String; a non-string value counts as absent because the getter has
     * already turned it into "".
     */
    public boolean hasEmailAddress() {return getEmail_address() != null && !getEmail_address().isEmpty();}
    public String getHex_color() {return hex_color;}
    /**
     * Uppercases the single stored character, so 'j' gives "J"; the result is always one character
     * long, which the copy constructors rely on.
     */
    public String getInitial() {return Character.toString(initial).toUpperCase();}
    public String getName() {
        if (name instanceof String)
            return ((String)name).trim();
        return "";
    }
    public String getUsername() {
        if (username instanceof String)
            return (String) username;
        return "";
    }
    public boolean isFounder() {return founder;}
    public String getStatus() {return status;}
    public String getProfile_photo_url() {
        if (profile_photo_url instanceof String)
            return (String) profile_photo_url;
        return "";
    }
    public Date getUpdated_date() {return updated_date;}
    public void setUpdated_date(Date updated_date) {this.updated_date = updated_date;}
    public boolean isOrganizer() {return isOrganizer;}
    public void setOrganizer(boolean organizer) {isOrganizer = organizer;}
    public String getAttendeeStatus() {return attendeeStatus;}
    public AuthBy getAuth_by() {return auth_by;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        // A non-string value is flattened to "" here, so after a Parcel round trip the field holds
        // "" instead of the original object; the getter returns "" either way.
        dest.writeString((email_address instanceof String) ? (String) email_address : "");
        dest.writeString(hex_color);
        dest.writeInt(initial);
        dest.writeString((name instanceof String) ? (String) name : "");
        dest.writeString((username instanceof String) ? (String) username : "");
        dest.writeByte((byte) (founder ? 1 : 0));
        dest.writeString(status);
        dest.writeString((profile_photo_url instanceof String) ? (String) profile_photo_url : "");
        // -1 stands for a null date, and the Parcel constructor turns -1 back into null.
        dest.writeLong((updated_date != null) ? updated_date.getTime() : -1);
        dest.writeByte((byte) (isOrganizer ? 1 : 0));
        dest.writeString(attendeeStatus);
        dest.writeParcelable(auth_by, flags);
    }

    @Override
    public int describeContents() {return 0;}
    public User() { }

    /**
     * Copies _id, name, username, email, initial, color, photo and auth_by; founder, status,
     * updated_date, isOrganizer and attendeeStatus stay at their defaults, and auth_by is the same
     * object as in the source, not a copy.
     */
    public User(User other) {
        _id = other.get_id();
        name = other.getName();
        username = other.getUsername();
        email_address = other.getEmail_address();
        // getInitial always returns one character, so charAt(0) is in range; the copy ends up with
        // the uppercased initial, so 'm' becomes 'M'.
        initial = other.getInitial().charAt(0);
        hex_color = other.getHex_color();
        profile_photo_url = other.getProfile_photo_url();
        auth_by = other.getAuth_by();
    }

    public User(ParcelableUser user) {
        _id = user.get_id();
        name = user.getName();
        username = user.getUsername();
        email_address = user.getEmail_address();
        initial = user.getInitial().charAt(0);
        hex_color = user.getHex_color();
        profile_photo_url = user.getProfile_photo_url();
        auth_by = user.getAuth_by();
    }
    public void setEmail_address(Object emailAddress) {
        email_address = emailAddress;
    }
    public void setHex_color(String color) {
        hex_color = color;
    }
    public void setInitial(char initialStr) {
        initial = initialStr;
    }
    public void setName(Object n) {
        name = n;
    }

    /**
     * Writes exactly one JSON value, so a caller can place it right after writer.name(...);
     * updated_date and auth_by are left out when null, and every other key is always written.
     */
    public void writeJSONObject(JsonWriter writer) {
        try {
            // The 'Z' is a literal character, so the digits are set to UTC to match it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            writer.beginObject();
            writer.name("_id").value(get_id());
            writer.name("email_address").value(getEmail_address());
            writer.name("hex_color").value(getHex_color());
            // The JSON gets the uppercased one-character string, not the raw stored char.
            writer.name("initial").value(getInitial());
            writer.name("name").value(getName());
            writer.name("username").value(getUsername());
            writer.name("founder").value(isFounder());
            writer.name("status").value(getStatus());
            writer.name("profile_photo_url").value(getProfile_photo_url());
            if (getUpdated_date() != null)
                writer.name("updated_date").value(sdf.format(getUpdated_date()));
            if (getAuth_by() != null) {
                writer.name("auth_by");
                // AuthBy writes the nested value right after the "auth_by" name, which keeps this
                // object well formed.
                getAuth_by().writeJSONObject(writer);
            }
            writer.name("isOrganizer").value(isOrganizer());
            writer.name("attendee_status").value(getAttendeeStatus());
            writer.endObject();

        } catch (Exception ex) {
            // Any exception, including an IOException from the writer, is reported here instead of
            // thrown, and the writer may be left partway through the object.
            ex.printStackTrace();
            Reporter.log("User.java/writeJSONObject() Caught exception:" + ex.toString());
            Reporter.send();
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes; the four Object fields always come back
     * as Strings because writeToParcel never writes null for them.
     */
    protected User(Parcel in) {
        _id = in.readString();
        email_address = in.readString();
        hex_color = in.readString();
        initial = (char)in.readInt();
        name = in.readString();
        username = in.readString();
        founder = in.readByte() != 0;
        status = in.readString();
        profile_photo_url = in.readString();
        long tmpUpdated_date = in.readLong();
        updated_date = tmpUpdated_date == -1 ? null : new Date(tmpUpdated_date);
        isOrganizer = in.readByte() != 0;
        attendeeStatus = in.readString();
        auth_by = in.readParcelable(AuthBy.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild a User from a Parcel and to allocate typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
