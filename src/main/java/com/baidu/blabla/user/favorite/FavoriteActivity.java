/*
 * Shows a list of favorite entries, fetched only while SapiAccountManager reports a login, and
 * opens DetailActivity for a tapped entry. getData creates the FavoriteManager on first use, shows
 * the loading view, hides the error view and sends the request. A successful response goes through
 * onGetMainData, which either fills the list or shows the empty indicator; a failure shows the
 * error view and a toast. Tapping the error view calls getData again, list updates are posted to a
 * main-looper Handler, and onDestroy releases the manager if one was created.
 */
package com.baidu.blabla.user.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.LoadingSlidingActivity;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.index.search.SearchActivity;
import com.baidu.blabla.user.favorite.manager.FavoriteManager;
import com.baidu.blabla.user.favorite.model.FavoriteListModel;
import com.baidu.blabla.user.favorite.model.FavoriteModel;
import com.baidu.sapi2.SapiAccountManager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends LoadingSlidingActivity {

    private static final String TAG = "FavoriteActivity";

    private View mLoadingView;
    private View mError;

    private ListView mFavoriteList;

    private FavoriteListAdapter mAdapter;

    /**
     * The activity's own copy of the loaded items; each successful response clears and refills it,
     * and setData then copies it into the adapter's list.
     */
    private List<FavoriteModel> mFavoriteItems = new ArrayList<FavoriteModel>();

    /**
     * Bound to the main looper, so posted Runnables touch views on the UI thread whichever thread
     * delivered the response.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_view:
                    finish();
                    break;
                case R.id.search_view:
                    Intent i = new Intent(FavoriteActivity.this, SearchActivity.class);
                    startActivity(i);
                    break;
                // The error view doubles as a retry button.
                case R.id.error:
                    getData();
                    break;
                default:
                    break;
            }
        }
    };

    private FavoriteManager mFavoriteManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initView();
    }

    @Override
    protected void initView() {
        mLoadingView = findViewById(R.id.loading);
        mError = findViewById(R.id.error);
        mError.setOnClickListener(mViewClickListener);
        findViewById(R.id.left_view).setOnClickListener(mViewClickListener);

        ((TextView)findViewById(R.id.category_pin)).setText(R.string.title);

        mFavoriteList = (ListView) findViewById(R.id.favor_list);
        mFavoriteList.setDividerHeight(0);
        mFavoriteList.setDivider(null);
        mAdapter = new FavoriteListAdapter(this);
        mFavoriteList.setAdapter(mAdapter);
        mFavoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    FavoriteModel model = (FavoriteModel) mAdapter.getItem(position);
                    if (model != null) {
                        Intent intent = new Intent();
                        // The id is put as its string form, so the extra is a String whatever the
                        // type of mLemmaId.
                        intent.putExtra("lemmaId", model.mLemmaId + "");
                        intent.putExtra("lemma_title", model.mLemmaTitle);
                        intent.setClass(FavoriteActivity.this, DetailActivity.class);
                        intent.putExtra("from", "detail_chat_from_favo");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The manager is only created in getData, so it is null if no logged-in fetch ever ran.
        if (mFavoriteManager != null) {
            mFavoriteManager.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void getData() {
        // Without a login nothing happens: no loading view, no request, and the current list stays
        // as it is.
        if (SapiAccountManager.getInstance().isLogin()) {
            if (mFavoriteManager == null) {
                mFavoriteManager = new FavoriteManager();
            }
            if (mLoadingView != null && !mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            if (mError != null && mError.isShown()) {
                mError.setVisibility(View.GONE);
            }

            // Both listeners are fields, so every retry reuses the same callbacks.
            mFavoriteManager.doRequest(mSuccessListener, mErrorListener);
        }
    }

    private Response.Listener<FavoriteListModel> mSuccessListener = new Response.Listener<FavoriteListModel>() {
        @Override
        public void onResponse(FavoriteListModel listModel) {
            onGetMainData(listModel);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (mHandler != null) {
                // The loading view gives way to the error view, which the user can tap to retry.
                if (mError != null && !mError.isShown()) {
                    mError.setVisibility(View.VISIBLE);
                }
                if (mLoadingView != null && mLoadingView.isShown()) {
                    mLoadingView.setVisibility(View.GONE);
                }
                Toast.makeText(FavoriteActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void onGetMainData(final FavoriteListModel listModel) {
        // Only a non-empty list fills the view; a null model, a null list or zero items take the
        // empty-indicator branch.
        if (listModel != null && listModel.mlists != null && listModel.mlists.size() > 0) {

            if (mFavoriteManager != null) {
                // Clearing before the posted addAll means a repeated fetch replaces the items
                // instead of adding duplicates.
                mFavoriteItems.clear();
            }


            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFavoriteItems != null && mAdapter != null && mFavoriteList != null) {
                        if (mError != null && mError.isShown()) {
                            mError.setVisibility(View.GONE);
                        }

                        findViewById(R.id.favor_indicate).setVisibility(View.GONE);
                        findViewById(R.id.favor_list).setVisibility(View.VISIBLE);
                        // listModel is final so the Runnable can read it after this method
                        // returns.
                        mFavoriteItems.addAll(listModel.mlists);
                        // setData copies mFavoriteItems into the adapter's own list and notifies,
                        // so later changes to mFavoriteItems reach the screen only through another
                        // setData.
                        mAdapter.setData(mFavoriteItems);
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mLoadingView != null && mLoadingView.isShown()) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // These visibility changes run at once, not through the Handler; the loading view is
            // hidden only in the posted Runnable.
            findViewById(R.id.favor_indicate).setVisibility(View.VISIBLE);
            findViewById(R.id.favor_list).setVisibility(View.GONE);

            if (mHandler != null && mFavoriteList != null && mAdapter != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's data is not reset here, so it still holds whatever an
                        // earlier load put in it, hidden behind the indicator.
                        mAdapter.notifyDataSetChanged();
                        if (mLoadingView != null && mLoadingView.isShown()) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}
