/*
 * Builds one shared Gson on first use and returns that same object afterwards. Dates go through a
 * UTC adapter wrapped in nullSafe, so JSON null and a null Date map to each other; the two
 * factories for stages and fuzzy dates are registered after it. The adapter's one formatter is
 * shared by every call, so its read and write are synchronized.
 */
package com.lorredex.breezy.utils;

import com.lorredex.breezy.api.MaybeCandidateStageAdapterFactory;
import com.lorredex.breezy.api.MaybeFuzzyDateAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one Gson the app reads and writes JSON with: dates in the API's ISO form, in UTC as its
 * 'Z' says, and stages and fuzzy dates that may arrive as plain strings.
 */
public class GsonInstance {
    private static Gson gson;

    /**
     * Synchronized so two threads on first use cannot build two instances.
     */
    public static synchronized Gson get() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new UtcDateAdapter().nullSafe())
                    .registerTypeAdapterFactory(new MaybeCandidateStageAdapterFactory())
                    .registerTypeAdapterFactory(new MaybeFuzzyDateAdapterFactory())
                    .create();
        }
        return gson;
    }

    private static class UtcDateAdapter extends TypeAdapter<Date> {
        /**
         * SimpleDateFormat keeps state while working, which is why read and write hold the
         * adapter's lock; the epoch, for example, writes as 1970-01-01T00:00:00.000Z.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        UtcDateAdapter() {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized void write(JsonWriter out, Date value) throws IOException {
            out.value(format.format(value));
        }

        @Override
        public synchronized Date read(JsonReader in) throws IOException {
            String text = in.nextString();
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // Text that does not match the pattern, such as one without milliseconds before
                // the Z, becomes JsonSyntaxException, a JsonParseException that
                // NonfatalGsonConverter catches.
                throw new JsonSyntaxException(text, e);
            }
        }
    }
}
