/*
 * ListView adapter for chat messages kept in a caller-owned LinkedList. It picks one of two row
 * layouts depending on whether a message's uid matches the uid logged in when the adapter was
 * built. getView inflates or recycles a row and fills it by type: name, special badge, picture or
 * text and portrait for others' messages, portrait and failure marker for the user's own. It then
 * decides whether to show a time divider by comparing each message's time with the previous one.
 * Message text goes through FaceConversionUtil so that face tokens render as images. The list is
 * held by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.baidu.blabla.message.widget;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.blabla.message.SinglePictureActivity;
import com.baidu.blabla.message.model.MessageModel;
import com.baidu.blabla.message.util.FaceConversionUtil;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.common.util.TimeUtils;
import com.baidu.sapi2.SapiAccountManager;

import java.util.LinkedList;

public class MessageAdapter extends BaseAdapter{

    private static final String TAG = MessageAdapter.class.getSimpleName();

    /**
     * Must equal the number of distinct values getItemViewType returns, so ListView keeps a
     * separate recycle pool for each of the two layouts.
     */
    private static final int VIEW_COUNT = 2;
    private static final int VIEW_TYPE_FROM = 0;
    /**
     * Used for messages whose uid matches the logged-in user's; these rows show the user's own
     * portrait and a send-failure marker.
     */
    private static final int VIEW_TYPE_TO   = 1;

    /**
     * Compared against MessageModel.mContentType; only the picture value changes how a row is
     * drawn, and every other value is drawn as text.
     */
    private static final int CONTENT_TYPE_TEXT = 0;
    private static final int CONTENT_TYPE_PICTURE = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private LinkedList<MessageModel> mMessageList;

    /**
     * Read once in the constructor. If nobody was logged in at that point, it stays null and every
     * row renders as VIEW_TYPE_FROM.
     */
    public String mUid;

    public MessageAdapter(Context context, LinkedList<MessageModel> messages) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMessageList = messages;
        if (SapiAccountManager.getInstance().isLogin()) {
            mUid = SapiAccountManager.getInstance().getSession().uid;
        }
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return mMessageList == null || mMessageList.size() == 0 ? 0 : mMessageList.size();
    }


    @Override
    public Object getItem(int position) {
        return mMessageList != null && position >= 0 && position < mMessageList.size() ?
                mMessageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when messages are inserted earlier in the
        // list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (mMessageList != null && mMessageList.size() - 1 >= position) {
            if (!TextUtils.isEmpty(mUid)) {
                // Concatenating with "" turns the model's uid into a string, so the comparison is
                // textual: a session uid "42" matches a model uid of 42.
                return mUid.equals("" + mMessageList.get(position).mUid) ? VIEW_TYPE_TO:VIEW_TYPE_FROM;
            } else {
                return VIEW_TYPE_FROM;
            }
        } else {
            return VIEW_TYPE_FROM;
        }
    }

    /**
     * Shared by all picture rows, so an accepted tap on any picture blocks taps on every picture
     * for one second.
     */
    private long mLastClickTime = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mMessageList == null ||mMessageList.size() == 0) {
            return convertView;
        }

        final MessageModel model = mMessageList.get(position);
        if (model == null) {
            return convertView;
        }

        int type = getItemViewType(position);
        // A fresh holder is built on each call but is replaced by the tagged one when a row is
        // recycled.
        ViewHolder holder = new ViewHolder();
        // Because two view types are declared, a recycled convertView already has this position's
        // layout. Holder fields that belong only to the other layout stay null, which is why the
        // code below checks them for null.
        if (convertView == null || convertView.getTag() == null) {
            switch (type) {
                case VIEW_TYPE_FROM:
                    convertView = mInflater.inflate(R.layout.list_chat_from_item, parent, false);
                    holder.mNameView = (TextView) convertView.findViewById(R.id.chat_user_name);
                    holder.mPictureView = (FadeInNetworkImageView) convertView.findViewById(R.id.chat_image);
                    holder.mSpecialView = (TextView) convertView.findViewById(R.id.chat_special_user);
                    break;
                case VIEW_TYPE_TO:
                    convertView = mInflater.inflate(R.layout.list_chat_to_item, parent, false);
                    holder.mFailedView = convertView.findViewById(R.id.chat_message_failed);
                    break;
            }
            // Views that both layouts share.
            holder.mContentView  = (TextView) convertView.findViewById(R.id.chat_content);
            holder.mPortraitView = (CircleImageView) convertView.findViewById(R.id.chat_user_icon);
            holder.mTimeView     = (TextView) convertView.findViewById(R.id.chat_time);
            holder.mLeftLine = convertView.findViewById(R.id.line_left);
            holder.mRightLine = convertView.findViewById(R.id.line_right);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == VIEW_TYPE_FROM) {
            if (holder.mNameView != null) {
                holder.mNameView.setText(model.mName);
                // The colour is reset to normal on each bind, because a recycled row may still
                // carry the special colour.
                holder.mNameView.setTextColor(mContext.getResources().getColor(R.color.chat_user_name));
            }

            // Picture rows hide the text view and load the image. The click listener is bound
            // again each time so that it captures this row's model.
            if (model.mContentType == CONTENT_TYPE_PICTURE && holder.mPictureView != null) {
                holder.mContentView.setVisibility(View.GONE);
                holder.mPictureView.setVisibility(View.VISIBLE);
                ImageHelper.loadChatRoomImage(holder.mPictureView, model.mPicture);
                holder.mPictureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps within 1000 ms of the last accepted one are ignored; for example,
                        // two taps 400 ms apart open the viewer only once.
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                            return;
                        }

                        mLastClickTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(mContext, SinglePictureActivity.class);
                        intent.putExtra("url", model.mPicture);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.mContentView.setVisibility(View.VISIBLE);
                if (holder.mPictureView != null) {
                    holder.mPictureView.setVisibility(View.GONE);
                }
            }

            if (holder.mSpecialView != null) {
                // Only the value 1 marks a special sender, which shows the badge text and
                // recolours the name.
                if (model.mIsSpecial == 1) {
                    holder.mSpecialView.setVisibility(View.VISIBLE);
                    holder.mSpecialView.setText(model.mSpecialSign);
                    if (holder.mNameView != null) {
                        holder.mNameView.setTextColor(mContext.getResources().getColor(R.color.chat_special_user_name));
                    }
                } else {
                    holder.mSpecialView.setVisibility(View.GONE);
                }
            }

            holder.mPortraitView.setImageUrl(model.mImage, ImageLoaderManager.getInstance().getImageLoader());
        } else {
            // Own rows always show the current user's portrait URL, not an image taken from the
            // message.
            holder.mPortraitView.setImageUrl(UserManager.getInstance().mUserImageUrl, ImageLoaderManager.getInstance().getImageLoader());
            if (holder.mFailedView != null) {
                // The failure marker stays visible while isSendSuccess is false.
                holder.mFailedView.setVisibility(model.isSendSuccess ? View.GONE : View.VISIBLE);
            }
        }

        // Rows after the first get a divider only when getDiscussDate returns non-empty text for
        // this time and the previous one. Otherwise the time and both lines are hidden, because a
        // recycled row may still have them visible.
        if (position > 0) {
            String previousTime = mMessageList.get(position - 1).mTime;
            String time = TimeUtils.getDiscussDate(model.mTime, previousTime);
            if (!TextUtils.isEmpty(time)) {
                holder.mTimeView.setText(time);
                holder.mTimeView.setVisibility(View.VISIBLE);
                holder.mRightLine.setVisibility(View.VISIBLE);
                holder.mLeftLine.setVisibility(View.VISIBLE);
            } else {
                holder.mTimeView.setVisibility(View.GONE);
                holder.mRightLine.setVisibility(View.GONE);
                holder.mLeftLine.setVisibility(View.GONE);
            }
        } else {
            // The first row always shows a time divider.
            holder.mTimeView.setText(TimeUtils.getFirstDiscussDate(model.mTime));
            holder.mTimeView.setVisibility(View.VISIBLE);
            holder.mRightLine.setVisibility(View.VISIBLE);
            holder.mLeftLine.setVisibility(View.VISIBLE);
        }

        // This also runs for picture rows, whose text view is hidden at this point.
        SpannableString spannableString = FaceConversionUtil.getInstance().getExpressionString(mContext, model.mContent);
        holder.mContentView.setText(spannableString);
        return convertView;
    }

    /**
     * Caches the row's child views in its tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView mContentView;
        private TextView mNameView;
        private TextView mTimeView;
        private TextView mSpecialView;
        private FadeInNetworkImageView mPictureView;
        private CircleImageView mPortraitView;

        private View mLeftLine;
        private View mRightLine;

        public View mFailedView;
    }
}
