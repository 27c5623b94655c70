/*
 * Builds GET request URLs for one lemma id and queues them on the shared Volley queue from
 * RequestManager, for the lemma detail, the flower rank, a flower vote and adding or removing a
 * favorite. Results come back only through the Listener and ErrorListener passed to each call,
 * typed to the matching model. The vote needs a sign set through setVoteSign first.
 */
package com.baidu.blabla.detail.manager;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.detail.DetailRequest;
import com.baidu.blabla.detail.model.DetailAddFavorModel;
import com.baidu.blabla.detail.model.DetailModel;
import com.baidu.blabla.detail.model.FlowerRankModel;
import com.baidu.blabla.detail.model.FlowerVoteModel;
import com.baidu.common.util.LogUtil;

public class DetailManager extends BaseManager {
    private static final String TAG = "DetailManager";
    private String mLemmaId;
    /**
     * Sent as the tk parameter of the vote request; FlowerRankModel reads a field under the same
     * tk key. It stays null until setVoteSign is called.
     */
    private String mVoteSign;

    private static final String URL_KEY_VOTE_KEY = "tk";

    public long mTime;

    public DetailManager(String lemmaid) {
        mLemmaId = lemmaid;
    }

    public void setVoteSign(String sign) {
        mVoteSign =  sign;
    }
    
    /**
     * The lemma id is passed to linkParams under the lemma_id key, and the result is appended
     * after the question mark.
     */
    public void doRequest(Listener<DetailModel> listener, ErrorListener errListener) {
        String url = "http://baike.example/blabla/home/lemmadetail?"
                     + linkParams("lemma_id", mLemmaId);

        DetailRequest detailRequest = new DetailRequest(
                Request.Method.GET, url, listener,
                errListener);

        // Tagging with TAG lets callers cancel pending requests through the Volley queue by this
        // tag.
        detailRequest.setTag(TAG);
        LogUtil.d(TAG, detailRequest.toString());
        RequestManager.getRequestQueue().add(detailRequest);
    }
    
    public void doGetFlowerRankRequest(Listener<FlowerRankModel> listener, ErrorListener errListener) {
        String url = "http://baike.example/operation/api/blablastarflowerrank?" + linkParams("lemma_id", mLemmaId);
        BlablaJsonRequest<FlowerRankModel> rankRequest = new BlablaJsonRequest<FlowerRankModel>(Request.Method.GET, url, FlowerRankModel.class, listener, errListener);
        rankRequest.setTag(TAG);
        LogUtil.d(TAG, rankRequest.toString());
        RequestManager.getRequestQueue().add(rankRequest);
    }
    
    /**
     * Sends the lemma_id and tk pairs. This request gets no tag, so cancelling by TAG leaves it
     * queued.
     */
    public void doVoteFlowerRequest(Listener<FlowerVoteModel> listener, ErrorListener errListener) {
        String url = "http://baike.example/operation/api/blablastarflowervote?" + linkParams("lemma_id", mLemmaId,
                          URL_KEY_VOTE_KEY, mVoteSign);
        BlablaJsonRequest<FlowerVoteModel> request = new BlablaJsonRequest<FlowerVoteModel>(Request.Method.GET, url,
                FlowerVoteModel.class,
                listener, errListener);
        RequestManager.getRequestQueue().add(request);
    }

    public void doFavorRequest(Listener<DetailAddFavorModel> listener, ErrorListener errListener, boolean isAddFavor) {
        String url = "";
        // The flag chooses the add or the delete endpoint; both send type 1 and parse into
        // DetailAddFavorModel.
        if (isAddFavor) {
            url = "http://baike.example/blabla/user/addlemmafavo?" + linkParams("lemma_id", mLemmaId, "type", "1");
        } else {
            url = "http://baike.example/blabla/user/deletelemma?" + linkParams("lemma_id", mLemmaId, "type", "1");
        }
        BlablaJsonRequest<DetailAddFavorModel> favorRequest = new BlablaJsonRequest<DetailAddFavorModel>(
                Request.Method.GET,
                url,
                DetailAddFavorModel.class,
                listener, errListener);
        favorRequest.setTag(TAG);
        RequestManager.getRequestQueue().add(favorRequest);

    }
}
