/*
 * Models one form question as decoded by Gson: its text, type, required flag, options and
 * move-rule flag, plus an answer held loosely in response or responses. Typed getters pick out the
 * answer by its runtime type: a String, a MediaResponse, or a list of Booleans for checkboxes. The
 * Parcel and JsonWriter output carry only the question definition. Neither response nor responses
 * is written, so both are null on a copy rebuilt from a Parcel.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Question implements Parcelable {

    /**
     * Held as Object, so Gson can fill it from a JSON value of any shape. getText exposes it only
     * when it is a String.
     */
    @SerializedName("text") private Object text;
    @SerializedName("type") private NamedID type;
    @SerializedName("required") private boolean required;
    @SerializedName("options") private Option[] options;
    @SerializedName("has_move_rule") private boolean hasMoveRule;
    /**
     * Held as Object because its runtime type varies. The getters below check that type before
     * they cast.
     */
    @SerializedName("response") protected Object response;
    @SerializedName("responses") private Object responses;

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PARAGRAPH = "paragraph";
    public static final String TYPE_DROPDOWN = "dropdown";
    public static final String TYPE_CHECKBOXES = "checkboxes";
    public static final String TYPE_MULTIPLE_CHOICE = "multiplechoice";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_VIDEO = "video";

    public String getText(){
        return text instanceof String ? (String) text : "";
    }

    public NamedID getType(){
        return this.type;
    }

    public boolean isRequired(){
        return this.required;
    }

    public Option[] getOptions(){
        return this.options;
    }

    public boolean isHasMoveRule(){
        return this.hasMoveRule;
    }

    public Object getResponse(){
        return this.response;
    }

    /**
     * Returns numOptions flags, all false unless responses is an ArrayList, which is what Gson
     * builds for a JSON array in an Object field. A Boolean at list index i sets flag i. Other
     * elements are skipped but still advance the index, so [true, "x", true] with 3 options gives
     * {true, false, true}. A list longer than numOptions throws ArrayIndexOutOfBoundsException.
     */
    public boolean[] getCheckboxResponses(int numOptions) {
        boolean[] checkBoxes = new boolean[numOptions];
        // The null check is already covered by instanceof. Both cases return the all-false array.
        if (responses == null || !(responses instanceof ArrayList)) return checkBoxes;
        // An unchecked cast whose elements may be of any type, so each one is tested for Boolean
        // in the loop.
        ArrayList<Object> responsesList = (ArrayList<Object>) responses;
        int i = 0;
        for (Object response : responsesList) {
            if (response instanceof Boolean)
                checkBoxes[i] = (Boolean) response;
            i++;
        }
        return checkBoxes;
    }

    /**
     * Returns null for any response that is not a String, including a list or a number.
     */
    public String getStringResponse(){
        if (response instanceof String) {
            return (String) response;
        } else {
            return null;
        }
    }

    /**
     * Returns null unless the response object is a MediaResponse instance.
     */
    public MediaResponse getMediaResponse(){
        if (response instanceof MediaResponse) {
            return (MediaResponse) response;
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getText turns text that is not a string into "", so the Parcel always carries a String
        // here.
        dest.writeString(this.getText());
        dest.writeParcelable(this.type, flags);
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeTypedArray(this.options, flags);
        // Only these five fields are written. The answer fields are left out of the Parcel.
        dest.writeByte(this.hasMoveRule ? (byte) 1 : (byte) 0);
    }

    public Question() {
    }

    protected Question(Parcel in) {
        this.text = in.readString();
        try {
            this.type = in.readParcelable(NamedID.class.getClassLoader());
        } catch (Exception e) {
            // Reading the type may fail; it is then left unset
            e.printStackTrace();
        }
        this.required = in.readByte() != 0;
        // Rebuilds the options through Option.CREATOR, and gives null if a null array was written.
        this.options = in.createTypedArray(Option.CREATOR);
        this.hasMoveRule = in.readByte() != 0;
    }

    /**
     * Always writes text, required and has_move_rule. It writes type and options only when they
     * are not null, and it never writes the answers. Errors are printed, logged and sent through
     * Reporter rather than thrown.
     */
    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("text").value(getText());
            if (getType() != null) {
                writer.name("type");
                getType().writeJSONObject(writer);
            }
            writer.name("required").value(isRequired());
            if (getOptions() != null) {
                writer.name("options");
                writer.beginArray();
                // Each option writes its own object into the array already opened above.
                for (Option option : getOptions()) option.writeJSONObject(writer);
                writer.endArray();
            }
            writer.name("has_move_rule").value(isHasMoveRule());
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("Question.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
