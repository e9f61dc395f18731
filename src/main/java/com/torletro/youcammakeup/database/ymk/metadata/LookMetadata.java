package com.torletro.youcammakeup.database.ymk.metadata;

import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * The stored metadata of a downloaded look (whether it is a live and/or an edit look, its last
 * change).
 */
public class LookMetadata extends MakeupItemMetadata {
    public LookMetadata(JSONObject json) throws JSONException, ParseException {
        super(json);
    }
}
