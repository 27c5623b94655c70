/*
 * Shows one category page as a list backed by CategoryEndlessAdapter, whose rows open
 * DetailActivity for the tapped item. A CategoryManager built from the cid argument fetches the
 * first page, which replaces the list, and later pages, which are appended. Failures are passed to
 * the adapter. getData loads only on its first call, while refreshData always reloads. The host
 * activity's loading view is shown when views are built and hidden when data or an error arrives.
 * An empty view appears when the list has no rows, and tapping it reloads.
 */
package com.baidu.blabla.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.category.manager.CategoryManager;
import com.baidu.blabla.category.model.CategoryListChildModel;
import com.baidu.blabla.category.model.CategoryListModel;
import com.baidu.blabla.category.widget.CategoryEndlessAdapter;
import com.baidu.blabla.detail.DetailActivity;

import java.util.List;

public class SuperCategoryCardFragment extends Fragment {
    private static final String TAG = "SuperCategoryCardFragment";
    private static final String ARG_TYPE = "type";
    private static final String ARG_POSITION = "position";
    private ListView mListView;
    private CategoryEndlessAdapter mAdapter;
    private View mEmptyView;
    private View mLoadingView;
    private View mView;
    private Context mContext;
    /**
     * Load-more results are posted here, so onGetData runs on the main thread after the current
     * callback returns.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private CategoryManager mManager;
    private int mPosition;
    private int mCid;
    /**
     * Guards getData so that resumes and repeated tab selections trigger only one initial request.
     */
    private boolean mIsFirstIn = true;

    public static SuperCategoryCardFragment newInstance(int cid, int position, Context context) {
        SuperCategoryCardFragment fragment = new SuperCategoryCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, cid);
        args.putInt(ARG_POSITION, position);
        // Storing cid and position as arguments keeps them when the system re-creates the
        // fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, cid and position stay 0, so the fragment loads cid 0 and behaves as
        // the first page.
        if (getArguments() != null) {
            mCid = getArguments().getInt(ARG_TYPE);
            mPosition = getArguments().getInt(ARG_POSITION);
        }
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_category_list, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        mListView = (ListView) mView.findViewById(R.id.category_listView);
        mListView.setDividerHeight(0);
        // The adapter is made once per fragment instance and set on each new list view.
        if (mAdapter == null) {
            mAdapter = new CategoryEndlessAdapter(mContext);
        }
        mListView.setAdapter(mAdapter);
        mAdapter.setLoadingMoreListener(new EndlessAdapter.ILoadMoreListener() {
            @Override
            public void loadMoreData(boolean addPageNum) {
                if (mManager == null) {
                    // Created lazily because the adapter can ask for more rows before getData or
                    // refreshData has made a manager.
                    mManager = new CategoryManager("" + mCid);
                }
                mManager.loadMoreData(addPageNum, getLoadMoreListener(), getErrorListener());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // Rows are assumed to be CategoryListChildModel; the lemma id is passed on as
                    // a string.
                    CategoryListChildModel model = ( CategoryListChildModel) mAdapter.getItem(position);
                    if (model != null) {
                        Intent intent = new Intent();
                        intent.putExtra("lemmaId",
                                "" + model.mLemmaId);
                        intent.putExtra("from",
                                "detail_chat_from_category");
                        intent.setClass(mContext, DetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // The host must be a CategoryActivity, whose shared loading view is reused by every page.
        mLoadingView = ((CategoryActivity)mContext).findViewById(R.id.loading);
        mLoadingView.setVisibility(View.VISIBLE);

        mEmptyView = mView.findViewById(R.id.empty_view);
        if (mEmptyView != null) {
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the loading view before reloading so that the tap gives feedback while
                    // the request runs.
                    if (mLoadingView != null && !mLoadingView.isShown()) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    refreshData();
                }
            });
            // The empty view starts hidden; judgeEmptyView shows it only after a response or an
            // error.
            hideEmptyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first page loads itself on resume; the other pages wait for CategoryActivity to
        // call getData when their tab is selected.
        if (mPosition == 0) {
            getData();
        }
    }

    public void getData() {
        if (mIsFirstIn) {
            mIsFirstIn = false;
            // Replaces any manager that load-more has already created, so the first request starts
            // from a fresh manager.
            mManager = new CategoryManager("" + mCid);
            mManager.doRequest(getResponseListener(), getErrorListener());
        }
    }

    public void refreshData() {
        if (mManager == null) {
            mManager = new CategoryManager("" + mCid);
        }
        mManager.doRequest(getResponseListener(), getErrorListener());
    }

    public void onGetData(List<CategoryListChildModel> list) {
        if (mAdapter != null) {
            mAdapter.addData(list);
            // Tells the adapter, based on the rows just received, whether it should keep offering
            // to load more.
            mAdapter.onDataReady(mManager.hasMoreData(list));
            if (mLoadingView != null && mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    public void onRefreshData(List<CategoryListChildModel> list) {
        if (mAdapter != null) {
            // Clearing before adding makes a refresh replace the rows instead of appending
            // duplicates.
            mAdapter.clearData();
            mAdapter.addData(list);
            mAdapter.onDataReady(mManager.hasMoreData(list));
            if (mLoadingView != null && mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    protected void judgeEmptyView() {
        // The empty view is shown when the adapter is missing or has zero rows.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    protected void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    protected void showEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private Response.Listener<CategoryListModel> getLoadMoreListener() {
        return new Response.Listener<CategoryListModel>() {
            @Override
            public void onResponse(final CategoryListModel categoryListModel) {
                // A null model is ignored, leaving the list and loading view as they were.
                if (categoryListModel != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onGetData(categoryListModel.getItemList());
                        }
                    });
                }
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure, the loading view is hidden and the empty view is shown if the list
                // has no rows; the adapter then gets the error to update its load-more state.
                if (mLoadingView != null && mLoadingView.isShown()) {
                    mLoadingView.setVisibility(View.GONE);
                }
                judgeEmptyView();
                if (mAdapter != null) {
                    mAdapter.onException(volleyError);
                }
            }
        };
    }

    private Response.Listener<CategoryListModel> getResponseListener() {
        return new Response.Listener<CategoryListModel>() {
            @Override
            public void onResponse(final CategoryListModel categoryListModel) {
                if (categoryListModel != null) {
                    // A null model leaves the loading view showing. Otherwise the rows are
                    // replaced first, so judgeEmptyView sees the new count.
                    if (mLoadingView != null && mLoadingView.isShown()) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    onRefreshData(categoryListModel.getItemList());
                    judgeEmptyView();
                }
            }
        };
    }
}
