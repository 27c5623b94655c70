/*
 * Presents the seven-per-row praise grid through EndlessAdapter by wrapping a CommentPraiseAdapter
 * and forwarding addData and setData to it through a cast, so the data and notifications live in
 * the wrapped adapter.
 */
package com.baidu.blabla.detail.comment.adapter;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.user.praise.model.UserPraiseModel;

import java.util.List;

public class CommentPraiseEndlessAdapter extends EndlessAdapter {

    public CommentPraiseEndlessAdapter(Context context) {
        super(new CommentPraiseAdapter(context), context);
    }

    public void addData(List<UserPraiseModel> list) {
        ((CommentPraiseAdapter) getWrappedAdapter()).addData(list);
    }

    public void setData(List<UserPraiseModel> list){
        ((CommentPraiseAdapter) getWrappedAdapter()).setData(list);
    }
}
