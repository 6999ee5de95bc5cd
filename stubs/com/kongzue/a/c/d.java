/* Stand-in for the obfuscated kongzue HTTP/JSON library (JSON object), written from the app's calls:
 * a map of the parsed fields (numbers keep their parsed type, nested objects are d, arrays are c_2);
 * the getters convert, and a missing or null field reads as "", 0, 0.0 or null. */
package com.kongzue.a.c;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class d extends LinkedHashMap<String, Object> {

    /** The field as text; "" when missing or null. */
    public String a(String key) {
        return text(get(key));
    }

    /** The field as an int; def when missing, null or not a number. */
    public int a(String key, int def) {
        Double number = number(get(key));
        return number == null ? def : number.intValue();
    }

    /** The field as an int (a numeric string is parsed); 0 when missing or not a number. */
    public int b(String key) {
        return a(key, 0);
    }

    /** The field as a double (a numeric string is parsed); 0.0 when missing or not a number. */
    public double c(String key) {
        Double number = number(get(key));
        return number == null ? 0.0 : number;
    }

    /** The field as a JSON list, or null when missing or not a list. */
    public c_2 d(String key) {
        Object value = get(key);
        return value instanceof c_2 ? (c_2) value : null;
    }

    /** The field as a JSON object, or null when missing or not an object. */
    public d e(String key) {
        Object value = get(key);
        return value instanceof d ? (d) value : null;
    }

    /** Text of a parsed value: nested objects and lists as JSON text. */
    static String text(Object value) {
        if (value == null) return "";
        if (value instanceof Map) return new JSONObject((Map) value).toString();
        if (value instanceof Collection) return new JSONArray((Collection) value).toString();
        return String.valueOf(value);
    }

    private static Double number(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
