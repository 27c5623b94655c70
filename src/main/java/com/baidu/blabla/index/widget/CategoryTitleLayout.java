/*
 * Provides a fixed-height list-row header that forwards clicks on its eight category views to one
 * external listener and animates its inner lines from a scroll-like bottom value. The constructor
 * inflates the layout into this view, looks up the views that animate and reset touch, and sets
 * list-row layout params. onLayout caches the real height in mHeight, and animate divides by it.
 * animate should therefore only be called after the first layout pass. reset restores the fully
 * shown state.
 */
package com.baidu.blabla.index.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.baidu.blabla.R;
import com.baidu.common.util.DeviceUtil;

public class CategoryTitleLayout extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = "CategoryTitleLayout";

    /**
     * Rendered height, copied on every layout pass; it stays 0 until the view has been laid out
     * once.
     */
    public int mHeight;

    private View mMiddleLine;
    private View mFirstLineContainer;
    private View mSecondLineContainer;
    private View mHorizonLine;
    private View mLineContainer;
    private View mLeftPoint;
    private View mRightPoint;

    /**
     * Receives every category click; while it is null, clicks are dropped.
     */
    private OnClickListener mListener;

    public CategoryTitleLayout(Context context) {
        this(context, null);
    }

    public CategoryTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become children of this layout; every
        // findViewById below depends on this having run first.
        LayoutInflater.from(context).inflate(R.layout.widget_title_category_layout, this, true);
        findViewById(R.id.drama).setOnClickListener(this);
        findViewById(R.id.movie).setOnClickListener(this);
        findViewById(R.id.star).setOnClickListener(this);
        findViewById(R.id.show).setOnClickListener(this);
        findViewById(R.id.cartoon).setOnClickListener(this);
        findViewById(R.id.game).setOnClickListener(this);
        findViewById(R.id.fiction).setOnClickListener(this);
        findViewById(R.id.live).setOnClickListener(this);

        mFirstLineContainer = findViewById(R.id.first_line);
        mSecondLineContainer = findViewById(R.id.second_line);
        mHorizonLine = findViewById(R.id.line_h);
        mLineContainer = findViewById(R.id.line_container);
        mMiddleLine = findViewById(R.id.middle_line);
        mLeftPoint = findViewById(R.id.point4);
        mRightPoint = findViewById(R.id.point5);
        // AbsListView.LayoutParams is used because the view is meant to sit in a list, full width
        // and 180dp high regardless of any XML size.
        setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT , DeviceUtil.dipToPx(context, 180.0F)));
        setBackgroundResource(R.drawable.bg_title_background);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Read on every layout so that animate always scales against the current size.
        mHeight = getHeight();
    }

    /**
     * Maps bottom against the cached height. With mHeight 300, the second line fades in from bottom 50 to
     * 150. Above 150, the points hide, the horizontal line scales from 0 to 1 over 150..300, and
     * the first line fades in over 200..300. Values are clamped only at 0, so bottom above mHeight
     * gives values above 1.
     */
    public void animate(int bottom){
        if(bottom > mHeight / 2){
            // The points stay hidden until reset() is called, even if bottom drops back below half.
            mRightPoint.setVisibility(View.GONE);
            mLeftPoint.setVisibility(View.GONE);
            // Example with mHeight 300 and bottom 240: 3*240/300-2 = 0.4 alpha for the first line.
            float alpha = 3f * bottom / mHeight - 2;
            if(alpha < 0f){
                alpha = 0;
            }
            mFirstLineContainer.setAlpha(alpha);
            alpha = 2f * bottom / mHeight - 1;
            if(alpha < 0f){
                alpha = 0;
            }
            mHorizonLine.setScaleX(alpha);
            // alpha reaches 0.5 at three quarters of mHeight. Below that, only the middle line
            // grows. Example: bottom 180 of 300 gives alpha 0.2, middle scaleY 0.4 and the
            // container at 0. Above it, the container grows from 0 to 1.
            if(alpha >= 0.5){
                mLineContainer.setScaleY(2 * alpha - 1);
                mMiddleLine.setScaleY(1f);
            }else{
                mLineContainer.setScaleY(0f);
                mMiddleLine.setScaleY(2 * alpha);
            }
        }else{
            // Example with mHeight 300 and bottom 100: 3*100/300-0.5 = 0.5 alpha for the second
            // line.
            float alpha = 3f * bottom / mHeight - 0.5f;
            if(alpha < 0f){
                alpha = 0;
            }
            mSecondLineContainer.setAlpha(alpha);
        }

    }
    public void reset(){
        // setAlpha and setScaleX/Y exist only from API 11, so on older devices reset leaves
        // everything, including the points, untouched.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mFirstLineContainer.setAlpha(1f);
            mSecondLineContainer.setAlpha(1f);
            mHorizonLine.setScaleX(1f);
            mLineContainer.setScaleY(1f);
            mMiddleLine.setScaleY(1f);
            mRightPoint.setVisibility(View.VISIBLE);
            mLeftPoint.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        // Clicks from all eight category views go to the same listener, which must tell them apart
        // by the view or its id.
        if (mListener != null && v != null) {
            mListener.onClick(v);
        }
    }
}
