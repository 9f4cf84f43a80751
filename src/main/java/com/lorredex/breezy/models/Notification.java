/*
 * Models an activity notification that can point to a company, position, candidate, acting user,
 * interview, and a candidate stage before and after a change. Gson fills it from JSON, and
 * writeJSONObject writes it back under the same keys by handing each nested object to that model's
 * own writer. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * body and subject are stored as Object and exposed as strings, with any value that is not a
 * string turned into an empty string.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Notification implements Parcelable {

	/* Notification Model */

	private Object body;
	private Object subject;
	private Attachment[] attachments;
	@SerializedName("company_id") private String companyID;
	/**
	 * company has no getter and is used only by the JSON and Parcel code below.
	 */
	private Company company;
	@SerializedName("position_id") private String positionID;
	private Position position;
	@SerializedName("candidate_id") private String candidateID;
	private Candidate candidate;
	@SerializedName("acting_user") private User actingUser;
	private Interview interview;
	private CandidateStage stage;
	@SerializedName("stage_was") private CandidateStage stageWas;
	@SerializedName("delivery_method") private String deliveryMethod;
	private String state;

	public Notification() {}

	public String getBody() { return body instanceof String ? (String) body : ""; }
	public String getSubject() { return subject instanceof String ? (String) subject : ""; }
	public Attachment[] getAttachments() { return attachments; }
	public String getCompanyID() { return companyID; }
	public String getPositionID() { return positionID; }
	public Position getPosition() { return position; }
	public String getCandidateID() { return candidateID; }
	public Candidate getCandidate() { return candidate; }
	public User getActingUser() { return actingUser; }
	public Interview getInterview() { return interview; }
	public CandidateStage getStage() { return stage; }
	public CandidateStage getStageWas() { return stageWas; }
	public String getDeliveryMethod() { return deliveryMethod; }
	public String getState() { return state; }

	/* Notification Types */

	public static final String TYPE_CANDIDATE_ADDED 				= "candidateAdded";
	public static final String TYPE_CANDIDATE_UP_VOTE 				= "candidateUpVoteAdded";
	public static final String TYPE_CANDIDATE_DOWN_VOTE 			= "candidateDownVoteAdded";
	public static final String TYPE_CANDIDATE_STATUS_UPDATE 		= "candidateStatusUpdated";
	public static final String TYPE_CANDIDATE_INTERVIEW_ADD 		= "candidateInterviewAdded";
	public static final String TYPE_COMPANY_NOTE 					= "companyNotePosted";
	public static final String TYPE_MENTION_POSTED 					= "mentionPosted";
	public static final String TYPE_MESSAGE_TO_CANDIDATE 			= "messageToCandidatePosted";
	public static final String TYPE_MESSAGE_FROM_CANDIDATE 			= "messageFromCandidatePosted";
	public static final String TYPE_MESSAGE_FROM_CANDIDATE_PUSH 	= "messageFromCandidate";
	public static final String TYPE_REQUEST_CANDIDATE_SCORECARD 	= "requestCandidateScorecard";

	/**
	 * IDs, delivery method and state are written every time, as JSON null when missing. Each
	 * nested object and the attachment array is written only when it is present. Any exception is
	 * printed, reported through Reporter and swallowed, which can leave the writer partway through
	 * the object.
	 */
	public void writeJSONObject(JsonWriter json) {
		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		try {
			json.beginObject();
			{
				json.name("body").value(getBody());
				json.name("subject").value(getSubject());
				if (getAttachments() != null) {
					json.name("attachments");
					json.beginArray();
					for (Attachment attachment : getAttachments()) {
						attachment.writeJSONObject(json);
					}
					json.endArray();
				}
				json.name("company_id").value(getCompanyID());
				if (company != null) {
					json.name("company");
					company.writeJSONObject(json);
				}
				json.name("position_id").value(getPositionID());
				if (getPosition() != null) {
					json.name("position");
					getPosition().writeJSONObject(json);
				}
				json.name("candidate_id").value(getCandidateID());
				if (getCandidate() != null) {
					json.name("candidate");
					getCandidate().writeJSONObject(json);
				}
				if (getActingUser() != null) {
					json.name("acting_user");
					getActingUser().writeJSONObject(json);
				}
				if (getInterview() != null) {
					json.name("interview");
					getInterview().writeJSONObject(json);
				}
				if (getStage() != null) {
					json.name("stage");
					getStage().writeJSONObject(json);
				}
				if (getStageWas() != null) {
					json.name("stage_was");
					getStageWas().writeJSONObject(json);
				}
				json.name("delivery_method").value(getDeliveryMethod());
				json.name("state").value(getState());
			}
			json.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			Reporter.log("Notification.java/writeJSONObject() Caught exception:"+e.toString());
			Reporter.send();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// body and subject go through their getters, so a value that is not a string is written as
		// an empty string. The order of the writes below is the order in which the constructor
		// reads.
		dest.writeString(getBody());
		dest.writeString(getSubject());
		// Pairs with createTypedArray in the constructor, which rebuilds each Attachment through
		// Attachment.CREATOR.
		dest.writeTypedArray(attachments, flags);
		dest.writeString(companyID);
		dest.writeParcelable(company, flags);
		dest.writeString(positionID);
		dest.writeParcelable(position, flags);
		dest.writeString(candidateID);
		dest.writeParcelable(candidate, flags);
		dest.writeParcelable(actingUser, flags);
		dest.writeParcelable(interview, flags);
		dest.writeParcelable(stage, flags);
		dest.writeParcelable(stageWas, flags);
		dest.writeString(deliveryMethod);
		dest.writeString(state);
	}

	protected Notification(Parcel in) {
		body = in.readString();
		subject = in.readString();
		attachments = in.createTypedArray(Attachment.CREATOR);
		companyID = in.readString();
		company = in.readParcelable(Company.class.getClassLoader());
		positionID = in.readString();
		position = in.readParcelable(Position.class.getClassLoader());
		candidateID = in.readString();
		candidate = in.readParcelable(Candidate.class.getClassLoader());
		// If reading the acting user throws ClassCastException, a second read with Candidate's
		// class loader is attempted. Any other exception is ignored, and actingUser stays null.
		try {
			actingUser = in.readParcelable(User.class.getClassLoader());
		} catch (ClassCastException e) {
			actingUser = in.readParcelable(Candidate.class.getClassLoader());
		} catch (Exception e) {}
		interview = in.readParcelable(Interview.class.getClassLoader());
		stage = in.readParcelable(CandidateStage.class.getClassLoader());
		stageWas = in.readParcelable(CandidateStage.class.getClassLoader());
		// If either string read throws NullPointerException, the field not yet assigned stays
		// null.
		try {
			deliveryMethod = in.readString();
			state = in.readString();
		} catch (NullPointerException e) {}
	}

	public static final Creator<Notification> CREATOR = new Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel source) {
			return new Notification(source);
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};
}
