/*
 * Shows one comment in full, with a list of the users who praised it below. The comment id arrives
 * in the intent. CommentDetailManager loads the comment together with the first page of praisers,
 * and further pages arrive through the load-more listener. The response listener fills the header
 * view and the CommentPraiseEndlessAdapter, and stores the comment in mModel, which stays null
 * until the first response. One shared click listener handles liking, sharing, navigation and an
 * overlay (mFloatingView) that holds either the operation menu (mPopView) or the report choices
 * (mReportView); the back key closes that overlay first.
 */
package com.baidu.blabla.detail.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ICallback;
import com.baidu.blabla.base.animation.AnimationUtil;
import com.baidu.blabla.base.event.Event;
import com.baidu.blabla.base.event.EventConstant;
import com.baidu.blabla.base.event.EventManager;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.network.BadRequestError;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.base.ui.LoadMoreSlidingActivity;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.comment.adapter.CommentPraiseEndlessAdapter;
import com.baidu.blabla.detail.comment.manager.CommentDetailManager;
import com.baidu.blabla.detail.comment.manager.CommentManager;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.blabla.message.SinglePictureActivity;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.user.widget.CustomDialog;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.TimeUtils;
import com.baidu.common.util.TypeConversionUtil;
import com.baidu.sapi2.SapiAccountManager;
import com.nineoldandroids.animation.AnimatorSet;

public class CommentDetailActivity extends LoadMoreSlidingActivity{

    /**
     * Comes from the PARAM_COMMENT_ID extra and is used for loading, reporting, deleting, the
     * statistics call and the delete event.
     */
    private String mCommentId;
    /**
     * Filled by the response listener and edited in place when the like state is toggled.
     */
    private CommentModel mModel;
    private View mHeaderView;

    private ImageView mLikeView;
    private TextView mLikeNum;

    private View mPeopleWhoPraiseView;

    private boolean mIsSelf;
    /**
     * The btn_report view; its label switches to the delete string when the comment is the
     * viewer's own.
     */
    private TextView mOperationBtn;


    // 用于区分从哪个页面过来的， 有的View需要处理
    public final static String PARAM_FROM = "from";
    public final static int PARAM_FROM_OTHER = 0;
    public final static int PARAM_FROM_DETAIL = 1;

    /**
     * Falls back to PARAM_FROM_OTHER when the extra is absent. Only in that case is the tip that
     * links to the entry detail wired up and shown.
     */
    private int mFrom ;

    public final static String PARAM_COMMENT_ID = "comment_id";
    

    /**
     * Built on the first like and reused after that, so the animation is set up at most once.
     */
    private AnimatorSet mLikeAnim;
    private View mLikeAnimView;
    public final static int ANIMATION_TIME = 800;

