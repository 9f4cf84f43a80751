/*
 * Models one work-history entry: company, title, summary, a current-job flag and fuzzy start and
 * end dates, carried between components through a Parcel. The text fields are typed Object, and
 * their getters return the value only when it is a String. Otherwise company and title fall back
 * to "" and summary to null. writeToParcel writes through these getters, so after a round trip the
 * text fields hold only Strings or null.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkHistory implements Parcelable {

    private Object company_name;
    private Object title;
    /**
     * Unlike company_name and title, a non-string summary reads as null, not "".
     */
    private Object summary;
    private boolean is_current;
    private FuzzyDate start_date;
    private FuzzyDate end_date;

    public String getCompany_name() {
        if (company_name instanceof String)
            return (String) company_name;
        return "";
    }
    public String getTitle() {
        if (title instanceof String)
            return (String) title;
        return "";
    }
    public String getSummary() {
        if (summary instanceof String)
            return (String) summary;
        return null;
    }
    public boolean is_current() {return is_current;}
    public FuzzyDate getStart_date() {return start_date;}
    public FuzzyDate getEnd_date() {return end_date;}

    public WorkHistory() { }

    /**
     * Must read in the same order as writeToParcel: three strings, the flag byte, then start and
     * end dates.
     */
    protected WorkHistory(Parcel in) {
        company_name = in.readString();
        title = in.readString();
        summary = in.readString();
        is_current = in.readByte() != 0;
        start_date = in.readParcelable(FuzzyDate.class.getClassLoader());
        end_date = in.readParcelable(FuzzyDate.class.getClassLoader());
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through the getters, so a non-string company or title is stored as "" and a
        // non-string summary as null.
        dest.writeString(getCompany_name());
        dest.writeString(getTitle());
        dest.writeString(getSummary());
        dest.writeByte((byte) (is_current ? 1 : 0));
        // Both dates are nested Parcelables, read back with FuzzyDate's class loader in the same
        // start-then-end order.
        dest.writeParcelable(start_date, flags);
        dest.writeParcelable(end_date, flags);
    }

    public static final Creator<WorkHistory> CREATOR = new Creator<WorkHistory>() {
        @Override
        public WorkHistory createFromParcel(Parcel in) {
            return new WorkHistory(in);
        }

        @Override
        public WorkHistory[] newArray(int size) {
            return new WorkHistory[size];
        }
    };
}
