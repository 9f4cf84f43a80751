/*
 * Holds one education entry whose school name, field and degree may arrive as any value, exposing
 * them as strings and parcelling them with a current flag and start and end dates.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Education implements Parcelable {
    /**
     * Kept as Object so any value type can be stored; the getters return "" for null or non-String
     * values.
     */
    private Object school_name;
    private Object field_of_study;
    private Object degree;
    private boolean is_current;
    private FuzzyDate start_date;
    private FuzzyDate end_date;

    public Education() {

    }

    public String getSchool_name() {
        return school_name instanceof String ? (String) school_name : "";
    }

    public String getField_of_study() {
        return field_of_study instanceof String ? (String) field_of_study : "";
    }

    public String getDegree() {
        return degree instanceof String ? (String) degree : "";
    }

    public boolean is_current() {
        return is_current;
    }

    public FuzzyDate getStart_date() {
        return start_date;
    }

    public FuzzyDate getEnd_date() {
        return end_date;
    }

    /**
     * Reads in the same order writeToParcel writes: three strings, then a byte where nonzero means
     * current, then the start and end dates.
     */
    protected Education(Parcel in) {
        school_name = in.readString();
        field_of_study = in.readString();
        degree = in.readString();
        is_current = in.readByte() != 0;
        start_date = in.readParcelable(FuzzyDate.class.getClassLoader());
        end_date = in.readParcelable(FuzzyDate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes through the getters, so a non-String name, field or degree is sent as "" and
        // reads back as an empty string, not the original value.
        dest.writeString(getSchool_name());
        dest.writeString(getField_of_study());
        dest.writeString(getDegree());
        dest.writeByte((byte) (is_current ? 1 : 0));
        dest.writeParcelable(start_date, flags);
        dest.writeParcelable(end_date, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel in) {
            return new Education(in);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };
}
