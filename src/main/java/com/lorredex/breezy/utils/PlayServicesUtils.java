package com.lorredex.breezy.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesUtils {

    private final static String TAG = "PlayServicesUtils";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 100;

    /**
     * Check to see if the device supports the Google Play Services
     * @param activity the activity
     * @return true if Play Services are supported
     */
    public static boolean hasPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Any non-success result returns false, even when a resolution dialog is shown.
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                // The dialog's result arrives in the activity's onActivityResult with request code
                // 100.
                googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                LogUtils.i(TAG, "This device is not supported.");
                return false;
            }

            return false;
        }

        LogUtils.i(TAG, "Got play services!");
        return true;
    }

}
