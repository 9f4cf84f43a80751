/*
 * Models one interview, filled by Gson through the SerializedName keys, passed between Android
 * components as a Parcelable and written back out with a JsonWriter. Start and end times stay as
 * the strings that came in and are parsed into Dates only on request, trying an offset format
 * first and a millisecond UTC format second. Interviews can be ordered by raw start string or by
 * parsed start instant. The nested MeetingTime builds a proposed slot from a Date and a length in
 * minutes. Any failure while writing JSON is printed, passed to Reporter.log, and followed by
 * Reporter.send.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * compareTo orders by the raw start strings and compare by parsed Dates, so the two can disagree
 * when strings use different offsets or formats.
 */
public class Interview implements Comparator<Interview>, Comparable<Interview>, Parcelable {

    @SerializedName("_id")
    public String id;

    @SerializedName("candidate_id")
    public String candidateId;

    @SerializedName("position_id")
    public String positionId;

    @SerializedName("company_id")
    public String companyId;

    @SerializedName("duration")
    public int duration;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("tz_code")
    public String tzCode;

    @SerializedName("tz_offset")
    public int tzOffset;

    /**
     * Typed as Object so Gson accepts whatever JSON the location key holds; getLocation passes on
     * only a String value.
     */
    public Object location;

    @SerializedName("additional_participants")
    public Object[] additionalParticipants;

    public String title;

    public Object description;

    @SerializedName("video_session_id")
    public String videoSessionId;

    @SerializedName("created_by")
    public User createdBy;

    public User[] attendees;

    @SerializedName("interview_guide")
    private InterviewGuide interviewGuide;

    /**
     * Kept in step with attendees by setAttendees: entry i is the _id of attendees[i].
     */
    @SerializedName("attendee_ids")
    private String[] attendeeIDs;

    private MeetingTime[] datetimes;

    @SerializedName("has_video")
    private boolean hasVideo;

    @SerializedName("is_zoom_meeting")
    private boolean isZoomMeeting;

    private User organizer;

    /**
     * Being transient, Gson skips it, and writeToParcel doesn't write it, so it reads false after
     * either round trip.
     */
    public transient boolean isFirst;

    public Interview(){}

    public void setCandidateId(String candidateId){
        this.candidateId = candidateId;
    }

    public void setPositionId(String positionId){
        this.positionId = positionId;
    }

