/*
 * Holds one candidate record read from JSON by Gson, which matches each @SerializedName key to a
 * public field; tags has no annotation and is matched by its field name. Several fields are typed
 * Object so Gson accepts any JSON value for them, and their getters return the value only when it
 * is a String, otherwise an empty string. List fields start as empty ArrayLists, so a key missing
 * from the JSON leaves an empty list rather than null. Fields are public and the getters return
 * them directly, so callers share the same objects.
 */
package com.lorredex.breezy.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CandidateActivity {
    @SerializedName("_id")
    public String Id;

    /**
     * Declared Object so a JSON number, object, array or null here doesn't fail deserialization;
     * getName filters it down to a String.
     */
    @SerializedName("name")
    public Object name;

    @SerializedName("position_id")
    public String positionId;

    @SerializedName("hex_color")
    public String hexColor;

    public String getPositionId() { return positionId; }

    public Position getPosition() { return position; }

    @SerializedName("position")
    public Position position;

    @SerializedName("company_id")
    public String companyId;

    public String getCompanyId() { return companyId; }

    /**
     * getTitle() returns this JSON value when it is a String.
     */
    @SerializedName("title")
    public Object title;

    @SerializedName("email_address")
    public Object emailAddress;

    @SerializedName("summary")
    public Object summary;

    @SerializedName("work_history")
    public List<WorkHistory> workHistory = new ArrayList<WorkHistory>();

    @SerializedName("education")
    public List<Education> education = new ArrayList<Education>();

    @SerializedName("location")
    public Location location;

    @SerializedName("resume")
    public ResumeURLs resume;

    public ResumeURLs getResume() {
        return resume;
    }

    @SerializedName("type")
    public String type;

    public String getType() {
        return type;
    }

    /**
     * Primitive, so a missing key leaves false.
     */
    @SerializedName("sourced")
    public boolean sourced;

    public boolean isSourced() {
        return sourced;
    }

    @SerializedName("initial")
    public String initial;

    public String getInitial() {
        return initial;
    }

    @SerializedName("creation_date")
    public String creationDate;

    @SerializedName("status")
    public Object status;

    @SerializedName("stage")
    public CandidateStage stage;

    @SerializedName("voted_up")
    public List<String> votedUp = new ArrayList<String>();

    @SerializedName("voted_down")
    public List<String> votedDown = new ArrayList<String>();

    @SerializedName("starred_by")
    public List<String> starredBy = new ArrayList<String>();

    public List<String> getVotedUp() {
        return votedUp;
    }
    public List<String> getVotedDown() {
        return votedDown;
    }
    public List<String> getStarredBy() {
        return starredBy;
    }

    @SerializedName("social_profiles")
    public List<SocialProfile> socialProfiles =
            new ArrayList<SocialProfile>();

    @SerializedName("profile_photo_url")
    public Object profilePhotoUrl;

    /**
     * Gson's default naming matches the JSON key "tags" to this field name.
     */
    public List<String> tags = new ArrayList<String>();

    /**
     * Returns the field itself, so adding to or removing from the list changes this object.
     */
    public List<String> getTags() { return tags; }

    public String getId() {
        return Id;
    }
    public List<WorkHistory> getWorkHistory() {
        return workHistory;
    }

    public List<Education> getEducation() {
        return education;
    }
    public Location getLocation() { return location; }
    public String getName() {
        // instanceof is false for null too, so a missing key, a JSON null, or a number (Gson reads
        // a number into an Object field as a Double, e.g. 5 becomes 5.0) all yield "".
        return name instanceof String ? (String)name : "";
    }
    public String getEmailAddress() {
        return  emailAddress instanceof String ? (String)emailAddress : "";
    }

    public String getHexColor() { return hexColor; }

    public String getCreationDate() {
        return creationDate;
    }

    public String getTitle() {
        return  title instanceof String ? (String)title : "";
    }

    public String getStatus() {
        return  status instanceof String ? (String)status : "";
    }

    public CandidateStage getStage() {
        return stage;
    }

    public List<SocialProfile> getSocialProfiles() {
        return socialProfiles;
    }

    public String getProfilePhotoUrl() {
        return  profilePhotoUrl instanceof String ? (String)profilePhotoUrl : "";
    }

    public String getSummary() {
        return  summary instanceof String ? (String)summary : "";
    }
}
