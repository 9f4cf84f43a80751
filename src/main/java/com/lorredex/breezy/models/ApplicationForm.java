/*
 * Carries one flag, read by Gson from questionnaire_in_experience, telling callers whether to show
 * the questionnaire in the experience. It moves between Android components as a Parcelable, stored
 * as a single byte, and can be written back as a JSON object under the same key.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

public class ApplicationForm implements Parcelable {

    @SerializedName("questionnaire_in_experience")
    private boolean showQuestionnaireInExperience;

    public boolean shouldShowQuestionnaireInExperience() {
        return showQuestionnaireInExperience;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(showQuestionnaireInExperience ? (byte) 1 : (byte) 0);
    }

    public ApplicationForm() {}

    protected ApplicationForm(Parcel in) {
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        showQuestionnaireInExperience = in.readByte() != 0;
    }

    public static final Creator<ApplicationForm> CREATOR = new Creator<ApplicationForm>() {
        @Override
        public ApplicationForm createFromParcel(Parcel source) {
            return new ApplicationForm(source);
        }

        @Override
        public ApplicationForm[] newArray(int size) {
            return new ApplicationForm[size];
        }
    };

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            {
                writer.name("questionnaire_in_experience").value(showQuestionnaireInExperience);
            }
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("ApplicationForm.java/writeJSONObject() Caught exception:"
                    + e.toString());
            Reporter.send();
        }
    }
}
