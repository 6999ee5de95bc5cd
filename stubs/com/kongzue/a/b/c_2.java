/* Stand-in for the obfuscated kongzue HTTP/JSON library (response listener), written from the app's calls:
 * the request calls a(body, null) on success, a(null, error) on failure, always on the main thread. */
package com.kongzue.a.b;

public interface c_2 {
    void a(String result, Exception error);
}
