/*
 * Base view for drawing driven by progress. It keeps a level from 0 to 10000 and the same progress
 * as a fraction from 0 to 1, redraws whenever either is set, and records its size on layout for
 * subclasses to draw with.
 */
package com.baidu.blabla.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 动画基类
 */
public class BaseAnimationView extends View {
	public static final int MIN_LEVEL = 0;
	public static final int MAX_LEVEL = 10000;

	/**
	 * 控件的宽高
	 */
	protected int mWidth;
	protected int mHeight;

	/**
	 * 绘制的进度
	 */
	protected int mLevel;

	protected float mPercent;

	public BaseAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// init runs inside the constructor, so an override executes before the subclass's own
		// field initializers.
		init();
	}
	
	public BaseAnimationView(Context context) {
		super(context);

		init();
	}

	/**
	 * 初始化
	 */
	protected void init() {
		mWidth = 0;
		mHeight = 0;

		mLevel = MIN_LEVEL;
	}

	/**
	 * 设置动画的进度大小
	 * @param level
	 */
	public void setLevel(int level) {
		if (MIN_LEVEL <= level && MAX_LEVEL >= level) {
			mLevel = level;

			// 1.0f forces float division, so level 2500 gives 0.25.
			mPercent = 1.0f * level / MAX_LEVEL;

			invalidate();
		}
	}

	/**
	 * 设置动画的进度大小
	 * @param percent
	 */
	public void setPercent(float percent) {
		if (0 > percent || 1.0f < percent) {
			return;
		}
		mPercent = percent;

		// The cast truncates, so 0.33333f gives level 3333; out-of-range values return above
		// without a redraw.
		mLevel = (int)(1.0f * MAX_LEVEL * percent);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			mWidth = right - left;
			mHeight = bottom - top;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(0 < mWidth && 0 >= mHeight){
			return;
		}

	}
}
