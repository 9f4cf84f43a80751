/*
 * Models a panel interview: a group of interviews for one candidate and position, with a time
 * span, participants, the nested interviews and a title taken from the first interview. Gson fills
 * the public fields using the @SerializedName keys. The Parcel constructor reads back what
 * writeToParcel writes, in the same order.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PanelInterview implements Parcelable {

	/* Panel Interview Model */

	@SerializedName("_id") public String id;
	@SerializedName("company_id") public String companyID;
	@SerializedName("position_id") public String positionID;
	@SerializedName("candidate_id") public String candidateID;
	@SerializedName("acting_user") public User actingUser;
	@SerializedName("interview_ids") public String[] interviewIDs;
	@SerializedName("start_time") public Date start;
	@SerializedName("end_time") public Date end;
	/**
	 * A count supplied separately by the JSON; nothing here checks it against the length of
	 * interviewIDs or interviews.
	 */
	@SerializedName("num_interviews") public int numInterviews;
	@SerializedName("first_interview_title") public String title;
	public User[] participants;
	public Interview[] interviews;

	public PanelInterview() {}

	/**
	 * Must read in writeToParcel's order: four ID strings, then the user, the ID array, the count,
	 * the two typed arrays and finally the title. A mismatch shifts every later read.
	 */
	protected PanelInterview(Parcel in) {
		id = in.readString();
		companyID = in.readString();
		positionID = in.readString();
		candidateID = in.readString();
		actingUser = in.readParcelable(User.class.getClassLoader());
		interviewIDs = in.createStringArray();
		numInterviews = in.readInt();
		// createTypedArray rebuilds participants and interviews through User.CREATOR and
		// Interview.CREATOR, pairing with writeTypedArray in writeToParcel.
		participants = in.createTypedArray(User.CREATOR);
		interviews = in.createTypedArray(Interview.CREATOR);
		title = in.readString();
	}

	public static final Creator<PanelInterview> CREATOR = new Creator<PanelInterview>() {
		@Override
		public PanelInterview createFromParcel(Parcel in) {
			return new PanelInterview(in);
		}

		@Override
		public PanelInterview[] newArray(int size) {
			return new PanelInterview[size];
		}
	};

	public String getId() { return id; }
	public String getCompanyID() { return companyID; }
	public String getPositionID() { return positionID; }
	public String getCandidateID() { return candidateID; }
	public User getActingUser() { return actingUser; }
	public String[] getInterviewIDs() { return interviewIDs; }
	public Date getStart() { return start; }
	public Date getEnd() { return end; }
	public int getNumInterviews() { return numInterviews; }
	public User[] getParticipants() { return participants; }
	public Interview[] getInterviews() { return interviews; }
	public String getTitle() { return title; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(companyID);
		dest.writeString(positionID);
		dest.writeString(candidateID);
		dest.writeParcelable(actingUser, flags);
		dest.writeStringArray(interviewIDs);
		dest.writeInt(numInterviews);
		dest.writeTypedArray(participants, flags);
		dest.writeTypedArray(interviews, flags);
		dest.writeString(title);
	}
}
