/*
 * Pairs an int type with an untyped payload; both fields are public and mutable, and receivers
 * cast data themselves.
 */
package com.baidu.blabla.base.event;

/**
 * An event sent through EventManager: listeners registered for {@link #type} receive it.
 */
public class Event {

    public int type;

    public Object data;

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
