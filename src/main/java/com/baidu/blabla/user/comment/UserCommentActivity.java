/*
 * Lists comments page by page on a LoadMoreSlidingActivity screen. initManager wires a
 * UserCommentManager to this activity's first-page, load-more and error listeners, and each
 * response reaches a CommentEndlessAdapter. The first-page listener replaces the adapter data and
 * the load-more listener appends to it. Both then report through onDataReady whether the manager's
 * hasMoreData expects another page. A delete-comment listener, registered in onCreate and removed
 * in onDestroy, drops a comment by id, and tapping a row opens CommentDetailActivity for that
 * comment.
 */
package com.baidu.blabla.user.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.baidu.blabla.R;
import com.baidu.blabla.base.event.Event;
import com.baidu.blabla.base.event.EventConstant;
import com.baidu.blabla.base.event.EventManager;
import com.baidu.blabla.base.event.OnEventListener;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.base.ui.LoadMoreSlidingActivity;
import com.baidu.blabla.detail.comment.CommentDetailActivity;
import com.baidu.blabla.detail.comment.adapter.CommentEndlessAdapter;
import com.baidu.blabla.detail.comment.model.CommentListModel;
import com.baidu.blabla.detail.comment.model.CommentModel;

public class UserCommentActivity extends LoadMoreSlidingActivity {

    // Events of type 1 carry the id of a comment to remove from the list
    private OnEventListener mOnEventListener = new OnEventListener() {
        @Override
        public void onEvent(Event event) {
            // Null events and other event types are ignored; event.data is cast to String, so a
            // non-String payload for this type would throw ClassCastException.
            if (event != null && event.type == EventConstant.EVENT_DELETE_COMMENT) {
                ((CommentEndlessAdapter) mAdapter).removeModel((String) event.data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comment);
        initView();
        // The EventManager singleton keeps this listener until onDestroy unregisters it; without
        // that call it would keep holding the listener and, through it, this activity.
        EventManager.getInstance().registerEventListener(EventConstant.EVENT_DELETE_COMMENT, mOnEventListener);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.user_comment_empty_text);
    }

    @Override
    protected Response.Listener<CommentListModel> getResponseListener() {
        return new Response.Listener<CommentListModel>() {
            @Override
            public void onResponse(CommentListModel commentListModel) {
                if (commentListModel == null) {
                    // A null response is handled like an empty list: true is passed and the
                    // adapter is left untouched.
                    dismissLoading(true);
                } else {
                    // True when the list is null or has no items; for example, 0 comments gives
                    // true and 5 gives false.
                    dismissLoading(commentListModel.mlists == null || commentListModel.mlists.size() == 0);
                    if (mAdapter != null && commentListModel.mlists != null) {
                        ((CommentEndlessAdapter) mAdapter).setData(commentListModel.mlists);
                        // hasMoreData gets this page's item count, so the manager decides whether
                        // the adapter keeps offering a further page.
                        mAdapter.onDataReady(mManager.hasMoreData(commentListModel.mlists.size()));
                    }
                }
            }
        };
    }

    @Override
    protected Response.Listener<CommentListModel> getLoadMoreListener() {
        return new Response.Listener<CommentListModel>() {
            @Override
            public void onResponse(CommentListModel commentListModel) {
                // A missing or empty page ends paging with onDataReady(false) and leaves the rows
                // already shown as they are.
                if (commentListModel == null || commentListModel.mlists == null || commentListModel.mlists.size() == 0) {
                    mAdapter.onDataReady(false);
                } else {
                    if (mAdapter != null) {
                        ((CommentEndlessAdapter) mAdapter).addData(commentListModel.mlists);
                        mAdapter.onDataReady(mManager.hasMoreData(commentListModel.mlists.size()));
                    }
                }
            }
        };
    }

    @Override
    protected EndlessAdapter getAdapter() {
        return new CommentEndlessAdapter(this);
    }

    @Override
    protected void initManager() {
        // Each listener is built once here and handed over, so every request the manager makes
        // reports back into this activity's adapter.
        mManager = new UserCommentManager(getResponseListener(), getLoadMoreListener(), getErrorListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    CommentModel model = (CommentModel) mAdapter.getItem(position);
                    if (model != null) {
                        Intent intent = new Intent(UserCommentActivity.this, CommentDetailActivity.class);
                        // Only the comment id travels to the detail screen, under the key
                        // comment_id.
                        intent.putExtra("comment_id", model.mId);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unRegisterEventListener(EventConstant.EVENT_DELETE_COMMENT, mOnEventListener);
    }
}
