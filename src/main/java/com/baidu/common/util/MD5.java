/*
 * Hashes a string by handing it unchanged to CacheUtil.hashKeyForDisk and returning that result.
 */
package com.baidu.common.util;

import com.baidu.blabla.base.cache.CacheUtil;

/**
 * Lower-case hex MD5 of a string; CacheUtil.hashKeyForDisk does the work.
 */
public class MD5 {

    public static String getMD5String(String s) {
        return CacheUtil.hashKeyForDisk(s);
    }
}
