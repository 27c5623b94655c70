package com.baidu.blabla.user.chat.adapter;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.user.chat.model.UserParticipatedModel;

import java.util.List;

public class ParticipatedEndlessAdapter extends EndlessAdapter {
    public ParticipatedEndlessAdapter(Context context) {
        super(new ParticipatedAdapter(context), context);
    }

    public void addData(List<UserParticipatedModel> data) {
        ParticipatedAdapter adapter = (ParticipatedAdapter) getWrappedAdapter();
        adapter.addData(data);
    }

    public void setData(List<UserParticipatedModel> data) {
        ParticipatedAdapter adapter = (ParticipatedAdapter) getWrappedAdapter();
        adapter.setData(data);
    }

}
