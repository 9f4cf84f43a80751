/*
 * Lets Gson read a CandidateStage that arrives either as a JSON object or as a bare string. The
 * factory answers only for CandidateStage and wraps the adapter Gson would otherwise use. The
 * wrapper peeks at the next token and builds a stage from a string through the String constructor.
 * Any other token goes to the wrapped adapter, which also does all writing.
 */
package com.lorredex.breezy.api;

import com.lorredex.breezy.models.CandidateStage;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MaybeCandidateStageAdapterFactory implements TypeAdapterFactory {
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        Class<T> rawType = (Class<T>) type.getRawType();
        // Returning null makes Gson ask its other factories for every other type.
        if (rawType != CandidateStage.class) {
            return null;
        }

        // getDelegateAdapter skips this factory, so the wrapped adapter is the one Gson would pick
        // without it, and the wrapper cannot recurse into itself.
        final TypeAdapter<CandidateStage> defaultAdapter = (TypeAdapter<CandidateStage>) gson
                .getDelegateAdapter(this, type);
        final TypeAdapter<String> stringAdapter = gson.getDelegateAdapter(this,
                new TypeToken<String>(){});

        return (TypeAdapter<T>)new CandidateStageAdapter(defaultAdapter, stringAdapter);
    }

    public class CandidateStageAdapter extends TypeAdapter<CandidateStage> {

        protected TypeAdapter<CandidateStage> defaultAdapter;
        protected TypeAdapter<String> stringAdapter;

        public CandidateStageAdapter(TypeAdapter<CandidateStage> defaultAdapter, TypeAdapter<String> stringAdapter) {
            this.defaultAdapter = defaultAdapter;
            this.stringAdapter = stringAdapter;
        }

        @Override
        public void write(JsonWriter out, CandidateStage value)
                throws IOException {
            // Writing always goes through the default adapter, so a stage read from a string is
            // not written back as a bare string.
            defaultAdapter.write(out, value);
        }

        @Override
        public CandidateStage read(JsonReader in) throws IOException {
            // A string token becomes new CandidateStage(string); any other token, including null,
            // is parsed by the default adapter.
            if (in.peek() == JsonToken.STRING) {
                String string = stringAdapter.read(in);
                return new CandidateStage(string);
            } else {
                return defaultAdapter.read(in);
            }
        }
    }
}
