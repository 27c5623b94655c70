/*
 * Declares setters for a loading indicator's drawable, typeface and text labels, one label each
 * for the pull, release, refreshing and last-updated states.
 */
package com.baidu.blabla.base.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	public void setLoadingDrawable(Drawable imageDrawable);

	public void setTextTypeface(Typeface face);
}
