/*
 * Adds to Notification the Candidate who sent it and the last message time, which Gson maps from
 * the last_message_date key.
 */
package com.lorredex.breezy.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InboxNotification extends Notification {
    private Candidate from;
    @SerializedName("last_message_date")
    private Date lastMessageDate;

    public Candidate getFrom(){
        return this.from;
    }

    public Date getLastMessageDate(){
        return this.lastMessageDate;
    }
}
