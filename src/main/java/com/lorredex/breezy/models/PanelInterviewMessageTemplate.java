/*
 * Holds a message subject and body and carries them across Android Parcels as two strings.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PanelInterviewMessageTemplate implements Parcelable {
    public String subject;
    public String body;
    /**
     * Never written to or read from a Parcel, so it is null on any copy rebuilt by CREATOR.
     */
    public Object[] attachments;


    public PanelInterviewMessageTemplate() {}

    protected PanelInterviewMessageTemplate(Parcel in) {
        // Reads the subject and then the body, in the order writeToParcel writes them, so swapping
        // either side would swap the two values.
        subject = in.readString();
        body = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subject);
        dest.writeString(body);
    }

    public static final Creator<PanelInterviewMessageTemplate> CREATOR = new Creator<PanelInterviewMessageTemplate>() {
        @Override
        public PanelInterviewMessageTemplate createFromParcel(Parcel in) {
            return new PanelInterviewMessageTemplate(in);
        }

        @Override
        public PanelInterviewMessageTemplate[] newArray(int size) {
            return new PanelInterviewMessageTemplate[size];
        }
    };
}
