/*
 * Hosts the home screen: a pull-to-refresh list of HomeItemModel entries under a category header,
 * with a title bar whose alpha follows scrolling, a loading view and a tap-to-retry error view.
 * onCreate builds the views first. It then requests home data and, for logged-in users, a
 * new-message check, both through one lazily created HomeManager. The Volley listeners hide or
 * show the loading and error views and refill the list the adapter was built with. Header taps
 * open search, the user center or category screens, a double Back exits the app, and an update
 * check may offer an update dialog.
 */
package com.baidu.blabla.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.ICallback;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.base.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.blabla.base.widget.pulltorefresh.PullToRefreshListView;
import com.baidu.blabla.category.CategoryActivity;
import com.baidu.blabla.category.LiveActivity;
import com.baidu.blabla.index.manager.HomeManager;
import com.baidu.blabla.index.model.HomeItemModel;
import com.baidu.blabla.index.model.HomeModel;
import com.baidu.blabla.index.search.SearchActivity;
import com.baidu.blabla.index.widget.CategoryTitleLayout;
import com.baidu.blabla.index.widget.HomeAdapter;
import com.baidu.blabla.user.UserCenterActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.user.widget.UpdateDialog;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.sapi2.SapiAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BlablaActivity implements CheckUpdateListener, PostChoiceListener {

    private final static String TAG = "MainActivty";

    private PullToRefreshListView mainListView;

    /**
     * This is the same list object given to HomeAdapter in initView. onGetMainData refills it in
     * place rather than assigning a new list.
     */
    private List<HomeItemModel> mHomeList = new ArrayList<HomeItemModel>();

    private HomeAdapter mHomeAdapter;

    /**
     * Bound to the main looper so that the error listener's Runnable updates views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private CircleImageView mPortraitView;

    private ImageView individualView;

    private ImageView mReminderView;

    /**
     * Gates the scroll-driven header animation and the View.setAlpha calls, which run only on API
     * levels above Honeycomb.
     */
    private boolean canAnimate = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;

    private HomeManager mHomeManager;

    private View mLoadingView;

    private View mError;

    /**
     * Shared by the header icons, the category header and the error view. The switch dispatches on
     * view id, and ids not listed do nothing.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_view: {
                    Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(searchIntent);
                    break;
                }
                case R.id.left_view_main:
                // The generic icon and the avatar both open the user center, and opening it also
                // hides the new-message dot.
                case R.id.left_view_protrait: {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, UserCenterActivity.class);
                    MainActivity.this.startActivity(intent);
                    mReminderView.setVisibility(View.GONE);
                    break;
                }
                case R.id.error: {
                    // Retrying after a failed load shows the full loading view again.
                    getHomeData(true);
                    break;
                }
                case R.id.drama: {
                    // Each category passes its label, which becomes the category_pin extra, plus
                    // its own statistics action name.
                    jump2category("\u7535\u89c6\u5267", "click_drama");
                    break;
                }
                case R.id.movie: {
                    jump2category("\u7535\u5f71", "click_movie");
                    break;
                }
                case R.id.show: {
                    jump2category("\u7efc\u827a", "click_zhongyi");
                    break;
                }
                case R.id.star: {
                    jump2category("\u660e\u661f", "click_star");
                    break;
                }
                case R.id.cartoon: {
                    jump2category("\u52a8\u6f2b", "click_comic");
                    break;
                }
                case R.id.game: {
                    jump2category("\u6e38\u620f", "click_game");
                    break;
                }
                case R.id.fiction: {
                    jump2category("\u5c0f\u8bf4", "click_novel");
                    break;
                }
                case R.id.live: {
                    Intent intentLive = new Intent(MainActivity.this, LiveActivity.class);
                    startActivity(intentLive);
                    BdStatisticsService.getInstance().addAct("clk", "actname", "click_live");
                    break;
                }
            }
        }
    };

    private View mTitleView;

    CategoryTitleLayout mCategoryView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // initView must run first, because getHomeData and the listeners read mLoadingView, mError
        // and the list views it assigns.
        getHomeData(true);
        getNewMessage();
        // Registers this activity as the update listener; results arrive in checkUpdateResponse.
        StatUpdateAgent.checkUpdate(this, true, this);
        LogUtil.i("TIME", "main show:" + (System.currentTimeMillis() - BlablaApp.APP_START));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the user center after logging in or out swaps
        // between the avatar and the generic icon.
        if (SapiAccountManager.getInstance().isLogin()) {
            UserManager.getUserInfo(mPortraitView, null);
            mPortraitView.setVisibility(View.VISIBLE);
            individualView.setVisibility(View.GONE);
        } else {
            mPortraitView.setVisibility(View.GONE);
            individualView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        mPortraitView = (CircleImageView) findViewById(R.id.left_view_protrait);
        individualView = (ImageView) findViewById(R.id.left_view_main);
        ImageView searchView = (ImageView) findViewById(R.id.search_view);

        searchView.setOnClickListener(mViewClickListener);
        individualView.setOnClickListener(mViewClickListener);
        mPortraitView.setOnClickListener(mViewClickListener);

        mainListView = (PullToRefreshListView) findViewById(R.id.main_listview);

        mCategoryView = new CategoryTitleLayout(MainActivity.this);
        mCategoryView.setClickListener(mViewClickListener);
        mTitleView = findViewById(R.id.bg_view);
        // Added as a list header, so it scrolls with the items and is the child the scroll
        // listener measures against its own height.
        mainListView.getRefreshableView().addHeaderView(mCategoryView);
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_main_footerview, null);
        mainListView.getRefreshableView().addFooterView(footerView);

        mLoadingView = findViewById(R.id.loading);
        // Shown before any data arrives; a success or error response hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        mHomeAdapter = new HomeAdapter(this, mHomeList);
        mainListView.setAdapter(mHomeAdapter);
        mainListView.getRefreshableView().setHeaderDividersEnabled(false);
        mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads without forcing the full loading view.
                getHomeData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mainListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the list at its top (first visible position 0 or 1,
                // and child 0 not shifted above the top), the header and the title are put back to
                // their resting state.
                if (scrollState == SCROLL_STATE_IDLE && view != null && view.getChildAt(0) != null
                        && (view.getFirstVisiblePosition() == 1 || view.getFirstVisiblePosition() == 0)
                        && view.getChildAt(0).getTop() >= 0 && canAnimate) {
                    mCategoryView.reset();
                    mTitleView.setAlpha(1.0f);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null && view.getChildAt(0) != null && firstVisibleItem == 1 && mTitleView != null
                        && mCategoryView != null && canAnimate) {
                    // While position 1 is first visible, the bottom edge of child 0 drives both
                    // the header and the title alpha. For example, a bottom at 150 px with a 300
                    // px header gives alpha 0.5.
                    mCategoryView.animate(view.getChildAt(0).getBottom());
                    mTitleView.setAlpha(view.getChildAt(0).getBottom() * 1.0f / mCategoryView.getHeight());
                }
            }
        });
        mError = findViewById(R.id.error);
        mError.setOnClickListener(mViewClickListener);
        mReminderView = (ImageView)findViewById(R.id.main_reminder);
    }

    private void getHomeData(boolean showLoadingView) {
        // Created lazily both here and in getNewMessage, whichever runs first, so both share one
        // HomeManager.
        if (mHomeManager == null) {
            mHomeManager = new HomeManager();
        }
        // The loading view appears only on request and only if it is not already showing. The
        // error view is hidden before each new request.
        if (showLoadingView && mLoadingView != null && !mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mError != null && mError.isShown()) {
            mError.setVisibility(View.GONE);
        }
        mHomeManager.doRequest(mHomeSuccessListener, mHomeErrorListener);
    }

    private void getNewMessage() {
        if(mHomeManager == null){
            mHomeManager = new HomeManager();
        }
        // Only logged-in users get the new-message check; otherwise the reminder dot is left as it
        // is.
        if(SapiAccountManager.getInstance().isLogin()) {
            mHomeManager.doNewMessageRequest(mHasNewListener);
        }
    }

    private void onGetMainData(HomeModel homeModel) {
        // A null or empty item list keeps the previous items on screen and only ends the refresh.
        if (homeModel != null && homeModel.mItems != null && homeModel.mItems.size() > 0) {
            if (mHomeList == null || mHomeAdapter == null || mainListView == null) {
                return;
            }

            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }

            mainListView.onRefreshComplete();
            // Clearing and adding keeps the list object handed to HomeAdapter, and
            // notifyDataSetChanged then redraws it.
            mHomeList.clear();
            mHomeList.addAll(homeModel.mItems);
            mHomeAdapter.notifyDataSetChanged();
        } else {
            if (mainListView == null || mHomeAdapter == null)
                return;
            mainListView.onRefreshComplete();
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    private Response.Listener<HomeModel> mHomeSuccessListener = new Response.Listener<HomeModel>() {

        @Override
        public void onResponse(HomeModel homeModel) {

            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }

            if (mError != null && mError.isShown()) {
                mError.setVisibility(View.GONE);
            }

            onGetMainData(homeModel);
        }
    };

    private Response.ErrorListener mHomeErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The error handling is posted through mHandler so the view updates run on the main
            // thread. It hides loading, shows the retry view, ends the pull-to-refresh and shows a
            // toast.
            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        if (mError != null && !mError.isShown()) {
                            mError.setVisibility(View.VISIBLE);
                        }
                        if (mainListView != null) {
                            mainListView.onRefreshComplete();
                        }

                        Toast.makeText(MainActivity.this, R.string.pull_to_refresh_footer_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };


    /**
     * Drives the same reminder dot that the user-center click hides and a found update shows.
     */
    private ICallback mHasNewListener = new ICallback() {

        @Override
        public void onSuccess() {
            if(mReminderView != null){
                mReminderView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFail() {
            if(mReminderView != null) {
                mReminderView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Window in ms for the second Back press. Example: Back at t=10000 shows the tip, and Back at
     * t=11500 (1500 < 2000) exits. Because mLastBackTime starts at 0, the first press always shows the
     * tip.
     */
    private static final long mDiffTime = 2000;

    private long mLastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed in both branches by returning true, so the default Back handling
            // never finishes this activity.
            if (System.currentTimeMillis() - mLastBackTime < mDiffTime) {
                BlablaApp.instance().exit();
            } else {
                Toast.makeText(this, R.string.app_exit_tip, Toast.LENGTH_SHORT).show();
                mLastBackTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * category_pin carries the label. json_list carries the last raw index response from
     * IndexRequest.mJson, which is null if none has been parsed yet.
     */
    private void jump2category(String category, String actName) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, CategoryActivity.class);
        intent.putExtra("category_pin", category);
        intent.putExtra("json_list", IndexRequest.mJson);
        startActivity(intent);

        BdStatisticsService.getInstance().addAct("clk", "actname", actName);
    }

    @Override
    public void checkUpdateResponse(KirinCheckState state, HashMap<String, String> dataContainer) {
        // An up-to-date result clears the stored update flag. A check error only logs and leaves
        // the flag as it was.
        if (state == KirinCheckState.ALREADY_UP_TO_DATE) {
            LogUtil.d(TAG, "stat == KirinCheckState.ALREADY_UP_TO_DATE");
            PreferenceHelper.getInstance().putBoolean("is_app_can_update_", false);
            return;
        } else if (state == KirinCheckState.ERROR_CHECK_VERSION) {
            LogUtil.d(TAG, "KirinCheckState.ERROR_CHECK_VERSION");

        } else if (state == KirinCheckState.NEWER_VERSION_FOUND) {
            LogUtil.d(TAG, "KirinCheckState.NEWER_VERSION_FOUND" + dataContainer.toString());

            // note and appurl are read before the Runnable and captured as finals for the dialog.
            final String noteInfo = dataContainer.get("note");
            final String appUrl = dataContainer.get("appurl");

            // runOnUiThread keeps the dialog and view work on the main thread, whichever thread
            // delivers this callback. It sets the update flag, offers the dialog and shows the
            // reminder dot.
            runOnUiThread(new Runnable() {
                public void run() {
                    PreferenceHelper.getInstance().putBoolean("is_app_can_update_", true);
                    UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, getResources().getString(R.string.update_title), MainActivity.this);
                    updateDialog.doUpdate(appUrl, noteInfo);
                    mReminderView.setVisibility(View.VISIBLE);
                }

            });
        }
    }



    @Override
    public void PostUpdateChoiceResponse(JSONObject jsonObject) {
        // 我们不关心用户选择更新或者写“以后再说”
    }
}
