/*
 * Models a scorecard of scored sections with a note, an overall score, a version and an acting
 * user, and carries it both as a Parcel and as JSON through a JsonWriter. writeToParcel and the
 * Parcel constructor must use the same field order, and sections and the user go through their own
 * Parcelable and JSON writers. copy makes a shallow clone, so the copy shares the sections array
 * and the user with the original. The nested Result pairs a scorecard with a score change worked
 * out from an old and a new score.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

public class Scorecard implements Parcelable, Cloneable {
    public static final Creator<Scorecard> CREATOR = new Creator<Scorecard>() {
        @Override
        public Scorecard createFromParcel(Parcel in) {
            return new Scorecard(in);
        }

        @Override
        public Scorecard[] newArray(int size) {
            return new Scorecard[size];
        }
    };

    @SerializedName("_id")
    private String id;

    private String note;
    private String score;
    private ScorecardSection[] sections;
    private String name;

    @SerializedName("company_id")
    private String companyID;

    @SerializedName("acting_user")
    private User actingUser;

    private long version;

    protected Scorecard(Parcel in) {
        this.id = in.readString();
        this.note = in.readString();
        this.score = in.readString();
        this.sections = in.createTypedArray(ScorecardSection.CREATOR);
        this.name = in.readString();
        this.companyID = in.readString();
        // Read with User's class loader to match writeParcelable; comes back null if null was
        // written.
        this.actingUser = in.readParcelable(User.class.getClassLoader());
        this.version = in.readLong();
    }

    public void writeJSONObject(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();
            // A null _id, note, score, name or company_id is written as a JSON null, and version
            // is always written.
            jsonWriter.name("_id").value(id);
            jsonWriter.name("note").value(note);
            jsonWriter.name("score").value(score);
            jsonWriter.name("sections");
            jsonWriter.beginArray();
            // Null sections are written as an empty array, and a null acting user is left out.
            if (sections != null) {
                for (ScorecardSection section : sections) {
                    section.writeJSONObject(jsonWriter);
                }
            }
            jsonWriter.endArray();
            jsonWriter.name("name").value(this.name);
            jsonWriter.name("company_id").value(companyID);
            if (actingUser != null) {
                jsonWriter.name("acting_user");
                actingUser.writeJSONObject(jsonWriter);
            }
            jsonWriter.name("version").value(version);
            jsonWriter.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("Scorecard.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public ScorecardSection[] getSections() {
        return sections;
    }

    public void setSections(ScorecardSection[] sections) {
        this.sections = sections;
    }

    public String getName() {
        return name;
    }

    public String getCompanyID() {
        return companyID;
    }

    public User getActingUser() {
        return actingUser;
    }

    public long getVersion() {
        return version;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The copy is shallow: setNote and setScore on the copy leave the original alone, but changing
     * an element of the shared sections array affects both. Since the class implements Cloneable,
     * clone does not throw here and the null branch is not reached.
     */
    public Scorecard copy() {
        try {
            return (Scorecard)clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.note);
        dest.writeString(this.score);
        // A null sections array is written as a null marker and read back as null by
        // createTypedArray.
        dest.writeTypedArray(this.sections, flags);
        dest.writeString(this.name);
        dest.writeString(this.companyID);
        dest.writeParcelable(this.actingUser, flags);
        dest.writeLong(this.version);
    }

    public Scorecard() {
    }

    public static class Result implements Parcelable {
        private Scorecard scorecard;
        private int modifiedScore;

        public void setScorecard(Scorecard scorecard) {
            this.scorecard = scorecard;
        }

        public Scorecard getScorecard() {
            return scorecard;
        }

        /**
         * With old -1, a new score of 3 gives 1, and a new score outside 0..4 leaves the previous
         * modifiedScore as it was. Otherwise: old 1 to new 3 gives 3 - 1 + 1 = 3, old 3 to new 0
         * gives 0 - 3 - 1 = -4, and old 2 to new 4 gives 2.
         */
        public void setModifiedScore(int oldScore, int newScore) {
            // An old score of -1 maps the new score directly onto -2..2;
            // otherwise the difference is shifted by one when crossing between 0-1 and 2+.
            if (oldScore == -1) {
                switch(newScore) {
                    case 0:
                        modifiedScore = -2;
                        break;
                    case 1:
                        modifiedScore = -1;
                        break;
                    case 2:
                        modifiedScore = 0;
                        break;
                    case 3:
                        modifiedScore = 1;
                        break;
                    case 4:
                        modifiedScore = 2;
                        break;
                }
            } else {
                int improved = oldScore <= 1 && newScore >= 2 ? 1 : oldScore >= 2 && newScore <= 1 ? -1 : 0;

                this.modifiedScore = newScore - oldScore + improved;
            }
        }

        public int getModifiedScore() {
            return modifiedScore;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The scorecard is written with flags 0 and restored with Scorecard's class loader,
            // and the int follows it, matching the constructor's read order.
            dest.writeParcelable(this.scorecard, 0);
            dest.writeInt(this.modifiedScore);
        }

        protected Result(Parcel in) {
            this.scorecard = in.readParcelable(Scorecard.class.getClassLoader());
            this.modifiedScore = in.readInt();
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        public Result() {
        }
    }
}
