/*
 * Request body that carries one device token, which Gson writes under the JSON name DeviceToken.
 */
package com.lorredex.breezy.models.requests;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {

    @SerializedName("DeviceToken")
    private String deviceToken;

    public DeviceRegistration(String deviceToken) {
        this.deviceToken = deviceToken;
    }


}
