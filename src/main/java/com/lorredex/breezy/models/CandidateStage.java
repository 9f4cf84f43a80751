/*
 * Describes a stage with id, name, action, icon, an optional nested stage in type and an optional
 * string array, and moves it through an Android Parcel or writes it as JSON. Parcel writing and
 * reading go field by field in one fixed order, and the nested type is handled by the same code
 * recursively on both paths. Failures while writing JSON are reported through Reporter rather than
 * thrown.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class CandidateStage implements Parcelable {
    private String id;
    private String name;
    private String action;
    private String icon;
    private CandidateStage type;
    private String[] visible_to;

    public CandidateStage() {}

    /**
     * Uses the one string as both id and name; every other field stays null.
     */
    public CandidateStage(String stageName) {
        id = stageName;
        name = stageName;
    }

    /**
     * Must read in exactly the order writeToParcel writes (id, name, action, icon, type,
     * visible_to); a change to one side needs the same change to the other.
     */
    protected CandidateStage(Parcel in) {
        id = in.readString();
        name = in.readString();
        action = in.readString();
        icon = in.readString();
        // Returns null when a null type was written, which ends the recursion through a chain of
        // nested stages.
        type = in.readParcelable(CandidateStage.class.getClassLoader());
        visible_to = in.createStringArray();
    }

    public static final Creator<CandidateStage> CREATOR = new Creator<CandidateStage>() {
        @Override
        public CandidateStage createFromParcel(Parcel in) {
            return new CandidateStage(in);
        }

        @Override
        public CandidateStage[] newArray(int size) {
            return new CandidateStage[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public CandidateStage getType() {
        return type;
    }

    public String[] getVisible_to() {
        return visible_to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(action);
        dest.writeString(icon);
        dest.writeParcelable(type, flags);
        dest.writeStringArray(visible_to);
    }

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();

            // Android's JsonWriter writes a null string as JSON null, so these four keys appear
            // even when unset.
            writer.name("id").value(getId());
            writer.name("name").value(getName());
            writer.name("action").value(getAction());
            writer.name("icon").value(getIcon());
            // The nested stage writes a full object of its own at this key; a null type leaves the
            // key out.
            if (getType() != null) {
                writer.name("type");
                getType().writeJSONObject(writer);
            }
            if (getVisible_to() != null) {
                writer.name("visible_to");
                writer.beginArray();
                for (String visibleTo : getVisible_to()) {
                    writer.value(visibleTo);
                }
                writer.endArray();
            }

            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("CandidateStage.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
