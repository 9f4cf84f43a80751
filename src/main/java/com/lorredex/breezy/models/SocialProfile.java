/*
 * Holds one social network profile and passes it through a Parcel; bio, url and username are
 * stored as Object and exposed as Strings. Those three getters return an empty string for any
 * non-String value, and writeToParcel writes the getter results, so a round trip replaces such
 * values with empty strings. getDisplayUsername picks the text to show for the profile from the
 * username and the url.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SocialProfile implements Parcelable {
    private static final String TYPE_TWITTER = "twitter";

    public static final Creator<SocialProfile> CREATOR = new Creator<SocialProfile>() {
        @Override
        public SocialProfile createFromParcel(Parcel in) {
            return new SocialProfile(in);
        }

        @Override
        public SocialProfile[] newArray(int size) {
            return new SocialProfile[size];
        }
    };

    public Object bio;
    public String type;

    @SerializedName("typeId")
    public String typeId;

    @SerializedName("typeName")
    public String typeName;

    public Object url;
    public String id;
    public int followers;
    public int following;
    public Object username;

    public SocialProfile() {
    }

    protected SocialProfile(Parcel in) {
        bio = in.readString();
        type = in.readString();
        typeId = in.readString();
        typeName = in.readString();
        url = in.readString();
        id = in.readString();
        followers = in.readInt();
        following = in.readInt();
        username = in.readString();
    }

    public String getBio() {
        if (bio instanceof String) {
            return (String) bio;
        }

        return "";
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUrl() {
        if (url instanceof String) {
            return (String) url;
        }

        return "";
    }

    public String getId() {
        return id;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public String getUsername() {
        if (username instanceof String) {
            return (String) username;
        }

        return "";
    }

    public String getDisplayUsername() {
        if (getUsername().isEmpty()) {
            return getUrl();
        } else {
            // The comparison is case-sensitive and null-safe: a null type, or Twitter with a
            // capital T, gets no prefix.
            String prefix = TYPE_TWITTER.equals(type) ? "@" : "";
            return prefix + getUsername();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getBio());
        dest.writeString(this.type);
        dest.writeString(this.typeId);
        dest.writeString(this.typeName);
        dest.writeString(this.getUrl());
        dest.writeString(this.id);
        dest.writeInt(this.followers);
        dest.writeInt(this.following);
        dest.writeString(this.getUsername());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
