/*
 * Experience subtype that carries one question, its type, a response of any type and a fixed array
 * of options. The time string goes to the Experience constructor with every other argument null or
 * false.
 */
package com.lorredex.breezy.models;

import java.util.List;

public class DisplayQuestionnaire extends Experience {
    /**
     * Questionnaire is also a special kind of experience.
     */
    private String type;
    private Object question;
    private Object response;
    private Option[] options;

    public DisplayQuestionnaire(String q, String t, Object r, List<Option> opts,
                                String time) {
        super(null, null, null, false, false, time, null, null);

        question = q;
        type = t;
        response = r;

        // A null list becomes an empty array, so getOptions doesn't return null.
        if (opts != null) {
            options = opts.toArray(new Option[opts.size()]);
        } else {
            options = new Option[0];
        }
    }

    public String getQuestion() {
        return question instanceof String ? (String)question : "";
    }

    public String getType() {
        return type;
    }

    public Object getResponse() {
        return response;
    }

    public Option[] getOptions() {
        return options;
    }
}
