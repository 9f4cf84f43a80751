/*
 * Wraps one Questionnaire, possibly null, in an object with a single questionnaire field.
 */
package com.lorredex.breezy.models;

public class QuestionnaireEnvelope {

    private Questionnaire questionnaire;

    public QuestionnaireEnvelope(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }
}
