/* Stand-in for the obfuscated kongzue HTTP/JSON library (request parameters), written from the app's calls:
 * an ordered list of form parameters; a null value is kept and sent as an empty string. */
package com.kongzue.a.c;

import java.util.LinkedHashMap;

public class f extends LinkedHashMap<String, String> {
    public f a(String key, String value) {
        put(key, value == null ? "" : value);
        return this;
    }
}
