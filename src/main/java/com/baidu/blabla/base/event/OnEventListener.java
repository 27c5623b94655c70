/*
 * Callback that EventManager invokes for each event of a registered type.
 */
package com.baidu.blabla.base.event;

/**
 * 触发Event事件的监听接口
 */
public interface OnEventListener {
    void onEvent(Event event);
}
