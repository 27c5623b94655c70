/*
 * Shows a chat room for one lemma id taken from the launching intent: it loads pages of messages
 * through MessageManager, lets a logged-in user post, and appends messages delivered by
 * PushObserver. The list mMessages is kept oldest first and shared with MessageAdapter; server
 * pages are reversed and put at the front, while sent and pushed messages go at the end. Network
 * callbacks mostly touch views through mHandler, and posted messages wait in mSendMessage until a
 * reply settles them. onCreate must build the views before requesting data; finish leaves the room
 * on the server side, and onDestroy clears the push listener.
 */
package com.baidu.blabla.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.widget.TipLayout;
import com.baidu.blabla.base.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.blabla.base.widget.pulltorefresh.PullToRefreshListView;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.message.manager.MessageManager;
import com.baidu.blabla.message.model.MessageListModel;
import com.baidu.blabla.message.model.MessageModel;
import com.baidu.blabla.message.model.TipsModel;
import com.baidu.blabla.message.widget.ChatInputLayout;
import com.baidu.blabla.message.widget.MessageAdapter;
import com.baidu.blabla.message.widget.OnSendButtonClickListener;
import com.baidu.blabla.push.PushObserver;
import com.baidu.blabla.service.ServiceManager;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.MD5;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.common.util.TypeConversionUtil;
import com.baidu.sapi2.SapiAccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONObject;

public class ChatRoomActivity extends BlablaActivity implements View.OnClickListener {

    /**
     * Page size for message requests; a page shorter than this means the oldest message has been
     * reached, so pull-to-refresh is turned off.
     */
    private static final int MESSAGE_NUM_IN_ONE_PAGE = 20;

    private ChatInputLayout mInputLayout;

    private PullToRefreshListView mListView;

    private TextView mMessageNumView;

    /**
     * Messages shown in the list, oldest at index 0; the same list object is handed to
     * MessageAdapter, so edits here show after notifyDataSetChanged.
     */
    private LinkedList<MessageModel> mMessages;

    private MessageAdapter mAdapter;

    /**
     * Messages posted from this screen that have no server answer yet; each entry is also in
     * mMessages, so setting isSendSuccess on it changes how the adapter draws that row.
     */
    private ArrayList<MessageModel> mSendMessage = new ArrayList<MessageModel>();

    private View mProgressBar;

    private View mError;

    private String mLemmaId = "";

    private String mLemmaTitle = "";

    /**
     * Set from the first successful page and used only to fill the share text, so it stays null
     * until a page arrives.
     */
    private String mCategory;

    private PopupWindow mPopupWindow;

    private ImageView mMore;

    public static final String TAG = "ChatRoomActivity";

    private static final String INTENT_KEY_LEMMAID = "lemmaId";

    private static final String INTENT_KEY_LEMMA_TITLE = "lemma_title";

    private MessageManager mManager;

    /**
     * Total message count shown in the header as "(n)"; each page replaces it with the server
     * total, and each confirmed send or new push adds one.
     */
    private int mMessageNum;
    
    private TipLayout mTipLayout;

    public static final int KEY_FROM_DETAIL = 1;

    public static final int KEY_FROM_OTHER = 0;

    /**
     * KEY_FROM_DETAIL gives a popup with only the share action, since the second action would lead
     * back to the detail screen.
     */
    private int mFrom;

    private static final String INTENT_KEY_FROM = "from";

