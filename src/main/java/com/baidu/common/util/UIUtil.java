/*
 * Attaches extra keyed data to views without using View's own tag slots. Each view maps to its own
 * key-to-data HashMap, created on the first setTag, and both methods share one lock.
 */
package com.baidu.common.util;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-view tags keyed by any object (CommonUtil.setTag/getTag). Views are held weakly.
 */
public class UIUtil {

    private final Map<View, Map<Object, Object>> tags = new WeakHashMap<View, Map<Object, Object>>();

    public synchronized void setTag(View view, Object key, Object data) {
        Map<Object, Object> map = tags.get(view);
        if (map == null) {
            map = new HashMap<Object, Object>();
            tags.put(view, map);
        }
        map.put(key, data);
    }

    public synchronized Object getTag(View view, Object key) {
        Map<Object, Object> map = tags.get(view);
        return map == null ? null : map.get(key);
    }
}
