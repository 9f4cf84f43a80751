/*
 * Lets Gson read a FuzzyDate given either as a plain JSON string or in the shape Gson would
 * normally parse. Only FuzzyDate is claimed; for it the factory wraps the next adapter in line.
 * Reading checks the upcoming token and builds a FuzzyDate from a string directly; anything else,
 * and every write, is handed to the wrapped adapter.
 */
package com.lorredex.breezy.api;

import com.lorredex.breezy.models.FuzzyDate;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MaybeFuzzyDateAdapterFactory implements TypeAdapterFactory {
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        Class<T> rawType = (Class<T>) type.getRawType();
        // Any other type gets null, so Gson moves on to its remaining factories.
        if (rawType != FuzzyDate.class) {
            return null;
        }

        // Asking for the delegate past this factory yields the adapter Gson would otherwise use
        // and keeps this wrapper from being returned to itself.
        final TypeAdapter<FuzzyDate> defaultAdapter = (TypeAdapter<FuzzyDate>) gson
                .getDelegateAdapter(this, type);
        final TypeAdapter<String> stringAdapter = gson.getDelegateAdapter(this,
                new TypeToken<String>(){});

        return (TypeAdapter<T>)new FuzzyDateAdapter(defaultAdapter, stringAdapter);
    }

    private class FuzzyDateAdapter extends TypeAdapter<FuzzyDate> {

        protected TypeAdapter<FuzzyDate> defaultAdapter;
        protected TypeAdapter<String> stringAdapter;

        public FuzzyDateAdapter(TypeAdapter<FuzzyDate> defaultAdapter, TypeAdapter<String> stringAdapter) {
            this.defaultAdapter = defaultAdapter;
            this.stringAdapter = stringAdapter;
        }

        @Override
        public void write(JsonWriter out, FuzzyDate value)
                throws IOException {
            // Output always takes the default form, whatever shape the value was read from.
            defaultAdapter.write(out, value);
        }

        @Override
        public FuzzyDate read(JsonReader in) throws IOException {
            // A JSON string is passed whole to new FuzzyDate(string); any other token, null
            // included, is parsed by the default adapter.
            if (in.peek() == JsonToken.STRING) {
                String string = stringAdapter.read(in);
                return new FuzzyDate(string);
            } else {
                return defaultAdapter.read(in);
            }
        }
    }
}
