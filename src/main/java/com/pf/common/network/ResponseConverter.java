/*
 * Turns a raw response string into a typed result. A Gson-based converter parses JSON into a type
 * from a TypeToken. A chaining converter feeds one converter's output through a function.
 */
package com.pf.common.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pf.common.check.Checks;

import java.lang.reflect.Type;

public interface ResponseConverter<Result> {

    Result convert(String response);

    final class GsonResponseConverter<Result> implements ResponseConverter<Result> {

        private final Gson gson;

        private final Type type;

        public GsonResponseConverter(Gson gson, TypeToken<Result> typeToken) {
            this.gson = Checks.requireNonNull(gson);
            // Only the Type is kept from the token, so generic targets such as a list of some
            // class keep their type argument for Gson.
            this.type = Checks.requireNonNull(typeToken).getType();
        }

        @Override
        public Result convert(String response) {
            // Gson returns null for an empty string, so an empty body becomes a null result rather
            // than an error.
            return gson.fromJson(response, type);
        }
    }

    /**
     * Converts with first, then turns that result into the final one with second.
     */
    final class Chain<Intermediate, Result> implements ResponseConverter<Result> {
        private final ResponseConverter<Intermediate> first;
        private final com.google.common.base.Function<? super Intermediate, ? extends Result> second;

        public Chain(ResponseConverter<Intermediate> first, com.google.common.base.Function<? super Intermediate, ? extends Result> second) {
            this.first = Checks.requireNonNull(first);
            this.second = Checks.requireNonNull(second);
        }

        @Override
        public Result convert(String response) {
            // Example: if first parses a JSON object into a map and second reads its "id" entry,
            // convert yields that id; a failure in either step propagates.
            return second.apply(first.convert(response));
        }
    }
}
