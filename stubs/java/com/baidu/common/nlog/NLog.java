/* Stand-in for the Baidu NLog statistics library (not served): keeps its setup, commands and events in memory; no upload. */
package com.baidu.common.nlog;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Commands are "tracker.method" (start, send). A "send" of hit type "event", "appview" or "timing"
 * is recorded as an event: the tracker's start fields, then hitType, then the fields given.
 * Listeners registered at init with "onXxx=" are called for the session events createSession
 * (init), follow (follow) and destroySession (exit).
 */
public class NLog {

    /** Called with the data of an NLog event. */
    public static abstract class EventListener {
        public abstract void onHandler(Map<String, Object> data);
    }

    private static boolean sInitCompleted;

    private static final Map<String, Object> sConfig = new HashMap<String, Object>();

    private static final Map<String, EventListener> sListeners = new HashMap<String, EventListener>();

    private static final Map<String, Map<String, Object>> sTrackerFields = new HashMap<String, Map<String, Object>>();

    private static final List<Object[]> sCommands = new ArrayList<Object[]>();

    private static final List<Map<String, Object>> sEvents = new ArrayList<Map<String, Object>>();

    private static long sSessionStart;

    public static synchronized boolean getInitCompleted() {
        return sInitCompleted;
    }

    public static void init(Context context, Object... params) {
        synchronized (NLog.class) {
            for (Map.Entry<String, Object> entry : buildMap(params).entrySet()) {
                if (entry.getKey().startsWith("on") && entry.getValue() instanceof EventListener) {
                    String event = entry.getKey().substring(2);
                    sListeners.put(Character.toLowerCase(event.charAt(0)) + event.substring(1),
                            (EventListener) entry.getValue());
                } else {
                    sConfig.put(entry.getKey(), entry.getValue());
                }
            }
            sInitCompleted = true;
            sSessionStart = System.currentTimeMillis();
        }
        fire("createSession", buildMap("time", sSessionStart));
    }

    /**
     * Records a command; answers null.
     */
    public static Object cmd(String command, Object... params) {
        synchronized (NLog.class) {
            sCommands.add(new Object[] {command, params});
            int dot = command.indexOf('.');
            String tracker = command.substring(0, dot);
            String method = command.substring(dot + 1);
            if ("start".equals(method)) {
                Map<String, Object> fields = buildMap(params);
                fields.remove("postUrl");
                fields.remove("protocolParameter");
                sTrackerFields.put(tracker, fields);
            } else if ("send".equals(method) && params.length > 0) {
                Object[] rest = new Object[params.length - 1];
                System.arraycopy(params, 1, rest, 0, rest.length);
                Map<String, Object> event = new LinkedHashMap<String, Object>();
                if (sTrackerFields.containsKey(tracker)) {
                    event.putAll(sTrackerFields.get(tracker));
                }
                event.put("tracker", tracker);
                event.put("hitType", params[0]);
                event.putAll(buildMap(rest));
                sEvents.add(event);
            }
        }
        return null;
    }

    /**
     * Reports an activity's onResume or onPause, whichever called it.
     */
    public static void follow(Object context) {
        String method = "";
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if ("onResume".equals(element.getMethodName()) || "onPause".equals(element.getMethodName())) {
                method = element.getMethodName();
                break;
            }
        }
        fire("follow", buildMap("method", method, "name", context.getClass().getName()));
    }

    public static void exit() {
        long now = System.currentTimeMillis();
        fire("destroySession", buildMap("time", now, "duration", (int) ((now - sSessionStart) / 1000)));
    }

    /**
     * Key/value pairs as a map; a key's trailing '=' or ':' is dropped. A single Map is copied.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> buildMap(Object... params) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (params.length == 1 && params[0] instanceof Map) {
            map.putAll((Map<String, Object>) params[0]);
            return map;
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(String.valueOf(params[i]).replaceFirst("[:=]$", ""), params[i + 1]);
        }
        return map;
    }

    /**
     * One map of all given maps; later maps win.
     */
    @SafeVarargs
    public static Map<String, Object> mergeMap(Map<String, Object>... maps) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map<String, Object> m : maps) {
            if (m != null) {
                map.putAll(m);
            }
        }
        return map;
    }

    public static Integer safeInteger(Object value, Integer defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String safeString(Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }

    /** The recorded events ("send" commands), oldest first. */
    public static synchronized List<Map<String, Object>> getEvents() {
        return new ArrayList<Map<String, Object>>(sEvents);
    }

    /** The recorded commands as {command, params}, oldest first. */
    public static synchronized List<Object[]> getCommands() {
        return new ArrayList<Object[]>(sCommands);
    }

    /** The fields a tracker was started with, e.g. "c" (the channel). */
    public static synchronized Map<String, Object> getTrackerFields(String tracker) {
        return sTrackerFields.get(tracker);
    }

    /** Forgets the setup, commands and events, as a new app process starts without them. */
    public static synchronized void reset() {
        sInitCompleted = false;
        sConfig.clear();
        sListeners.clear();
        sTrackerFields.clear();
        sCommands.clear();
        sEvents.clear();
        sSessionStart = 0;
    }

    private static void fire(String event, Map<String, Object> data) {
        EventListener listener;
        synchronized (NLog.class) {
            listener = sListeners.get(event);
        }
        if (listener != null) {
            listener.onHandler(data);
        }
    }
}
