/*
 * Wraps one optional CompanyEnforceAuth and moves it through an Android Parcel and into JSON by
 * delegating to that object's own code. A null enforceauth survives the Parcel round trip as null
 * and is left out of the JSON, which is then just {}; otherwise it is nested under the key
 * enforceauth.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class CompanyATS implements Parcelable {
    private CompanyEnforceAuth enforceauth;

    public CompanyATS() {}

    protected CompanyATS(Parcel in) {
        // The class loader lets the Parcel rebuild a CompanyEnforceAuth through its CREATOR; a
        // null written by writeToParcel reads back as null.
        enforceauth = in.readParcelable(CompanyEnforceAuth.class.getClassLoader());
    }

    public static final Creator<CompanyATS> CREATOR = new Creator<CompanyATS>() {
        @Override
        public CompanyATS createFromParcel(Parcel in) {
            return new CompanyATS(in);
        }

        @Override
        public CompanyATS[] newArray(int size) {
            return new CompanyATS[size];
        }
    };

    public CompanyEnforceAuth getEnforceAuth() { return enforceauth; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(enforceauth, flags);
    }

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();

            if (enforceauth != null) {
                writer.name("enforceauth");
                enforceauth.writeJSONObject(writer);
            }

            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("CompanyATS.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
