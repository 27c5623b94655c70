/*
 * Builds the image URL for an image id plus the shared link parameters and queues a cacheable
 * PictureRequest on the shared Volley queue. The parsed PictureModel or an error is delivered
 * asynchronously to the given listeners. The class also holds a model that callers set, and it can
 * order picture items by album id.
 */
package com.baidu.blabla.lemma.manager;

import com.android.volley.Response;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.lemma.model.PictureItemModel;
import com.baidu.blabla.lemma.model.PictureModel;
import com.baidu.blabla.lemma.network.PictureRequest;
import com.baidu.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

public class PictureManager extends BaseManager {

    private static final String TAG = "PictureManager";

    private static final String URL_KEY_APP = "app";

    public PictureModel mModel;

    public void doRequest(Response.Listener<PictureModel> listener, Response.ErrorListener errorListener,
            String imageId) {

        final String url = "http://baike.baidu.com/client/image" + "/" + imageId + "?" + this.linkParams();

        PictureRequest request = new PictureRequest(url, listener, errorListener);
        // Lets Volley answer from its cache, using the cache entry that PictureRequest builds from
        // the response headers.
        request.setShouldCache(true);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);

    }

    /**
     * Starts from the common parameters and adds app=0 when one or more arguments are passed; only
     * their count matters, not their values.
     */
    protected static TreeMap<String, String> buildOwnParams(String... params) {
        TreeMap<String, String> map = buildCommonParams();
        if (params.length > 0)
            map.put(URL_KEY_APP, "0");
        return map;
    }

    public void setModel(PictureModel model) {
        mModel = model;
    }

    public void sortPictureItemList(ArrayList<PictureItemModel> list) {
        Comparator<PictureItemModel> comparator = new Comparator<PictureItemModel>() {
            @Override
            public int compare(PictureItemModel lhs, PictureItemModel rhs) {
                // A negative result puts lhs first, e.g. album ids 2 and 5 give -3, so 5, 2, 5
                // sorts to 2, 5, 5.
                return lhs.mAlbumId - rhs.mAlbumId;
            }
        };

        // Sorts in place, ascending by mAlbumId. Collections.sort is stable, so items with equal
        // ids keep their order.
        Collections.sort(list, comparator);
    }
}
