/*
 * Models one notification entry: its id, type, stream and owner ids, a nested Notification payload
 * and two timestamps. It can be sent through a Parcel and written as a JSON object. writeToParcel
 * and the Parcel constructor handle the fields in the same order, and both timestamps use -1 to
 * stand for null. writeJSONObject leaves out the payload and either timestamp when they are null,
 * writes the remaining keys even when they are null, and reports failures through Reporter instead
 * of throwing.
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

public class UserNotification<T> implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("stream_id")
    private String streamID;
    /**
     * Stored as a nested Parcelable and as a nested JSON object; it is null when absent.
     */
    @SerializedName("object")
    private Notification object;
    @SerializedName("timestamp")
    private Date timestamp;
    @SerializedName("user_id")
    private String userID;
    @SerializedName("company_id")
    private String companyID;
    @SerializedName("last_message_seen")
    private Date lastMessageSeen;

    // Getters
    public String getID() {return id;}
    public String getType() {return type;}
    public String getStreamID() {return streamID;}
    public Notification getObject() {return object;}
    public Date getTimestamp() {return timestamp;}
    public String getUserID() {return userID;}
    public String getCompanyID() {return companyID;}
    public Date getLastMessageSeen() {return lastMessageSeen;}

    public UserNotification() { }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(streamID);
        // Read back with Notification's class loader in the Parcel constructor, so its position in
        // the write order matters.
        dest.writeParcelable(object, flags);
        // -1 marks a null timestamp; the constructor maps it back to null.
        dest.writeLong((timestamp != null) ? timestamp.getTime() : -1);
        dest.writeString(userID);
        dest.writeString(companyID);
        dest.writeLong((lastMessageSeen != null) ? lastMessageSeen.getTime() : -1);
    }

    /**
     * Reads in the same order as writeToParcel; changing either method alone would shift every
     * later field.
     */
    protected UserNotification(Parcel in) {
        id = in.readString();
        type = in.readString();
        streamID = in.readString();
        object = in.readParcelable(Notification.class.getClassLoader());
        long tmpTimestamp = in.readLong();
        timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        userID = in.readString();
        companyID = in.readString();
        long tmpLastMessageSeen = in.readLong();
        // Uses the same -1 sentinel as the timestamp, with the test written the other way round.
        lastMessageSeen = tmpLastMessageSeen != -1 ? new Date(tmpLastMessageSeen) : null;
    }

    /**
     * Declared with the raw type, so the objects it rebuilds are not tied to any type argument.
     */
    public static final Creator<UserNotification> CREATOR = new Creator<UserNotification>() {
        @Override
        public UserNotification createFromParcel(Parcel in) {
            return new UserNotification(in);
        }

        @Override
        public UserNotification[] newArray(int size) {
            return new UserNotification[size];
        }
    };

    public void writeJSONObject(JsonWriter writer) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            // The pattern ends in a literal 'Z', so the clock fields are formatted in UTC to match
            // it.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            writer.beginObject();
            writer.name("_id").value(getID());
            writer.name("type").value(getType());
            writer.name("stream_id").value(getStreamID());
            if (getObject() != null) {
                writer.name("object");
                getObject().writeJSONObject(writer);
            }
            if (getTimestamp() != null)
                writer.name("timestamp").value(sdf.format(getTimestamp()));
            writer.name("user_id").value(getUserID());
            writer.name("company_id").value(getCompanyID());
            if (getLastMessageSeen() != null)
                writer.name("last_message_seen").value(sdf.format(getLastMessageSeen()));
            writer.endObject();

        } catch (Exception ex) {
            // Errors from the writer or from the nested payload end up here, and the JSON output
            // may stop mid-object.
            ex.printStackTrace();
            Reporter.log("UserNotification.java/writeJSONObject() Caught exception:" + ex.toString());
            Reporter.send();
        }
    }
}
