package com.baidu.blabla.base.animation;

import android.view.View;

/**
 * Item transition hooks: the two onPrepare calls come during a swipe, the other two once the item
 * has changed.
 */
public interface BaseAnimationInterface {
    /**
     * 当前item不可见
     *
     * @param view
     */
    public void onCurrentItemDisappear(View view);

    /**
     * 下一item可见
     *
     * @param view
     */
    public void onNextItemAppear(View view);

    /**
     * 滑动过程中,当前item即将不可见
     *
     * @param view
     */
    public void onPrepareCurrentItemLeaveScreen(View view);

    /**
     * 滑动过程中,下一item即将可见
     *
     * @param view
     */
    public void onPrepareNextItemShowInScreen(View view);
}
