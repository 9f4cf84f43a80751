/*
 * Copies four string fields out of a Position into a small Parcelable so they can pass between
 * Android components, and rebuilds the object from a Parcel. The Position constructor takes a
 * one-time snapshot, so later changes to the source Position do not show here.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

// A lightweight parcelable position object containing only a few fields
public class ParcelablePosition implements Parcelable {
    private String _id;
    private String friendly_id;
    private String name;
    private String org_type;

    /**
     * Throws NullPointerException for a null position. The name comes from Position.getName, so a
     * source name that is not a String arrives as the empty string.
     */
    public ParcelablePosition(Position position) {
        this._id = position.get_id();
        this.friendly_id = position.getFriendly_id();
        this.name = position.getName();
        this.org_type = position.getOrgType();
    }

    public String get_id() {
        return _id;
    }

    public String getFriendly_id() {
        return friendly_id;
    }

    public String getName() {
        return name;
    }

    public String getOrg_type() {
        return org_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(friendly_id);
        dest.writeString(name);
        dest.writeString(org_type);
    }

    /**
     * Reached only through CREATOR. Must read the id, friendly id, name and org type in the order
     * writeToParcel writes them, or the values land in the wrong fields.
     */
    private ParcelablePosition(Parcel in) {
        this._id = in.readString();
        this.friendly_id = in.readString();
        this.name = in.readString();
        this.org_type = in.readString();
    }

    public static final Creator<ParcelablePosition> CREATOR = new Creator<ParcelablePosition>() {
        @Override
        public ParcelablePosition createFromParcel(Parcel in) {
            return new ParcelablePosition(in);
        }

        @Override
        public ParcelablePosition[] newArray(int size) {
            return new ParcelablePosition[size];
        }
    };

}
