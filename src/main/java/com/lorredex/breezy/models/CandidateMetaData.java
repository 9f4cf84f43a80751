/*
 * Groups six arrays behind getters: conversation and stream notifications, documents,
 * questionnaires, scheduled interviews and scorecards. Nothing shown sets the fields, so any array
 * not filled in stays null, and the getters return the arrays themselves.
 */
package com.lorredex.breezy.models;

public class CandidateMetaData {
    private UserNotification[] conversation;
    private Document[] documents;
    private Questionnaire[] questionnaires;
    private Interview[] schedule;
    private MetaScorecard[] scorecards;
    private UserNotification[] stream;

    public MetaScorecard[] getScorecards() {
        return scorecards;
    }

    public Questionnaire[] getQuestionnaires() {
        return questionnaires;
    }

    public Document[] getDocuments() {
        return documents;
    }

    public Interview[] getSchedule() {
        return schedule;
    }

    public UserNotification[] getConversation() {
        return conversation;
    }

    public UserNotification[] getStream() {
        return stream;
    }
}
