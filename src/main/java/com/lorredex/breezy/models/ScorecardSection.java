/*
 * Groups a named list of scorecard criteria and carries it as a Parcel and as JSON, handing each
 * criterion to its own writers. writeToParcel writes the criteria array before the name, and the
 * Parcel constructor reads them in the same order.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class ScorecardSection implements Parcelable {
    public static final Creator<ScorecardSection> CREATOR = new Creator<ScorecardSection>() {
        @Override
        public ScorecardSection createFromParcel(Parcel in) {
            return new ScorecardSection(in);
        }

        @Override
        public ScorecardSection[] newArray(int size) {
            return new ScorecardSection[size];
        }
    };

    private ScorecardCriterion criteria[];
    private String name;

    public ScorecardCriterion[] getCriteria() {
        return criteria;
    }

    public String getName() {
        return name;
    }

    public void writeJSONObject(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();
            jsonWriter.name("criteria");
            jsonWriter.beginArray();
            // Criteria must be non-null here; a null array makes the loop throw, and the exception
            // is caught and passed to Reporter with the writer left inside the open array.
            for (ScorecardCriterion criterion : criteria) {
                criterion.writeJSONObject(jsonWriter);
            }
            jsonWriter.endArray();
            jsonWriter.name("name").value(this.getName());
            jsonWriter.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("ScorecardSection.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null criteria array is written as a null marker and read back as null by
        // createTypedArray.
        dest.writeTypedArray(this.criteria, flags);
        dest.writeString(this.name);
    }

    protected ScorecardSection(Parcel in) {
        this.criteria = in.createTypedArray(ScorecardCriterion.CREATOR);
        this.name = in.readString();
    }

    public ScorecardSection() {
    }
}
