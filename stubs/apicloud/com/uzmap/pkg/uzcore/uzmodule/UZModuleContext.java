// Stands in for the APICloud engine's class of that name, which cannot be had here.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One JS call: its arguments, and the way back for its replies.
 */
public class UZModuleContext {

    /**
     * The host's end: gets every reply to the call.
     */
    public interface Listener {
        void onReply(boolean success, JSONObject result, JSONObject error, boolean isFinal);
    }

    private final JSONObject args;
    private final Listener listener;

    public UZModuleContext(JSONObject args, Listener listener) {
        this.args = args != null ? args : new JSONObject();
        this.listener = listener;
    }

    public String optString(String key) {
        return args.optString(key);
    }

    public String optString(String key, String fallback) {
        return args.optString(key, fallback);
    }

    public int optInt(String key) {
        return args.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return args.optInt(key, fallback);
    }

    public JSONArray optJSONArray(String key) {
        return args.optJSONArray(key);
    }

    public boolean isNull(String key) {
        return args.isNull(key);
    }

    public void success(JSONObject result, boolean isFinal) {
        listener.onReply(true, result, null, isFinal);
    }

    public void error(JSONObject result, JSONObject error, boolean isFinal) {
        listener.onReply(false, result, error, isFinal);
    }
}
