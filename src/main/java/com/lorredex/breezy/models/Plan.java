/*
 * Holds a plan's id and name, carries them across Android Parcels, and writes them as a JSON
 * object through JsonWriter.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class Plan implements Parcelable {

    private String id;
    private String name;

    public Plan() {}

    /**
     * Reads the id and then the name, matching the order used in writeToParcel.
     */
    protected Plan(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static final Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * Writes an object with "id" and "name" keys, and JsonWriter writes an unset value as JSON
     * null. Any exception is printed, logged and sent through Reporter rather than thrown, so the
     * caller carries on and may be left inside an unclosed object.
     */
    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("id").value(getId());
            writer.name("name").value(getName());
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("Plan.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
