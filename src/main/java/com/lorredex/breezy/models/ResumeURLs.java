/*
 * Holds a resume's file name and two links, each stored as Object and exposed as a String, and
 * passes them through a Parcel. Each getter returns an empty string for any non-String value.
 * writeToParcel writes the getter results, so a round trip turns non-String values into empty
 * strings and can fill in a derived file name.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ResumeURLs implements Parcelable {
    private Object file_name;
    private Object url;
    private Object pdf_url;

    public ResumeURLs() {
    }

    protected ResumeURLs(Parcel in) {
        file_name = in.readString();
        url = in.readString();
        pdf_url = in.readString();
    }

    public static final Creator<ResumeURLs> CREATOR = new Creator<ResumeURLs>() {
        @Override
        public ResumeURLs createFromParcel(Parcel in) {
            return new ResumeURLs(in);
        }

        @Override
        public ResumeURLs[] newArray(int size) {
            return new ResumeURLs[size];
        }
    };

    /**
     * Falls back to the last path segment of the PDF link, then of the plain link; a url ending in
     * /files/cv.docx gives cv.docx. A trailing slash is ignored because split drops trailing empty
     * strings, and a link of only slashes gives an empty string.
     */
    public String getFile_name() {
        if (file_name instanceof String) {
            return (String) file_name;
        } else if (!getPdf_url().isEmpty()){
            String[] nameParts = getPdf_url().split("/");
            if (nameParts.length == 0) {
                return "";
            }
            return nameParts[nameParts.length - 1];
        } else if (!getUrl().isEmpty()){
            String[] nameParts = getUrl().split("/");
            if (nameParts.length == 0) {
                return "";
            }
            return nameParts[nameParts.length - 1];
        }

        return "";
    }

    public String getUrl() {
        if (url instanceof String) {
            return (String) url;
        }

        return "";
    }

    public String getPdf_url() {
        if (pdf_url instanceof String) {
            return (String) pdf_url;
        }

        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getFile_name());
        parcel.writeString(getUrl());
        parcel.writeString(getPdf_url());
    }
}
