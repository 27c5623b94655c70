/*
 * Wraps a ProgressBar in a clickable RelativeLayout. Because it is clickable, it takes taps that
 * land on it, and its visibility is mirrored onto the inner bar.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.blabla.R;

public class MyProgressBar extends RelativeLayout {
    private ProgressBar mProgressBar;
    public MyProgressBar(Context context) {
        this(context, null);
    }
    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.my_progress_bar, this);
        setClickable(true);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The inner bar follows the same visibility value, so hiding the wrapper also hides the
        // bar.
        mProgressBar.setVisibility(visibility);
    }
}
