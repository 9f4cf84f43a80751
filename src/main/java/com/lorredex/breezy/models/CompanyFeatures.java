/*
 * Holds two feature flags that travel through an Android Parcel and into JSON. video_interview is
 * a plain boolean, while mobile has three states (true, false or absent) and canMobile treats
 * absent as enabled. The Parcel keeps the null state, while the JSON output folds it through
 * canMobile.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

public class CompanyFeatures implements Parcelable {
    @SerializedName("video_interview")
    private boolean videoInterview;
    private Boolean mobile; // Could be null

    public CompanyFeatures() {}

    protected CompanyFeatures(Parcel in) {
        videoInterview = in.readByte() != 0;
        mobile = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<CompanyFeatures> CREATOR = new Creator<CompanyFeatures>() {
        @Override
        public CompanyFeatures createFromParcel(Parcel in) {
            return new CompanyFeatures(in);
        }

        @Override
        public CompanyFeatures[] newArray(int size) {
            return new CompanyFeatures[size];
        }
    };

    public boolean canVideoInterview() {
        return videoInterview;
    }

    public boolean canMobile() {
        // null gives true, TRUE gives true, FALSE gives false; only an explicit false turns it
        // off.
        return mobile == null || mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (videoInterview ? 1 : 0));
        // writeValue tags the value's type, so null, true and false all come back as written
        // through readValue.
        dest.writeValue(mobile);
    }

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("video_interview").value(videoInterview);
            // Writes canMobile(), so a null mobile appears as true and the null is not kept in
            // JSON.
            writer.name("mobile").value(canMobile());
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("CompanyFeatures.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
