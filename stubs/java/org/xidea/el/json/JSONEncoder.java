/* Replacement for the xidea Lite JSON/reflection library (not served), over the served Gson. */
package org.xidea.el.json;

import com.google.gson.Gson;

public class JSONEncoder {

    public static String encode(Object value) {
        return new Gson().toJson(value);
    }
}
