/*
 * Holds a message template together with a list of interviews and carries both across Android
 * Parcels. writeToParcel writes the template and then the interview array, and the Parcel
 * constructor reads them back in that same order.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PanelInterviewMessage implements Parcelable {
    public PanelInterviewMessageTemplate template;
    public Interview[] interviews;

    public PanelInterviewMessage() {}

    protected PanelInterviewMessage(Parcel in) {
        template = in.readParcelable(PanelInterviewMessageTemplate.class.getClassLoader());
        // createTypedArray rebuilds each element through Interview.CREATOR, and a null array that
        // writeTypedArray wrote reads back as null.
        interviews = in.createTypedArray(Interview.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(template, flags);
        dest.writeTypedArray(interviews, flags);
    }

    public static final Creator<PanelInterviewMessage> CREATOR = new Creator<PanelInterviewMessage>() {
        @Override
        public PanelInterviewMessage createFromParcel(Parcel in) {
            return new PanelInterviewMessage(in);
        }

        @Override
        public PanelInterviewMessage[] newArray(int size) {
            return new PanelInterviewMessage[size];
        }
    };
}
