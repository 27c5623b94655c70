/*
 * Shows the paged comment list for one lemma on a detail screen, with a newest/hottest switch, a
 * total count and optimistic posting of new comments. onCreate reads the lemma id, builds a
 * CommentManager with three callbacks (first page, next page, shared error) and sends the first
 * request before initViews builds the list. initViews adds the headers and the empty-list footer,
 * then hands the list an endless adapter whose load-more hook calls back into the same manager. A
 * delete-comment event from EventManager removes the matching row, and addCommentModel shows a new
 * comment at once and only then posts it.
 */
package com.baidu.blabla.detail.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.BaseFragment;
import com.baidu.blabla.base.event.Event;
import com.baidu.blabla.base.event.EventConstant;
import com.baidu.blabla.base.event.EventManager;
import com.baidu.blabla.base.event.OnEventListener;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.detail.comment.adapter.CommentEndlessAdapter;
import com.baidu.blabla.detail.comment.manager.CommentManager;
import com.baidu.blabla.detail.comment.model.CommentListModel;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.blabla.detail.widget.MainInforLayout;
import com.baidu.blabla.detail.widget.SwitchLayout;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment{

    private static final String TAG = "CommentFragment";
    public static final String PARAM_LEMMA_ID = "lemma_id";

    private ListView mListView;
    private LinearLayout mMainInforContainer;
    private TextView mNewest;
    private TextView mHotest;
    private String mLemmaId;
    /**
     * Sort order sent to the manager: 1 is newest and 2 is hottest, as the click handler sets
     * them; it starts at 1, matching the newest tab, so the first tap on newest sends no request.
     */
    private int mType = 1;
    private CommentEndlessAdapter mAdapter;
    private CommentManager mManager;
    private MainInforLayout mMainInfoView;
    private String mCategory;
    private String mTitle;
    private SwitchLayout mSwitchLayout;
    private View mFooterView;
    private TextView mTotalView;
    private View mHeaderView;
    //回复时避免取到的是list加载回来的数据
    private CommentModel mCurrentCommentModel;


    /**
     * Switching tabs changes the type, asks the manager for the first page again, recolours the
     * two tabs and logs a statistics event; the recolour and log still run when no manager exists.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_header_hot:
                    //用户体验优化，如果已是最热评论不调用网络
                    if (mType != 2) {
                        mType = 2;
                        if (mManager != null) {
                            mManager.setType(mType);
                            mManager.doRequest();
                        }
                        //更新界面
                        mHotest.setTextColor(getResources().getColor(R.color.detail_title_text_color));
                        mNewest.setTextColor(getResources().getColor(R.color.detail_comment_switch_color));
                        sendStatistics("detail_click_hottest_comment");
                    }
                    break;
                case R.id.comment_header_new:
                    //用户体验优化，如果是最新评论不调用网络
                    if (mType != 1) {
                        mType = 1;
                        if (mManager != null) {
                            mManager.setType(mType);
                            mManager.doRequest();
                        }
                        //更新界面
                        mNewest.setTextColor(getResources().getColor(R.color.detail_title_text_color));
                        mHotest.setTextColor(getResources().getColor(R.color.detail_comment_switch_color));
                        sendStatistics("detail_click_newest_comment");
                    }
                    break;
            }
        }
    };
    /**
     * Registered for EVENT_DELETE_COMMENT in onCreate and removed in onDestroy. event.data must be a
     * String that the adapter can match to a model to remove.
     */
    private OnEventListener mOnEventListener = new OnEventListener() {
        @Override
        public void onEvent(Event event) {
            if (event != null) {
                if (event.type == EventConstant.EVENT_DELETE_COMMENT) {
                    // The cast and the call assume the adapter already exists, so this only works
                    // once initViews has run.
                    mAdapter.removeModel((String)event.data);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //lemma_id通过arguments 传递过来
        if (getArguments() != null) {
            mLemmaId = getArguments().getString(PARAM_LEMMA_ID);
        }
        // Built even when no arguments were passed, in which case the lemma id is null; the error
        // listener is shared by first-page and load-more requests.
        mManager = new CommentManager(mLemmaId,getResponseListener(), getLoadMoreListener(), getErrorResponse());
        getData();
        // Must stay balanced by the unregister in onDestroy, or the event manager goes on calling
        // a destroyed fragment.
        EventManager.getInstance().registerEventListener(EventConstant.EVENT_DELETE_COMMENT, mOnEventListener);
    }

    @Override
    public void initViews() {
        mListView = (ListView) findViewById(R.id.comment_list);
        // Only set if addHeaderView ran before this point; a later addHeaderView call adds its
        // view straight into the container created here.
        if (mMainInfoView != null) {
            LayoutInflater inflater = LayoutInflater.from(getDetailActivity());
            mMainInforContainer = (LinearLayout) inflater.inflate(R.layout.layout_comment_main_info_view, null);
            mMainInforContainer.addView(mMainInfoView);
            mListView.addHeaderView(mMainInforContainer);
        }
        LayoutInflater inflater = LayoutInflater.from(getDetailActivity());
        mHeaderView = inflater.inflate(R.layout.layout_comment_headerview, null);
        mNewest = (TextView) mHeaderView.findViewById(R.id.comment_header_new);
        mHotest = (TextView) mHeaderView.findViewById(R.id.comment_header_hot);
        mNewest.setOnClickListener(mOnClickListener);
        mHotest.setOnClickListener(mOnClickListener);

        mTotalView = (TextView) mHeaderView.findViewById(R.id.comment_header_total);
        // The headers and the footer are all added before setAdapter, which older ListView
        // versions require; passing false makes the sort header unselectable so taps on it do not
        // reach the item listener.
        mListView.addHeaderView(mHeaderView, null, false);

        mFooterView = LayoutInflater.from(getDetailActivity()).inflate(R.layout.layout_list_empty_view, null);
        mListView.addFooterView(mFooterView,null,false);

        mAdapter = new CommentEndlessAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The endless adapter decides when more rows are needed, and the addPageNum flag is passed
        // on unchanged to the manager.
        mAdapter.setLoadingMoreListener(new EndlessAdapter.ILoadMoreListener() {
            @Override
            public void loadMoreData(boolean addPageNum) {
                if (mManager != null) {
                    mManager.loadMore(addPageNum);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The outside switch bar appears only once the first list child has scrolled up so
                // its bottom is within the bar's height; with a 120px bar, a bottom of 100px shows
                // it and 300px hides it, and any later first item always shows it.
                if (mSwitchLayout != null) {
                    if (firstVisibleItem == 0) {
                        if (view.getChildAt(0) != null && view.getChildAt(0).getBottom() <= mSwitchLayout.getHeight()) {
                            mSwitchLayout.setVisibility(View.VISIBLE);
                        } else {
                            mSwitchLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mSwitchLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so with both headers present a tap at
                // position 2 becomes adapter item 0.
                int headerCount = mListView.getHeaderViewsCount();
                position = position - headerCount;
                if (mAdapter != null) {
                    final CommentModel model = (CommentModel) mAdapter.getItem(position);
                    // Only comments confirmed by the server (state 1, with an id filled in) open
                    // the detail screen; pending (0) and failed (-1) rows ignore taps.
                    if (model != null && model.mSendSuccess == 1) {
                        Intent intent = new Intent(CommentFragment.this.getActivity(), CommentDetailActivity.class);
                        intent.putExtra("comment_id", model.mId);
                        //标记从点评列表进入
                        intent.putExtra("from", CommentDetailActivity.PARAM_FROM_DETAIL);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_comment_list;
    }

    /**
     * Asks for the first page with the manager's current type; the manager is created in onCreate,
     * so this must not run earlier.
     */
    public void getData() {
        mManager.doRequest();
    }

    public void addHeaderView(MainInforLayout view) {
        // Kept so that initViews can attach the view if the list is not built yet.
        mMainInfoView = view;
        if(mMainInforContainer!=null){
            mMainInforContainer.addView(view);
        }
    }

    /**
     * The adapter is created in initViews, so this must be called after the views exist.
     */
    public void setCategoryAndTitle(String category, String title) {
        mAdapter.setCategoryAndTitle(category, title);
        mCategory = category;
        mTitle = title;
    }

    public void setSwitchView(SwitchLayout view){
        mSwitchLayout = view;
    }

    private void sendStatistics(String eventId){
        // Empty event ids are dropped; each event is tagged with the current lemma id.
        if(!TextUtils.isEmpty(eventId)) {
            BdStatisticsService.getInstance().addAct("clk", "actname", eventId, "lemma_id", mLemmaId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mManager != null) {
            // Lets the manager release its pending work before the event listener is removed.
            mManager.onDestroy();
        }
        EventManager.getInstance().unRegisterEventListener(EventConstant.EVENT_DELETE_COMMENT, mOnEventListener);
    }

    /**
     * 添加点评的回调
     */
    public void addCommentModel(final CommentModel model) {
        // Kept so that reSubmitComment can post the same object again.
        mCurrentCommentModel = model;
        mAdapter.addModel(model);
        // A new comment means the list is no longer empty, so the empty footer is hidden and the
        // sort header, hidden when the total was 0, is shown again.
        mFooterView.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.VISIBLE);
        // The new row is shown first, so scrolling to the top makes it visible while the post is
        // still pending.
        mListView.setSelection(0);
        if (mManager == null) {
            mManager = new CommentManager(mLemmaId, getResponseListener(), getLoadMoreListener(), getErrorResponse());
        }
        mManager.sendComment(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject resultObject = null;
                    // On success the server's commentId is written into the shown model and its
                    // state is set to 1; a reply with no data object leaves the state unchanged.
                    if (object.has("data")) {
                        resultObject = object.optJSONObject("data");
                    }
                    if (resultObject != null) {
                        model.mId = resultObject.optString("commentId");
                        model.mSendSuccess = 1;
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
                // Runs even after a parse error so that the row redraws with whatever state the
                // model now holds.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, "error:" + error.getMessage());
                // Marks the row as failed (-1); reSubmitComment is the way to post it again.
                model.mSendSuccess = -1;
                mAdapter.notifyDataSetChanged();
            }
        },model);

    }

    public void reSubmitComment() {
        if (mCurrentCommentModel != null) {
            // Removing first and then adding again moves the comment back to its new-comment
            // position with state 0 (pending) before it is posted again; nothing happens if no
            // comment was added.
            mAdapter.removeModel(mCurrentCommentModel);
            mCurrentCommentModel.mSendSuccess = 0;
            addCommentModel(mCurrentCommentModel);
        }
    }

    /**
     * Handles a first page, either the initial load or a tab switch, and replaces all rows rather
     * than appending.
     */
    private Response.Listener<CommentListModel> getResponseListener() {
        return new Response.Listener<CommentListModel>() {
            @Override
            public void onResponse(CommentListModel commentListModel) {
                if(commentListModel == null){
                    // A null page is reported as having no more data.
                    mAdapter.onDataReady(false);
                }else{
                    if (mManager != null) {
                        // The manager keeps the time returned with the first page, and the class
                        // records its own time as well.
                        mManager.mTime = commentListModel.mTime;
                    }
                    CommentManager.recordTime();
                    // With a total of 0 the empty footer replaces the sort header; for example, a
                    // response with mTotal 0 shows the footer and hides the header.
                    if (commentListModel.mTotal == 0) {
                        mFooterView.setVisibility(View.VISIBLE);
                        mHeaderView.setVisibility(View.GONE);
                    }else{
                        mFooterView.setVisibility(View.GONE);
                    }
                    if (mAdapter != null) {
                        mAdapter.setData(commentListModel.mlists);
                        // The manager decides from the page size whether another page exists; the
                        // sort header shows the text "共N条", where N is the server total.
                        mAdapter.onDataReady(mManager.hasMoreData(commentListModel.mlists.size()));
                    }
                    if (mTotalView != null) {
                        mTotalView.setText("共" + commentListModel.mTotal + "条");
                    }
                }
            }
        };
    }

    //加载更多
    private Response.Listener<CommentListModel> getLoadMoreListener() {
        // Appends the next page to the existing rows; a null page is passed to the adapter as an
        // exception, the same as a network error.
        return new Response.Listener<CommentListModel>() {
            @Override
            public void onResponse(CommentListModel commentListModel) {
                if(commentListModel == null){
                    mAdapter.onException(new Exception());
                }else {
                    if (mAdapter != null) {
                        mAdapter.addData(commentListModel.mlists);
                        mAdapter.onDataReady(mManager.hasMoreData(commentListModel.mlists.size()));
                    }
                }
            }
        };
    }

    private Response.ErrorListener getErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Used for both first-page and next-page failures, so the adapter cannot tell them
                // apart.
                mAdapter.onException(new Exception());
            }
        };
    }
}
