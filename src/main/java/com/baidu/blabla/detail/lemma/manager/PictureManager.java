/*
 * Fetches one picture's details: doRequest builds the image URL, wraps it in a PictureRequest and
 * adds it to the shared request queue, and the parsed PictureModel goes to the given listener.
 * setModel keeps a model in a public field.
 */
package com.baidu.blabla.detail.lemma.manager;

import com.android.volley.Response;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.detail.lemma.model.PictureModel;
import com.baidu.blabla.detail.lemma.network.PictureRequest;
import com.baidu.common.util.LogUtil;

public class PictureManager extends BaseManager {

    private static final String TAG = "PictureManager";

    public PictureModel mModel;

    public void doRequest(
            Response.Listener<PictureModel> listener,
            Response.ErrorListener errorListener,
            String pictureId) {

        String url = "http://baike.baidu.com/client/image/" + pictureId + "?" + linkParams();

        PictureRequest request = new PictureRequest(url, listener, errorListener);

        // Lets Volley reuse a stored reply under the cache headers that PictureRequest attaches.
        request.setShouldCache(true);

        LogUtil.d(TAG, request.toString());

        RequestManager.getRequestQueue().add(request);
    }

    public void setModel(PictureModel model) {
        mModel = model;
    }
}
