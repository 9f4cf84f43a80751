/*
 * Overrides getBody to return the private body only when it is a String, otherwise "".
 */
package com.lorredex.breezy.models;

public class CandidateMessageNotification extends Notification {
    private Object body;

    @Override
    public String getBody() {
        return body instanceof String ? (String)body : "";
    }
}
