package com.lorredex.breezy;

import android.app.Application;

import com.lorredex.breezy.user.UserManager;

import io.intercom.android.sdk.Intercom;

/**
 * Breezy Application
 * Sticking a couple of single time things in here for now
 */
public class BreezyApplication extends Application {
    /**
     * Intercom is set up before any activity runs, because BreezyActivity registers users with it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        UserManager.incrementLaunchCount(this);
    }
}
