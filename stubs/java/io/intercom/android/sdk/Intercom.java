/*
 * Stand-in for the Intercom support-chat SDK (io.intercom.android:intercom-sdk-base), which can't
 * start here: its resources need flexbox, which no registry serves, and constraintlayout 2, which
 * aapt 1 can't link. Only the members the app calls: it keeps the signed-in user's registration
 * for the session and logs each call under the tag "Intercom".
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final String TAG = "Intercom";
    private static Intercom client;

    private final String appId;
    private Registration registration;

    private Intercom(String appId) {
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(appId);
        Log.i(TAG, "initialized for app " + appId);
    }

    /**
     * Like the SDK, there is no client before initialize.
     */
    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize must be called before Intercom.client");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        Log.i(TAG, "registered user " + registration.getUserId() + " with app " + appId);
    }

    public void reset() {
        if (registration != null) {
            Log.i(TAG, "reset user " + registration.getUserId());
        }
        registration = null;
    }
}
