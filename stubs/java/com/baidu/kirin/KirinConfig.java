/* Stand-in for the Baidu update-check SDK (not served): answers "up to date" unless a test sets a newer version; no network. */
package com.baidu.kirin;

/**
 * The user's answers to the update dialog.
 */
public class KirinConfig {
    public static final int CONFIRM_UPDATE = 1;
    public static final int LATER_UPDATE = 2;
}
