/*
 * Builds a one-shot "float away" animation for a view: over 800 ms it grows to 1.5 times its size,
 * tilts 40 degrees counterclockwise, fades out and drifts up and to the left, all at once. The
 * returned set is not started; the caller starts it. A listener on the set makes the view visible
 * when it begins and GONE when it ends.
 */
package com.baidu.blabla.base.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.baidu.common.util.DeviceUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationUtil {
    // 点赞动画时长
    private static final int DURATION_LIKE_ANIMATION = 800;

    /**
     * 点赞动画
     */
    public static AnimatorSet initLikeAnimation(final View view, Context context) {
        // A null view yields an empty set with no listener, so the method never returns null.
        if (view == null) {
            return new AnimatorSet();
        }

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1,
                1.5f);
        scaleX.setDuration(DURATION_LIKE_ANIMATION);
        scaleX.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1,
                1.5f);
        scaleY.setDuration(DURATION_LIKE_ANIMATION);
        scaleY.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, -40);
        rotation.setDuration(DURATION_LIKE_ANIMATION);
        rotation.setInterpolator(new AccelerateInterpolator());

        // Alpha keeps the default interpolator, unlike the other five animators.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alpha.setDuration(DURATION_LIKE_ANIMATION);

        // Offsets are given in dip and converted to pixels, so the drift is 15 dip left and 60 dip
        // up on any screen density.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(view,
                "translationX", 0, -DeviceUtil.dipToPx(context, 15f));
        moveX.setDuration(DURATION_LIKE_ANIMATION);
        moveX.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator moveY = ObjectAnimator.ofFloat(view,
                "translationY", 0, -DeviceUtil.dipToPx(context, 60f));
        moveY.setDuration(DURATION_LIKE_ANIMATION);
        // Vertical motion decelerates while horizontal motion accelerates, so the view rises fast
        // first and drifts sideways later, tracing a curve rather than a straight line.
        moveY.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // All six animators run together; moveY is the anchor, but with equal durations none
        // outlasts the others.
        animatorSet.play(moveY).with(moveX)
                .with(scaleX).with(scaleY).with(alpha).with(rotation);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // Shown at start because the end callback leaves the view GONE; without this a
                // second run would animate an invisible view.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The animated properties are not reset here, so the view keeps its final scale,
                // rotation, alpha and offset until something else changes them.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        return animatorSet;
    }
}
