/*
 * Shows the detail page for one lemma, whose id comes from the launching intent. initView builds
 * the views and the introduction and comment fragments, and getData asks a DetailManager for the
 * detail. The success listener fills in the title, favourite state and main info, then requests
 * the flower ranking, whose listener wires up flower voting. One MainInforLayout is moved between
 * the introduction container and the comment list header as the tabs switch. Two SwitchLayouts,
 * the inline one and a pinned copy, are kept in step. Results from login and the comment composer
 * come back through onActivityResult, and dispatchTouchEvent slides the bottom button bar in and
 * out as the user drags.
 */
package com.baidu.blabla.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ICallback;
import com.baidu.blabla.base.network.BadRequestError;
import com.baidu.blabla.base.ui.LoadingSlidingActivity;
import com.baidu.blabla.base.widget.ObservableScrollView;
import com.baidu.blabla.base.widget.ScrollStayView;
import com.baidu.blabla.detail.comment.CommentFragment;
import com.baidu.blabla.detail.comment.SubmitCommentActivity;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.blabla.detail.manager.DetailManager;
import com.baidu.blabla.detail.model.DetailAddFavorModel;
import com.baidu.blabla.detail.model.DetailModel;
import com.baidu.blabla.detail.model.FlowerRankModel;
import com.baidu.blabla.detail.model.FlowerVoteModel;
import com.baidu.blabla.detail.topic.model.TopicModel;
import com.baidu.blabla.detail.widget.MainInforLayout;
import com.baidu.blabla.detail.widget.SwitchLayout;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.sapi2.SapiAccountManager;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * Screen for a single lemma, built on LoadingSlidingActivity, which supplies mManager,
 * REQUEST_LOGIN, RESULT_ISLOGIN, RESULT_SEND_COMMENT, mIsFirstIn and showToast used below.
 */
public class DetailActivity extends LoadingSlidingActivity {
    private static final String TAG = "DetailActivity";

    public static final String INTENT_KEY_LEMMAID = "lemmaId";
    public static final String INTENT_KEY_LEMMA_TITLE = "lemma_title";
    public static final String INTENT_KEY_FROM = "from";
    /**
     * Login started from a flower vote attempt; onActivityResult has no branch of its own for this
     * code, so only its generic RESULT_ISLOGIN handling applies.
     */
    private static final int REQUEST_VOTE_FLOWER_LOGIN = 50;
    /**
     * Composer request; its result carries the comment text, topic and image id back to
     * onActivityResult.
     */
    private static final int REQUEST_COMMENT = 51;
    /**
     * Login started from the collect button; after a successful login onActivityResult sends an
     * add-favourite request straight away.
     */
    private static final int REQUEST_ADD_LOGIN = 53;


    private View mError;
    private View mLoadingView;

    private TextView mTitleView;
    private MainInforLayout mMainInforLayout;
    private ImageView mCollection;
    /**
     * Favourite state from the server: 0 means not collected and 1 means collected; with any other
     * value a tap on the collect button sends nothing.
     */
    private int mIsFavor = 0;
    /**
     * Replaced in onCreate by the intent extra, which is null if the extra is missing.
     */
    private String mLemmaId = "";
    private CommentFragment mCommentFragment;
    private IntroductionFragment mIntroductionFragment;
    private LinearLayout mMainInforContainer;

    /**
     * True while ScrollStayView reports that the pinned tab bar should show; it decides the pinned
     * bar's visibility when switching back to the introduction tab.
     */
    private boolean showStayView;
    private ScrollStayView mScrollStayView;
    /**
     * Pinned copy of the tab switch, kept in the activity layout, while mSwitchView lives inside
     * mMainInforLayout and scrolls with the content.
     */
    private SwitchLayout mStayItem;
    private SwitchLayout mSwitchView;

    private View mIntroductionContainer;
    private View mCommentContainer;

    private View mButtonContainer;
    //The touch move for dispatching direction
    private int mLastDirection;
    /**
     * Y position that drag distance is measured from; it is reset on ACTION_DOWN and each time a
     * move crosses the touch slop.
     */
    private float mLastTouchY;
    private float mTouchSlop;

    private View mToastLayout;
    private Toast mCollectToast;

