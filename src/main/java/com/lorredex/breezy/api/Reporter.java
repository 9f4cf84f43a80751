/*
 * Keeps diagnostic text in one static buffer shared by every caller and posts it to
 * API_HOST/api/logger/report. Callers append with log or logTrimmed, then call send or sendOnce;
 * the buffer lasts until a report succeeds, and then only the part that was sent is removed.
 * logTrimmed keeps just the part of a long text around a column taken from a JSON parse error.
 */
package com.lorredex.breezy.api;

import com.lorredex.breezy.utils.GsonInstance;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.POST;

public class Reporter {
    private static final String REPORT_BASE = RestClient.API_HOST + "/api";
    /**
     * Null means empty; entries are joined by four spaces, which the success callback relies on.
     */
    private static StringBuilder logStr = null;
    private static final int MAX_LENGTH = 200000;
    /**
     * Tags already passed to sendOnce; nothing here clears it, so each tag triggers at most one
     * send.
     */
    private static Set<String> taggedReportsSent = new HashSet<>();

    public static void log (String log) {
        if (logStr == null) {
            logStr = new StringBuilder("Breezy v" + "2.15.1" + " || " + log);
        } else {
            logStr.append("    ").append(log);
        }
    }

    public static void logTrimmed(String label, String jsonError) {
        Pattern pattern = Pattern.compile("line [0-9]+ column ([0-9]+) ");
        Matcher matcher = pattern.matcher(jsonError);
        int columnIndex = 0;
        if (matcher.find()) {
            columnIndex = Integer.parseInt(matcher.group(1));
        }
        logTrimmed(label, columnIndex);
    }

    public static void logTrimmed(String label, int columnIndex){
        // Logs a window around the column, from 80% to 120% of it. For example, column 1000 logs
        // characters 800 to 1199.
        // A column past the label's end starts the slice at the end.
        int startIndex = Math.min((int) (columnIndex * 0.8), label.length());
        int endIndex;
        // A start of 0 means either no column or a column below 2, since (int)(1 * 0.8) is 0; then
        // the text is logged from its start up to whatever is left of MAX_LENGTH.
        if (startIndex == 0) {
            int remaining = MAX_LENGTH - (logStr == null ? 0 : logStr.length());
            // E.g. a 150000-char buffer leaves 50000, while a buffer at or past 200000 gets the
            // whole 200000 again.
            if (remaining <= 0) {
                remaining = MAX_LENGTH;
            }
            endIndex = Math.min(remaining, label.length());
        } else {
            endIndex = Math.min((int) (columnIndex * 1.2), label.length());
        }
        log(label.substring(startIndex, endIndex));
    }

    /**
     * The tag is recorded before sending, so it is used up even when the buffer is empty and
     * nothing goes out.
     */
    public static void sendOnce(String tag) {
        if (taggedReportsSent.contains(tag)) {
            return;
        }
        taggedReportsSent.add(tag);
        send();
    }

    public static void send() {
        Gson gson = GsonInstance.get();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(REPORT_BASE)
                .setConverter(new GsonConverter(gson));
        ReportAPI api = builder.build().create(ReportAPI.class);

        // Nothing logged, nothing to send.
        if (logStr == null) {
            return;
        }
        final String sent = logStr.toString();
        ErrorRequest errorRequest = new ErrorRequest(sent);
        api.report(errorRequest, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // Only what this report held is cleared; entries logged since stay for the next.
                String all = logStr == null ? "" : logStr.toString();
                logStr = null;
                // Adding 4 skips the separator before the first newer entry; the rest is logged
                // again and so starts under a fresh version header.
                if (all.startsWith(sent) && all.length() > sent.length()) log(all.substring(sent.length() + 4));
            }

            @Override
            public void failure(RetrofitError error) {}
        });
    }

    private static class ErrorRequest {
        private String error;

        public ErrorRequest(String error) {
            this.error = error;
        }
    }

    private interface ReportAPI {
        @POST("/logger/report")
        void report(@Body ErrorRequest error, Callback<String> callback);
    }
}
