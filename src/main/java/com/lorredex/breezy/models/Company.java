/*
 * Models a company record with plan, features and settings sub-objects, carries it through an
 * Android Parcel and writes it out as JSON. The Parcel constructor must read fields in the same
 * order writeToParcel writes them. Dates travel as epoch milliseconds with -1 meaning null, and
 * the boolean travels as one byte. writeJSONObject emits the same keys, hands the nested objects
 * to their own writeJSONObject on the shared writer and formats dates as UTC ISO-8601 text. Errors
 * while writing JSON are logged and sent through Reporter, not rethrown.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Company implements Parcelable {
    private String _id;
    /**
     * Object so any JSON value is accepted; only a String survives getName, writeToParcel and
     * writeJSONObject, so a non-String name becomes "" after a Parcel round trip.
     */
    private Object name;
    private String friendly_id;
    private Plan plan;
    private CompanyFeatures features;
    private String portal_fqdn;
    private Date trial_date;
    private Date trial_expiry_date;
    private String pricing;
    private boolean bold_portal;
    private Date updated_date;
    private int member_count;
    private CompanySettings settings;

    public Company() {}

    protected Company(Parcel in) {
        _id = in.readString();
        name = in.readString();
        friendly_id = in.readString();
        plan = in.readParcelable(Plan.class.getClassLoader());
        features = in.readParcelable(CompanyFeatures.class.getClassLoader());
        portal_fqdn = in.readString();
        // -1 is the value writeToParcel writes for a null Date; any other value is milliseconds
        // since the epoch, e.g. 0 restores 1970-01-01T00:00:00 UTC.
        long trial_date_milli = in.readLong();
        trial_date = trial_date_milli == -1 ? null : new Date(trial_date_milli);
        long trial_expiry_date_milli = in.readLong();
        trial_expiry_date = trial_expiry_date_milli == -1 ? null : new Date(trial_expiry_date_milli);
        pricing = in.readString();
        // writeToParcel stores true as 1 and false as 0; any non-zero byte reads as true.
        bold_portal = in.readByte() != 0;
        long last_update_milli = in.readLong();
        updated_date = last_update_milli == -1 ? null : new Date(last_update_milli);
        member_count = in.readInt();
        settings = in.readParcelable(CompanySettings.class.getClassLoader());
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name instanceof String ? (String)name : "";
    }

    public String getFriendly_id() {
        return friendly_id;
    }

    public Plan getPlan() {
        return plan;
    }

    public CompanyFeatures getFeatures() {
        return features;
    }

    public String getPortal_fqdn() {
        return portal_fqdn;
    }

    public Date getTrial_date() {
        return trial_date;
    }

    public Date getTrial_expiry_date() {
        return trial_expiry_date;
    }

    public String getPricing() {
        return pricing;
    }

    public boolean isBold_portal() {
        return bold_portal;
    }

    public Date getUpdated_date() {
        return updated_date;
    }

    public int getMember_count() {
        return member_count;
    }

    public CompanySettings getSettings() {
        return settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(getName());
        dest.writeString(friendly_id);
        dest.writeParcelable(plan, flags);
        dest.writeParcelable(features, flags);
        dest.writeString(portal_fqdn);
        dest.writeLong(trial_date != null ? trial_date.getTime() : -1);
        dest.writeLong(trial_expiry_date != null ? trial_expiry_date.getTime() : -1);
        dest.writeString(pricing);
        dest.writeByte((byte) (bold_portal ? 1 : 0));
        dest.writeLong(updated_date != null ? updated_date.getTime() : -1);
        dest.writeInt(member_count);
        dest.writeParcelable(settings, flags);
    }

    public void writeJSONObject(JsonWriter writer) {
        try {
            // UTC digits for the literal 'Z'. Locale.US keeps the digits ASCII.
            SimpleDateFormat isoTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.US);
            // Example: a Date at epoch millisecond 1500 formats as 1970-01-01T00:00:01.500Z.
            isoTimestamp.setTimeZone(TimeZone.getTimeZone("UTC"));

            writer.beginObject();

            writer.name("_id").value(_id);
            writer.name("name").value(getName());
            writer.name("friendly_id").value(friendly_id);
            // Null sub-objects are left out; when present, each writes its own nested JSON object
            // at this key.
            if (plan != null) {
                writer.name("plan");
                plan.writeJSONObject(writer);
            }
            if (features != null) {
                writer.name("features");
                features.writeJSONObject(writer);
            }
            writer.name("portal_fqdn").value(portal_fqdn);
            // Null dates drop the key, unlike the string fields, which appear as JSON null when
            // unset.
            if (trial_date != null) {
                writer.name("trial_date").value(isoTimestamp.format(trial_date));
            }
            if (trial_expiry_date != null) {
                writer.name("trial_expiry_date").value(isoTimestamp.format(trial_expiry_date));
            }
            writer.name("pricing").value(pricing);
            writer.name("bold_portal").value(bold_portal);
            if (updated_date != null) {
                writer.name("updated_date").value(isoTimestamp.format(updated_date));
            }
            // Primitive, so it is written as 0 when never set.
            writer.name("member_count").value(member_count);
            if (settings != null) {
                writer.name("settings");
                settings.writeJSONObject(writer);
            }

            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("Company.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