    /**
     * Failure when loading older pages: the messages already shown stay, and the pull-to-refresh
     * header is closed so the user can pull again.
     */
    private Response.ErrorListener mLoadMoreFailedListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChatRoomActivity.this, R.string.http_error,
                            Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                }
            });
        }

    };

    /**
     * Failure when loading a page, whether the first one or an older one fetched by the error view
     * retry; it swaps the spinner for the error view, which reloads on tap, and hides the input
     * bar so nothing can be sent from an empty room.
     */
    private Response.ErrorListener mGetMessageFailedListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null && mProgressBar.isShown()) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if(mError != null && !mError.isShown()) {
                        mError.setVisibility(View.VISIBLE);
                    }
                    mInputLayout.setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                }
            });
        }

    };

    /**
     * A failed post marks every message still waiting as failed, not only the one this request
     * carried, because the error gives no way to tell which text it was; the entries stay in
     * mSendMessage.
     */
    private Response.ErrorListener mSendFailedListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mSendMessage.size() > 0) {
                int n = mSendMessage.size();
                for (int i = 0; i < n; i++) {
                    mSendMessage.get(i).isSendSuccess = false;
                }
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }

            });
        }

    };

    /**
     * With one message waiting it must be the one answered, so the list is just cleared; with
     * several, the digest in the reply picks out the match.
     */
    private Response.Listener mSendSuccessListener = new Response.Listener() {

        @Override
        public void onResponse(Object response) {
            if(response != null) {
                if (mSendMessage.size() > 0) {
                    if (mSendMessage.size() == 1) {
                        mSendMessage.clear();
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject((String)response);
                            // data.md5 is the digest of the text the server took, so an entry
                            // matches when it equals the digest of its content.
                            String targetMD5 = jsonObject.optJSONObject("data").optString("md5");
                            int n = mSendMessage.size();
                            // Removing while iterating needs i-- and n--: with waiting messages
                            // [a, b, c] and b matching at i = 1, b is removed, i drops to 0 and
                            // the loop's i++ moves it to 1, where c now sits, with n now 2.
                            for (int i = 0; i < n; i++) {
                                if(targetMD5.equals(MD5.getMD5String(mSendMessage.get(i).mContent))) {
                                    mSendMessage.get(i).isSendSuccess = true;
                                    mSendMessage.remove(i);
                                    i--;
                                    n--;
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                        }
                    }
                }
                mMessageNum ++;
                if(mMessageNumView != null) {
                    mMessageNumView.setText("(" + mMessageNum + ")");
                }
                mAdapter.notifyDataSetChanged();
                // The floating hint is shown after a successful post until its cancel button
                // stores false under this key in onClick.
                if (PreferenceHelper.getInstance()
                        .getBoolean("first_post_floating_layout", true)) {
                    DeviceUtil.hideKeyboard(ChatRoomActivity.this);
                    findViewById(R.id.popup_floating_layout).clearAnimation();
                    Animation anim_in = AnimationUtils.loadAnimation(ChatRoomActivity.this,
                            R.anim.transparent_in);
                    findViewById(R.id.popup_floating_layout).setAnimation(anim_in);
                    findViewById(R.id.popup_floating_layout).setVisibility(View.VISIBLE);
                }
            }
        }

    };
    
    /**
     * Tips are requested alongside the first page in getData; a null model leaves the tip layout
     * as it is.
     */
    private Response.Listener<TipsModel> mGetTipSuccessListener = new Response.Listener<TipsModel>() {

        @Override
        public void onResponse(final TipsModel tipModel) {
            if(tipModel != null) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mTipLayout != null) {
                            mTipLayout.setModel(tipModel);
                        }
                    }
                });
            }
        }
        
    };

    /**
     * Handles both the first page from getData and older pages from pull-to-refresh;
     * mManager.mIsFirstPage tells them apart.
     */
    private Response.Listener<MessageListModel> mGetMessageSuccessListener = new Response.Listener<MessageListModel>() {

        @Override
        public void onResponse(MessageListModel response) {
            if (response != null) {
                // The more button stays hidden from initView until a page arrives, so the share
                // popup always has a category to format.
                findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
                if (mProgressBar != null && mProgressBar.isShown()) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if(mError != null && mError.isShown()) {
                    mError.setVisibility(View.GONE);
                }
                if (mMessages != null && mAdapter != null
                        && response.mContentList != null) {
                    mCategory = response.mCategory;
                    mManager.mTime = response.mTime;
                    MessageManager.recordTime();
                    // Count before the new page is added; it is needed below to keep the same
                    // message on screen after older messages are put above it.
                    int previousCount = mMessages.size();
                    if (response.mContentList.size() > 0) {
                        if(mManager != null) {
                            if (mManager.mIsFirstPage) {
                                // Taken before the reverse, so it is the first entry the server
                                // sent, which after the reverse becomes the last one shown; pushes
                                // later overwrite it with their own id.
                                mManager.mLastMessageId = response.mContentList.get(0).mId;
                            }
                            // The page is reversed to match the oldest-first order of mMessages
                            // and then put in front of what is already shown.
                            Collections.reverse(response.mContentList);
                            mMessages.addAll(0, response.mContentList);
                            // Example: a page of 13 messages is below 20, so no further pages are
                            // requested and pulling is disabled.
                            if(response.mContentList.size() < MESSAGE_NUM_IN_ONE_PAGE) {
                                mManager.mHasMoreMessage = false;
                                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                            // After the reverse, index 0 is the oldest message just loaded; it is
                            // stored on the manager as the point from which an older page
                            // continues.
                            mManager.mMessageId = response.mContentList.get(0).mId;
                        }
                    }else {
                        // An empty page means there is nothing older, so pulling is switched off.
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    // The server total replaces any count kept so far; 0 is passed as the value to
                    // use when the string cannot be read.
                    mMessageNum = TypeConversionUtil.str2Int(response.mTotalCount, 0);
                    if(mMessageNumView != null) {
                        mMessageNumView.setText("(" + mMessageNum + ")");
                    }
                    mListView.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                    // The first page scrolls to the newest message; later pages select count - previousCount,
                    // the message that was on top before. With 20 shown and 20 loaded, count is 40
                    // and selection 20.
                    if(mManager != null && mManager.mIsFirstPage) {
                        mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
                    } else {
                        mListView.getRefreshableView().setSelection(mAdapter.getCount() - previousCount);
                    }
                    // The input bar appears only once a page has loaded, matching the failure
                    // listener that hides it.
                    mInputLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before getData because the page listener checks mMessages and mAdapter and
        // skips the update when they are null, and getData toggles the spinner and error views.
        setContentView(R.layout.activity_chatroom);
        Intent intent = getIntent();
        mLemmaId = intent.getStringExtra(INTENT_KEY_LEMMAID);
        mLemmaTitle = intent.getStringExtra(INTENT_KEY_LEMMA_TITLE);
        mFrom = intent.getIntExtra(INTENT_KEY_FROM, KEY_FROM_OTHER);
        mManager = new MessageManager(mLemmaId);
        initView();
        mManager.loginChatroom();
        // The push listener is registered before the first page is requested, so messages pushed
        // while it loads are added at the end and skipped later when their id is already present.
        PushObserver.getInstance().setNewMessageListener(mNewMessageListener);
        getData();
        overridePendingTransition(R.anim.slide_in_right, R.anim.none);
        ServiceManager.getInstance().checkAlive("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                switch (resultCode) {
                    case RESULT_ISLOGIN:
                        // After a successful login the adapter learns the user id and the text
                        // still in the input box is posted, which completes the send that sent the
                        // user to log in.
                        mAdapter.mUid = SapiAccountManager.getInstance().getSession().uid;
                        send();
                        break;
                }
                // The user info is refreshed for every result of the login screen, including a
                // cancelled one.
                UserManager.getUserInfo(null, null);
                break;
        }
    }

    /**
     * Loads the first page and the tips; it is also the retry path from the error view, so it
     * recreates the manager if needed, shows the spinner and hides the error view before asking
     * again.
     */
    protected void getData() {
        if(mManager == null) {
            mManager = new MessageManager(mLemmaId);
        }
        if (mProgressBar != null && !mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if(mError != null && mError.isShown()) {
            mError.setVisibility(View.GONE);
        }
        mManager.doGetMessageRequest(mGetMessageSuccessListener,
                mGetMessageFailedListener, "");
        mManager.doGetTipRequest(mGetTipSuccessListener);
    }

    @Override
    protected void initView() {
        mProgressBar = findViewById(R.id.loading);
        mMessages = new LinkedList<MessageModel>();
        mAdapter = new MessageAdapter(this, mMessages);
        mListView = (PullToRefreshListView) findViewById(R.id.chat_list);
        mInputLayout = (ChatInputLayout) findViewById(R.id.input_container);
        mInputLayout.setSendButtonClickListener(new OnSendButtonClickListener() {

            @Override
            public void onClick() {
                send();
            }

        });
        mListView.getLoadingLayoutProxy(true, true).setPullLabel(
                getString(R.string.chat_pull_to_refresh_pull_label));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
                getString(R.string.chat_pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
                getString(R.string.chat_pull_to_refresh_release_label));
        // Touching the list drops focus and the keyboard and sets normal transcript mode, so new
        // rows no longer force the list to the bottom while the user reads; returning false lets
        // the list still scroll.
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInputLayout.clearFocus();
                mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                DeviceUtil.hideKeyboard(ChatRoomActivity.this);
                return false;
            }

        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // do pull down to refresh
                if(mManager == null) {
                    mManager = new MessageManager(mLemmaId);
                }
                // Pulling down asks for older messages; a false result means no request was made,
                // so the header is closed at once and pulling is disabled instead of spinning
                // forever.
                boolean result = mManager.loadMoreMessage(
                        mGetMessageSuccessListener, mLoadMoreFailedListener);
                if (!result) {
                    mListView.onRefreshComplete();
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }

        });
        mListView.setAdapter(mAdapter);
        mMessageNumView = (TextView) findViewById(R.id.message_num);
        if (!TextUtils.isEmpty(mLemmaTitle)) {
            ((TextView) findViewById(R.id.title)).setText(mLemmaTitle);
        }
        mError = findViewById(R.id.error);
        // Retry rejoins the room as well as reloading, since the first join may have failed along
        // with the first page.
        mError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mManager.loginChatroom();
                getData();

            }

        });
        findViewById(R.id.backbutton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChatRoomActivity.this.finish();
                    }

                });
        mMore = (ImageView) findViewById(R.id.share_btn);
        mMore.setImageResource(R.drawable.btn_chatroom_more);
        // Hidden until the first page loads; the page listener shows it under the id share_btn.
        mMore.setVisibility(View.GONE);
        mMore.setOnClickListener(this);
        mTipLayout = (TipLayout) findViewById(R.id.chat_tip);
        findViewById(R.id.pop_btn_cancel).setOnClickListener(this);
    }

    /**
     * Leaving the room is tied to finish, so the back button and any other call to finish both log
     * out before the slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        if(mManager != null) {
            mManager.logoutChatRoom();
        }
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        if(mManager != null) {
            mManager.onDestroy();
        }
        // Clearing the listener here stops later pushes from calling into this destroyed screen's
        // list and handler.
        PushObserver.getInstance().setNewMessageListener(null);
        super.onDestroy();
    }
    
    /**
     * Posts the input text at once in the list and then to the server; when no one is logged in,
     * the login screen opens and onActivityResult calls this again on success.
     */
    private void send() {
        if (SapiAccountManager.getInstance().isLogin()) {
            String text = mInputLayout.getInputText();
            if (text.length() > 0) {
                MessageModel model = new MessageModel();
                model.mContent = text;
                // Stored in seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
                model.mTime = "" + System.currentTimeMillis() / 1000;
                model.mUid = TypeConversionUtil.str2Long(SapiAccountManager
                        .getInstance().getSession().uid);
                mMessages.add(model);
                // The same model object goes into both lists, so the send listeners can flag it
                // without searching mMessages.
                mSendMessage.add(model);
                mAdapter.notifyDataSetChanged();
                mListView.getRefreshableView().setSelection(mAdapter
                        .getCount() - 1);
                if(mManager == null) {
                    mManager = new MessageManager(mLemmaId);
                }
                mManager.doSendMessageRequest(mSendSuccessListener,
                        mSendFailedListener, text);
                mInputLayout.clearInputText();
                // Always-scroll mode keeps the list at the bottom as the post and later replies
                // arrive, until a touch on the list sets normal mode again.
                mListView.getRefreshableView()
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                // Empty input only shows a toast; no model is added and no request is sent.
                Toast.makeText(ChatRoomActivity.this, "没有输入内容",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ChatRoomActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    private NewMessageListener mNewMessageListener = new NewMessageListener() {

        @Override
        public void onNewMessage(final MessageModel model) {
            // 判断是否已经收到的消息，如果是则直接返回。
            for (int i = mMessages.size() - 1; i >= 0; i--) {
                if (model.mId.equals(mMessages.get(i).mId)) {
                    return;
                }
            }
            // The id is recorded on the calling thread, while the count and the list row are
            // changed inside mHandler, where the adapter is also notified.
            mManager.mLastMessageId = model.mId;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mMessageNum ++;
                    if(mMessageNumView != null) {
                        mMessageNumView.setText("(" + mMessageNum + ")");
                    }
                    mMessages.addLast(model);
                    mAdapter.notifyDataSetChanged();
                }

            });
        }

    };

    /**
     * Builds a new popup each time the more button opens it: 43dp high with only the share action
     * when opened from the detail screen, otherwise 86dp with a second action that opens the
     * detail screen.
     */
    public void initPopupWindowView() {
        View customView = getLayoutInflater().inflate(
                R.layout.layout_chatroom_popupview, null, false);
        if (mFrom == KEY_FROM_DETAIL) {
            mPopupWindow = new PopupWindow(customView, DeviceUtil.dipToPx(
                    BlablaApp.instance(), 113), DeviceUtil.dipToPx(
                    BlablaApp.instance(), 43));
            customView.findViewById(R.id.popup_line).setVisibility(View.GONE);
            customView.findViewById(R.id.popup_action2)
                    .setVisibility(View.GONE);
        } else {
            mPopupWindow = new PopupWindow(customView, DeviceUtil.dipToPx(
                    BlablaApp.instance(), 113), DeviceUtil.dipToPx(
                    BlablaApp.instance(), 86));
            customView.findViewById(R.id.popup_action2).setVisibility(
                    View.VISIBLE);
            customView.findViewById(R.id.popup_action2)
                    .setOnClickListener(this);
        }
        mPopupWindow.setAnimationStyle(R.style.AnimationFade);
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch anywhere on the popup's content dismisses it and drops the reference, so
                // the next tap on the more button builds a fresh one; returning false lets the
                // touch carry on.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }

                return false;
            }
        });
        customView.findViewById(R.id.popup_action1)
                .setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each click first moves focus from the input bar to the clicked view and hides the
        // keyboard.
        mInputLayout.clearFocus();
        DeviceUtil.hideKeyboard(ChatRoomActivity.this);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        switch (v.getId()) {
        case R.id.share_btn:
            // The more button toggles: tapping while the popup shows closes it and restores the
            // normal background, otherwise the pressed background is set and a new popup opens 3dp
            // above the button's lower edge.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                findViewById(R.id.share_btn)
                        .setBackgroundResource(R.drawable.bg_title_leftview);
            } else {
                findViewById(R.id.share_btn).setBackgroundResource(
                        R.drawable.bg_title_leftview_pressed);
                initPopupWindowView();
                mPopupWindow.showAsDropDown(v, 0, DeviceUtil.dipToPx(
                        BlablaApp.instance(), -3));
            }
            break;
        case R.id.pop_btn_cancel:
            // The cancel button fades out the floating hint, hides it when the animation ends, and
            // stores false so the send listener no longer shows it.
            findViewById(R.id.popup_floating_layout).clearAnimation();
            Animation anim_out = AnimationUtils.loadAnimation(this,
                    R.anim.transparent_out);
            anim_out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.popup_floating_layout).setVisibility(
                            View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            findViewById(R.id.popup_floating_layout).setAnimation(anim_out);
            findViewById(R.id.popup_floating_layout).startAnimation(anim_out);
            PreferenceHelper.getInstance().putBoolean(
                    "first_post_floating_layout", false);
            break;
        case R.id.popup_action1:
            Intent shareIntent = new Intent();
            Bundle bundle = new Bundle();
            // Both share strings are formatted with the category from the loaded page and the
            // lemma title from the intent.
            bundle.putString("share_content", String.format(getString(R.string.detail_share_content),
                    mCategory, mLemmaTitle));
            bundle.putString("share_title", String.format(getString(R.string.share_wx_chat_model), mCategory, mLemmaTitle));
            shareIntent.putExtras(bundle);
            shareIntent.setClass(this, WXEntryActivity.class);
            findViewById(R.id.share_btn)
                    .setBackgroundResource(R.drawable.bg_title_leftview);
            mPopupWindow.dismiss();
            startActivity(shareIntent);
            break;

        case R.id.popup_action2:
            Intent intent = new Intent();
            // The lemma id is passed as a string with a marker showing the detail screen was
            // opened from this chat.
            intent.putExtra("lemmaId", "" + mLemmaId);
            intent.putExtra("from", "detail_chat_from_home");
            intent.setClass(this, DetailActivity.class);
            findViewById(R.id.share_btn)
                    .setBackgroundResource(R.drawable.bg_title_leftview);
            mPopupWindow.dismiss();
            startActivity(intent);
            break;
        }

    }
}
