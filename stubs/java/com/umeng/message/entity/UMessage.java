// Stand-in for UMeng push SDK's UMessage (not served by any registry): a push message with the fields
// the app reads.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UMessage {

    public boolean clickOrDismiss;
    public String display_type;
    public String after_open;
    public String url;
    public String activity;
    public String custom;
    public Map<String, String> extra;

    /**
     * The message as JSON, built from its fields.
     */
    public JSONObject getRaw() {
        // Unlike the SDK's UMessage, which returns the JSON it came from, only these fields appear
        // here.
        JSONObject raw = new JSONObject();
        try {
            raw.put("display_type", display_type);
            raw.put("after_open", after_open);
            raw.put("url", url);
            raw.put("activity", activity);
            raw.put("custom", custom);
            if (extra != null) {
                raw.put("extra", new JSONObject(extra));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return raw;
    }
}
