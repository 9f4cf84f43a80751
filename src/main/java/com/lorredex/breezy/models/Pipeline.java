package com.lorredex.breezy.models;

import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

/**
 * A candidate pipeline. The _id and pipeline JSON keys map onto id and stages.
 */
public class Pipeline {

    @SerializedName("_id") private String id;
    private String name;
    @SerializedName("pipeline") private CandidateStage[] stages;
    private boolean custom;

    /**
     * Gets the id of the pipeline
     * @return A String represnting the id of the pipeline
     */
    public String getID(){
        return this.id;
    }

    /**
     * Gets the name of the pipeline
     * @return A String representing the name of the pipeline
     */
    public String getName(){
        return this.name;
    }

    /**
     * Gets an array containing the stages of the pipeline
     * @return A CandidateStage array representing the stages of the pipeline
     */
    public CandidateStage[] getStages(){
        return this.stages;
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * Writes the same key names that the Gson mapping reads, so the output can be parsed back into
     * a Pipeline.
     */
    public void writeJSONObject(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("_id").value(getID());
            writer.name("name").value(getName());
            writer.name("pipeline");
            writer.beginArray();
            // A null stages array throws here. The catch below logs and reports it, and the writer
            // is left with an unfinished object.
            for (CandidateStage stage : getStages()) stage.writeJSONObject(writer);
            writer.endArray();
            writer.name("custom").value(isCustom());
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.log("Pipeline.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
