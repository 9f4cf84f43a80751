/*
 * Holds an id and a name, carried between components as a Parcelable and written out as a JSON
 * object of two fields. The Parcel constructor reads the two strings in the order writeToParcel
 * writes them, and subclasses that call it rely on that order.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

/**
 * An id with its display name, such as a question's type.
 */
public class NamedID implements Parcelable {

	private String id;
	private String name;

	public String getId() { return id; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	protected NamedID(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	/**
	 * Any exception from the writer is logged and reported instead of thrown, so the caller never
	 * sees it.
	 */
	public void writeJSONObject(JsonWriter json) {
		try {
			json.beginObject();
			json.name("id").value(id);
			json.name("name").value(name);
			json.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			Reporter.log("NamedID.java/writeJSONObject() Caught exception:" + e.toString());
			Reporter.send();
		}
	}

	public static final Creator<NamedID> CREATOR = new Creator<NamedID>() {
		@Override
		public NamedID createFromParcel(Parcel in) {
			return new NamedID(in);
		}

		@Override
		public NamedID[] newArray(int size) {
			return new NamedID[size];
		}
	};
}
