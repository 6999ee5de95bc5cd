/* Stand-in for the obfuscated kongzue HTTP/JSON library (JSON list), written from the app's calls:
 * a raw list holding Strings, numbers, booleans, null, d (objects) and c_2 (lists) as parsed by e. */
package com.kongzue.a.c;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "serial"})
public class c_2 extends ArrayList {

    /** The element at i as text ("" for null). */
    public String a(int i) {
        return d.text(get(i));
    }

    /** The element at i as a JSON object, or null when it is not one. */
    public d b(int i) {
        Object value = get(i);
        return value instanceof d ? (d) value : null;
    }
}
