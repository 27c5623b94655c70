/* Stand-in for the Baidu update-check SDK (not served): answers "up to date" unless a test sets a newer version; no network. */
package com.baidu.kirin.objects;

public enum KirinCheckState {
    ALREADY_UP_TO_DATE, NEWER_VERSION_FOUND, ERROR_CHECK_VERSION
}
