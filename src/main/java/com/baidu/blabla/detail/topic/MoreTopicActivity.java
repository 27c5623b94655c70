/*
 * Shows a paged list of topics for the lemma id passed in the launching intent, and hands the
 * tapped topic's title and id back to the caller. onCreate builds the list and its adapter in
 * initView before creating the TopicManager, then starts the first request. The first-page
 * listener replaces the adapter's rows and the load-more listener appends them. Both report
 * whether more pages remain through mManager.hasMoreData. When the adapter asks for more, it calls
 * back into the manager, and any request error is turned into an adapter exception.
 */
package com.baidu.blabla.detail.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.blabla.detail.topic.adapter.TopicEndlessAdapter;
import com.baidu.blabla.detail.topic.manager.TopicManager;
import com.baidu.blabla.detail.topic.model.TopicListModel;
import com.baidu.blabla.detail.topic.model.TopicModel;

public class MoreTopicActivity extends SlidingBackActivity {

    /**
     * Read with getStringExtra, so the caller must put the lemma id as a String; otherwise the
     * manager gets null.
     */
    public static final String PARAM_LEMMA_ID = "lemma_id";

    /**
     * Keys for the extras placed on the result intent when a topic is chosen.
     */
    public static final String PARAM_TOPIC_TITLE = "topic_title";
    public static final String PARAM_TOPIC_ID = "topic_id";

    /**
     * Passed to setResult only when a topic is picked. It is 1, distinct from RESULT_OK and
     * RESULT_CANCELED, so the caller can tell a pick apart from a back press, which yields
     * RESULT_CANCELED.
     */
    public static final int RESULT_SELECT_TOPIC = 1;

    private TopicManager mManager;
    private TopicEndlessAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Intent intent = getIntent();
        String lemmaId = intent.getStringExtra(PARAM_LEMMA_ID);

        initView();
        mManager = new TopicManager(
                lemmaId,
                getResponseListener(),
                getLoadMoreListener(),
                getErrorResponse());

        // The first page arrives in getResponseListener, and later pages arrive in
        // getLoadMoreListener.
        mManager.doRequest();
    }

    @Override
    protected void initView() {
        ListView listview = (ListView) findViewById(R.id.list_view);
        mAdapter = new TopicEndlessAdapter(this);
        listview.setAdapter(mAdapter);
        mAdapter.setLoadingMoreListener(new EndlessAdapter.ILoadMoreListener() {
            @Override
            public void loadMoreData(boolean addPageNum) {
                // mManager is assigned only after initView returns, so a load-more call arriving
                // before then is dropped instead of throwing.
                if (mManager != null) mManager.loadMore(addPageNum);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mAdapter != null) {
                    TopicModel model = (TopicModel) mAdapter.getItem(position);
                    // A null item is ignored, so taps that don't map to a topic leave the screen
                    // open.
                    if (model != null) {
                        Intent intent = new Intent();
                        intent.putExtra(PARAM_TOPIC_TITLE, model.mTopicTitle);
                        intent.putExtra(PARAM_TOPIC_ID, model.mTopicId);
                        setResult(RESULT_SELECT_TOPIC, intent);
                        finish();
                    }
                }
            }
        });
        findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mManager != null) mManager.onDestroy();
    }

    /**
     * Handles the first page: setData replaces any rows, and the page size is passed to
     * hasMoreData, whose answer tells the adapter whether to keep offering more.
     */
    private Response.Listener<TopicListModel> getResponseListener() {
        return new Response.Listener<TopicListModel>() {
            @Override
            public void onResponse(TopicListModel model) {
                if (model != null && mAdapter != null) {
                    mAdapter.setData(model.mLists);
                    mAdapter.onDataReady(mManager.hasMoreData(model.mLists.size()));
                }
            }
        };
    }

    /**
     * Appends a later page. A null or empty page ends paging through onDataReady(false) instead of
     * adding rows.
     */
    private Response.Listener<TopicListModel> getLoadMoreListener() {
        return new Response.Listener<TopicListModel>() {
            @Override
            public void onResponse(TopicListModel model) {
                if (model != null && model.mLists.size() != 0) {
                    if (mAdapter != null) {
                        mAdapter.addData(model.mLists);
                        mAdapter.onDataReady(mManager.hasMoreData(model.mLists.size()));
                    }
                } else {
                    mAdapter.onDataReady(false);
                }
            }
        };
    }

    /**
     * Every request error becomes a new, empty Exception, so the VolleyError's details are not
     * passed to the adapter.
     */
    private Response.ErrorListener getErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mAdapter.onException(new Exception());
            }
        };
    }
}
