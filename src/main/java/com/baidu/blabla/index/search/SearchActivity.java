/*
 * Runs the search screen. A query from the search button, the keyboard action or a tap on the
 * empty view goes through search(), which clears the list and asks SearchManager for page 0. Later
 * pages come from the endless adapter's load-more hook via loadMore. Responses are appended to
 * mDatas, the list the adapter also shows, and a Handler message on the main thread then sets
 * which of list, empty view and footer are visible. Tapping a result opens DetailActivity with its
 * lemma id.
 */
package com.baidu.blabla.index.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.common.util.DeviceUtil;
import com.baidu.ufosdk.UfoSDK;

import java.util.ArrayList;

public class SearchActivity extends SlidingBackActivity {


    private static String TAG = "SearchActivity";
    /**
     * Holds the encoded key, the page number and the has-more flag; the success listener and the
     * handler read and set mPageNum and mHasMoreData here.
     */
    private SearchManager mSearchManager = new SearchManager();
    private EditText mEditText;
    private Button mButton;
    private ImageButton mClearBtn;
    private InputMethodManager mInputManager;
    private View mEmptyView;
    private ListView mSearchDataList;
    private SearchEndlessAdapter mAdapter;
    /**
     * The same list object the adapter wraps, so adding or clearing here changes what the list
     * shows once notifyDataSetChanged runs.
     */
    private ArrayList<SearchModel> mDatas = new ArrayList<SearchModel>();
    /**
     * Last non-empty query, rerun when the empty view is tapped; before any search it is empty and
     * that tap only shows the prompt toast.
     */
    private String mSearchKey = "";
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_btn:
                    String key = mEditText.getEditableText().toString();
                    search(key);
                    break;
                // Clearing the text also fires afterTextChanged, which hides the clear button;
                // mDatas is kept and only the list view is hidden.
                case R.id.search_delete_all:
                    mEditText.setText("");
                    mClearBtn.setVisibility(View.GONE);
                    mSearchDataList.setVisibility(View.GONE);
                    break;
                // After a failure the empty view is visible and acts as a retry of the last query.
                case R.id.view_stub_empty:
                    search(mSearchKey);
                    break;
                case R.id.backbutton:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    TextView.OnEditorActionListener inputEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // IME_NULL also arrives for an Enter key press; returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                search(mEditText.getEditableText().toString());
                handled = true;
                DeviceUtil.hideKeyboard(SearchActivity.this);
            }
            return handled;
        }
    };
    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows at or past mDatas.size(), such as the footer, are ignored.
            if (mDatas != null && mDatas.size() > position) {
                SearchModel model = mDatas.get(position);
                if (model != null) {
                    Intent i = new Intent(SearchActivity.this, DetailActivity.class);
                    // The long id goes over as a string, e.g. 12345 becomes "12345".
                    i.putExtra("lemmaId", "" + model.mLemmaId);
                    i.putExtra("from", "detail_chat_from_search");
                    startActivity(i);
                }
            }
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Empty text hides the clear button; any other text shows it and sets the button label
            // to the search_hint string.
            if (TextUtils.isEmpty(text)) {
                mClearBtn.setVisibility(View.GONE);
            } else {
                if (mClearBtn.getVisibility() != View.VISIBLE) {
                    mClearBtn.setVisibility(View.VISIBLE);
                }
                mButton.setText(getResources().getString(R.string.search_hint));
            }
        }
    };
    private static final int MESSAGE_GET_DATA_FAILED = 0;
    private static final int MESSAGE_GET_DATA_EMPTY = 1;
    private static final int MESSAGE_GET_DATA_OK = 2;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; both network listeners report through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure: the empty view becomes the retry target, the list is hidden and the
                // adapter is given an exception.
                case MESSAGE_GET_DATA_FAILED:
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSearchDataList.setVisibility(View.GONE);
                    mAdapter.onException(new Exception());
                    mAdapter.notifyDataSetChanged();
                    break;
                // A page with no rows, either a first search with no hits or a later page: the
                // list shows with the footer, and false is passed as the has-more flag.
                case MESSAGE_GET_DATA_EMPTY:
                    mEmptyView.setVisibility(View.GONE);
                    mSearchDataList.setVisibility(View.VISIBLE);
                    mFooterView.setVisibility(View.VISIBLE);
                    mAdapter.onDataReady(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_GET_DATA_OK:
                    mSearchDataList.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mAdapter.onDataReady(mSearchManager.mHasMoreData);
                    mAdapter.notifyDataSetChanged();
                    // The footer shows only after the last page: a full page of 20 leaves it
                    // hidden, and a page of 7 shows it.
                    if(mSearchManager.mHasMoreData){
                        mFooterView.setVisibility(View.GONE);
                    }else{
                        mFooterView.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };
    /**
     * Called for the first page and for each loadMore page. A null model or null mLists sends no
     * message, so the list stays hidden as search() left it.
     */
    private Response.Listener<SearchListModel> mSearchSuccessListener = new Response.Listener<SearchListModel>() {
        @Override
        public void onResponse(SearchListModel model) {
            if (model != null && mDatas != null && mAdapter != null && model.mLists != null) {
                Message msg = null;
                if (model.mLists.size() > 0) {
                    // mPageNum is 0 only for a fresh query, so its rows replace the old ones;
                    // later pages append.
                    if (mSearchManager.mPageNum == 0) {
                        mDatas.clear();
                    }
                    mDatas.addAll(model.mLists);
                    // A page shorter than RANGE_NUM ends paging: 20 rows keep mHasMoreData true,
                    // and 19 set it false.
                    if (model.mLists.size() < SearchManager.RANGE_NUM) {
                        mSearchManager.mHasMoreData = false;
                    } else {
                        mSearchManager.mHasMoreData = true;
                    }
                    msg = Message.obtain(mHandler, MESSAGE_GET_DATA_OK, null);
                    // Dropping any pending message of the same kind before sending leaves at most
                    // one of them queued.
                    mHandler.removeMessages(MESSAGE_GET_DATA_OK);
                } else {
                    msg = Message.obtain(mHandler, MESSAGE_GET_DATA_EMPTY, null);
                    mHandler.removeMessages(MESSAGE_GET_DATA_EMPTY);
                }
                mHandler.sendMessage(msg);
            }
        }
    };
    private Response.ErrorListener mFailedListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Posted to the handler so the toast and the failure message both run on the main
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                    Message msg = Message.obtain(mHandler, MESSAGE_GET_DATA_FAILED, null);
                    mHandler.removeMessages(MESSAGE_GET_DATA_FAILED);
                    mHandler.sendMessage(msg);
                }
            });
        }
    };
    /**
     * Wrapper around the inflated footer row; the handler switches its visibility, and initView
     * builds it.
     */
    private LinearLayout mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    @Override
    protected void initView() {
        mSearchDataList = (ListView) findViewById(R.id.search_activity_list);
        mEmptyView = findViewById(R.id.view_stub_empty);
        // Kept hidden until a failure shows it.
        mEmptyView.setVisibility(View.INVISIBLE);
        mEditText = (EditText) findViewById(R.id.search_input);
        mButton = (Button) findViewById(R.id.search_btn);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnEditorActionListener(inputEditorActionListener);
        mButton.setOnClickListener(mClickListener);
        mClearBtn = (ImageButton) findViewById(R.id.search_delete_all);
        mClearBtn.setOnClickListener(mClickListener);
        mEmptyView.setOnClickListener(mClickListener);

        mAdapter = new SearchEndlessAdapter(this, mDatas);
        mAdapter.setLoadingMoreListener(new EndlessAdapter.ILoadMoreListener() {
            @Override
            public void loadMoreData(boolean loading) {
				mSearchManager.loadMore(mSearchSuccessListener, mFailedListener);
            }
        });
        mSearchDataList.setOnItemClickListener(mListItemClickListener);
        View footer = LayoutInflater.from(this).inflate(R.layout.list_search_footer, null);
        // The inflated row sits inside this LinearLayout so that hiding the wrapper hides the
        // whole footer; tapping it opens the feedback library's list screen.
        mFooterView = new LinearLayout(this);
        mFooterView.addView(footer, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UfoSDK.getFeedbacklistIntent(SearchActivity.this);
                startActivity(intent);
            }
        });


        mSearchDataList.setVisibility(View.GONE);
        // addFooterView comes before setAdapter, which older Android versions require.
        mSearchDataList.addFooterView(mFooterView);
        mSearchDataList.setAdapter(mAdapter);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 触摸列表时先收起键盘
        mSearchDataList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch and scroll.
                mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                return false;
            }
        });

        findViewById(R.id.backbutton).setOnClickListener(mClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The feedback library is set up again on every resume, with white text.
        UfoSDK.init(this);
        UfoSDK.setTextColor(this.getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        // Cancels this manager's queued search requests by tag before the activity goes away.
        if (mSearchManager != null) {
            mSearchManager.onDestroy();
        }
        super.onDestroy();
    }

    private void search(String key) {
        // An empty query only shows a toast and sends nothing.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            mSearchKey = key;
            // The old rows are cleared and the list hidden until a response arrives, so old
            // results are not shown while the new query runs.
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            mSearchDataList.setVisibility(View.GONE);
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            mSearchManager.doSearchRequest(key, mSearchSuccessListener, mFailedListener);
        }
    }
}
