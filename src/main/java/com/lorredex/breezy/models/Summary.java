/*
 * An Experience made with the fixed string Summary and every other argument null or false, plus a
 * block of text.
 */
package com.lorredex.breezy.models;

public class Summary extends Experience {
    private String text;

    public Summary(String text) {
        super(null, null, null, false, false, "Summary", null, null);

        this.text = text;
    }

    public String getText() {
        return text;
    }
}
