/*
 * Reads a response body fully into a string in its declared charset, then parses it with the Gson
 * it was given. A read failure still ends the call with ConversionException, but a parse failure
 * is logged with the target type, reported with the part of the JSON near the error, and returned
 * as null.
 */
package com.lorredex.breezy.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

/**
 * A GsonConverter for which a body that doesn't fit its type is not fatal: the callback gets null,
 * and the part of the body around the error is reported.
 */
public class NonfatalGsonConverter extends GsonConverter {
    private final Gson gson;

    public NonfatalGsonConverter(Gson gson) {
        super(gson);
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String json;
        try {
            InputStream in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks until read() returns -1.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // UTF-8 is used when the MIME type names no charset.
            json = out.toString(MimeUtil.parseCharset(body.mimeType(), "UTF-8"));
        } catch (IOException e) {
            throw new ConversionException(e);
        }

        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Reporter.log("NonfatalGsonConverter " + type + ": " + e.getMessage());
            // String.valueOf turns a null message into "null" rather than passing null on.
            Reporter.logTrimmed(json, String.valueOf(e.getMessage()));
            // The report is keyed by the target type's name.
            Reporter.sendOnce(type.toString());
            return null;
        }
    }
}
