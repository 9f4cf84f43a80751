/*
 * Holds a named questionnaire with its questions, status and last update time, and moves it two
 * ways: as an Android Parcel between components and as JSON through a JsonWriter. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, starting with the
 * Entity part and ending with the four inherited identifiers. The CREATOR builds instances through
 * that constructor. writeJSONObject hands each question to its own writer inside a questions
 * array.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Questionnaire extends Entity{

    /**
     * May be null; both the Parcel path and the JSON path accept a null array.
     */
    private Question questions[];
    private String name;

    @SerializedName("updated_date")
    private Date updatedDate;
    private String status;

    public Questionnaire() {
        // empty constructor for creating the base pojo
        super();
    }

    protected Questionnaire(Parcel in) {
        super(in);
        this.questions = in.createTypedArray(Question.CREATOR);
        this.name = in.readString();
        // -1 marks a missing date, matching writeToParcel, so a Date whose time is exactly -1 ms
        // also comes back as null.
        long updatedDate = in.readLong();
        this.updatedDate = updatedDate == -1 ? null : new Date(updatedDate);
        this.status = in.readString();
        // These four identifiers come after the questionnaire's own fields because writeToParcel
        // writes them last, after the Entity part.
        this.id = in.readString();
        this.companyID = in.readString();
        this.positionID = in.readString();
        this.candidateID = in.readString();
    }

    public Question[] getQuestions() {
        return questions;
    }

    public String getName() {
        return name;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(questions, flags);
        dest.writeString(name);
        // Writes -1 for a null date so the constructor can restore null.
        dest.writeLong(updatedDate != null ? updatedDate.getTime() : -1L);
        dest.writeString(status);

        dest.writeString(id);
        dest.writeString(companyID);
        dest.writeString(positionID);
        dest.writeString(candidateID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    public void writeJSONObject(JsonWriter jsonWriter) {
        // Formats in UTC to match the literal Z.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            jsonWriter.beginObject();
            // When there are no questions the key is left out entirely, rather than written as
            // null or an empty array.
            if (this.getQuestions() != null) {
                jsonWriter.name("questions");
                jsonWriter.beginArray();
                for (Question question : this.getQuestions()) {
                    question.writeJSONObject(jsonWriter);
                }
                jsonWriter.endArray();
            }
            // A null name or status is written as a JSON null, while a null date leaves its key
            // out.
            jsonWriter.name("name").value(this.getName());
            if (this.getUpdatedDate() != null) {
                jsonWriter.name("updated_date").value(dateFormat.format(this.getUpdatedDate()));
            }
            jsonWriter.name("status").value(this.getStatus());
            jsonWriter.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("Questionnaire.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
