/*
 * Parses decimal strings into int or long, returning a default when parsing fails.
 */
package com.baidu.common.util;

/**
 * String to number conversion that gives a default instead of throwing.
 */
public class TypeConversionUtil {

    public static int str2Int(String s) {
        return str2Int(s, 0);
    }

    public static int str2Int(String s, int defValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long str2Long(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
