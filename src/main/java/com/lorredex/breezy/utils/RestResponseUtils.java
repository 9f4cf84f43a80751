package com.lorredex.breezy.utils;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class RestResponseUtils {

    /**
     * Handy way to test if the given RetrofitError is a network error
     * @param error a RetrofitError to test
     * @return true if the error is a network error
     */
    public static boolean isNetworkError(RetrofitError error) {
        return error.getKind() == RetrofitError.Kind.NETWORK;
    }

    /**
     * Get the HTTP status code (e.g., 404)
     * @param error a RetrofitError
     * @return the status as an int, or 0 if failure
     */
    public static int getStatusCode(RetrofitError error) {
        // getResponse() is null for network errors with no HTTP response, giving 0.
        try {
            return error.getResponse().getStatus();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Get a String representation of the response body
     * @param error a RetrofitError
     * @return the body's String value, or null on failure
     */
    public static String getBody(RetrofitError error) {
        try {
            // Assumes the body is a TypedByteArray, else ClassCastException propagates; bytes
            // decode in the platform default charset.
            return new String((((TypedByteArray) error.getResponse().getBody()).getBytes()));
        } catch (NullPointerException e) {
            return null;
        }
    }
}
