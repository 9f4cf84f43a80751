/*
 * Holds a date that may lack a month or a year, each kept as an Object so only numeric values
 * count. The getters return the value as an Integer, or null when it is absent or not a Number.
 * Parcelling stores each part as an int, with 0 for absent.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FuzzyDate implements Parcelable {
    private Object month;
    private Object year;

    /**
     * Sets only the year from a digit string: "2019" gives year 2019 and no month, an empty string
     * leaves both absent, and non-numeric text throws NumberFormatException.
     */
    public FuzzyDate(String date) {
        if (!date.isEmpty()) {
            year = Integer.valueOf(date);
        }
    }

    public Integer getMonth() {
        if (month instanceof Number) {
            return ((Number) month).intValue();
        }

        return null;
    }

    public Integer getYear() {
        if (year instanceof Number) {
            return ((Number) year).intValue();
        }

        return null;
    }

    protected FuzzyDate(Parcel in) {
        if (in == null) { return; }

        // 0 marks a missing value
        Integer monthValue = in.readInt();
        this.month = monthValue == 0 ? null : monthValue;
        Integer yearValue = in.readInt();
        this.year = yearValue == 0 ? null : yearValue;
    }

    public static final Creator<FuzzyDate> CREATOR = new Creator<FuzzyDate>() {
        @Override
        public FuzzyDate createFromParcel(Parcel in) {
            return new FuzzyDate(in);
        }

        @Override
        public FuzzyDate[] newArray(int size) {
            return new FuzzyDate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) { return; }

        Integer month = getMonth();
        dest.writeInt(month != null ? month.intValue() : 0);
        Integer year = getYear();
        dest.writeInt(year != null ? year.intValue() : 0);
    }
}
