package com.torletro.youcammakeup.database.ymk.look;

import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * The metadata of a look in a look list answer, used to download it.
 */
public class LookMetadata extends MakeupItemMetadata {
    public LookMetadata(JSONObject json) throws JSONException, ParseException {
        super(json);
    }
}
