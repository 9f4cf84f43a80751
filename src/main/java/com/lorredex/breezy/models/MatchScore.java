/*
 * Holds a match score record, an ID and a weighted score, which Gson fills by field name. It is
 * copied through a Parcel as a string followed by a double, and getScoreDisplay turns the score
 * into a whole-number string.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchScore implements Parcelable {

	/* MatchScore Model */

	private String _id;
	private Double weighted_score;

	public MatchScore() {}

	protected MatchScore(Parcel in) {
		_id = in.readString();
		weighted_score = in.readDouble();
	}

	public static final Creator<MatchScore> CREATOR = new Creator<MatchScore>() {
		@Override
		public MatchScore createFromParcel(Parcel in) {
			return new MatchScore(in);
		}

		@Override
		public MatchScore[] newArray(int size) {
			return new MatchScore[size];
		}
	};

	public String getID() { return _id; }
	public Double getWeightedScore() { return weighted_score; }
	/**
	 * Rounds to the nearest whole number and drops the decimal part. For example, 72.5 becomes
	 * "73" and 72.4 becomes "72".
	 */
	public String getScoreDisplay() {
		return String.valueOf(Math.round(getWeightedScore()));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeDouble(weighted_score);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
