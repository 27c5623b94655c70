/*
 * Single-method callback receiving one value, used for network results and state changes.
 */
package com.baidu.common.util;

public interface Callback<T> {
    void call(T t);
}
