/*
 * Wraps one optional CompanyATS, held by Company as its settings, and forwards Parcel and JSON
 * work to it. The Parcel holds just that one nested Parcelable, null included. In JSON a null ats
 * gives {}, otherwise its object sits under the key ats.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class CompanySettings implements Parcelable {
    private CompanyATS ats;

    public CompanySettings() {}

    protected CompanySettings(Parcel in) {
        ats = in.readParcelable(CompanyATS.class.getClassLoader());
    }

    public static final Creator<CompanySettings> CREATOR = new Creator<CompanySettings>() {
        @Override
        public CompanySettings createFromParcel(Parcel in) {
            return new CompanySettings(in);
        }

        @Override
        public CompanySettings[] newArray(int size) {
            return new CompanySettings[size];
        }
    };

    public CompanyATS getATS() { return ats; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ats, flags);
    }

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();

            // The nested object begins and ends its own object in the same writer, so the
            // endObject below closes this one.
            if (ats != null) {
                writer.name("ats");
                ats.writeJSONObject(writer);
            }

            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("CompanySettings.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
