/*
 * Holds a job location: a remote flag, a country, a city and a name. Gson fills it, a Parcel
 * copies it, and it can be written back as JSON. city and name are typed Object so Gson accepts
 * any JSON value for them. The getters turn anything that is not a String into an empty string,
 * and both the Parcel and the JSON output go through those getters.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

public class Location implements Parcelable {

	/* Location Model */

	@SerializedName("is_remote") public boolean isRemote;
	public Country country;
	public Object city;
	public Object name;

	public Location() {}

	protected Location(Parcel in) {
		// The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
		isRemote = in.readByte() != 0;
		country = in.readParcelable(Country.class.getClassLoader());
		// city and name come back as Strings because writeToParcel stores getCity() and getName().
		// A value that was null or not a string arrives as "", so a JSON null city reads back from
		// the Parcel as an empty string.
		city = in.readString();
		name = in.readString();
	}

	public static final Creator<Location> CREATOR = new Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};

	public boolean isRemote() { return isRemote; }
	public Country getCountry() { return country; }
	public String getCity() { return city instanceof String ? (String) city : ""; }
	public String getName() { return name instanceof String ? (String) name : ""; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isRemote ? 1 : 0));
		dest.writeParcelable(country, flags);
		dest.writeString(getCity());
		dest.writeString(getName());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeJSONObject(JsonWriter jsonWriter) {
		try {
			jsonWriter.beginObject();
			{
				jsonWriter.name("is_remote").value(isRemote);
				// A null country is left out, while city and name are written every time and are
				// never JSON null.
				if (country != null) {
					jsonWriter.name("country");
					country.writeJSONObject(jsonWriter);
				}
				jsonWriter.name("city").value(getCity());
				jsonWriter.name("name").value(getName());
			}
			jsonWriter.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			Reporter.log("Location.java/writeJSONObject() Caught exception:"+e.toString());
			Reporter.send();
		}
	}
}
