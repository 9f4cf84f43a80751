/*
 * Holds a user's settings: a nested Grants object and a zoom flag. It can be carried through a
 * Parcel or written as a JSON object. Grants is written before zoom in the Parcel, and the Parcel
 * constructor reads them back in that order.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class UserSettings implements Parcelable {

    private Grants grants;

    private boolean zoom;

    // Getters
    public Grants getGrants() {return grants;}
    public boolean getZoom() {return zoom;}

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back with the Grants class loader, and it has to come before the zoom byte.
        dest.writeParcelable(grants, flags);
        dest.writeByte((byte) (zoom ? 1 : 0));
    }

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            // grants is left out of the JSON when null, while zoom is always written and defaults
            // to false.
            if (grants != null) {
                writer.name("grants");
                grants.writeJSONObject(writer);
            }
            writer.name("zoom").value(zoom);
            writer.endObject();

        } catch (Exception ex) {
            ex.printStackTrace();
            Reporter.log("UserSettings.java/writeJSONObject() Caught exception:" + ex.toString());
            Reporter.send();
        }
    }

    /**
     * Reads in the order writeToParcel writes: grants first, then the zoom byte.
     */
    protected UserSettings(Parcel in) {
        grants = in.readParcelable(Grants.class.getClassLoader());
        zoom = in.readByte() != 0;
    }
    public static final Creator<UserSettings> CREATOR = new Creator<UserSettings>() {
        @Override
        public UserSettings createFromParcel(Parcel in) {return new UserSettings(in);}
        @Override
        public UserSettings[] newArray(int size) {return new UserSettings[size];}
    };
    public UserSettings() { }
}
