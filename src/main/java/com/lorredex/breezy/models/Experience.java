/*
 * Holds one experience-style entry: title, subtitle and summary text, current and education flags,
 * a header text and start and end dates.
 */
package com.lorredex.breezy.models;

public class Experience {
    /**
     * The text fields are Object so any value can be held; getTitle, getSubtitle and getSummary
     * return "" when the value is null or not a String.
     */
    private Object title;
    private Object subtitle;
    private Object summary;
    private boolean is_current;
    private boolean is_education;
    private String headerText;
    private FuzzyDate start_date;
    private FuzzyDate end_date;

    public Experience() {

    }

    /**
     * Stores each argument as given; null text arguments read back as "" through the getters.
     */
    public Experience(String title, String subtitle, String summary,
                      boolean is_current, boolean is_education, String headerText,
                      FuzzyDate start_date, FuzzyDate end_date) {
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.is_current = is_current;
        this.is_education = is_education;
        this.headerText = headerText;
        this.start_date = start_date;
        this.end_date = end_date;
    }

    public String getTitle() {
        return title instanceof String ? (String) title : "";
    }

    public String getSubtitle() {
        return subtitle instanceof String ? (String) subtitle : "";
    }

    public String getSummary() {
        return summary instanceof String ? (String) summary : "";
    }

    public boolean is_current() {
        return is_current;
    }

    public boolean is_education() {
        return is_education;
    }

    public String getHeaderText() {
        return headerText;
    }

    public FuzzyDate getStart_date() {
        return start_date;
    }

    public FuzzyDate getEnd_date() {
        return end_date;
    }
}
