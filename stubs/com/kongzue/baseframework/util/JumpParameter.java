/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * jump parameters handed from one screen to the next (and back as a response). Values stay in memory,
 * so any Object works. */
package com.kongzue.baseframework.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class JumpParameter {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Puts a value and returns this, for chaining: new JumpParameter().put("id", 1).put("url", url). */
    public JumpParameter put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /** The value under key, or null. */
    public Object get(String key) {
        return values.get(key);
    }

    /** The value under key as a boolean: true for Boolean.TRUE or the text "true"; false otherwise. */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }
}
