/*
 * Holds an enabled flag, a type string and an optional array of domains, and carries them through
 * an Android Parcel and into JSON. Both Parcel sides use the order flag, type, domains, with the
 * flag stored as one byte. JSON writing does not throw; failures go to Reporter.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class CompanyEnforceAuth implements Parcelable {
    private boolean enabled;
    private String type;
    private String[] domains;

    public CompanyEnforceAuth() {}

    protected CompanyEnforceAuth(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        enabled = in.readByte() != 0;
        type = in.readString();
        // createStringArray returns null when writeStringArray was given null, so an absent
        // domains array stays null after the round trip.
        domains = in.createStringArray();
    }

    public static final Creator<CompanyEnforceAuth> CREATOR = new Creator<CompanyEnforceAuth>() {
        @Override
        public CompanyEnforceAuth createFromParcel(Parcel in) {
            return new CompanyEnforceAuth(in);
        }

        @Override
        public CompanyEnforceAuth[] newArray(int size) {
            return new CompanyEnforceAuth[size];
        }
    };

    public boolean getEnabled() { return enabled; }

    public String getType() { return type; }

    public String[] getDomains() { return domains; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(type);
        dest.writeStringArray(domains);
    }

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();

            writer.name("enabled").value(enabled);
            writer.name("type").value(type);
            // A null array leaves the key out; an empty array writes "domains":[], and each
            // element, a null one included, becomes one entry.
            if (domains != null) {
                writer.name("domains");
                writer.beginArray();
                for (String domain : domains) {
                    writer.value(domain);
                }
                writer.endArray();
            }

            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("CompanyEnforceAuth.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
