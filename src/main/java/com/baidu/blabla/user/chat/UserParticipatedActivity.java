package com.baidu.blabla.user.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.base.ui.LoadMoreSlidingActivity;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.user.chat.adapter.ParticipatedEndlessAdapter;
import com.baidu.blabla.user.chat.model.UserParticipatedListModel;
import com.baidu.blabla.user.chat.model.UserParticipatedModel;

/**
 * 我参与的聊天室
 */
public class UserParticipatedActivity extends LoadMoreSlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participated);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getEmptyText(){
        return getString(R.string.user_participated_empty_text);
    }

    @Override
    protected Response.Listener<UserParticipatedListModel> getResponseListener(){
        return new Response.Listener<UserParticipatedListModel>() {
            @Override
            public void onResponse(UserParticipatedListModel userListModel) {
                if (userListModel == null) {
                    dismissLoading(true);
                } else {
                    dismissLoading(userListModel.mList == null || userListModel.mList.size() == 0);
                    if (mAdapter != null && userListModel.mList != null) {
                        ((ParticipatedEndlessAdapter) mAdapter).setData(userListModel.mList);
                        mAdapter.onDataReady(mManager.hasMoreData(userListModel.mList.size()));
                    }
                }
            }
        };
    }

    @Override
    protected Response.Listener<UserParticipatedListModel> getLoadMoreListener(){
        return new Response.Listener<UserParticipatedListModel>() {
            @Override
            public void onResponse(UserParticipatedListModel userListModel) {
                if (userListModel == null || userListModel.mList == null || userListModel.mList.size() == 0) {
                    mAdapter.onDataReady(false);
                } else if (mAdapter != null) {
                    ((ParticipatedEndlessAdapter) mAdapter).addData(userListModel.mList);
                    mAdapter.onDataReady(mManager.hasMoreData(userListModel.mList.size()));
                }
            }
        };
    }

    @Override
    protected EndlessAdapter getAdapter(){
        return new ParticipatedEndlessAdapter(this);
    }

    @Override
    protected void initManager(){
        mManager = new UserParticipatedManager(getResponseListener(), getLoadMoreListener(), getErrorListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    UserParticipatedModel model = (UserParticipatedModel) mAdapter.getItem(position);
                    if (model != null) {
                        model.mUnread = 0;
                        Intent intent = new Intent(UserParticipatedActivity.this, ChatRoomActivity.class);
                        intent.putExtra("lemmaId", "" + model.mLemmaId);
                        intent.putExtra("lemma_title", model.mLemmaTitle);
                        intent.putExtra("from", 0);
                        startActivity(intent);
                    }
                }
            }
        };
    }
}
