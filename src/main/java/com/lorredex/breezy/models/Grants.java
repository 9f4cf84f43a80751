/*
 * Holds six boolean access flags and an optional GrantModel, rebuilt from a Parcel or written into
 * one, and written out as one JSON object. The private fields are set only by the Parcel
 * constructor; the no-argument constructor leaves every flag false and the model null.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class Grants implements Parcelable {
    private boolean smsEmail;
    private boolean report;
    private boolean admin;
    private boolean talentSearch;
    private boolean position;
    private boolean team;

    private GrantModel model;

    public Grants(){}

    /**
     * Reads the fields in the same order writeToParcel writes them, one byte per flag with any
     * nonzero byte meaning true; a field added or moved in one method must change in the other
     * too.
     */
    protected Grants(Parcel in) {
        smsEmail = in.readByte() != 0;
        report = in.readByte() != 0;
        admin = in.readByte() != 0;
        talentSearch = in.readByte() != 0;
        position = in.readByte() != 0;
        team = in.readByte() != 0;
        model = in.readParcelable(GrantModel.class.getClassLoader());
    }

    public static final Creator<Grants> CREATOR = new Creator<Grants>() {
        @Override
        public Grants createFromParcel(Parcel in) {
            return new Grants(in);
        }

        @Override
        public Grants[] newArray(int size) {
            return new Grants[size];
        }
    };

    public boolean getSMSEmail(){
        return this.smsEmail;
    }
    public boolean getReport(){
        return this.report;
    }
    public boolean getAdmin(){
        return this.admin;
    }
    public boolean getTalentSearch(){
        return this.talentSearch;
    }
    public boolean getPosition(){
        return this.position;
    }
    public boolean getTeam(){
        return this.team;
    }
    public GrantModel getModel() {
        return this.model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (smsEmail ? 1 : 0));
        dest.writeByte((byte) (report ? 1 : 0));
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeByte((byte) (talentSearch ? 1 : 0));
        dest.writeByte((byte) (position ? 1 : 0));
        dest.writeByte((byte) (team ? 1 : 0));
        // The model goes last, so the Parcel constructor reads it last; a null model comes back as
        // null.
        dest.writeParcelable(model, flags);
    }

    public void writeJSONObject(JsonWriter writer){
        try{
            writer.beginObject();
            writer.name("smsEmail").value(this.smsEmail);
            writer.name("report").value(this.report);
            writer.name("admin").value(this.admin);
            writer.name("talentSearch").value(this.talentSearch);
            writer.name("position").value(this.position);
            writer.name("team").value(this.team);
            // A null model drops the "model" key entirely instead of writing a JSON null, while
            // the six flags are always written.
            if(this.model != null){
                writer.name("model");
                this.model.writeJSONObject(writer);
            }
            writer.endObject();

        } catch(Exception e){
            e.printStackTrace();
            Reporter.log("Grants.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

}
