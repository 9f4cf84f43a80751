/*
 * A task as read from the API's JSON, with the id and due date mapped from their JSON names,
 * copied field by field into a Parcel to reach the detail view. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, so a new field means changing both in
 * step.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A task of the company assigned to the user; it travels to the detail view as a Parcelable.
 */
public class Task implements Parcelable {

    @SerializedName("_id") private String id;
    private String title;
    private String description;
    @SerializedName("due_date") private Date dueDate;
    private Attachment[] attachments;

    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        // -1 marks a missing due date.
        dest.writeLong(dueDate != null ? dueDate.getTime() : -1);
        // A null array is written as a marker that createTypedArray reads back as null, so a task
        // without attachments keeps null.
        dest.writeTypedArray(attachments, flags);
    }

    protected Task(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        long due = in.readLong();
        dueDate = due == -1 ? null : new Date(due);
        attachments = in.createTypedArray(Attachment.CREATOR);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
