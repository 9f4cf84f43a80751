/*
 * Holds the state string of a position approval and carries it across Android Parcels as a single
 * string.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PositionApproval implements Parcelable {
    private String state;

    /**
     * Compare it as STATE_PENDING.equals(getState()), which gives false rather than throwing when
     * the state is null.
     */
    public static final String STATE_PENDING = "pending";

    protected PositionApproval(Parcel in) {
        this.state = in.readString();
    }

    public PositionApproval() {
    }

    public String getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the whole Parcel payload, and the Parcel constructor reads it back
        // the same way.
        dest.writeString(this.state);
    }

    public static final Parcelable.Creator<PositionApproval> CREATOR = new Parcelable.Creator<PositionApproval>() {
        @Override
        public PositionApproval createFromParcel(Parcel source) {
            return new PositionApproval(source);
        }

        @Override
        public PositionApproval[] newArray(int size) {
            return new PositionApproval[size];
        }
    };
}
