/*
 * Base for fragments that live inside DetailActivity: it inflates the subclass layout and offers a
 * View-style findViewById over it. It also forwards UI-thread work and screen closing to the host
 * activity.
 */
package com.baidu.blabla.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.blabla.detail.DetailActivity;

public abstract class BaseFragment extends Fragment{

    private LayoutInflater mInflater;

    protected View mView;

    private DetailActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (DetailActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.mInflater = inflater;
        mView = mInflater.inflate(getLayoutId(), container, false);
        // mView is set before initViews runs, so subclasses may look up views there; findViewById
        // called before onCreateView fails on the null view.
        initViews();
        return mView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected DetailActivity getDetailActivity(){
    	if (mActivity == null) {
    		mActivity = (DetailActivity) this.getActivity();
    	}
    	return mActivity;
    }

    protected View findViewById(int id){
        return mView.findViewById(id);
    }

    protected void runOnUiThread(Runnable r){
        getDetailActivity().runOnUiThread(r);
    }

    protected LayoutInflater getLayoutInflater(){
        return mInflater;
    }
    
    public void startActivity(Intent intent, boolean isClose) {
    	super.startActivity(intent);
    	// The host is finished only once the fragment has been attached.
    	if (isClose && mActivity != null) {
    		mActivity.finish();
    	}
    }
}
