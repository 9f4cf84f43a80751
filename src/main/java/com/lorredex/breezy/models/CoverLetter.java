package com.lorredex.breezy.models;

/**
 * Carries only text on top of a fixed "Cover Letter" label passed to Experience.
 */
public class CoverLetter extends Experience {
    /**
     * Cover letter is special kind of experience.
     */
    private String text;

    public CoverLetter(String text) {
        super(null, null, null, false, false, "Cover Letter", null, null);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
