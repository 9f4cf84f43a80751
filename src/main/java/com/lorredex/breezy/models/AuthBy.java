/*
 * Holds a source name, a user id at that source and a creation date. It is Parcelable, with the
 * date carried as epoch milliseconds, and writeJSONObject emits the same three fields with the
 * date as an ISO-8601 UTC string.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AuthBy implements Parcelable {
    private String source;
    private String source_user_id;
    private Date creation_date;

    public String getSource() {
        return source;
    }

    public String getSource_user_id() {
        return source_user_id;
    }

    public Date getCreation_date() {
        return creation_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(source_user_id);
        // -1 stands for a missing date; a real date exactly one millisecond before the epoch would
        // also read back as null.
        dest.writeLong(creation_date != null ? creation_date.getTime() : -1);
    }

    public AuthBy() {}

    protected AuthBy(Parcel in) {
        source = in.readString();
        source_user_id = in.readString();
        long tmpCreation_date = in.readLong();
        // Reverses the -1 marker written by writeToParcel.
        creation_date = tmpCreation_date == -1 ? null : new Date(tmpCreation_date);
    }

    public static final Creator<AuthBy> CREATOR = new Creator<AuthBy>() {
        @Override
        public AuthBy createFromParcel(Parcel source) {
            return new AuthBy(source);
        }

        @Override
        public AuthBy[] newArray(int size) {
            return new AuthBy[size];
        }
    };

    public void writeJSONObject(JsonWriter writer) {
        // Formats in UTC to match the literal 'Z' suffix. It is created on each call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat ISOFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Example: new Date(0) is written as "1970-01-01T00:00:00.000Z".
        ISOFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            writer.beginObject();
            {
                writer.name("source").value(getSource());
                writer.name("source_user_id").value(getSource_user_id());
                // A null creation date is written as null.
                writer.name("creation_date").value(getCreation_date() == null ? null : ISOFormat.format(getCreation_date()));
            }
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("AuthBy.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
