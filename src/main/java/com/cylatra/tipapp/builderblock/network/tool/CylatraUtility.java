/*
 * A single eager instance offers isJsonValid, which tries the text as a JSON object and, if that
 * fails, as a JSON array.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network helpers shared by the Rx tools.
 */
public class CylatraUtility {

    private static final CylatraUtility INSTANCE = new CylatraUtility();

    public static CylatraUtility getInstance() {
        return INSTANCE;
    }

    /**
     * True when the text is a JSON object or a JSON array.
     */
    public boolean isJsonValid(String text) {
        try {
            // Example: "{}" passes here. "[1]" fails here but passes the array parse. "abc" fails
            // both and returns false.
            new JSONObject(text);
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
            } catch (JSONException notArray) {
                return false;
            }
        }
        return true;
    }
}
