/*
 * Stand-in for the Intercom SDK's Registration (see io.intercom.android.sdk.Intercom): the user id
 * that the app registers.
 */
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
