/*
 * Shows the user's received praises in a paged list with load-more, on top of
 * LoadMoreSlidingActivity. initManager wires a UserPraiseManager to two response listeners. The
 * first-page listener replaces the adapter data and the load-more listener appends to it. Both
 * tell the adapter through onDataReady whether another page may exist. Tapping an item opens
 * CommentDetailActivity for that praise's comment id.
 */
package com.baidu.blabla.user.praise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.base.ui.LoadMoreSlidingActivity;
import com.baidu.blabla.detail.comment.CommentDetailActivity;
import com.baidu.blabla.user.praise.adapter.PraiseEndlessAdapter;
import com.baidu.blabla.user.praise.model.UserPraiseListModel;
import com.baidu.blabla.user.praise.model.UserPraiseModel;

public class PraiseActivity extends LoadMoreSlidingActivity<UserPraiseListModel>{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise);
        initView();
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.user_praise_empty_text);
    }

    @Override
    protected Response.Listener<UserPraiseListModel> getResponseListener() {
        return new Response.Listener<UserPraiseListModel>() {
            @Override
            public void onResponse(UserPraiseListModel userListModel) {
                // A null model, a null list or an empty list all call dismissLoading with true,
                // which here marks the empty case whose message comes from getEmptyText.
                if(userListModel == null){
                    dismissLoading(true);
                } else {
                    dismissLoading(userListModel.mList == null ||
                            userListModel.mList.size() == 0);
                    // Data is set only when both the adapter and the list exist; hasMoreData
                    // receives the page size, so the manager decides whether paging continues.
                    if(mAdapter != null && userListModel.mList != null){
                        ((PraiseEndlessAdapter)mAdapter).setData(userListModel.mList);
                        mAdapter.onDataReady(mManager.hasMoreData(userListModel.mList.size()));
                    }
                }
            }
        };
    }

    @Override
    protected Response.Listener<UserPraiseListModel> getLoadMoreListener() {
        return new Response.Listener<UserPraiseListModel>() {
            @Override
            public void onResponse(UserPraiseListModel userListModel) {
                // A null model, a null list or an empty page ends paging with onDataReady(false).
                if(userListModel == null || userListModel.mList == null || userListModel.mList.size() == 0){
                    mAdapter.onDataReady(false);
                } else{
                    // A non-empty page is appended after the existing rows instead of replacing
                    // them.
                    if(mAdapter != null){
                        ((PraiseEndlessAdapter)mAdapter).addData(userListModel.mList);
                        mAdapter.onDataReady(mManager.hasMoreData(userListModel.mList.size()));
                    }
                }
            }
        };
    }

    @Override
    protected EndlessAdapter getAdapter() {
        // PraiseEndlessAdapter wraps a PraiseAdapter; the casts in both listeners rely on this
        // method returning that type.
        return new PraiseEndlessAdapter(this);
    }

    @Override
    protected void initManager() {
        // The listeners are created once here and kept by the manager, so every response for this
        // screen goes through them.
        mManager = new UserPraiseManager(getResponseListener(), getLoadMoreListener(), getErrorListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mAdapter != null) {
                    // A null item leaves the tap without effect.
                    UserPraiseModel itemModel = (UserPraiseModel) mAdapter.getItem(position);
                    if(itemModel != null){
                        Intent intent = new Intent(PraiseActivity.this, CommentDetailActivity.class);
                        // The comment id travels under the extra key "comment_id".
                        intent.putExtra("comment_id", itemModel.mCommentId);
                        startActivity(intent);
                    }
                }
            }
        };
    }

}