    public void setCompanyId(String companyId){
        this.companyId = companyId;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setStartTime(String startTime){
        this.startTime = startTime;
    }

    public void setEndTime(String endTime){
        this.endTime = endTime;
    }

    public void setTzCode(String tzCode){
        this.tzCode = tzCode;
    }

    public void setTzOffset(int tzOffset){
        this.tzOffset = tzOffset;
    }

    public void setLocation(Object location){
        this.location = location;
    }

    /**
     * attendees must be non-null with no null entries, since its length and each get_id are read.
     * The IDs array is rebuilt from scratch, so an earlier one is dropped.
     */
    public void setAttendees(User[] attendees){
        this.attendees = attendees;
        this.attendeeIDs = new String[attendees.length];
        int i=0;
        for(User user : attendees){
            this.attendeeIDs[i++] = user.get_id();
        }
    }

    public void setDescription(Object description){
        this.description = description;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setDatetimes(MeetingTime[] meetingTimes){
        this.datetimes = meetingTimes;
    }

    public void setHasVideo(boolean hasVideo){
        this.hasVideo = hasVideo;
    }

    public void setIsZoomMeeting(boolean isZoomMeeting){
        this.isZoomMeeting = isZoomMeeting;
    }

    /**
     * One user fills both createdBy and organizer, so both the created_by and organizer keys get
     * the same object in writeJSONObject.
     */
    public void setCreator(User user){
        this.organizer = user;
        this.createdBy = user;
    }

    public void setInterviewGuide(InterviewGuide guide){
        this.interviewGuide = guide;
    }

    public String getId(){
        return this.id;
    }

    public String getCandidateId(){
        return this.candidateId;
    }

    public String getPositionId(){
        return this.positionId;
    }

    public String getCompanyId(){
        return this.companyId;
    }

    public int getDuration(){
        return this.duration;
    }

    public Date getStartTime(){
        return getStartTime(false);
    }

    public Date getLocalStartTime(){
        return getStartTime(true);
    }

    /**
     * Local and UTC give the same instant: an offset or a 'Z' in the string fixes it.
     */
    private Date getStartTime(boolean convertToLocal){
        // Pattern Z reads a numeric offset, so "...T10:00:00-0500" parses to the instant 15:00
        // UTC.
        SimpleDateFormat dtFormatSelfGenerated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        dtFormatSelfGenerated.setTimeZone(convertToLocal ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));

        try{
            // Format with a numeric zone offset
            return dtFormatSelfGenerated.parse(startTime);
        } catch(ParseException e){
            // Fall back to the millisecond format with a literal 'Z'
            try{
                // The 'Z' means UTC, so "...10:00:00.000Z" is read as 10:00 UTC.
                dtFormatSelfGenerated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                // The second format is fixed to UTC whatever convertToLocal says, since its 'Z' is
                // a literal and not a parsed zone.
                dtFormatSelfGenerated.setTimeZone(TimeZone.getTimeZone("UTC"));
                return dtFormatSelfGenerated.parse(startTime);
            } catch(ParseException ex){
            }
        }
        // Reached when neither pattern matches, for example a string with no zone at all;
        // writeJSONObject then writes the raw string in place of a reformatted one.
        return null;
    }

    /**
     * Uses the same two patterns as getStartTime, in the same order, but has no local variant and
     * also returns null when both fail.
     */
    public Date getEndTime(){
        SimpleDateFormat dtFormatSelfGenerated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        dtFormatSelfGenerated.setTimeZone(TimeZone.getTimeZone("UTC"));

        try{
            // Format with a numeric zone offset
            return dtFormatSelfGenerated.parse(endTime);
        } catch(ParseException e){
            // Fall back to the millisecond format with a literal 'Z'
            try{
                dtFormatSelfGenerated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                dtFormatSelfGenerated.setTimeZone(TimeZone.getTimeZone("UTC"));
                return dtFormatSelfGenerated.parse(endTime);
            } catch(ParseException ex){
            }
        }
        return null;
    }

    public String getTzCode(){
        return this.tzCode;
    }

    public int getTzOffset(){
        return this.tzOffset;
    }

    /**
     * Any non-String value, null included, yields an empty string, so callers never get null here.
     */
    public String getLocation(){
        if(location instanceof String){
            return (String)location;
        }
        return "";
    }

    public Object[] getAdditionalParticipants(){
        return this.additionalParticipants;
    }

    public String getTitle(){
        return this.title;
    }

    /**
     * Same rule as getLocation: only a String description is returned, anything else gives "".
     */
    public String getDescription(){
        if(this.description instanceof String){
            return (String)this.description;
        }
        return "";
    }

    public String getVideoSessionId(){
        return this.videoSessionId;
    }

    public boolean getHasVideo(){
        return this.hasVideo;
    }

    public User getCreatedBy(){
        return this.createdBy;
    }

    public User[] getAttendees(){
        return this.attendees;
    }

    public InterviewGuide getInterviewGuide(){
        return this.interviewGuide;
    }

    public boolean getIsZoomMeeting(){
        return this.isZoomMeeting;
    }

    @Override
    public int compareTo(Interview obj){
        // String order matches time order only when both strings share one format and offset;
        // "...T10:00:00-0500" sorts before "...T11:00:00+0000" although it is later.
        return this.startTime.compareTo(obj.startTime);
    }

    @Override
    public int compare(Interview t1, Interview t2){
        // Both sides are parsed, so Dates compare by instant and strings with differing offsets
        // still order correctly.
        return t1.getStartTime().compareTo(t2.getStartTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the Parcel constructor exactly; a field
        // added here must be read back at the same position there.
        dest.writeString(this.id);
        dest.writeString(this.candidateId);
        dest.writeString(this.positionId);
        dest.writeString(this.companyId);
        dest.writeInt(this.duration);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.tzCode);
        dest.writeInt(this.tzOffset);
        // Written through the getter, so a non-String location is sent as "" and always reads back
        // as a String.
        dest.writeString(this.getLocation());
        dest.writeString(this.title);
        dest.writeString(this.getDescription());
        dest.writeString(this.videoSessionId);
        dest.writeParcelable(this.createdBy, flags);
        // Typed arrays use User.CREATOR on the read side; a null array round trips as null.
        dest.writeTypedArray(this.attendees, flags);
        dest.writeParcelable(this.interviewGuide, flags);
        dest.writeStringArray(this.attendeeIDs);
        dest.writeTypedArray(this.datetimes, flags);
        dest.writeByte((byte) (this.hasVideo ? 1 : 0));
        dest.writeByte((byte) (this.isZoomMeeting ? 1 : 0));
        dest.writeParcelable(this.organizer, flags);
    }

    /**
     * Mirrors writeToParcel step by step; additionalParticipants and isFirst aren't carried, so
     * they come back null and false.
     */
    protected Interview(Parcel in) {
        this.id = in.readString();
        this.candidateId = in.readString();
        this.positionId = in.readString();
        this.companyId = in.readString();
        this.duration = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.tzCode = in.readString();
        this.tzOffset = in.readInt();
        // location and description arrive as Strings here, whatever type they held before
        // parcelling.
        this.location = in.readString();
        this.title = in.readString();
        this.description  = in.readString();
        this.videoSessionId = in.readString();
        this.createdBy = in.readParcelable(User.class.getClassLoader());
        this.attendees = in.createTypedArray(User.CREATOR);
        this.interviewGuide = in.readParcelable(InterviewGuide.class.getClassLoader());
        this.attendeeIDs = in.createStringArray();
        this.datetimes = in.createTypedArray(MeetingTime.CREATOR);
        this.hasVideo = in.readByte() != 0;
        this.isZoomMeeting = in.readByte() != 0;
        this.organizer = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<Interview> CREATOR = new Creator<Interview>() {
        @Override
        public Interview createFromParcel(Parcel in) {
            return new Interview(in);
        }

        @Override
        public Interview[] newArray(int size) {
            return new Interview[size];
        }
    };

    public void writeJSONObject(JsonWriter writer){
        // UTC clock time, labelled with a literal 'Z'.
        SimpleDateFormat dtFormatSelfGenerated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dtFormatSelfGenerated.setTimeZone(TimeZone.getTimeZone("UTC"));

        try{
            writer.beginObject();
            writer.name("_id").value(this.getId());
            writer.name("candidate_id").value(this.getCandidateId());
            writer.name("position_id").value(this.getPositionId());
            writer.name("company_id").value(this.getCompanyId());
            writer.name("duration").value(this.getDuration());
            // A start or end time that doesn't parse is written as it came.
            writer.name("start_time").value(this.getStartTime() == null ? startTime : dtFormatSelfGenerated.format(this.getStartTime()));
            // End time uses the same fallback: a parse failure writes the stored endTime string
            // unchanged.
            writer.name("end_time").value(this.getEndTime() == null ? endTime : dtFormatSelfGenerated.format(this.getEndTime()));
            writer.name("tz_code").value(this.getTzCode());
            writer.name("tz_offset").value(this.getTzOffset());
            writer.name("location").value(this.getLocation());
            writer.name("title").value(this.getTitle());
            writer.name("description").value(this.getDescription());
            writer.name("video_session_id").value(this.getVideoSessionId());
            // Nested objects and arrays are left out when null, while plain string fields above
            // are written even when null, as JSON null.
            if(this.getCreatedBy() != null){
                writer.name("created_by");
                this.getCreatedBy().writeJSONObject(writer);
            }
            if(this.getAttendees() != null){
                writer.name("attendees");
                writer.beginArray();
                for(User user : this.getAttendees()){
                    user.writeJSONObject(writer);
                }
                writer.endArray();
            }
            if(this.getInterviewGuide() != null){
                writer.name("interview_guide");
                this.getInterviewGuide().writeJSONObject(writer);
            }
            if(attendeeIDs != null){
                writer.name("attendee_ids");
                writer.beginArray();
                for(String id : attendeeIDs){
                    writer.value(id);
                }
                writer.endArray();
            }
            // Each MeetingTime writes its stored strings, which keep the device offset they were
            // formatted with and are not reformatted to UTC like start_time.
            if(datetimes != null){
                writer.name("datetimes");
                writer.beginArray();
                for(MeetingTime time : datetimes){
                    time.writeJSONObject(writer);
                }
                writer.endArray();
            }
            writer.name("has_video").value(hasVideo);
            writer.name("is_zoom_meeting").value(isZoomMeeting);
            if(organizer != null){
                writer.name("organizer");
                this.organizer.writeJSONObject(writer);
            }
            writer.endObject();

        } catch(Exception e){
            // Any failure, including one from a nested writeJSONObject, ends the whole write here,
            // which can leave the writer partway through an object.
            e.printStackTrace();
            Reporter.log("Interview.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    /**
     * One proposed time slot: built from a Date and a length in minutes, read from a Parcel, or
     * filled by Gson from start_time, end_time and duration.
     */
    public static class MeetingTime implements Parcelable{
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        private int duration;

        /**
         * Set only by the Date constructor; an instance read from a Parcel or filled by Gson has
         * both as null.
         */
        private transient Date startDate;
        private transient Date endDate;

        /**
         * For a 09:00 start at offset -0500 and 30 minutes, startTime is "...T09:00:00-0500" and
         * endTime "...T09:30:00-0500".
         */
        public MeetingTime(Date startDate, int durationInMinutes){
            // Locale.US keeps the digits ASCII, as the server and the parsers above read them.
            SimpleDateFormat dtFormatSelfGenerated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // The device default zone decides the written offset, which the first pattern in
            // getStartTime reads back to the same instant.
            dtFormatSelfGenerated.setTimeZone(TimeZone.getDefault());
            this.startDate = startDate;
            this.startTime = dtFormatSelfGenerated.format(startDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            // Calendar carries the minutes over hour and day boundaries, so 23:45 plus 30 gives
            // 00:15 on the next day.
            cal.add(Calendar.MINUTE, durationInMinutes);
            this.endDate = cal.getTime();
            this.endTime = dtFormatSelfGenerated.format(this.endDate);
            this.duration = durationInMinutes;
        }

        /**
         * Restores only the two strings and the duration, the same three values writeToParcel
         * writes.
         */
        protected MeetingTime(Parcel in) {
            startTime = in.readString();
            endTime = in.readString();
            duration = in.readInt();
        }

        public String getStartTime(){
            return this.startTime;
        }

        public String getEndTime(){
            return this.endTime;
        }

        public Date getStartDate(){
            return this.startDate;
        }

        public Date getEndDate(){
            return this.endDate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.startTime);
            parcel.writeString(this.endTime);
            parcel.writeInt(this.duration);
        }

        public static final Creator<MeetingTime> CREATOR = new Creator<MeetingTime>() {
            @Override
            public MeetingTime createFromParcel(Parcel in) {
                return new MeetingTime(in);
            }

            @Override
            public MeetingTime[] newArray(int size) {
                return new MeetingTime[size];
            }
        };

        public void writeJSONObject(JsonWriter writer){
            try{
                writer.beginObject();
                writer.name("start_time").value(this.getStartTime());
                writer.name("end_time").value(this.getEndTime());
                // Duration is in minutes when the Date constructor set it.
                writer.name("duration").value(this.duration);
                writer.endObject();

            } catch(Exception e){
                e.printStackTrace();
                Reporter.log("Interview.java/MeetingTime/writeJSONObject() Caught exception:" + e.toString());
                Reporter.send();
            }
        }
    }
}
