/*
 * Models one scored criterion with its text, a feedback flag, a score and a note, carried as a
 * Parcel and as JSON through a JsonWriter. The section title and the header flag are transient,
 * and neither writeToParcel nor writeJSONObject includes them. They are set by callers, and after
 * a Parcel round trip they come back as null and false.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class ScorecardCriterion implements Parcelable {
    public static final Creator<ScorecardCriterion> CREATOR = new Creator<ScorecardCriterion>() {
        @Override
        public ScorecardCriterion createFromParcel(Parcel in) {
            return new ScorecardCriterion(in);
        }

        @Override
        public ScorecardCriterion[] newArray(int size) {
            return new ScorecardCriterion[size];
        }
    };

    private String text;
    private boolean feedback;
    private String score;
    private String note;

    private transient String sectionTitle;
    private transient boolean showHeader;

    public String getText() {
        return text;
    }

    public boolean getFeedback() {
        return feedback;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Writes only the four stored fields, never the section title or header flag; exceptions are
     * printed and passed to Reporter, not rethrown.
     */
    public void writeJSONObject(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();
            jsonWriter.name("text").value(text);
            jsonWriter.name("feedback").value(feedback);
            // A null text, score or note becomes a JSON null, while feedback is always written as
            // a boolean.
            jsonWriter.name("score").value(score);
            jsonWriter.name("note").value(note);
            jsonWriter.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("ScorecardCriterion.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // The boolean is stored as one byte, 1 or 0, and the constructor reads any non-zero byte
        // as true.
        dest.writeByte(this.feedback ? (byte) 1 : (byte) 0);
        dest.writeString(this.score);
        dest.writeString(this.note);
    }

    protected ScorecardCriterion(Parcel in) {
        this.text = in.readString();
        this.feedback = in.readByte() != 0;
        this.score = in.readString();
        this.note = in.readString();
    }

    public ScorecardCriterion() {
    }
}