    /**
     * Overlay shown together with either mPopView or mReportView; the back key, the cancel button
     * and the report actions hide it again.
     */
    private View mFloatingView;
    private View mPopView;
    private View mReportView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate, so it is already set if the base class builds the
        // manager (initManager passes mCommentId) during its own onCreate.
        mCommentId = getIntent().getStringExtra(PARAM_COMMENT_ID);
        super.onCreate(savedInstanceState);
        mFrom = getIntent().getIntExtra(PARAM_FROM, PARAM_FROM_OTHER);
        setContentView(R.layout.activity_comment_detail);
        initView();
        // Logs an enter_comment_detail view event that carries the comment id.
        BdStatisticsService.getInstance().addAct("view",
                "actname",
                "enter_comment_detail",
                PARAM_COMMENT_ID,
                mCommentId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res ;
        // While the overlay is visible, Back only hides the overlay and both panels, and returns
        // true so the key is consumed and the activity stays open. Otherwise the key goes to the
        // base class.
        if(keyCode == KeyEvent.KEYCODE_BACK && mFloatingView.isShown()){
            mFloatingView.setVisibility(View.GONE);
            mPopView.setVisibility(View.GONE);
            mReportView.setVisibility(View.GONE);
            res = true;
        }else{
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void initView(){
        // The header is inflated before super.initView, so getListHeader already returns a
        // non-null view if the base class attaches the header there. The null parent leaves its
        // layout params to the list.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_comment_detail_header, null);
        super.initView();
        findViewById(R.id.left_view).setOnClickListener(mClickListener);
        mHeaderView.findViewById(R.id.comment_share_panel).setOnClickListener(mClickListener);
        mHeaderView.findViewById(R.id.comment_like_panel).setOnClickListener(mClickListener);
        // The tip is only clickable when the page was not opened from the entry detail screen,
        // matching when it is made visible.
        if(mFrom == PARAM_FROM_OTHER) {
            findViewById(R.id.tip_check_detail).setOnClickListener(mClickListener);
        }
        findViewById(R.id.more_btn).setOnClickListener(mClickListener);
        mLikeView = (ImageView) mHeaderView.findViewById(R.id.comment_like_icon);
        mLikeNum = (TextView) mHeaderView.findViewById(R.id.comment_like_num);
        mPeopleWhoPraiseView = mHeaderView.findViewById(R.id.people_who_praise);
        mLikeAnimView = mHeaderView.findViewById(R.id.comment_like_animation_view);
        mFloatingView = findViewById(R.id.floating_layout);
        mPopView = findViewById(R.id.pop_layout);
        mReportView = findViewById(R.id.report_pop);
        mOperationBtn = (TextView)findViewById(R.id.btn_report);
        mFloatingView.setOnClickListener(mClickListener);
        mOperationBtn.setOnClickListener(mClickListener);
        mPopView.setOnClickListener(mClickListener);
        findViewById(R.id.btn_refresh).setOnClickListener(mClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        findViewById(R.id.report_advertise).setOnClickListener(mClickListener);
        findViewById(R.id.report_obscene).setOnClickListener(mClickListener);
        findViewById(R.id.report_attack).setOnClickListener(mClickListener);
        findViewById(R.id.report_other).setOnClickListener(mClickListener);
    }

    @Override
    protected String getEmptyText() {
        // An empty string here; dismissLoading also hides the empty view, so no empty-state text
        // appears on this page.
        return "";
    }

    @Override
    protected View getListHeader() {
        return mHeaderView;
    }

    /**
     * Sends a report of the given type for mCommentId. The panels are closed right away without
     * waiting for the result, and the callback only shows a success or network-error toast.
     */
    private void reportComment(final String type){
        CommentManager.reportCommentRequest(type, mCommentId, new ICallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(CommentDetailActivity.this, R.string.comment_report_result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail() {
               Toast.makeText(CommentDetailActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
            }
        });
        mReportView.setVisibility(View.GONE);
        mFloatingView.setVisibility(View.GONE);
    }

    @Override
    protected Response.Listener<CommentModel> getResponseListener(){
        return new Response.Listener<CommentModel>() {
            @Override
            public void onResponse(CommentModel commentModel) {
                // Goes through the override below, which also hides the empty view after the base
                // class.
                dismissLoading(false);
                // The more button appears only after a successful load; the error listener hides
                // it again.
                findViewById(R.id.more_btn).setVisibility(View.VISIBLE);
                if(commentModel != null && mHeaderView != null){
                    mModel = commentModel;
                    // mIsSelf == 1 marks the comment as the viewer's own. The operation button
                    // then reads "delete", and btn_report shows a delete confirmation instead of
                    // the report panel.
                    mIsSelf = commentModel.mIsSelf == 1;
                    if(mIsSelf ){
                        mOperationBtn.setText(getString(R.string.delete));
                    }
                    TextView contentTextView = (TextView)findViewById(R.id.comment_content);
                    TextView userNameTextView = (TextView)findViewById(R.id.comment_user_name);
                    userNameTextView.setText(commentModel.mUname);
                    contentTextView.setText(commentModel.mContent);
                    ((TextView)findViewById(R.id.comment_time)).setText(
                            TimeUtils.getStandardDate(TypeConversionUtil.str2Long(commentModel.mTime)));
                    ImageHelper.loadOriginalImage((CircleImageView) findViewById(R.id.comment_user_image), commentModel.mUimage);
                    ((TextView)findViewById(R.id.comment_like_num)).setText("" + commentModel.mPraiseCount);
                    ((TextView)findViewById(R.id.comment_share_num)).setText("" + commentModel.mShareCount);
                    if(mFrom == PARAM_FROM_OTHER){
                        findViewById(R.id.comment_detail_tip).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.msg)).setText("来自 " + mModel.mCategory + mModel.mLemmaTitle);
                    }
                    // Only the first picture is shown. Tapping it opens SinglePictureActivity with
                    // that same URL, and loading is capped at the comment_image_max_width
                    // dimension.
                    if(commentModel.mPictureList.size() > 0){
                        FadeInNetworkImageView imageView = (FadeInNetworkImageView) findViewById(R.id.comment_image);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setOnClickListener(mClickListener);
                        ImageHelper.loadCommentImage(imageView, commentModel.mPictureList.get(0), (int) getResources().getDimension(R.dimen.comment_image_max_width));
                    }
                    // An mHasPraise of 0 shows the plain icon, and any other value shows the
                    // pressed one.
                    mLikeView.setImageResource(commentModel.mHasPraise == 0 ?R.drawable.ic_comment_like
                            :R.drawable.ic_comment_like_pressed);
                    // With zero praises the praiser section is hidden. Otherwise the adapter gets
                    // the first page, and hasMoreData, given that page's size, decides whether the
                    // list keeps offering more.
                    if(commentModel.mPraiseCount == 0){
                        mPeopleWhoPraiseView.setVisibility(View.GONE);
                    }else{
                        if(mAdapter != null) {
                            ((CommentPraiseEndlessAdapter) mAdapter).setData(commentModel.mPraiseList);
                            mAdapter.onDataReady(mManager.hasMoreData(commentModel.mPraiseList.size()));
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns true only when logged in. Otherwise it shows a toast asking the user to log in,
     * starts LoginActivity for result with REQUEST_LOGIN, and returns false.
     */
    private boolean canPraise(){
        boolean res  = false;
        if(!SapiAccountManager.getInstance().isLogin()){
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }else{
            res = true;
        }
        return res;
    }

    @Override
    protected void dismissLoading(boolean isEmpty) {
        super.dismissLoading(isEmpty);
        hideEmptyView();
    }


    @Override
    protected Response.Listener getLoadMoreListener() {
        return new Response.Listener<CommentModel>() {
            @Override
            public void onResponse(CommentModel commentModel) {
                // A non-empty page is appended and hasMoreData decides whether to keep loading; a
                // null or empty page tells the adapter there is no more data.
                if (commentModel != null && commentModel.mPraiseList.size() != 0) {
                    if (mAdapter != null) {
                        ((CommentPraiseEndlessAdapter) mAdapter).addData(commentModel.mPraiseList);
                        mAdapter.onDataReady(mManager.hasMoreData(commentModel.mPraiseList.size()));
                    }
                } else {
                    mAdapter.onDataReady(false);
                }
            }
        };
    }

    @Override
    protected EndlessAdapter getAdapter() {
        // The list under the header holds users who praised the comment, not comments.
        return new CommentPraiseEndlessAdapter(this);
    }

    @Override
    protected void initManager() {
        // The manager gets the comment id plus both pairs of listeners: first load (success/error)
        // and load-more (success/error).
        mManager = new CommentDetailManager(mCommentId, getResponseListener(), getLoadMoreListener(), getErrorListener(), getLoadMoreErrorListener());
    }




    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // Praiser rows react to no taps.
        return null;
    }

    @Override
    protected Response.ErrorListener getErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the loading view and the more button are hidden and the error view is
                // shown. A BadRequestError replaces both error lines with the comment-empty texts.
                // The adapter is then given a generic exception so its loading footer ends too.
                mLoadingView.setVisibility(View.GONE);
                findViewById(R.id.more_btn).setVisibility(View.GONE);
                showErrorView();
                if(volleyError instanceof BadRequestError) {
                    ((TextView)mErrorView.findViewById(R.id.emptylist_first_line)).setText(R.string.comment_empty_first);
                    ((TextView)mErrorView.findViewById(R.id.emptylist_second_line)).setText(R.string.comment_empty_second);
                }
               if(mAdapter != null){
                   mAdapter.onException(new Exception());
               }
            }
        };
    }



    /**
     * Shared by every clickable view in the header, the overlay and the menus; it branches on the
     * view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.comment_like_panel:
                    // When the user is not logged in, canPraise opens the login screen and this
                    // tap changes nothing. The like has to be tapped again after login. Before the
                    // comment has come (mModel null) the tap changes nothing either.
                    if(mModel == null || !canPraise()){
                        return;
                    }

                    // The like is updated on screen at once and the server response is not
                    // checked. Example: with count 5 and mHasPraise 0, a tap shows the pressed
                    // icon and 6, sends "1", and sets mHasPraise to 1. A second tap shows 5, sends
                    // "0", and sets mHasPraise back to 0.
                    if(mModel.mHasPraise == 0){
                        mLikeView.setImageResource(R.drawable.ic_comment_like_pressed);
                        mModel.mPraiseCount++;
                        mLikeNum.setText("" + mModel.mPraiseCount);
                        CommentManager.sendPraiseRequest(mModel.mId, "1");
                        mModel.mHasPraise = 1;
                        // 播放动画
                        if(mLikeAnim == null){
                            mLikeAnim = AnimationUtil.initLikeAnimation(mLikeAnimView, CommentDetailActivity.this);
                        }
                        // A running animation is ended before starting, so quick repeated likes
                        // restart it from the beginning.
                        if(mLikeAnim.isRunning()){
                            mLikeAnim.end();
                        }
                        mLikeAnim.start();
                    }else{
                        mLikeView.setImageResource(R.drawable.ic_comment_like);
                        mModel.mPraiseCount--;
                        mLikeNum.setText("" + mModel.mPraiseCount);
                        CommentManager.sendPraiseRequest(mModel.mId, "0");
                        mModel.mHasPraise = 0;
                    }
                    break;
                case R.id.comment_share_panel:
                    // 直接分享到微信
                    // Nothing is shared before the comment has come.
                    if(mModel == null){
                        break;
                    }
                    // WXEntryActivity receives the content, a title built from the category and
                    // lemma title, and the comment id as bundle extras.
                    Intent i = new Intent(CommentDetailActivity.this, WXEntryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("share_content", mModel.mContent);
                    bundle.putString("share_title" , "推荐一条关于"+ mModel.mCategory + mModel.mLemmaTitle + "的精彩短评");
                    bundle.putString("comment_id", mModel.mId);
                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                case R.id.more_btn:
                    // Opens the overlay together with the operation menu.
                    mFloatingView.setVisibility(View.VISIBLE);
                    mPopView.setVisibility(View.VISIBLE);
                    break;
                case R.id.left_view:
                    finish();
                    break;
                case R.id.floating_layout:
                    // A tap on the overlay only closes it when the report panel is showing; the
                    // operation menu stays open and is closed through its cancel button or the
                    // Back key.
                    if(mReportView.isShown()) {
                        mFloatingView.setVisibility(View.GONE);
                        mReportView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_refresh:
                    // The loading view is shown before getData so it covers the page while the
                    // reload runs; the menu and overlay close at once.
                    mLoadingView.setVisibility(View.VISIBLE);
                    getData();
                    mFloatingView.setVisibility(View.GONE);
                    mPopView.setVisibility(View.GONE);
                    break;
                case R.id.report_advertise:
                    reportComment(CommentManager.REPORT_TYPE_AD);
                    break;
                case R.id.report_obscene:
                    reportComment(CommentManager.REPORT_TYPE_OBSCENE);
                    break;
                case R.id.report_attack:
                    reportComment(CommentManager.REPORT_TYPE_ATTACK);
                    break;
                case R.id.btn_cancel:
                    mFloatingView.setVisibility(View.GONE);
                    mPopView.setVisibility(View.GONE);
                    break;
                case R.id.report_other:
                    reportComment(CommentManager.REPORT_TYPE_OTHER);
                    break;
                case R.id.btn_report:
                    // The menu always closes. For the viewer's own comment a confirmation dialog
                    // appears; for anyone else's, the report choices are shown inside the
                    // still-visible overlay.
                    mPopView.setVisibility(View.GONE);
                    if(mIsSelf) {
                        CustomDialog dialog = new CustomDialog(CommentDetailActivity.this, R.string.tip);
                        dialog.addButtonAndListener(R.string.comment_delete, R.string.ok, R.string.cancel, new ICallback() {
                            @Override
                            public void onSuccess() {
                                // After confirmation the delete request is sent and the overlay
                                // hidden at once. On success a toast is shown,
                                // EVENT_DELETE_COMMENT carrying the id goes out through
                                // EventManager, and the activity finishes. On failure only a
                                // network-error toast appears and the page stays.
                                CommentManager.deleteCommentRequest(mCommentId, new ICallback() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(CommentDetailActivity.this, R.string.already_delete, Toast.LENGTH_SHORT).show();
                                        Event event = new Event(EventConstant.EVENT_DELETE_COMMENT, mCommentId);
                                        EventManager.getInstance().sendEvent(event);
                                        finish();
                                    }

                                    @Override
                                    public void onFail() {
                                        Toast.makeText(CommentDetailActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                mFloatingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFail() {
                                // The dialog's onFail path just hides the overlay, leaving the
                                // comment untouched.
                                mFloatingView.setVisibility(View.GONE);
                            }
                        });
                    }else{
                        mPopView.setVisibility(View.GONE);
                        mReportView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tip_check_detail:
                    // Opens DetailActivity for the entry this comment belongs to, passing its
                    // lemma id and title from mModel.
                    Intent jumpIntent = new Intent(CommentDetailActivity.this, DetailActivity.class);
                    jumpIntent.putExtra("lemmaId", mModel.mLemmaId);
                    jumpIntent.putExtra("lemma_title", mModel.mLemmaTitle);
                    startActivity(jumpIntent);
                    break;
                case R.id.comment_image:
                    // Shows the first picture of the comment full size, using the URL also loaded
                    // into the header.
                    Intent intent = new Intent(CommentDetailActivity.this, SinglePictureActivity.class);
                    intent.putExtra("url", mModel.mPictureList.get(0));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };


}
