/*
 * Binds comments to list rows: each row shows the author, avatar, text, an optional first picture,
 * the time with the lemma title, praise and share counts, and a send status. The list is owned
 * here and changed through setData, addData, addModel and both forms of removeModel, which notify
 * the list after changing it. getView recycles rows through a ViewHolder tag and rebinds every
 * field and click listener on each call, so a recycled row carries no state from the model it
 * showed before. Praise clicks pass through canPraise, update the model and send a request through
 * CommentManager, while share clicks open WXEntryActivity with the comment's data.
 */
package com.baidu.blabla.detail.comment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.animation.AnimationUtil;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.comment.manager.CommentManager;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.blabla.message.SinglePictureActivity;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.baidu.common.util.TimeUtils;
import com.baidu.common.util.TypeConversionUtil;
import com.baidu.sapi2.SapiAccountManager;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CommentModel> mComments;
    /**
     * Set by setCategoryAndTitle and read only when building a share title for a comment that has
     * no lemma title.
     */
    private String mCategory;
    private String mTitle;

    /**
     * Content longer than this many characters shows the show-more view: 120 characters show it,
     * 119 do not.
     */
    private static final int MAX_TEXT_SIZE = 119;

    public CommentsAdapter(Context context) {
        mContext = context;
        mComments = new ArrayList<CommentModel>();
    }

    /**
     * Replaces all comments; models must be non-null, since ArrayList.addAll throws
     * NullPointerException on null.
     */
    public void setData(List<CommentModel> models) {
        mComments.clear();
        mComments.addAll(models);
        notifyDataSetChanged();
    }

    public void addData(List<CommentModel> models) {

        if (mComments != null) {
            mComments.addAll(models);
            notifyDataSetChanged();
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to model, and the list is
     * notified even when nothing matched.
     */
    public void removeModel(CommentModel model) {
        if (mComments != null) {
            mComments.remove(model);
            notifyDataSetChanged();
        }
    }

    public void setCategoryAndTitle(String category,String title){
        mCategory = category;
        mTitle = title;
    }
    /**
     * Inserting at index 0 shows the new comment first and shifts every other row down by one.
     */
    public void addModel(CommentModel model) {
        mComments.add(0, model);
        notifyDataSetChanged();
    }

    public void removeModel(String commentId) {

        if (TextUtils.isEmpty(commentId)) {
            return;
        }

        // Breaking right after the removal is required: continuing the for-each after changing the
        // list would make the iterator throw ConcurrentModificationException. Only the first
        // comment with that id goes, and nothing is notified when none matches.
        for (CommentModel model : mComments) {
            if (commentId.equals(model.mId)) {
                mComments.remove(model);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return (mComments == null || mComments.size() == 0 ? 0 : mComments.size());
    }

    @Override
    public Object getItem(int position) {
        return (mComments == null || position < 0 || position >= mComments.size() ? null : mComments.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A position without a usable model gets a freshly inflated, unbound row with no tag, so
        // that row is never reused as a holder row.
        if (mComments == null || mComments.size() == 0 || position >= mComments.size()) {
            view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_comment_item, parent, false);
        } else {

            final CommentModel model = mComments.get(position);

            if (model == null) {

                view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_comment_item, parent, false);

            } else {
                ViewHolder holder = new ViewHolder();

                // A recycled row is reused only if it has a tag, and this adapter only ever tags
                // rows with a ViewHolder; untagged rows from the branches above are replaced.
                if (view != null && view.getTag() != null) {
                    holder = (ViewHolder) view.getTag();
                } else {
                    view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_comment_item, parent, false);
                    holder.mNameView = (TextView) view.findViewById(R.id.comment_user_name);
                    holder.mContentView = (TextView) view.findViewById(R.id.comment_content);
                    holder.mTimeView = (TextView) view.findViewById(R.id.comment_time);
                    holder.mPortraitView = (CircleImageView) view.findViewById(R.id.comment_user_image);
                    holder.mLikeCountView = (TextView) view.findViewById(R.id.comment_like_num);
                    holder.mShareCountView = (TextView) view.findViewById(R.id.comment_share_num);
                    holder.mLikeView = (ImageView) view.findViewById(R.id.comment_like_icon);
                    holder.mSharePanel = view.findViewById(R.id.comment_share_panel);
                    holder.mLikePanel = view.findViewById(R.id.comment_like_panel);
                    holder.mLoadingView = (TextView) view.findViewById(R.id.comment_sending);
                    holder.mRetryLayout = view.findViewById(R.id.retry_layout);
                    holder.mRetryView = view.findViewById(R.id.retry_btn);
                    holder.mShowMoreView = view.findViewById(R.id.show_more);
                    holder.mLikeAnimView = view.findViewById(R.id.comment_like_animation_view);
                    holder.mCommentImage = (FadeInNetworkImageView) view.findViewById(R.id.comment_image);
                    view.setTag(holder);
                }

                holder.mNameView.setText(model.mUname);

                ImageHelper.loadOriginalImage(holder.mPortraitView, model.mUimage);

                holder.mContentView.setText(model.mContent);

                // 当评论没有带图的时候隐藏掉图片
                if (model.mPictureList.size() == 0) {
                    holder.mCommentImage.setVisibility(View.GONE);
                } else {
                    // Only the first picture is shown, and a click opens it in
                    // SinglePictureActivity under the "url" extra; mPictureList must be non-null
                    // for the size check above.
                    holder.mCommentImage.setVisibility(View.VISIBLE);
                    ImageHelper.loadCommentImage(holder.mCommentImage, model.mPictureList.get(0), 0);
                    holder.mCommentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(CommentsAdapter.this.mContext, SinglePictureActivity.class);
                            i.putExtra("url", model.mPictureList.get(0)); // 图片url内容
                            CommentsAdapter.this.mContext.startActivity(i);
                        }
                    });
                }

                holder.mLikeCountView.setText("" + model.mPraiseCount);
                holder.mShareCountView.setText("" + model.mShareCount);
                // mTime is converted from text to a long and formatted by TimeUtils; five spaces
                // and the lemma title are appended only when that title is non-empty.
                String time = TimeUtils.getStandardDate(TypeConversionUtil.str2Long(model.mTime));
                time = time  + (TextUtils.isEmpty(model.mLemmaTitle)?"":"     来自" + model.mLemmaTitle);
                holder.mTimeView.setText(time);

                // A value of 0 shows the plain like icon and any other value the pressed one; the
                // click handler below sets it only to 0 or 1.
                if (model.mHasPraise == 0) {
                    holder.mLikeView.setImageResource(R.drawable.ic_comment_like);
                } else {
                    holder.mLikeView.setImageResource(R.drawable.ic_comment_like_pressed);
                }

                holder.mSharePanel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The share screen gets the comment text, a title built from the lemma
                        // title or the fallback below, and the comment id as Bundle extras.
                        // Example: with no lemma title, mCategory "A" and mTitle "B", the title
                        // carries "AB" inside the fixed text.
                        Intent i = new Intent(mContext, WXEntryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("share_content", model.mContent);// 分享的文字内容
                        String titleShare = model.mLemmaTitle == null ? "" : model.mLemmaTitle;
                        // Without a lemma title, the share title falls back to mCategory, followed
                        // by mTitle when that is set too. mTitle is never used on its own, and with
                        // neither the title part is empty.
                        if(TextUtils.isEmpty(titleShare) && !TextUtils.isEmpty(mCategory))
                        {
                            titleShare = mCategory;
                            if(!TextUtils.isEmpty(mTitle)) {
                                titleShare = titleShare + mTitle;
                            }
                        }
                        bundle.putString("share_title", "推荐一条关于" + titleShare + "的精彩短评");// 分享的文字标题
                        bundle.putString("comment_id", model.mId);// 评论Id
                        i.putExtras(bundle);
                        mContext.startActivity(i);
                    }
                });

                // Captured for the click listener; because the listener is set anew on every bind,
                // it updates the views this row holds at that time.
                final ImageView likeView = holder.mLikeView;
                final TextView likeNumView = holder.mLikeCountView;
                final View likeAnimView = holder.mLikeAnimView;

                holder.mLikePanel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When logged out, canPraise opens the login screen and nothing else
                        // changes. Otherwise the icon, count and model are updated at once,
                        // without waiting for a reply to the request, and the model keeps the
                        // change so later binds show it. Example: a count of 4 not yet praised
                        // becomes 5 with mHasPraise 1 and request value "1"; clicking again sends
                        // "0" and returns to 4.
                        if(canPraise()) {
                            if (model.mHasPraise == 0) {
                                likeView.setImageResource(R.drawable.ic_comment_like_pressed);
                                CommentManager.sendPraiseRequest(model.mId, "1");
                                model.mPraiseCount++;
                                likeNumView.setText("" + model.mPraiseCount);
                                model.mHasPraise = 1;
                                // The animation plays only when praising, not when withdrawing a
                                // praise.
                                AnimatorSet likeAnimator = AnimationUtil.initLikeAnimation(likeAnimView, mContext);
                                likeAnimator.start();
                            } else {
                                likeView.setImageResource(R.drawable.ic_comment_like);
                                CommentManager.sendPraiseRequest(model.mId, "0");
                                model.mPraiseCount--;
                                likeNumView.setText("" + model.mPraiseCount);
                                model.mHasPraise = 0;
                            }
                        }
                    }
                });

                // The length counts characters, not lines; empty or null content hides the
                // show-more view.
                if (!TextUtils.isEmpty(model.mContent)) {
                    if (model.mContent.length() > MAX_TEXT_SIZE) {
                        holder.mShowMoreView.setVisibility(View.VISIBLE);
                    } else {
                        holder.mShowMoreView.setVisibility(View.GONE);
                    }
                } else {
                    holder.mShowMoreView.setVisibility(View.GONE);
                }

                // The states are 0, -1 and any other value; in the first two the status text
                // replaces the time, and only -1 shows the retry button.
                if (model.mSendSuccess == 0) {
                    // 正在发送中
                    holder.mRetryLayout.setVisibility(View.VISIBLE);
                    holder.mRetryView.setVisibility(View.GONE);
                    holder.mLoadingView.setVisibility(View.VISIBLE);
                    holder.mLoadingView.setText(mContext.getString(R.string.comment_sending));
                    holder.mTimeView.setVisibility(View.GONE);
                } else if (model.mSendSuccess == -1) {
                    // 发送失败
                    holder.mRetryLayout.setVisibility(View.VISIBLE);
                    holder.mRetryView.setVisibility(View.VISIBLE);
                    holder.mLoadingView.setVisibility(View.VISIBLE);
                    holder.mLoadingView.setText(mContext.getString(R.string.comment_send_failed));
                    holder.mTimeView.setVisibility(View.GONE);
                } else {
                    // 发送成功
                    holder.mRetryLayout.setVisibility(View.GONE);
                    holder.mRetryView.setVisibility(View.GONE);
                    holder.mLoadingView.setVisibility(View.GONE);
                    holder.mTimeView.setVisibility(View.VISIBLE);
                }
                // The retry click needs mContext to be a DetailActivity, otherwise the cast throws
                // ClassCastException; the call passes nothing about this row's comment.
                holder.mRetryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DetailActivity) mContext).reSendComment();
                    }
                });
            }
        }
        return view;
    }
    /**
     * 判断是否可以点赞（是否登录过）
     *
     * @return boolean
     */
    private boolean canPraise() {
        // When logged out it shows a short toast and starts LoginActivity before returning false,
        // so the click handler then does nothing further.
        if (!SapiAccountManager.getInstance().isLogin()) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Child views of one comment row, looked up once at inflation and reused whenever the row is
     * recycled.
     */
    private static class ViewHolder {

        public TextView mNameView;
        public TextView mContentView;
        public TextView mTimeView;
        public CircleImageView mPortraitView;
        public TextView mLikeCountView;
        public TextView mShareCountView;
        public ImageView mLikeView;
        public View mSharePanel;
        public View mLikePanel;
        public TextView mLoadingView;
        public View mRetryLayout;
        public View mRetryView;
        public View mShowMoreView;
        public View mLikeAnimView;
        public FadeInNetworkImageView mCommentImage;
    }
}
