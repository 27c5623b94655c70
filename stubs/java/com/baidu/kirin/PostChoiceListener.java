/* Stand-in for the Baidu update-check SDK (not served): answers "up to date" unless a test sets a newer version; no network. */
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {
    void PostUpdateChoiceResponse(JSONObject response);
}
