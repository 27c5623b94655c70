/*
 * Dispatches int-typed events to listeners registered per type, held in a SparseArray of lists on
 * one lazily created instance. Registration ignores null and already registered listeners,
 * compared by identity. Unregistering removes a listener from its type's list, and sendEvent calls
 * each listener of the event's type in registration order. The class has no synchronization.
 */
package com.baidu.blabla.base.event;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有的监听Event事件的监听器，
 * 根据Event事件的type类型，触发相应的事件
 */
public class EventManager {
    private static EventManager sInstance;

    private SparseArray<List<OnEventListener>> mListeners; // key为Event对应的type

    public static EventManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    private EventManager() {
        mListeners = new SparseArray<List<OnEventListener>>();
    }

    /**
     * 注册OnEventListener
     */
    public void registerEventListener(int type, OnEventListener listener) {
        if (listener != null) {
            List<OnEventListener> typeListeners = mListeners.get(type);
            // A type's list is created on its first registration and kept even after it becomes
            // empty.
            if (typeListeners == null) {
                typeListeners = new ArrayList<>();
                mListeners.put(type, typeListeners);
            }

            int size = typeListeners.size();
            // Identity check, so the same listener is never added twice for one type; it can still
            // register for several types.
            for (int j = 0; j < size; j++) {
                OnEventListener registered = typeListeners.get(j);
                if (registered == listener) {
                    return;
                }
            }
            typeListeners.add(listener);
        }
    }

    /**
     * 反注册OnEventListener
     */
    public void unRegisterEventListener(int type, OnEventListener listener) {
        if (listener != null) {
            List<OnEventListener> typeListeners = mListeners.get(type);
            if (typeListeners != null) {
                // An unknown type, or a listener not in the list, is ignored.
                typeListeners.remove(listener);
            }
        }
    }

    /**
     * 发送Event事件
     */
    public void sendEvent(Event event) {
        if (event != null) {
            List<OnEventListener> typeListeners = mListeners.get(event.type);
            if (typeListeners != null) {
                // A copy, so a listener may unregister itself while the event is sent.
                typeListeners = new ArrayList<OnEventListener>(typeListeners);
                int size = typeListeners.size();
                for (int i = 0; i < size; i++) {
                    typeListeners.get(i).onEvent(event);
                }
            }
        }
    }
}
