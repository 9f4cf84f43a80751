/*
 * Models an uploaded document as an Entity with a file name, a file URL and the user who acted on
 * it, and maps file names to icon drawables. The icon lookup takes the text after the last dot,
 * lowercased, and picks a drawable by file family, falling back to a generic file icon. Parcelling
 * writes the Entity fields first and then this class's three fields, and the Parcel constructor
 * reads them back in the same order.
 */
package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorredex.breezy.R;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Document extends Entity {
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("file_url")
    private String fileURL;

    @SerializedName("acting_user")
    private User actingUser;

    public Document() {

    }

    public String getFileName() {
        return fileName;
    }

    public String getFileURL() {
        return fileURL;
    }

    public User getActingUser() {
        return actingUser;
    }

    /**
     * Uses the stored file name, so a document with no name gets the generic icon.
     */
    public int getIconRes() {
        return getIconRes(fileName);
    }

    public static int getIconRes(String fileName) {
        if (fileName == null) return R.drawable.ic_file;

        String extension = "";
        // Lowercasing with Locale.US makes matching independent of the device language, so
        // "Report.PDF" yields "pdf" and the PDF icon. Splitting on a literal dot means a name with
        // no dot, such as "README", becomes its own extension and falls through to the generic
        // icon.
        String[] parts = fileName.toLowerCase(Locale.US).split("\\.");
        // The length check covers inputs like "." or "...", which split into an empty array and
        // leave the extension empty.
        if (parts.length > 0) extension = parts[parts.length - 1];

        switch (extension) {
            case "docx":
            case "doc":
                return R.drawable.ic_file_word;

            case "pptx":
            case "ppt":
                return R.drawable.ic_file_powerpoint;

            case "xlsx":
            case "xls":
                return R.drawable.ic_file_excel;

            case "3gp":
            case "avi":
            case "f4v":
            case "flv":
            case "mng":
            case "mov":
            case "mp4":
            case "ogv":
            case "qt":
            case "wmv":
                return R.drawable.ic_file_video;

            case "mp3":
            case "wv":
            case "wav":
            case "cda":
            case "m4a":
            case "ogg":
            case "x3a":
                return R.drawable.ic_file_audio;

            case "jpeg":
            case "jpg":
            case "png":
            case "gif":
            case "webp":
            case "psd":
            case "tiff":
            case "bmp":
            case "exif":
            case "bgp":
                return R.drawable.ic_file_image;

            case "pdf":
                return R.drawable.ic_file_pdf;

            case "txt":
            case "text":
            case "md":
                return R.drawable.ic_file_text;

            case "html":
            case "js":
            case "css":
            case "java":
                return R.drawable.ic_file_code;

            case "rar":
            case "bz2":
            case "bz":
            case "gz":
            case "zip":
            case "z":
            case "sit":
            case "sitx":
            case "tgz":
            case "iso":
            case "tlz":
            case "tar":
                return R.drawable.ic_file_archive;
        }

        return R.drawable.ic_file;
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order: the Entity fields first,
     * then name, URL and acting user.
     */
    protected Document(Parcel in) {
        super(in);
        fileName = in.readString();
        fileURL = in.readString();
        actingUser = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fileName);
        dest.writeString(fileURL);
        dest.writeParcelable(actingUser, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
