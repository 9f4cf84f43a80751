/*
 * Models an interview guide made of named sections, each holding a list of criterion texts, along
 * with its company ID, acting user and attachments. Gson fills the fields from JSON using the
 * @SerializedName keys. writeJSONObject writes the same keys back out, recursing from guide to
 * section to criterion. The Parcelable code copies the whole tree through a Parcel. Each Parcel
 * constructor reads fields in exactly the order its writeToParcel writes them, so the two must be
 * changed together.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InterviewGuide implements Parcelable {

	/* Interview Guide Model */

	@SerializedName("_id") private String id;
	private String name;
	@SerializedName("company_id") private String companyID;
	@SerializedName("acting_user") private User actingUser;
	private ArrayList<Attachment> attachments;
	private ArrayList<GuideSection> sections;

	public InterviewGuide() {}

	/**
	 * Reads in the order writeToParcel writes: three strings, then the user, then the attachment
	 * list and the section list. createTypedArrayList rebuilds each element through that type's
	 * CREATOR.
	 */
	protected InterviewGuide(Parcel in) {
		id = in.readString();
		name = in.readString();
		companyID = in.readString();
		actingUser = in.readParcelable(User.class.getClassLoader());
		attachments = in.createTypedArrayList(Attachment.CREATOR);
		sections = in.createTypedArrayList(GuideSection.CREATOR);
	}

	public String getID() { return id; }
	public String getName() { return name; }
	public String getCompanyID() { return companyID; }
	public User getActingUser() { return actingUser; }
	public ArrayList<Attachment> getAttachments() { return attachments; }
	public ArrayList<GuideSection> getSections() { return sections; }

	/**
	 * Writes one JSON object whose keys match the Gson names, so the output maps back onto this
	 * class. A null string is written as JSON null, while a null user or null list is left out
	 * entirely. Any exception is printed, logged and sent through Reporter, then swallowed. The
	 * caller gets no signal, and the writer may be left partway through the object.
	 */
	public void writeJSONObject(JsonWriter jsonWriter) {
		try {
			jsonWriter.beginObject();
			{
				jsonWriter.name("_id").value(getID());
				jsonWriter.name("name").value(getName());
				jsonWriter.name("company_id").value(getCompanyID());
				if (getActingUser() != null) {
					jsonWriter.name("acting_user");
					getActingUser().writeJSONObject(jsonWriter);
				}
				if (getAttachments() != null) {
					jsonWriter.name("attachments");
					jsonWriter.beginArray();
					for (Attachment attachment : getAttachments()) {
						attachment.writeJSONObject(jsonWriter);
					}
					jsonWriter.endArray();
				}
				if (getSections() != null) {
					jsonWriter.name("sections");
					jsonWriter.beginArray();
					for (GuideSection section : getSections()) {
						section.writeJSONObject(jsonWriter);
					}
					jsonWriter.endArray();
				}
			}
			jsonWriter.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			Reporter.log("InterviewGuide.java/writeJSONObject() Caught exception:"+e.toString());
			Reporter.send();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(companyID);
		dest.writeParcelable(actingUser, flags);
		dest.writeTypedList(attachments);
		dest.writeTypedList(sections);
	}

	public static final Creator<InterviewGuide> CREATOR = new Creator<InterviewGuide>() {
		@Override
		public InterviewGuide createFromParcel(Parcel source) {
			return new InterviewGuide(source);
		}

		@Override
		public InterviewGuide[] newArray(int size) {
			return new InterviewGuide[size];
		}
	};

	/**
	 * One section of the guide: a name, a type string and its criteria. type has no getter and is
	 * only carried through the JSON and Parcel code.
	 */
	public static class GuideSection implements Parcelable {

		private String name;
		private String type;
		private ArrayList<Criterion> criteria;

		public GuideSection() {}

		public String getName() { return name; }
		public ArrayList<Criterion> getCriteria() { return criteria; }

		/**
		 * Follows the same pattern as the guide's writer. Name and type are written every time, as
		 * JSON null when missing, while criteria is written only when the list is not null.
		 */
		public void writeJSONObject(JsonWriter jsonWriter) {
			try {
				jsonWriter.beginObject();
				{
					jsonWriter.name("name").value(getName());
					jsonWriter.name("type").value(type);
					if (getCriteria() != null) {
						jsonWriter.name("criteria");
						jsonWriter.beginArray();
						for (Criterion criterion : getCriteria()) {
							criterion.writeJSONObject(jsonWriter);
						}
						jsonWriter.endArray();
					}
				}
				jsonWriter.endObject();
			} catch (Exception e) {
				e.printStackTrace();
				Reporter.log("InterviewGuide.java/GuideSection/writeJSONObject() Caught exception:"+e.toString());
				Reporter.send();
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(type);
			// Uses writeList rather than writeTypedList, so each criterion is stored together with
			// its class name. The constructor must therefore read it with readList and a class
			// loader that can find Criterion.
			dest.writeList(criteria);
		}

		protected GuideSection(Parcel in) {
			name = in.readString();
			type = in.readString();
			// criteria is a fresh list after unparcelling, and readList fills it in place. A list
			// that was null when written therefore comes back empty rather than null.
			criteria = new ArrayList<>();
			in.readList(criteria, Criterion.class.getClassLoader());
		}

		public static final Creator<GuideSection> CREATOR = new Creator<GuideSection>() {
			@Override
			public GuideSection createFromParcel(Parcel source) {
				return new GuideSection(source);
			}

			@Override
			public GuideSection[] newArray(int size) {
				return new GuideSection[size];
			}
		};

		/**
		 * A single guide criterion that holds only its text and writes it under the "text" key.
		 */
		public static class Criterion implements Parcelable {

			private String text;

			public Criterion() {}

			protected Criterion(Parcel in) {
				text = in.readString();
			}

			public String getText() { return text; }

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(text);
			}

			public void writeJSONObject(JsonWriter jsonWriter) {
				try {
					jsonWriter.beginObject();
					{
						jsonWriter.name("text").value(getText());
					}
					jsonWriter.endObject();
				} catch (Exception e) {
					e.printStackTrace();
					Reporter.log("InterviewGuide.java/Criterion/writeJSONObject() Caught exception:"+e.toString());
					Reporter.send();
				}
			}

			@Override
			public int describeContents() {
				return 0;
			}

			public static final Creator<Criterion> CREATOR = new Creator<Criterion>() {
				@Override
				public Criterion createFromParcel(Parcel source) {
					return new Criterion(source);
				}

				@Override
				public Criterion[] newArray(int size) {
					return new Criterion[size];
				}
			};
		}
	}
}
