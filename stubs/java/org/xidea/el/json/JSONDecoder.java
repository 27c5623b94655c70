/* Replacement for the xidea Lite JSON/reflection library (not served), over the served Gson. */
package org.xidea.el.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JSONDecoder {

    private final Gson mGson = new Gson();

    /**
     * @param strict ignored: Gson reads the JSON the server sends
     */
    public JSONDecoder(boolean strict) {
    }

    public <T> T decode(String text, Class<T> type) {
        return mGson.fromJson(text, type);
    }

    public <T> List<T> decodeList(String text, Class<T> type) {
        return mGson.fromJson(text, TypeToken.getParameterized(List.class, type).getType());
    }
}
