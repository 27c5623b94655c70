/*
 * Callback that reports a view's scroll direction as one of the up, down or invalid constants.
 */
package com.baidu.blabla.base.ui;

import android.view.View;

public interface OnScrollDirectionListener {
    static final int SCROLL_DIRECTION_UP = 0;

    static final int SCROLL_DIRECTION_DOWN = 1;

    static final int SCROLL_DIRECTION_INVALID = -1;

    public void onScrollDirectionChanged(View view, int direction);
}
