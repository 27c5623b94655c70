/*
 * A title-bar layout that inflates its children into itself, keeps the Context that created it,
 * and wires the left view as a home button. Its click listeners reach the hosting Context through
 * INavigationBarHelper to hide the more-tools panel or show the search bar. ILemmaInfo declares
 * the accessors for an entry's ids, title description and LemmaInfo.
 */
package com.baidu.blabla.lemma.dao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.blabla.R;

public class LemmaNavigationRelative extends RelativeLayout {

    /**
     * Implemented by the hosting context so the bar can toggle that host's more-tools panel and
     * search bar.
     */
    public interface INavigationBarHelper {

        void setMoreToolsVisiable(boolean visiable);

        void setSearchBarVisiable(boolean visiable);
    }

    public interface ILemmaInfo {
        int getLemmaId();

        int getSubLemmaId();

        String getLemmaTitleDesc();

        LemmaInfo getLemmaInfo();
    }

    private ImageButton mHomeButton;
    private ImageButton mMoreOpButton;
    private ImageButton mSearchButton;
    private ImageButton mAddBaikeButton;

    private boolean mIsAdded = false;

    private Context mContext;

    OnClickListener searchClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides more tools only if the host implements the helper, but the next call casts
            // getContext() unconditionally, so the host must implement INavigationBarHelper.
            if(mContext instanceof INavigationBarHelper) {
                ((INavigationBarHelper)mContext).setMoreToolsVisiable(false);
            }
            ((INavigationBarHelper)getContext()).setSearchBarVisiable(true);
        }
    };


    OnClickListener homeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // When the host does not implement the helper, a home click does nothing.
            if(mContext instanceof INavigationBarHelper) {
                ((INavigationBarHelper)mContext).setMoreToolsVisiable(false);
            }
        }
    };

    public LemmaNavigationRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children here, which findViewById
        // below relies on, so it must come first.
        inflate(context, R.layout.layout_title_bar_, this);
        mContext = context;

        mHomeButton = (ImageButton) findViewById(R.id.left_view);
        // The view with id left_view serves as the home button.
        mHomeButton.setOnClickListener(homeClickListener);
    }
}
