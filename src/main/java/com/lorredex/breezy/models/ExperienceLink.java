/*
 * An Experience entry that also carries a URL and a type code marking it as a web link, an email,
 * a phone number or none. Every constructor leaves the summary and dates null and both flags
 * false. The three-argument constructor sets the type to TYPE_URL, and the four-argument one
 * leaves the subtitle null.
 */
package com.lorredex.breezy.models;

public class ExperienceLink extends Experience {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_URL = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_PHONE = 3;

    private String url;
    private int type;

    public ExperienceLink(String title, String url, String subtitle, String headerText, int type) {
        super(title, subtitle, null, false, false, headerText, null, null);
        this.url = url;
        this.type = type;
    }

    public ExperienceLink(String title, String url, String headerText, int type) {
        super(title, null, null, false, false, headerText, null, null);
        this.url = url;
        this.type = type;
    }

    public ExperienceLink(String title, String url, String headerText) {
        super(title, null, null, false, false, headerText, null, null);
        this.url = url;
        this.type = TYPE_URL;
    }

    public String getURL() {
        return url;
    }

    public int getType() {
        return type;
    }
}
