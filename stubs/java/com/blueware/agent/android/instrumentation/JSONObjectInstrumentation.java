// Stand-in for the OneAPM (Blueware) agent's JSONObjectInstrumentation: a pass-through to new JSONObject(s).
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
