/* Stand-in for the obfuscated kongzue HTTP/JSON library (JSON parser), written from the app's calls:
 * parses a JSON object text with org.json into d / c_2 recursively. */
package com.kongzue.a.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class e {

    /** Parses a JSON object text; null when the text is null or not a JSON object. */
    public static d b(String json) {
        if (json == null) return null;
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException ex) {
            return null;
        }
    }

    private static d toMap(JSONObject object) throws JSONException {
        d map = new d();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(object.get(key)));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static c_2 toList(JSONArray array) throws JSONException {
        c_2 list = new c_2();
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.get(i)));
        }
        return list;
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }
}
