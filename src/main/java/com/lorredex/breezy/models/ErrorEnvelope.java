/*
 * Wraps an error reply: an error object carrying a type and a message, each exposed by a getter.
 */
package com.lorredex.breezy.models;

public class ErrorEnvelope {
    private APIError error;

    public APIError getError() {
        return error;
    }

    public static class APIError {
        private String type;
        private String message;

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }
}
