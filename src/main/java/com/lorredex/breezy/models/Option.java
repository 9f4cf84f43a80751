/*
 * Represents a selectable option: a text label plus a checked flag that starts false and is
 * changed through setChecked. It can be copied through a Parcel and written as a JSON object with
 * "text" and "checked" keys.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class Option implements Parcelable {

	/* Option Model */

	private Object text;
	private boolean checked;

	public Option(String text) {
		this.text = text;
	}

	public String getText() { return text instanceof String ? (String) text : ""; }

	public void setChecked(boolean isChecked) { checked = isChecked; }
	public boolean isChecked() { return checked; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// getText is used here, so a null text is parcelled and read back as an empty string.
		// checked is stored as one byte, 1 for true.
		dest.writeString(getText());
		dest.writeByte((byte) (checked ? 1 : 0));
	}

	protected Option(Parcel in) {
		text = in.readString();
		checked = in.readByte() != 0;
	}

	public void writeJSONObject(JsonWriter json) {
		try {
			json.beginObject();
			{
				json.name("text").value(getText());
				json.name("checked").value(isChecked());
			}
			json.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			Reporter.log("Option.java/writeJSONObject() Caught exception:"+e.toString());
			Reporter.send();
		}
	}

	public static final Creator<Option> CREATOR = new Creator<Option>() {
		@Override
		public Option createFromParcel(Parcel in) {
			return new Option(in);
		}

		@Override
		public Option[] newArray(int size) {
			return new Option[size];
		}
	};
}
