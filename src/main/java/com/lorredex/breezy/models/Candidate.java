/*
 * Extends User with a candidate's profile, application and scoring details, filled from JSON by
 * field name and passed between Android components as a Parcelable. Several text fields are typed
 * Object so non-string JSON values do not break parsing; their getters return the String or a
 * fallback, null for headline, summary and cover letter and "" for phone number, blob and title.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order, after
 * User's own part, and both dates are carried as epoch milliseconds with -1 for null.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Candidate extends User {
    private Object headline;
    private Object phone_number;
    private Object summary;
    @SerializedName("cover_letter")
    private Object coverLetter;
    private Education[] education;
    private WorkHistory[] work_history;
    private SocialProfile[] social_profiles;
    private CustomAttribute[] custom_attributes;
    private ResumeURLs resume;
    private String type;
    private boolean sourced;
    private User sourced_by;
    private User referred_by;
    private OverallScore overall_score;
    private MatchScore match_score;
    private String position_id;
    private Position position;
    private String company_id;
    private Date creation_date;
    private Object blob;
    private com.lorredex.breezy.models.CandidateStage stage;

    private Date last_message_to_date;
    private Object title;
    private Question[] questionnaire;
    private EEOCQuestion[] eeoc;
    private String is_private;

    /**
     * Set through setHeaderText and carried through parceling like the JSON-backed fields.
     */
    private String headerText;

    public String getHeadline() {
        // Returns null, not "", for a missing or non-string headline, so callers must null-check
        // it.
        if (headline instanceof String) {
            return (String) headline;
        } else {
            return null;
        }
    }

    public String getPhone_number() {
        // Unlike getHeadline, a missing or non-string phone number comes back as "", never null.
        if (phone_number instanceof String) {
            return (String) phone_number;
        } else {
            return "";
        }
    }

    public String getSummary() {
        if (summary instanceof String) {
            return (String) summary;
        } else {
            return null;
        }
    }

    public String getCoverLetter() {
        if (coverLetter instanceof String) {
            return (String) coverLetter;
        } else {
            return null;
        }
    }

    public Education[] getEducation() {
        return education;
    }

    public WorkHistory[] getWork_history() {
        return work_history;
    }

    public SocialProfile[] getSocial_profiles() {
        return social_profiles;
    }

    public CustomAttribute[] getCustom_attributes() {
        return custom_attributes;
    }

    public ResumeURLs getResume() {
        return resume;
    }

    public String getType() {
        return type;
    }

    public boolean isSourced() {
        return sourced;
    }

    public User getSourced_by() {
        return sourced_by;
    }

    public User getReferred_by() {
        return referred_by;
    }

    public OverallScore getOverall_score() {
        return overall_score;
    }

    public MatchScore getMatch_score() {
        return match_score;
    }

    public String getPosition_id() {
        return position_id;
    }

    public Position getPosition() {
        return position;
    }

    public String getCompany_id() {
        return company_id;
    }

    public Date getCreation_date() {
        return creation_date;
    }

    public String getBlob() {
        if (blob instanceof String) {
            return (String) blob;
        } else {
            return "";
        }
    }

    public com.lorredex.breezy.models.CandidateStage getStage() {
        return stage;
    }

    public Date getLast_message_to_date() {
        return last_message_to_date;
    }

    public String getTitle() {
        if (title instanceof String) {
            return (String) title;
        } else {
            return "";
        }
    }

    public Question[] getQuestionnaire() {
        return questionnaire;
    }

    public EEOCQuestion[] getEeoc() {
        return eeoc;
    }

    public String getIsPrivate() {
        return is_private;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Parcelable stuff
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public Candidate(User user) {
        super(user);
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // User's fields go first; User's Parcel constructor must consume exactly what its
        // writeToParcel wrote, or every field below shifts.
        super.writeToParcel(dest, flags);
        // Getter results are written, so a non-string headline, summary or cover letter is stored
        // as a null string, while phone, blob and title are stored as "".
        dest.writeString(getHeadline());
        dest.writeString(getPhone_number());
        dest.writeString(getSummary());
        dest.writeString(getCoverLetter());
        // writeTypedArray accepts null arrays, and createTypedArray returns null for them on the
        // reading side.
        dest.writeTypedArray(education, flags);
        dest.writeTypedArray(work_history, flags);
        dest.writeTypedArray(social_profiles, flags);
        dest.writeTypedArray(custom_attributes, flags);
        // writeParcelable records the concrete class name, which readParcelable resolves with the
        // class loader it is given.
        dest.writeParcelable(resume, flags);
        dest.writeString(type);
        dest.writeByte(sourced ? (byte) 1 : (byte) 0);
        dest.writeParcelable(sourced_by, flags);
        dest.writeParcelable(referred_by, flags);
        dest.writeParcelable(overall_score, flags);
        dest.writeParcelable(match_score, flags);
        dest.writeString(position_id);
        dest.writeParcelable(position, flags);
        dest.writeString(company_id);
        // Example: a date at epoch ms 1500000000000 is written as that long; a null date is
        // written as -1.
        dest.writeLong(creation_date != null ? creation_date.getTime() : -1);
        dest.writeString(getBlob());
        dest.writeParcelable(stage, flags);
        dest.writeLong(last_message_to_date != null ? last_message_to_date.getTime() : -1);
        dest.writeString(getTitle());
        dest.writeTypedArray(questionnaire, flags);
        // headerText precedes is_private here; the reading constructor keeps the same order.
        dest.writeString(headerText);
        dest.writeString(is_private);
    }

    protected Candidate(Parcel in) {
        // Reads in the same order writeToParcel wrote; changing one side without the other
        // misreads every later field.
        super(in);
        headline = in.readString();
        phone_number = in.readString();
        summary = in.readString();
        coverLetter = in.readString();
        education = in.createTypedArray(Education.CREATOR);
        work_history = in.createTypedArray(WorkHistory.CREATOR);
        social_profiles = in.createTypedArray(SocialProfile.CREATOR);
        custom_attributes = in.createTypedArray(CustomAttribute.CREATOR);
        resume = in.readParcelable(ResumeURLs.class.getClassLoader());
        type = in.readString();
        sourced = in.readByte() != 0;
        sourced_by = in.readParcelable(User.class.getClassLoader());
        referred_by = in.readParcelable(User.class.getClassLoader());
        overall_score = in.readParcelable(OverallScore.class.getClassLoader());
        match_score = in.readParcelable(MatchScore.class.getClassLoader());
        position_id = in.readString();
        position = in.readParcelable(Position.class.getClassLoader());
        company_id = in.readString();
        long tmpCreation_date = in.readLong();
        // Restores null from the -1 marker; a real date one millisecond before the epoch would
        // also come back as null.
        creation_date = tmpCreation_date == -1 ? null : new Date(tmpCreation_date);
        blob = in.readString();
        stage = in.readParcelable(com.lorredex.breezy.models.CandidateStage.class.getClassLoader());
        long tmpLast_message_to_date = in.readLong();
        // Same -1 marker, with the test written the other way round.
        last_message_to_date = tmpLast_message_to_date != -1 ? new Date(tmpLast_message_to_date) : null;
        title = in.readString();
        questionnaire = in.createTypedArray(Question.CREATOR);
        headerText = in.readString();
        is_private = in.readString();
    }

    /**
     * Lets Android rebuild a Candidate, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Candidate> CREATOR = new Parcelable.Creator<Candidate>() {
        @Override
        public Candidate createFromParcel(Parcel in ) { return new Candidate(in ); }
        @Override
        public Candidate[] newArray(int size) { return new Candidate[size]; }
    };
}
