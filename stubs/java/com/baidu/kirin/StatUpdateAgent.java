/* Stand-in for the Baidu update-check SDK (not served): answers "up to date" unless a test sets a newer version; no network. */
package com.baidu.kirin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.kirin.objects.KirinCheckState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Update check. Answers arrive on the main looper.
 */
public class StatUpdateAgent {

    /** The newer version a test has set, or null: up to date. */
    private static HashMap<String, String> sNewerVersion;

    /** The choices posted with postUserChoice, in order. */
    private static final List<Integer> sChoices = new ArrayList<Integer>();

    /**
     * For tests: makes later checks find this newer version (null: up to date again).
     */
    public static synchronized void setNewerVersion(String version, String appUrl, String note) {
        if (version == null) {
            sNewerVersion = null;
            return;
        }
        sNewerVersion = new HashMap<String, String>();
        sNewerVersion.put("updatetype", "1");
        sNewerVersion.put("note", note);
        sNewerVersion.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        sNewerVersion.put("appurl", appUrl);
        sNewerVersion.put("appname", "blabla");
        sNewerVersion.put("version", version);
        sNewerVersion.put("buildid", "1");
    }

    public static synchronized List<Integer> getPostedChoices() {
        return new ArrayList<Integer>(sChoices);
    }

    public static synchronized void checkUpdate(Context context, boolean isSilence, final CheckUpdateListener listener) {
        final HashMap<String, String> data = sNewerVersion == null ? new HashMap<String, String>()
                : new HashMap<String, String>(sNewerVersion);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.checkUpdateResponse(data.isEmpty() ? KirinCheckState.ALREADY_UP_TO_DATE
                        : KirinCheckState.NEWER_VERSION_FOUND, data);
            }
        });
    }

    public static synchronized void postUserChoice(Context context, final int choice, final PostChoiceListener listener) {
        sChoices.add(choice);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("error", 0);
                    response.put("choice", choice);
                } catch (JSONException e) {
                    // put with a plain key and number does not throw
                }
                listener.PostUpdateChoiceResponse(response);
            }
        });
    }
}
