package com.lorredex.breezy.utils;

import com.lorredex.breezy.api.MaybeCandidateStageAdapterFactory;
import com.lorredex.breezy.api.MaybeFuzzyDateAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the app reads and writes JSON with: dates in the API's ISO form, and stages and
 * fuzzy dates that may arrive as plain strings.
 */
public class GsonInstance {
    private static Gson gson;

    public static synchronized Gson get() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .registerTypeAdapterFactory(new MaybeCandidateStageAdapterFactory())
                    .registerTypeAdapterFactory(new MaybeFuzzyDateAdapterFactory())
                    .create();
        }
        return gson;
    }
}
