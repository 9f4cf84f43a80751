/*
 * Base record for server entities, carrying an id, company, position and candidate ids, and a
 * creation date, and able to cross a Parcel. Subclasses such as Document call this class's Parcel
 * constructor and writeToParcel first, then handle their own fields. The field order here
 * therefore fixes the start of every subclass's parcel.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Entity implements Parcelable {
    @SerializedName("_id")
    protected String id;
    @SerializedName("company_id")
    protected String companyID;
    @SerializedName("position_id")
    protected String positionID;
    @SerializedName("candidate_id")
    protected String candidateID;
    @SerializedName("creation_date")
    private Date creationDate;

    public Entity() {

    }

    public String getID() {
        return id;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getPositionID() {
        return positionID;
    }

    public String getCandidateID() {
        return candidateID;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Reads the four ids and then the date, matching the write order; any change here must be made
     * in writeToParcel too.
     */
    protected Entity(Parcel in) {
        id = in.readString();
        companyID = in.readString();
        positionID = in.readString();
        candidateID = in.readString();
        // -1 marks a missing creation date
        long tmpCreationDate = in.readLong();
        creationDate = tmpCreationDate == -1 ? null : new Date(tmpCreationDate);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(companyID);
        dest.writeString(positionID);
        dest.writeString(candidateID);
        // Stores the date as epoch milliseconds, with -1 when it is absent.
        dest.writeLong(creationDate != null ? creationDate.getTime() : -1L);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };
}