    /**
     * Set from the detail response and used to format the share texts.
     */
    public String mTitle;
    public String mCategory;
    /**
     * Cover image URL returned by MainInforLayout for the first content entry; it is passed to the
     * share screen.
     */
    private String mCoverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        // Must be read before initView, because the fragments' arguments and the DetailManager are
        // built from this id.
        mLemmaId = intent.getStringExtra(INTENT_KEY_LEMMAID);
        initView();
        BdStatisticsService.getInstance().addAct("view", "actname", "enter_detail", "lemma_id", mLemmaId);
    }

    @Override
    protected void getData() {
        // Each (re)load shows the spinner and hides the error view, so a retry from the error view
        // starts from the loading state.
        if (mLoadingView != null && !mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        if (mError != null && mError.isShown()) {
            mError.setVisibility(View.GONE);
        }
        // A fresh manager is made on every load, replacing any created earlier by the collect or
        // resume paths.
        mManager = new DetailManager(mLemmaId);
        ((DetailManager) mManager).doRequest(mDetailSuccessListener,
                mDetailErrorListener);
    }

    @Override
    protected void initView() {
        super.initView();
        mLoadingView = findViewById(R.id.loading);
        mError = findViewById(R.id.error);
        mError.setOnClickListener(mClickListener);
        mTitleView = (TextView) findViewById(R.id.title);
        mCollection = (ImageView) findViewById(R.id.collect_btn);

        // Created in code, not from the layout, so it can be attached either to the introduction
        // container or as the comment list header.
        mMainInforLayout = new MainInforLayout(this);
        mMainInforContainer = (LinearLayout) findViewById(R.id.introduction_scroll_container);

        // Hidden until the detail response arrives (made visible there), so sharing never starts
        // without a title and category.
        findViewById(R.id.share_btn).setVisibility(View.GONE);
        findViewById(R.id.share_btn).setOnClickListener(mClickListener);
        findViewById(R.id.backbutton).setOnClickListener(mClickListener);
        findViewById(R.id.collect_btn).setOnClickListener(mClickListener);
        findViewById(R.id.btn_comment).setOnClickListener(mClickListener);
        findViewById(R.id.btn_chat).setOnClickListener(mClickListener);

        mIntroductionContainer = findViewById(R.id.detail_scroll_stay_view);
        mCommentContainer = findViewById(R.id.comment_fragment);

        mButtonContainer = findViewById(R.id.btn_container);
        // Device-scaled minimum drag distance that dispatchTouchEvent uses before it moves the
        // button bar.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // -1 matches neither direction, so the first qualifying drag either way runs its
        // animation.
        mLastDirection = -1;
        //获得StayView中的SwitchLayout
        setStayView();

        // setStayView must already have run, because mStayItem is handed to this fragment two
        // lines below.
        mCommentFragment = new CommentFragment();
        // The same bundle, holding only the lemma id, becomes the arguments of both fragments.
        Bundle b = new Bundle();
        b.putString("lemma_id", mLemmaId);
        mCommentFragment.setArguments(b);
        // The main info layout starts out as the comment list header; the tab listeners later move
        // it back and forth.
        mCommentFragment.addHeaderView(mMainInforLayout);
        mCommentFragment.setSwitchView(mStayItem);

        mIntroductionFragment = new IntroductionFragment();
        mIntroductionFragment.setArguments(b);

        // Both placeholders are filled in one transaction; commitAllowingStateLoss lets the commit
        // go ahead even if instance state has already been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.introduction_fragment, mIntroductionFragment);
        ft.replace(R.id.comment_fragment, mCommentFragment);
        ft.commitAllowingStateLoss();
        setCollectToast();
    }

    /**
     * Connects the two tab switches and the scroll-driven pinned bar, so that tapping either
     * switch moves the main info layout, swaps the visible container and mirrors the state onto
     * the other switch.
     */
    private void setStayView() {
        //main pager的scroll view
        final ObservableScrollView scrollView =
                (ObservableScrollView) findViewById(R.id.detail_scroll_view);
        //stay view
        mScrollStayView = (ScrollStayView) findViewById(R.id.detail_scroll_stay_view);
        // Looked up inside mMainInforLayout, so that layout has to be constructed first, as
        // initView does.
        mSwitchView = (SwitchLayout) mMainInforLayout.findViewById(R.id.switch_layout);
        mSwitchView.setSwitchListener(new SwitchLayout.SwitchListener() {
            @Override
            public void onIntroductionShow() {
                // On the introduction tab the pinned bar follows the scroll position recorded in
                // showStayView; on the comment tab it is always made visible.
                if (!showStayView) {
                    mStayItem.setVisibility(View.INVISIBLE);
                } else {
                    mStayItem.setVisibility(View.VISIBLE);
                }
                ((ViewGroup) mMainInforLayout.getParent()).removeView(mMainInforLayout);
                // Index 0 puts the main info above the introduction content in the scroll
                // container.
                mMainInforContainer.addView(mMainInforLayout, 0);
                mCommentContainer.setVisibility(View.GONE);
                mIntroductionContainer.setVisibility(View.VISIBLE);
                // Copies the inline switch's new state onto the pinned copy so both show the same
                // tab.
                mStayItem.switchState(mSwitchView.mState);
                sendStatistics("detail_click_tab_introduction");
            }

            @Override
            public void onCommentShow() {
                if (mStayItem.getVisibility() == View.INVISIBLE) {
                    mStayItem.setVisibility(View.VISIBLE);
                }
                ((ViewGroup) mMainInforLayout.getParent()).removeView(mMainInforLayout);
                mCommentFragment.addHeaderView(mMainInforLayout);
                mCommentContainer.setVisibility(View.VISIBLE);
                mIntroductionContainer.setVisibility(View.GONE);
                mStayItem.switchState(mSwitchView.mState);
                sendStatistics("detail_click_tab_comment");
            }
        });

        mStayItem = (SwitchLayout) findViewById(R.id.stay_item);
        mStayItem.setSwitchListener(new SwitchLayout.SwitchListener() {
            @Override
            public void onIntroductionShow() {
                if (!showStayView) {
                    mStayItem.setVisibility(View.INVISIBLE);
                } else {
                    mStayItem.setVisibility(View.VISIBLE);
                }
                ((ViewGroup) mMainInforLayout.getParent()).removeView(mMainInforLayout);
                mMainInforContainer.addView(mMainInforLayout, 0);
                mCommentContainer.setVisibility(View.GONE);
                mIntroductionContainer.setVisibility(View.VISIBLE);
                // Mirror of the inline listener, but here the state flows from the pinned bar back
                // to the inline switch.
                mSwitchView.switchState(mStayItem.mState);

                sendStatistics("detail_click_tab_introduction");
            }

            @Override
            public void onCommentShow() {
                if (mStayItem.getVisibility() == View.INVISIBLE) {
                    mStayItem.setVisibility(View.VISIBLE);
                }
                ((ViewGroup) mMainInforLayout.getParent()).removeView(mMainInforLayout);
                mCommentFragment.addHeaderView(mMainInforLayout);
                mCommentContainer.setVisibility(View.VISIBLE);
                mIntroductionContainer.setVisibility(View.GONE);
                mSwitchView.switchState(mStayItem.mState);
                sendStatistics("detail_click_tab_comment");
            }
        });

        // ScrollStayView watches scrollView against the position of the inline switch and calls
        // these methods when the pinned bar should appear or disappear.
        mScrollStayView.setStayView(mSwitchView, scrollView,
                new ScrollStayView.StayViewListener() {
                    @Override
                    public void onStayViewShow() {
                        if (mStayItem.getVisibility() == View.INVISIBLE) {
                            mStayItem.setVisibility(View.VISIBLE);
                        }
                        // Recorded so that a later switch to the introduction tab restores the
                        // right visibility for the pinned bar.
                        showStayView = true;
                    }

                    @Override
                    public void onStayViewGone() {
                        if (mStayItem.getVisibility() == View.VISIBLE) {
                            mStayItem.setVisibility(View.INVISIBLE);
                        }
                        showStayView = false;
                    }
                });
    }

    /**
     * Builds one reusable toast with a custom view; mToastLayout is kept so the favourite callback
     * can change its icon and text before each show.
     */
    private void setCollectToast() {
        LayoutInflater inflater = getLayoutInflater();
        mToastLayout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.llToast));
        ImageView image = (ImageView) mToastLayout.findViewById(R.id.tvImageToast);
        image.setImageResource(R.drawable.ic_detail_toast_collected);
        // Built on the application context, so the toast does not hold a reference to this
        // activity.
        mCollectToast = new Toast(getApplicationContext());
        mCollectToast.setGravity(Gravity.CENTER, 0, 0);
        mCollectToast.setDuration(Toast.LENGTH_SHORT);
        mCollectToast.setView(mToastLayout);
    }


    //设置点击分享,查看详情需要的回调接口
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays empty for the error view tap, and sendStatistics skips empty names, so retries
            // are not logged as clicks.
            String statistic = "";
            switch (v.getId()) {
                case R.id.backbutton:
                    statistic = "detail_click_back";
                    finish();
                    break;
                case R.id.collect_btn:
                    if (SapiAccountManager.getInstance().isLogin()) {
                        // The manager may not exist yet if no load has run, so one is made for
                        // this lemma on demand.
                        if (mManager == null) {
                            mManager = new DetailManager(mLemmaId);
                        }
                        // true asks to add the favourite and false asks to remove it;
                        // mAddFavorSuccess reads mIsFavor again to decide how to show the reply.
                        if (mIsFavor == 0) {
                            //加入收藏
                            ((DetailManager) mManager).doFavorRequest(mAddFavorSuccess,
                                    getErrorListener(), true);
                        } else if (mIsFavor == 1) {
                            //取消收藏
                            ((DetailManager) mManager).doFavorRequest(mAddFavorSuccess,
                                    getErrorListener(), false);
                        }

                    } else {
                        showToast("请登录");
                        Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                        // Returns under REQUEST_ADD_LOGIN, and onActivityResult then sends the add
                        // request without a second tap.
                        startActivityForResult(intent, REQUEST_ADD_LOGIN);
                    }
                    statistic = "detail_click_collect";
                    break;
                case R.id.error:
                    // Retry: reloads the detail, which hides the error view again.
                    getData();
                    break;
                case R.id.share_btn:
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    // Both texts are format strings filled with category then title, which the
                    // detail response has set by the time the share button is visible.
                    b.putString("share_content", String.format(getString(R.string.detail_share_content),
                            mCategory, mTitle));
                    b.putString("share_image_url", mCoverUrl);
                    b.putString("share_title", String.format(getString(R.string.share_wx_detail_model),
                            mCategory, mTitle));
                    i.putExtras(b);
                    i.setClass(DetailActivity.this, WXEntryActivity.class);
                    startActivity(i);
                    statistic = "detail_click_share";
                    break;
                case R.id.btn_comment:
                    if (SapiAccountManager.getInstance().isLogin()) {

                        Intent intent = new Intent(DetailActivity.this, SubmitCommentActivity.class);
                        intent.putExtra("lemma_id", mLemmaId);
                        startActivityForResult(intent, REQUEST_COMMENT);
                    } else {
                        showToast("请登录");
                        Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                        // This login returns through the generic RESULT_ISLOGIN branch, which
                        // refreshes the user and the comments but does not reopen the composer.
                        startActivityForResult(intent, REQUEST_LOGIN);
                    }
                    statistic = "detail_click_write_comment";
                    break;

                case R.id.btn_chat:
                    Intent intent = new Intent(DetailActivity.this, ChatRoomActivity.class);
                    intent.putExtra(INTENT_KEY_LEMMAID, mLemmaId);
                    // The title is taken from the title view, which stays at its layout text until
                    // the detail response sets it.
                    intent.putExtra(INTENT_KEY_LEMMA_TITLE, mTitleView.getText());
                    intent.putExtra(INTENT_KEY_FROM, ChatRoomActivity.KEY_FROM_DETAIL);
                    startActivity(intent);
                    statistic = "detail_click_chat";
                    break;
            }
            // One click event is logged per tap, named by the case that ran.
            sendStatistics(statistic);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code, so every login launched from this screen refreshes user info
        // and reloads the comment list.
        if (resultCode == RESULT_ISLOGIN) {
            // 刷新 UserManager 的数据
            UserManager.getUserInfo(null, null);
            if (mCommentFragment != null) {
                mCommentFragment.getData();
            }

        }

        // After a login from the collect button the request always adds, whatever mIsFavor
        // currently holds.
        if (requestCode == REQUEST_ADD_LOGIN && resultCode == RESULT_ISLOGIN) {
            if (SapiAccountManager.getInstance().isLogin()) {
                if (mManager == null) {
                    mManager = new DetailManager(mLemmaId);
                }
                ((DetailManager) mManager).doFavorRequest(mAddFavorSuccess,
                        getErrorListener(), true);
            }
        }

        // The composer hands back its fields as extras, and they are turned into a locally shown
        // comment by sendComment.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_SEND_COMMENT) {
            Bundle bundle = data.getExtras();
            String commentContent = bundle.getString("key_content");
            String topic = bundle.getString("key_topic");
            String topicId = bundle.getString("key_topic_id");
            String imgId = bundle.getString("key_image_id");
            sendComment(commentContent, topic, topicId, imgId);
        }
    }

    @Override
    public void onResume() {
        // The flag is captured before super.onResume(), so the check uses its value from before
        // the base class handles this resume.
        boolean firstIn = mIsFirstIn;
        super.onResume();
        // Skipped on the first resume, where the detail success listener already asks for the
        // ranking; later resumes, such as after a login, refresh the flower ranking for a
        // logged-in user.
        if (!firstIn) {
            if (SapiAccountManager.getInstance().isLogin()) {
                if (mManager == null) {
                    mManager = new DetailManager(mLemmaId);
                }
                ((DetailManager) mManager).doGetFlowerRankRequest(mGetFlowerRankSuccessListener,
                        getErrorListener());
            }
        }
    }

    /**
     * 某些统计点没写到逻辑中，在此添加统计，主要是用户点击触发的事件
     */
    private void sendStatistics(String statistics) {
        // Empty names are dropped, so callers can pass "" for actions that are not tracked.
        if (!TextUtils.isEmpty(statistics)) {
            BdStatisticsService.getInstance().addAct("clk", "actname", statistics, "lemma_id", mLemmaId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_MASK removes the pointer index bits, so multi-touch variants of down and move
        // fall into these cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newTouchY = ev.getY();
                // Positive means the finger moved down the screen. Example: with a slop of 16 px,
                // moving from y=500 to y=520 gives 20 > 16, so the bar slides from its own height
                // back to 0, unless it was already shown.
                float distanceDY = newTouchY - mLastTouchY;
                if (mButtonContainer != null) {
                    if (distanceDY > mTouchSlop) {
                        // The animation runs only when the direction changes, so a continuing drag
                        // the same way does not restart it.
                        if (mLastDirection != 0) {
                            ObjectAnimator animator =
                                    ObjectAnimator.ofFloat(mButtonContainer, "translationY", mButtonContainer
                                            .getHeight(), 0);
                            animator.setInterpolator(new DecelerateInterpolator());
                            animator.setDuration(200);
                            animator.start();
                        }
                        // The anchor moves only once the slop is crossed, so small moves add up
                        // until they pass the threshold.
                        mLastTouchY = newTouchY;
                        mLastDirection = 0;
                    } else if (distanceDY < -mTouchSlop) {
                        if (mLastDirection != 1) {
                            ObjectAnimator animator =
                                    ObjectAnimator.ofFloat(mButtonContainer, "translationY", 0, mButtonContainer
                                            .getHeight());
                            animator.setInterpolator(new AccelerateInterpolator());
                            animator.setDuration(200);
                            animator.start();
                        }
                        mLastTouchY = newTouchY;
                        mLastDirection = 1;
                    }
                }
                break;
        }

        // The bar animation never consumes the event; it always goes on to normal dispatch, so
        // scrolling still works.
        return super.dispatchTouchEvent(ev);
    }


    // 收藏请求成功后回调，返回到 ui 线程
    private Response.Listener<DetailAddFavorModel> mAddFavorSuccess =
            new Response.Listener<DetailAddFavorModel>() {

                @Override
                public void onResponse(DetailAddFavorModel favorModel) {

                    // The reply is read against mIsFavor as it was when the request was sent: 0
                    // means this was an add and 1 means a removal.
                    if (null != favorModel) {
                        if (mIsFavor == 0) {
                            //已收藏状态
                            mCollection.setImageResource(R.drawable.btn_detail_collected);
                            // mSuccess 1 means it was newly collected and 0 means it was already
                            // collected; both leave the button showing the collected state.
                            if (favorModel.mSuccess == 1 && mCollectToast != null ) {
                                ImageView image = (ImageView) mToastLayout.findViewById(R.id.tvImageToast);
                                image.setImageResource(R.drawable.ic_detail_toast_collected);
                                TextView text = (TextView) mToastLayout.findViewById(R.id.tvTextToast);
                                text.setText("已收藏");
                                mCollectToast.show();
                            }
                            if(favorModel.mSuccess == 0 && mCollectToast != null) {
                                ImageView image = (ImageView) mToastLayout.findViewById(R.id.tvImageToast);
                                image.setImageResource(R.drawable.ic_detail_toast_collected);
                                TextView text = (TextView) mToastLayout.findViewById(R.id.tvTextToast);
                                text.setText("已经收藏过了");
                                mCollectToast.show();
                            }
                            // Flipped only after a non-null reply, so a failed request leaves the
                            // state and icon unchanged.
                            mIsFavor = 1;
                        } else {
                            //未收藏状态
                            mCollection.setImageResource(R.drawable.btn_detail_collect);
                            if (favorModel.mSuccess == 1 && mCollectToast != null) {
                                ImageView image = (ImageView) mToastLayout.findViewById(R.id.tvImageToast);
                                image.setImageResource(R.drawable.ic_detail_toast_collect);
                                TextView text = (TextView) mToastLayout.findViewById(R.id.tvTextToast);
                                text.setText("已取消收藏");
                                mCollectToast.show();
                            }
                            mIsFavor = 0;
                        }
                    }
                }
            };

    /**
     * 详情数据拉取成功后回调，返回到 ui 线程
     */
    private Response.Listener<DetailModel> mDetailSuccessListener =
            new Response.Listener<DetailModel>() {

                @Override
                public void onResponse(DetailModel detailModel) {
                    // A null model leaves the loading view up and shows no error.
                    if (null != detailModel) {
                        if (mLoadingView != null && mLoadingView.isShown()) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        if (mError != null && mError.isShown()) {
                            mError.setVisibility(View.GONE);
                        }
                        mTitleView.setText(detailModel.mTitle);
                        mTitle = detailModel.mTitle;
                        mCategory = detailModel.mCategory;
                        if (mCommentFragment != null) {
                            mCommentFragment.setCategoryAndTitle(mCategory, mTitle);
                        }
                        // The server value decides the button icon; values other than 0 and 1
                        // leave the button as it was.
                        mIsFavor = detailModel.mIsFavor;

                        findViewById(R.id.share_btn).setVisibility(View.VISIBLE);

                        if (mIsFavor == 0) {
                            mCollection.setImageResource(R.drawable.btn_detail_collect);
                            mCollection.setVisibility(View.VISIBLE);
                        }
                        if (mIsFavor == 1) {
                            mCollection.setImageResource(R.drawable.btn_detail_collected);
                            mCollection.setVisibility(View.VISIBLE);
                        }
                        //主要信息
                        if (detailModel.mContentList != null && detailModel.mContentList.size() > 0) {
                            mCoverUrl =
                                    mMainInforLayout.setDetailContentModel(detailModel.mContentList.get(0),
                                            detailModel.mRankName);
                            //详情
                            mIntroductionFragment.setContentList(detailModel.mContentList);
                        }
                        // The play button is added only when the response carries a play URL.
                        if (!TextUtils.isEmpty(detailModel.mPlayUrl)) {
                            mMainInforLayout.addPlayButton(detailModel.mPlayUrl,mLemmaId);
                        }

                        // The flower ranking is fetched only for lemmas that have a rank name;
                        // mManager is the instance getData just created.
                        if (detailModel.mRankName != null) {
                            ((DetailManager) mManager).doGetFlowerRankRequest(mGetFlowerRankSuccessListener,
                                    getErrorListener());
                        }
                    }
                }
            };


    /**
     * 鲜花排名拉取成功后回调，返回到 ui 线程
     */
    private Response.Listener<FlowerRankModel> mGetFlowerRankSuccessListener =
            new Response.Listener<FlowerRankModel>() {
                @Override
                public void onResponse(FlowerRankModel model) {
                    if (model != null && mMainInforLayout != null) {
                        ((DetailManager) mManager).setVoteSign(model.mSign);
                        // MainInforLayout reports a vote attempt through this callback: onSuccess
                        // sends the vote request, and onFail either explains that no flowers are
                        // left or asks the user to log in.
                        mMainInforLayout.setFlowerModelAndVoteCallback(model, new ICallback() {
                            @Override
                            public void onSuccess() {
                                ((DetailManager) mManager).doVoteFlowerRequest(mVoteFlowerSuccessListener,
                                        getVoteFlowerErrorListener());
                            }

                            @Override
                            public void onFail() {
                                // Logged in means the failure is about having no flowers;
                                // otherwise the user is sent to log in.
                                if (SapiAccountManager.getInstance().isLogin()) {
                                    showToast(getResources().getString(R.string.detail_tip_flower_none));
                                } else {
                                    showToast("请先登录");
                                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, REQUEST_VOTE_FLOWER_LOGIN );
                                }
                            }
                        });
                    }
                }
            };
    /**
     * 投票成功后回调，返回到 ui 线程
     */
    private Response.Listener<FlowerVoteModel> mVoteFlowerSuccessListener =
            new Response.Listener<FlowerVoteModel>() {
                @Override
                public void onResponse(FlowerVoteModel model) {

                    if (model != null && mMainInforLayout != null) {
                        mMainInforLayout.setVoteData(model);
                        // After a vote that leaves zero flowers the user is told none remain.
                        if (model.mLeftFlowers == 0) {
                            showToast(getResources().getString(R.string.detail_tip_no_flower));
                        }
                    }
                }
            };
    /**
     * 详情数据拉取失败后回调，返回到 ui 线程
     */
    private Response.ErrorListener mDetailErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Switches from loading to the error view, whose tap handler calls getData to retry.
            if (mError != null && !mError.isShown()) {
                mError.setVisibility(View.VISIBLE);
            }
            if (mLoadingView != null && mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.GONE);

            }
            Toast.makeText(DetailActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a local comment from the composer result and hands it to the comment fragment to
     * show, with mSendSuccess at 0, before any server confirmation. Empty content only shows a
     * prompt.
     */
    private void sendComment(String content, String topic, String topicId, String imageId) {
        if (!TextUtils.isEmpty(content)) {
            CommentModel model = new CommentModel();
            model.mContent = content;
            // Time is whole seconds as a string, e.g. 12345678 ms becomes "12345".
            model.mTime = "" + System.currentTimeMillis() / 1000;
            model.mUimage = UserManager.getInstance().mUserImageUrl;
            model.mHasPraise = 0;
            model.mPraiseCount = 0;
            model.mShareCount = 0;
            model.mLemmaId = mLemmaId;
            model.mUname = UserManager.getInstance().mUserName;
            model.mSendSuccess = 0;
            if (!TextUtils.isEmpty(imageId)) {
                // A picture list is created only when an image id came back, holding just that one
                // id.
                model.mPictureList = new ArrayList<>();
                model.mPictureList.add(imageId);
            }
            // A topic entry is added when either the title or the id is present, so one of them
            // may be empty.
            if (!TextUtils.isEmpty(topic) || !TextUtils.isEmpty(topicId)) {
                TopicModel topicModel = new TopicModel();
                topicModel.mTopicTitle = topic;
                topicModel.mTopicId = topicId;
                model.mTopicLists.add(topicModel);
            }

            mCommentFragment.addCommentModel(model);
        } else {
            showToast("请输入短评内容");
        }
    }

    /**
     * Asks the comment fragment to submit its pending comment again; nothing happens if the
     * fragment does not exist.
     */
    public void reSendComment() {
        if (mCommentFragment != null) {
            mCommentFragment.reSubmitComment();
        }
    }

    /**
     * Every call returns a new listener that only shows the generic network error toast, with no
     * change to the views.
     */
    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(DetailActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * 投票失败的回调
     */
    protected Response.ErrorListener getVoteFlowerErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A BadRequestError gets the flower-specific message; any other failure gets the
                // generic network error.
                if (volleyError instanceof BadRequestError) {
                    Toast.makeText(DetailActivity.this, R.string.detail_tip_flower_error, Toast.LENGTH_SHORT)
                         .show();
                } else {
                    Toast.makeText(DetailActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                }

            }
        };
    }
}
