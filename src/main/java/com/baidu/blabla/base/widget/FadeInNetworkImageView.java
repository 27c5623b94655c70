/*
 * Fades a network-loaded bitmap in from transparent to opaque over 300 ms each time a non-null
 * bitmap is set. Clearing the image with null applies the change without any animation.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView whose loaded bitmap fades in.
 */
public class FadeInNetworkImageView extends NetworkImageView {

    private static final int FADE_IN_DURATION = 300;

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_DURATION);
            // The animation starts after super.setImageBitmap, so it is the new bitmap, not the
            // previous one, that fades in.
            startAnimation(fadeIn);
        }
    }
}
