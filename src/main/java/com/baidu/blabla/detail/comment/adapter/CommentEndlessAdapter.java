/*
 * Presents a comment list through the EndlessAdapter base by wrapping a CommentsAdapter created in
 * the constructor. Every data call here casts the wrapped adapter back to CommentsAdapter and
 * forwards to it, so the list and its change notifications live only in that inner adapter.
 */
package com.baidu.blabla.detail.comment.adapter;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.detail.comment.model.CommentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示评论列表
 */
public class CommentEndlessAdapter extends EndlessAdapter {

    public CommentEndlessAdapter(Context context) {
        super(new CommentsAdapter(context), context);
    }

    public void addData(ArrayList<CommentModel> comments) {
        ((CommentsAdapter) getWrappedAdapter()).addData(comments);
    }

    public void addModel(CommentModel model) {
        ((CommentsAdapter) getWrappedAdapter()).addModel(model);
    }

    public void setData(List<CommentModel> models){
        ((CommentsAdapter) getWrappedAdapter()).setData(models);
    }

    public void removeModel(CommentModel model) {
        ((CommentsAdapter) getWrappedAdapter()).removeModel(model);
    }

    /**
     * Removes the first comment whose mId equals commentId. An empty id does nothing.
     */
    public void removeModel(String commentId) {
        ((CommentsAdapter) getWrappedAdapter()).removeModel(commentId);
    }

    /**
     * The stored values are read only when a comment's share panel is clicked, not when they are
     * set, so they take effect without a list refresh.
     */
    public void setCategoryAndTitle(String category,String title){
        ((CommentsAdapter) getWrappedAdapter()).setCategoryAndTitle(category,title);
    }
}
