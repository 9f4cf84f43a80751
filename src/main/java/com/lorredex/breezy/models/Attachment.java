/*
 * Describes an attached file: name, size, content type, URL and status, as read by Gson. Name,
 * content type and URL are kept as Object so a non-string JSON value still parses, and their
 * getters turn any such value into an empty string. Parceling and JSON output both go through
 * those getters, so a non-string value leaves this class as "".
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

public class Attachment implements Parcelable {
    public static final String STATUS_ATTACHED = "attached";
    @SerializedName("file_name")
    private Object fileName;
    @SerializedName("file_size")
    private int fileSize;
    @SerializedName("content_type")
    private Object contentType;
    private Object url;
    private String status;

    public String getFileName() {
        // Example: "cv.pdf" comes back as is, while null, a number or a JSON object yields "".
        if (fileName instanceof String) {
            return (String) fileName;
        } else {
            return "";
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getContentType() {
        if (contentType instanceof String) {
            return (String) contentType;
        } else {
            return "";
        }
    }

    public String getUrl() {
        if (url instanceof String) {
            return (String) url;
        } else {
            return "";
        }
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reading constructor field for field; a new field has to be
        // added to both at the same position.
        dest.writeString(getFileName());
        dest.writeInt(fileSize);
        dest.writeString(getContentType());
        dest.writeString(getUrl());
        dest.writeString(status);
    }

    public Attachment() {}

    protected Attachment(Parcel in) {
        // These three strings are never null after a round trip, because writeToParcel stored
        // getter results, which are never null.
        fileName = in.readString();
        fileSize = in.readInt();
        contentType = in.readString();
        url = in.readString();
        status = in.readString();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            {
                writer.name("file_name").value(getFileName());
                writer.name("file_size").value(getFileSize());
                writer.name("content_type").value(getContentType());
                writer.name("url").value(getUrl());
                // status may be null; JsonWriter then writes a JSON null for it.
                writer.name("status").value(getStatus());
            }
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("Attachment.java/writeJSONObject() Caught exception:"
                    + e.toString());
            Reporter.send();
        }
    }
}
