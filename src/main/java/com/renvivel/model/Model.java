package com.renvivel.model;

import com.google.gson.Gson;

/**
 * Base of the Gson-mapped response models: public fields filled from the JSON by name.
 * {@link #toString()} gives the model back as JSON, for logs.
 */
public class Model {

    private static final Gson GSON = new Gson();

    public Model() {
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
