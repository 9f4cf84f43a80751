/*
 * Summarizes how users rated something. It holds four arrays of user IDs, one per rating level,
 * plus a running score and a count of scores. getUserRating reduces the four levels to "good",
 * "poor" or null. The Parcel code copies the arrays and counters in a fixed order that the
 * constructor repeats.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OverallScore implements Parcelable {

	/* Overall Score Model */

	@SerializedName("very_good") private String[] veryGood;
	private String[] good;
	private String[] poor;
	@SerializedName("very_poor") private String[] veryPoor;
	private int score;
	@SerializedName("scored_count") private int scoredCount;

	public OverallScore() {}

	public String[] getVeryGood() { return veryGood; }
	public String[] getGood() { return good; }
	public String[] getPoor() { return poor; }
	public String[] getVeryPoor() { return veryPoor; }
	public int getScore() { return score; }
	/**
	 * Adds change to score in place, so a negative change lowers it; scoredCount is left
	 * untouched.
	 */
	public void modifyScore(int change) { score += change; }
	public int getScoredCount() { return scoredCount; }

	/**
	 * Checks the arrays in the order very good, good, very poor, poor, and returns at the first
	 * match, so a user listed in both good and poor gets "good". Example: with veryGood = {"a"}
	 * and poor = {"a", "b"}, "a" gives "good", "b" gives "poor" and "c" gives null. Each of the
	 * four arrays is iterated directly, so all must be non-null.
	 */
	public String getUserRating(String userID) {
		for (String goodID : veryGood) {
			if (goodID.equals(userID)) {
				return "good";
			}
		}
		for (String goodID : good) {
			if (goodID.equals(userID)) {
				return "good";
			}
		}
		for (String badID : veryPoor) {
			if (badID.equals(userID)) {
				return "poor";
			}
		}
		for (String badID : poor) {
			if (badID.equals(userID)) {
				return "poor";
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(veryGood);
		dest.writeStringArray(good);
		dest.writeStringArray(poor);
		dest.writeStringArray(veryPoor);
		dest.writeInt(score);
		dest.writeInt(scoredCount);
	}

	protected OverallScore(Parcel in) {
		veryGood = in.createStringArray();
		good = in.createStringArray();
		poor = in.createStringArray();
		veryPoor = in.createStringArray();
		score = in.readInt();
		scoredCount = in.readInt();
	}

	public static final Creator<OverallScore> CREATOR = new Creator<OverallScore>() {
		@Override
		public OverallScore createFromParcel(Parcel in) {
			return new OverallScore(in);
		}

		@Override
		public OverallScore[] newArray(int size) {
			return new OverallScore[size];
		}
	};
}
