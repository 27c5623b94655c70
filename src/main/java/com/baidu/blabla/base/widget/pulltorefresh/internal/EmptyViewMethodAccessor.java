/*
 * Exposes both an internal and a public setter for an empty view.
 */
package com.baidu.blabla.base.widget.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View newEmptyView);

	public void setEmptyView(View newEmptyView);

}
