package com.lorredex.breezy.models;

import android.os.Parcel;

/**
 * The country of a location, by its code and name.
 */
public class Country extends NamedID {

	protected Country(Parcel in) {
		super(in);
	}

	public static final Creator<Country> CREATOR = new Creator<Country>() {
		@Override
		public Country createFromParcel(Parcel in) {
			return new Country(in);
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
