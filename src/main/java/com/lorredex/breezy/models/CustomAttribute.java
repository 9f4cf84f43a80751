/*
 * Holds one named attribute value with its id, owning company id and a secure flag, filled from
 * JSON by Gson and passed between Android components as a Parcelable. Gson maps _id and company_id
 * through @SerializedName and the other fields by their own names. There are no setters, so values
 * are set by Gson or by the Parcel constructor.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomAttribute implements Parcelable {
    @SerializedName("_id")
    private String id;

    @SerializedName("company_id")
    private String companyID;

    private String name;
    private String value;
    private boolean secure;

    public CustomAttribute() {}

    /**
     * Reads in the order writeToParcel writes: id, company id, name, value, then the secure flag
     * as a byte where non-zero means true.
     */
    protected CustomAttribute(Parcel in) {
        id = in.readString();
        companyID = in.readString();
        name = in.readString();
        value = in.readString();
        secure = in.readByte() != 0;
    }

    public static final Creator<CustomAttribute> CREATOR = new Creator<CustomAttribute>() {
        @Override
        public CustomAttribute createFromParcel(Parcel in) {
            return new CustomAttribute(in);
        }

        @Override
        public CustomAttribute[] newArray(int size) {
            return new CustomAttribute[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(companyID);
        parcel.writeString(name);
        parcel.writeString(value);
        parcel.writeByte((byte) (secure ? 1 : 0));
    }
}
