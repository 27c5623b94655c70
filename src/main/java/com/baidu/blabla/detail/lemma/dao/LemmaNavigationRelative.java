/*
 * Custom title bar that inflates its own layout and wires the left button to a click listener. It
 * reaches its host only through INavigationBarHelper, which the context passed in is expected to
 * implement, to toggle the search bar and the more-tools panel.
 */
package com.baidu.blabla.detail.lemma.dao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.blabla.R;

public class LemmaNavigationRelative extends RelativeLayout {
    private boolean mIsAdded = false;

    private ImageButton mHomeButton;
    private ImageButton mAddBaikeButton;
    private ImageButton mSearchButton;
    private ImageButton mMoreOpButton;
    private Context mContext;

    public interface  INavigationBarHelper{
        public void setSearchBarVisiable(boolean isVisiable);

        public void setMoreToolsVisiable(boolean isVisiable);
    }

    public interface ILemmaInfo{
        public String getLemmaTitleDesc();

        public LemmaInfo getLemmaInfo();

        public int getLemmaId();

        public int getSubLemmaId();
    }

    public LemmaNavigationRelative(Context context, AttributeSet attr) {
        super(context, attr);

        // Inflating with this view as root must come before findViewById, since the button only
        // exists in the inflated layout.
        inflate(context, R.layout.layout_title_bar_, this);

        mContext = context;

        mHomeButton = (ImageButton)findViewById(R.id.left_view);

        mHomeButton.setOnClickListener(homeClickListener);
    }

    /**
     * Hides the tools panel if the context supports it, then asks the context to show the search
     * bar.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(mContext instanceof INavigationBarHelper){
                ((INavigationBarHelper)mContext).setMoreToolsVisiable(false);
            }
            ((INavigationBarHelper)getContext()).setSearchBarVisiable(true);
        }
    };

    /**
     * Only hides the tools panel, and does nothing when the context does not implement
     * INavigationBarHelper.
     */
    View.OnClickListener homeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(mContext instanceof INavigationBarHelper){
                ((INavigationBarHelper)mContext).setMoreToolsVisiable(false);
            }
        }
    };

}
