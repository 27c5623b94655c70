/* Stand-in for the Baidu update-check SDK (not served): answers "up to date" unless a test sets a newer version; no network. */
package com.baidu.kirin;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public interface CheckUpdateListener {
    void checkUpdateResponse(KirinCheckState state, HashMap<String, String> dataContainer);
}
