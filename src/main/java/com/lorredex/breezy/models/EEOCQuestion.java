/*
 * Turns the string response into an Option: text starting with "{" is parsed as JSON, and any
 * other text is wrapped directly.
 */
package com.lorredex.breezy.models;

import com.lorredex.breezy.utils.GsonInstance;

public class EEOCQuestion extends Question {
    @Override
    public Option getResponse() {
        if (!((String) response).startsWith("{")) {
            return new Option((String) response);
        } else {
            return GsonInstance.get().fromJson((String) response, Option.class);
        }
    }
}
