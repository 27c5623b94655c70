/*
 * Wraps a list adapter and, while more pages are expected, appends one footer row that shows a
 * loading view and asks the ILoadMoreListener for the next page the first time that row is built.
 * The caller then reports through onDataReady whether another page exists, which clears the footer
 * so the next scroll to the bottom requests again. Or it reports through onException, which
 * switches the footer to a tap-to-retry state that requests without advancing the page.
 * keepOnAppending decides whether the footer row exists at all.
 */
package com.baidu.blabla.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.blabla.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加载更多数据的adapter，支持分页的时候加载，如果不需要分页，则可以
 * 在滑到adapter底部的时候加载更多数据，需要分页的在加载完更多数据
 * 的时候，调用<code>onDataReady</code>方法，并且传入是否还有更多数据
 * 需要加载的参数。
 */
public abstract class EndlessAdapter extends AdapterWrapper {
	/**
	 * 加载界面
	 */
	private View pendingView = null;
	/**
	 * 判断是否还有更多数据
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(false);
	/**
	 * 加载界面
	 */
	private int pendingResource = R.layout.pull_to_refresh_footer_loadingview;
	/**
	 * 是否序列化标示，针对于一些分页加载的，进行特殊处理
	 */
	private boolean isSerialized = false;
	/**
	 * 加载更多时出现异常的标记
	 */
	private boolean loadException = false;
	
	private Context context;

	/**
	 * 加载更多数据的事件回调
	 */
	private ILoadMoreListener mLoadMoreListener;

	/**
	 * 构造函数
	 * @param context context
	 * @param wrapped 原始adapter，用于显示内容
	 * @param pendingResource 正在加载数据的布局
	 */
	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		super(wrapped);
		this.context = context;
		this.pendingResource = pendingResource;
	}

	/**
	 * 
	 * 构造函数
	 * @param wrapped 原始adapter，用于显示内容
	 * @param keepOnAppending 是否有更多页面
	 */
	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource,boolean keepOnAppending) {
		super(wrapped);
		this.context = context;
		this.pendingResource = pendingResource;
		this.setKeepOnAppending(keepOnAppending);
	}
	
	public EndlessAdapter(ListAdapter wrapped,Context context) {
		super(wrapped);
		this.context = context;
	}

	/**
	 * 构造函数
	 * @param wrapped 原始adapter，用于显示内容
	 * @param keepOnAppending 是否有更多页面
	 */
	public EndlessAdapter(ListAdapter wrapped, boolean keepOnAppending) {
		super(wrapped);
		this.setKeepOnAppending(keepOnAppending);
	}

	/**
	 * 设置加载更多数据的事件处理
	 * @param loadMoreListener 加载更多数据的回调
	 */
	public void setLoadingMoreListener(ILoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
	}

	/**
	 * 是否序列化
	 * @return 序列化
	 */
	public boolean isSerialized() {
		return isSerialized;
	}

	/**
	 * 设置是否序列化
	 * @param isSerialized boolean
	 */
	public void setSerialized(boolean isSerialized) {
		this.isSerialized = isSerialized;
	}

	/**
	 * 停止加载更多数据，不再显示正在加载更多数据的view
	 */
	public void stopAppending() {
		setKeepOnAppending(false);
	}

	/**
	 * 加载更多数据
	 */
	public void restartAppending() {
		setKeepOnAppending(true);
	}

	/**
	 * 调用该回调进行更新新的数据列表
	 * @param keepOnAppending 是否有更多数据
	 */
	public void onDataReady(boolean keepOnAppending) {
		if(pendingView != null){
		}
		// Dropping the footer view means a new one is inflated, and a new load request fires, the
		// next time the footer row is shown.
		pendingView = null;
		// Clearing the error lets that next footer trigger an automatic load again instead of
		// waiting for a tap.
		loadException = false;
		// setKeepOnAppending only notifies when the flag changes, so the unchanged case notifies
		// here to show the appended rows.
		if(keepOnAppending == this.keepOnAppending.get()){
			notifyDataSetChanged();
		}else if(keepOnAppending){
			restartAppending();
		}else{
			stopAppending();
		}
	}

	@Override
	public int getCount() {
		// With 10 wrapped rows and more to load, this reports 11, and position 10 is the footer.
		return (keepOnAppending.get() ? super.getCount() + 1 : super.getCount());
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getWrappedAdapter().getCount()) {
			// -1 is ListView's ignore type, so the footer view is never handed out for recycling.
			return (-1);
		}

		return (super.getItemViewType(position));
	}

	@Override
	public int getViewTypeCount() {
		// One extra type is reported for the footer row.
		return (super.getViewTypeCount() + 1);
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the wrapped count are the footer, which has no item and cannot be
		// clicked.
		if (position >= super.getCount()) {
			return (null);
		}

		return (super.getItem(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return (false);
	}

	@Override
	public boolean isEnabled(int position) {
		if (position >= super.getCount()) {
			return (false);
		}

		return (super.isEnabled(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == super.getCount() && keepOnAppending.get()) {
			// The listener fires only when the footer view is first built, so later layouts that
			// return the same footer do not send duplicate requests.
			if (pendingView == null) {
				pendingView = getPendingView(parent);
				//由于调用loadMoreData(true)时，
				//数据更新会触发刷新adapter的方法，然后会
				//因为持续向下滚动，还是能触发新增pendingView，
				//从而导致一直调用loadMoreData(true)，产生类似
				//无限向下滚动
				if (mLoadMoreListener != null && !loadException) {
					mLoadMoreListener.loadMoreData(true);
				}
			}
			return pendingView;
		} else {
			return super.getView(position, convertView, parent);
		}
	}


	public boolean onException(Exception e) {
		// The flag keeps getView from loading automatically and makes getPendingView build the
		// retry version; only onDataReady clears it.
		loadException = true;
		if(pendingView != null){
		}
		pendingView = null;
		notifyDataSetChanged();
		return false;
	}

	private void setKeepOnAppending(boolean newValue) {
		boolean same = (newValue == keepOnAppending.get());

		keepOnAppending.set(newValue);

		if (!same) {
			notifyDataSetChanged();
		}
	}

    /**
     * 获取正在加载的view
     * @param parent 父容器
     * @return 加载的view
     */
	protected View getPendingView(ViewGroup parent) {
		View view = null;
		if(context!=null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(
		          Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params on the root of pendingResource are
			// ignored.
			view = inflater.inflate(pendingResource, null);
			//查找进度条
			ProgressBar pgBar = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);
			//查找文字说明
			TextView loadText = (TextView) view.findViewById(R.id.pull_to_refresh_text);

			//如果出现异常，点击正在加载状态，可以重新发送请求
			if (loadException) {
				pgBar.setVisibility(View.GONE);
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//重新发送请求
						if (mLoadMoreListener != null) {
							// false asks for the same page again, not the next one.
							mLoadMoreListener.loadMoreData(false);
						}
						
						//重新唤醒开始加载
						restartAppending();
					}
				});
				loadText.setText(R.string.pull_to_refresh_exception_click_load_more);
			} else {
				pgBar.setVisibility(View.VISIBLE);
				//显示正在加载更多
				loadText.setText(R.string.loading);
			}
		}
		return view;
	}

	protected Context getContext(){
		return this.context;
	}
	
	/**
	 * 加载更多数据的回调
	 */
	public interface ILoadMoreListener {
        /**
         * 请求更多数据
         * @param addPageNum 是否增加页码
         */
        void loadMoreData(boolean addPageNum);
	}
}
