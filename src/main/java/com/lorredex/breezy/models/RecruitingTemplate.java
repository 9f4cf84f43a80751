/*
 * Holds a recruiting template's identifiers, type, creator and text, and writes it out as a flat
 * JSON object through a JsonWriter. The creator, name and body fields are typed Object so any
 * value shape can be stored. Their getters turn anything that is not a String into an empty
 * string, and writeJSONObject goes through those getters.
 */
package com.lorredex.breezy.models;

import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

public class RecruitingTemplate {
    private String _id;
    private String type;
    private String company_id;
    /**
     * A non-String value here, such as a nested object or null, reads back as an empty string.
     */
    private Object creator;
    private Object name;
    private Object body;
    private boolean system;

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getCreator() {
        if (creator instanceof String) {
            return (String) creator;
        }

        return "";
    }

    public String getName() {
        if (name instanceof String) {
            return (String) name;
        }

        return "";
    }

    public String getBody() {
        if (body instanceof String) {
            return (String) body;
        }

        return "";
    }

    public boolean isSystem() {
        return system;
    }

    public void writeJSONObject(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();
            jsonWriter.name("_id").value(this.get_id());
            jsonWriter.name("type").value(this.getType());
            jsonWriter.name("company_id").value(this.getCompany_id());
            // Creator, name and body are always written as strings, empty when the stored value is
            // not a String; a null _id, type or company_id is written as a JSON null.
            jsonWriter.name("creator").value(this.getCreator());
            jsonWriter.name("name").value(this.getName());
            jsonWriter.name("body").value(this.getBody());
            jsonWriter.name("system").value(this.isSystem());
            jsonWriter.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("RecruitingTemplate.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
