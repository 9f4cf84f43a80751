/*
 * Holds the applicant count of a position, decoded from the applicant_count JSON key, and carries
 * it through Android Parcels and JsonWriter output.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

public class PositionStats implements Parcelable {
    /**
     * Stays 0 when the decoded JSON has no applicant_count key.
     */
    @SerializedName("applicant_count") private int applicantCount;

    public int getApplicantCount() {
        return applicantCount;
    }

    public PositionStats() {
    }

    protected PositionStats(Parcel in) {
        // The count travels as one int, so the read must match the single writeInt in
        // writeToParcel.
        this.applicantCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.applicantCount);
    }

    public static final Parcelable.Creator<PositionStats> CREATOR = new Parcelable.Creator<PositionStats>() {
        @Override
        public PositionStats createFromParcel(Parcel source) {
            return new PositionStats(source);
        }

        @Override
        public PositionStats[] newArray(int size) {
            return new PositionStats[size];
        }
    };

    /**
     * Writes an object with the single key applicant_count. For example, a count of 12 gives
     * {"applicant_count":12}. Errors are printed and reported through Reporter rather than thrown.
     */
    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("applicant_count").value(applicantCount);
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("PositionStats.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
