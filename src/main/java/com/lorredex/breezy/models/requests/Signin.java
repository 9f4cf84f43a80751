/*
 * Holds the fields of a sign-in request for three routes: email and password, a Google ID token,
 * or a Microsoft access token, each sent with a device token. The two factory methods call the
 * main constructor with null email and password, then set only the token field their route uses.
 * The verbose field is always the string "true".
 */
package com.lorredex.breezy.models.requests;

/**
 * Defines the data for the final signin request
 */
public class Signin {
    private String email;
    private String password;
    private String DeviceToken;
    private final String verbose = "true";

    private String access_token;
    private String idtoken;

    public Signin(String email, String password, String deviceToken) {
        this.email = email;
        this.password = password;
        this.DeviceToken = deviceToken;
    }

    public static Signin google(String idtoken, String deviceToken) {
        // Fields that are not set stay null, so only one credential is filled in for each route.
        Signin signin = new Signin(null, null, deviceToken);
        signin.idtoken = idtoken;
        return signin;
    }

    public static Signin microsoft(String accessToken, String deviceToken) {
        Signin signin = new Signin(null, null, deviceToken);
        signin.access_token = accessToken;
        return signin;
    }
}
