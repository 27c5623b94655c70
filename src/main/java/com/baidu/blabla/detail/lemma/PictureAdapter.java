/*
 * Supplies the pages of the picture pager from one of two lists, and isWeb decides which list
 * getCount and instantiateItem read. setUrlList selects the local list of direct URLs, while
 * setUrlListFromWeb selects the list of image ids that are turned into URLs. Callers call
 * notifyDataSetChanged after either setter. Each page is a PictureView loaded through the shared
 * image loader.
 */
package com.baidu.blabla.detail.lemma;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.detail.lemma.model.PictureItemModel;
import com.baidu.blabla.detail.lemma.widget.PictureView;
import com.baidu.blabla.detail.model.TypeImageListModel;
import com.baidu.common.util.NetworkUtil;

import java.util.List;

public class PictureAdapter extends PagerAdapter {

    protected Context mContext;

    /**
     * 图片网址列表
     */
    protected List<TypeImageListModel> mUrlList;
    protected List<PictureItemModel> mUrlListFromWeb;
    /**
     * Set only by the two list setters, so the most recent call decides the mode.
     */
    private Boolean isWeb = false;

    private View mCurrentView;

    public PictureAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Returns 0 while the selected list is null, so the pager shows no pages.
        int count = 0;
        if(!isWeb){
            if (mUrlList != null) {
                count = mUrlList.size();
            }
        } else {
            if (mUrlListFromWeb != null) {
                count = mUrlListFromWeb.size();
            }
        }
        
        return count;
    }

    
    public void  setUrlListFromWeb(List<PictureItemModel> list){
        mUrlListFromWeb = list;
        isWeb = true;
    }
    /**
     * Set data to show
     */
    public void setUrlList(List<TypeImageListModel> list) {
        mUrlList = list;
        isWeb = false;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageView = null;
        if(!isWeb){
            // Positions outside the list get a bare View, which is not added to the container.
            if (position >= 0 && mUrlList != null && mUrlList.size() > position) {
                imageView = new PictureView(mContext);
                ((PictureView) imageView).setScaleType(ImageView.ScaleType.CENTER);
                container.addView(imageView);
                // When the entry is null or the device is offline, a toast is shown and the page
                // stays an empty centered view.
                if (mUrlList.get(position) != null && NetworkUtil.instance().isNetworkAvailable()) {
                    ((PictureView) imageView).setScaleType(ImageView.ScaleType.MATRIX);
                    ((PictureView) imageView).setImageUrl(mUrlList.get(position).mPic, ImageLoaderManager.getInstance().getImageLoader());
                } else {
                    Toast.makeText(mContext, R.string.http_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                imageView = new View(mContext);
            }
        } else {
            if (position >= 0 && mUrlListFromWeb != null && mUrlListFromWeb.size() > position) {
                imageView = new PictureView(mContext);
                ((PictureView) imageView).setScaleType(ImageView.ScaleType.CENTER);
                container.addView(imageView);
                // Web pages build their URL from the item's image id and load it without a network
                // check.
                if (mUrlListFromWeb.get(position) != null ) {
                    ((PictureView) imageView).setScaleType(ImageView.ScaleType.MATRIX);
                    ((PictureView) imageView).setImageUrl(("http://imgsrc.baidu.com/baike/pic/item/" + mUrlListFromWeb.get(position).mImageId) + ".jpg", ImageLoaderManager.getInstance().getImageLoader());
                }
            } else {
                imageView = new View(mContext);
            }
        }
        return imageView;
    }
    
    @Override  
    public void setPrimaryItem(ViewGroup container, int position, Object object) {  
        // Keeps the view the pager currently shows, which getPrimaryItem returns.
        mCurrentView = (View) object;  
        super.setPrimaryItem(container, position, object);  
    }  

    public View getPrimaryItem() {  
        return mCurrentView;  
    }  
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }
}
