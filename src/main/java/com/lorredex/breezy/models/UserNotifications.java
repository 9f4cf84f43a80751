/*
 * Groups three arrays of user notifications and writes them as one JSON object with the keys
 * candidate, user and candidate_message, in that order. Each key always gets an array, and each
 * element is written by its own UserNotification.writeJSONObject. This class has no Parcel
 * support, and any exception while writing is reported through Reporter instead of thrown.
 */
package com.lorredex.breezy.models;

import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

public class UserNotifications {

    private UserNotification<CandidateAddedNotification>[] candidate;
    /**
     * Declared with the raw type, unlike the other two arrays.
     */
    private UserNotification user[];

    @SerializedName("candidate_message")
    private UserNotification<CandidateMessageNotification>[] candidateMessage;

    // Getters
    public UserNotification<CandidateAddedNotification>[] getCandidate() {return candidate;}
    public UserNotification[] getUser() {return user;}
    public UserNotification<CandidateMessageNotification>[] getCandidateMessage() {return candidateMessage;}

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("candidate");
            writer.beginArray();
            // An absent array is written as an empty one.
            if (getCandidate() != null)
                for (UserNotification<CandidateAddedNotification> notification : getCandidate())
                    notification.writeJSONObject(writer);
            writer.endArray();

            writer.name("user");
            writer.beginArray();
            // A null element inside an array would throw a NullPointerException, which the catch
            // below reports, leaving the output cut off inside the array.
            if (getUser() != null)
                for (UserNotification notification : getUser())
                    notification.writeJSONObject(writer);
            writer.endArray();

            writer.name("candidate_message");
            writer.beginArray();
            if (getCandidateMessage() != null)
                for (UserNotification<CandidateMessageNotification> notification : getCandidateMessage())
                    notification.writeJSONObject(writer);
            writer.endArray();

            writer.endObject();

        } catch (Exception ex) {
            ex.printStackTrace();
            Reporter.log("UserNotification.java/CandidateMessageNotification/writeJSONObject() Caught exception:" + ex.toString());
            Reporter.send();
        }
    }
}
