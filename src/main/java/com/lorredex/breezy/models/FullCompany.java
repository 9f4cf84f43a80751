/*
 * Gathers one company's data, including the company record, scorecards, questionnaires, members,
 * notifications, templates, pipelines, interview guides, user settings and positions, and writes
 * it out as one JSON object. Positions are held in a map keyed by position id: getPosition looks
 * one up, getPositions copies all values into an array, and setPositions merges a list into the
 * map. writeJSONObject has each part write itself into the same JsonWriter in a fixed key order,
 * and on any exception it logs and reports the failure through Reporter.
 */
package com.lorredex.breezy.models;

import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

public class FullCompany {
    public static final int VERSION = 3;

    private Company company;
    private Scorecard[] scorecards;
    private Questionnaire[] questionnaires;
    private User[] members;
    private UserNotifications notifications;
    private RecruitingTemplate[] templates;
    @Deprecated
    private CandidateStage[] pipeline;
    private Map<String, Pipeline> pipelines;
    @SerializedName("interview_guides")
    private InterviewGuide[] interviewGuides;

    @SerializedName("user_settings")
    private UserSettings userSettings;

    private Map<String, Position> positions;

    public Company getCompany() {
        return company;
    }

    public Scorecard[] getScorecards() {
        return scorecards;
    }

    public Questionnaire[] getQuestionnaires() {
        return questionnaires;
    }

    public User[] getMembers() {
        return members;
    }

    public UserNotifications getNotifications() {
        return notifications;
    }

    public RecruitingTemplate[] getTemplates() {
        return templates;
    }

    public CandidateStage[] getPipeline() {
        return pipeline;
    }

    public Map<String, Pipeline> getPipelines() {
        return pipelines;
    }

    public InterviewGuide[] getInterviewGuides() {
        return interviewGuides;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * Copies the map values into a new array in the map's iteration order; it requires the
     * positions map to be non-null.
     */
    public Position[] getPositions() {
        List<Position> positions = new ArrayList<>();
        for (Position position : this.positions.values()) {
            positions.add(position);
        }
        return positions.toArray(new Position[0]);
    }

    /**
     * Merges rather than replaces: each position is put under its get_id() key, replacing any
     * entry with the same id, while ids absent from the list stay in the map. When positions share
     * an id, the last one in the list wins. It requires the positions map to already exist.
     */
    public void setPositions(List<Position> positions) {
        try {
            Map<String, Position> map = this.positions;
            for (Position position : positions) {
                map.put(position.get_id(), position);
            }
            this.positions = map;
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no position has the given id.
     */
    public Position getPosition(String positionId) {
        return positions.get(positionId);
    }

    /**
     * Scorecards, questionnaires, members and the pipeline are written without null checks, so a
     * missing one throws. The exception is logged and reported, leaving the writer mid-object.
     * Notifications, templates, pipelines, guides, positions and user settings are skipped when
     * null.
     */
    public void writeJSONObject(JsonWriter w) {
        try {
            w.beginObject();
            {
                // Each part writes its own JSON value right after its key, so every nested
                // writeJSONObject must write exactly one value or the object becomes malformed.
                w.name("company"); company.writeJSONObject(w);
                w.name("scorecards");
                w.beginArray();
                for (Scorecard s : getScorecards()) {
                    s.writeJSONObject(w);
                }
                w.endArray();
                w.name("questionnaires");
                w.beginArray();
                for (Questionnaire q: getQuestionnaires()) {
                    q.writeJSONObject(w);
                }
                w.endArray();
                w.name("members");
                w.beginArray();
                for (User u : getMembers()) {
                    u.writeJSONObject(w);
                }
                w.endArray();
                if (getNotifications() != null) {
                    w.name("notifications");
                    getNotifications().writeJSONObject(w);
                }
                if (getTemplates() != null) {
                    w.name("templates");
                    w.beginArray();
                    for (RecruitingTemplate t : getTemplates()) {
                        t.writeJSONObject(w);
                    }
                    w.endArray();
                }
                // The single "pipeline" array is still written alongside the "pipelines" object
                // keyed by pipeline id.
                w.name("pipeline");
                w.beginArray();
                for (CandidateStage stage : getPipeline()) {
                    stage.writeJSONObject(w);
                }
                w.endArray();
                if (getPipelines() != null) {
                    w.name("pipelines");
                    w.beginObject();
                    for (String pid : getPipelines().keySet()) {
                        Pipeline pipeline = getPipelines().get(pid);
                        w.name(pid);
                        pipeline.writeJSONObject(w);
                    }
                    w.endObject();
                }
                if (getInterviewGuides() != null) {
                    w.name("interview_guides");
                    w.beginArray();
                    for (InterviewGuide ig : getInterviewGuides()) {
                        ig.writeJSONObject(w);
                    }
                    w.endArray();
                }
                // Positions are written as an object keyed by position id, for example {"p1":
                // {...}}, matching how they are stored in the map.
                if (positions != null) {
                    w.name("positions");
                    w.beginObject();
                    for (String pid : positions.keySet()) {
                        Position position = positions.get(pid);
                        w.name(pid);
                        position.writeJSONObject(w);
                    }
                    w.endObject();
                }
                if (userSettings != null) {
                    w.name("user_settings");
                    userSettings.writeJSONObject(w);
                }
            }
            w.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("FullCompany.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }
}
