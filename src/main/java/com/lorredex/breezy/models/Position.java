/*
 * Models a job position decoded from JSON by Gson through its SerializedName keys, and carries it
 * in two other forms, an Android Parcel and a JSON object written through JsonWriter. The Parcel
 * constructor reads fields in the order writeToParcel writes them: dates go as epoch milliseconds
 * with -1 for none, and booleans go as single bytes. writeJSONObject hands the nested location,
 * application form, stats and grants to their own writers, and it leaves out nested objects,
 * arrays and dates that are null. The nested UserRole is a small id-and-name value with the same
 * Parcel and JSON handling.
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

public class Position implements Parcelable {
    private String _id;
    private String friendly_id;
    /**
     * Held as Object, so Gson can fill it from a JSON value of any shape. getName exposes it only
     * when it is a String.
     */
    private Object name;
    private Location location;
    private String[] admins;
    private String company_id;
    @SerializedName("creation_date") private Date creationDate;
    @SerializedName("updated_date") private Date updatedDate;
    @SerializedName("approved") private boolean approved;
    @SerializedName("application_form") private ApplicationForm applicationForm;
    @SerializedName("stats") private PositionStats stats;
    private String state;
    @SerializedName("scorecard_id") private String scorecardID;
    @SerializedName("pipeline_id") private String pipelineID;
    @SerializedName("org_type") private String orgType;
    @SerializedName("is_pending") private boolean isPending;
    @SerializedName("is_starred") private boolean isStarred;
    @SerializedName("grants") private Grants grants;
    @SerializedName("all_users") private String[] allUsers;

    public static final String ORG_POOL = "pool";

    public String get_id() {
        return _id;
    }

    public String getFriendly_id() {
        return friendly_id;
    }

    /**
     * Any name that is not a String, including null, reads as the empty string, so this never
     * returns null.
     */
    public String getName() {
        return name instanceof String ? (String) name : "";
    }

    public Location getLocation(){
        return this.location;
    }

    public String[] getAdmins(){
        return this.admins;
    }

    public String getCompany_id() {
        return company_id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public boolean isApproved() {
        return approved;
    }

    public ApplicationForm getApplicationForm() {
        return applicationForm;
    }

    public PositionStats getStats() {
        return stats;
    }

    public String getState() {
        return state;
    }

    public String getScorecardID() {
        return scorecardID;
    }

    public String getPipelineID() {
        return pipelineID;
    }

    public String getOrgType() {
        return orgType;
    }

    public boolean isPending() {
        return isPending;
    }

    public boolean isStarred() {
        return isStarred;
    }

    public Grants getGrants() {
        return grants;
    }

    public String[] getAllUsers() {
        return allUsers;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.friendly_id);
        // Uses getName rather than the raw field, so a name that is not a string is stored in the
        // Parcel as "" and comes back as "".
        dest.writeString(this.getName());
        dest.writeParcelable(this.location, flags);
        dest.writeStringArray(this.admins);
        dest.writeString(this.company_id);
        // -1 marks a missing date. A Date whose getTime is exactly -1 would also be read back as
        // null.
        dest.writeLong(this.creationDate != null ? this.creationDate.getTime() : -1);
        dest.writeLong(this.updatedDate != null ? this.updatedDate.getTime() : -1);
        // Each boolean travels as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.approved ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.applicationForm, flags);
        dest.writeParcelable(this.stats, flags);
        dest.writeString(this.state);
        dest.writeString(this.scorecardID);
        dest.writeString(this.pipelineID);
        dest.writeString(this.orgType);
        dest.writeByte(this.isPending ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isStarred ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.grants, flags);
        dest.writeStringArray(this.allUsers);
    }

    public Position() {
    }

    /**
     * Reads every field in the order writeToParcel writes it. Adding a field to one side but not
     * the other shifts every later read onto the wrong value.
     */
    protected Position(Parcel in) {
        this._id = in.readString();
        this.friendly_id = in.readString();
        this.name = in.readString();
        // readParcelable needs Location's class loader to find its CREATOR, and the same holds for
        // the other nested Parcelables below.
        this.location = in.readParcelable(Location.class.getClassLoader());
        // createStringArray returns null when writeStringArray was given a null array.
        this.admins = in.createStringArray();
        this.company_id = in.readString();
        long tmpCreationDate = in.readLong();
        // Reverses the -1 marker: -1 gives null, and any other value becomes a Date at that many
        // epoch milliseconds.
        this.creationDate = tmpCreationDate == -1 ? null : new Date(tmpCreationDate);
        long tmpUpdatedDate = in.readLong();
        this.updatedDate = tmpUpdatedDate != -1 ? new Date(tmpUpdatedDate) : null;
        this.approved = in.readByte() != 0;
        this.applicationForm = in.readParcelable(ApplicationForm.class.getClassLoader());
        this.stats = in.readParcelable(PositionStats.class.getClassLoader());
        this.state = in.readString();
        this.scorecardID = in.readString();
        this.pipelineID = in.readString();
        this.orgType = in.readString();
        this.isPending = in.readByte() != 0;
        this.isStarred = in.readByte() != 0;
        this.grants = in.readParcelable(Grants.class.getClassLoader());
        this.allUsers = in.createStringArray();
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    /**
     * Writes one JSON object whose keys match the SerializedName keys used for decoding. Plain
     * string and boolean fields are always written, with strings that were never set written as
     * JSON null. Any exception is printed, logged and sent through Reporter instead of thrown,
     * which can leave the writer partway inside the object.
     */
    public void writeJSONObject(JsonWriter writer) {
        // Dates are written in UTC with a literal Z.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone the formatter would use the device's default zone while still
        // appending the literal Z.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            writer.beginObject();
            writer.name("_id").value(_id);
            writer.name("friendly_id").value(friendly_id);
            writer.name("name").value(getName());
            // The nested writer opens its own object right after the key, so the key is written
            // only when there is a location to follow it. This avoids a key with no value.
            if (location != null) {
                writer.name("location");
                location.writeJSONObject(writer);
            }
            if (admins != null) {
                writer.name("admins");
                writer.beginArray();
                // Each admin string is written as is, and a null entry becomes JSON null.
                for (String admin : admins) writer.value(admin);
                writer.endArray();
            }
            writer.name("company_id").value(company_id);
            // A null date leaves out both the key and the value, rather than writing JSON null.
            if (creationDate != null) {
                writer.name("creation_date").value(formatter.format(creationDate));
            }
            if (updatedDate != null) {
                writer.name("updated_date").value(formatter.format(updatedDate));
            }
            // approved, is_pending and is_starred are always written and are false when the
            // decoded JSON never set them.
            writer.name("approved").value(approved);
            if (applicationForm != null) {
                writer.name("application_form");
                applicationForm.writeJSONObject(writer);
            }
            if (stats != null) {
                writer.name("stats");
                stats.writeJSONObject(writer);
            }
            // state, scorecard_id, pipeline_id and org_type are written even when null, so these
            // keys are always present.
            writer.name("state").value(state);
            writer.name("scorecard_id").value(scorecardID);
            writer.name("pipeline_id").value(pipelineID);
            writer.name("org_type").value(orgType);
            writer.name("is_pending").value(isPending);
            writer.name("is_starred").value(isStarred);
            if (grants != null) {
                writer.name("grants");
                grants.writeJSONObject(writer);
            }
            if (allUsers != null) {
                writer.name("all_users");
                writer.beginArray();
                // The loop writes the user strings in array order inside one JSON array.
                for (String user : allUsers) {
                    writer.value(user);
                }
                writer.endArray();
            }
            writer.endObject();
        } catch (Exception e) {
            // The failure is reported and swallowed, and the caller is not told the object may be
            // incomplete.
            e.printStackTrace();
            Reporter.log("Position.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    /**
     * A role with an id and a name.
     */
    public static class UserRole implements Parcelable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Reads the id and then the name, matching the order used in writeToParcel.
         */
        protected UserRole(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        public UserRole() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        public static final Creator<UserRole> CREATOR = new Creator<UserRole>() {
            @Override
            public UserRole createFromParcel(Parcel in) {
                return new UserRole(in);
            }

            @Override
            public UserRole[] newArray(int size) {
                return new UserRole[size];
            }
        };

        /**
         * Writes an object with "id" and "name" keys. Errors are reported through Reporter and
         * swallowed, the same way as in the outer position writer.
         */
        public void writeJSONObject(JsonWriter writer) {
            try {
                writer.beginObject();
                writer.name("id").value(getId());
                writer.name("name").value(getName());
                writer.endObject();
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.log("Position.java/UserRole/writeJSONObject() Caught exception:" + e.toString());
                Reporter.send();
            }
        }
    }
}
