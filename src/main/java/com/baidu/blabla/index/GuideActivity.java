/*
 * Shows a three-page swipeable introduction in a ViewPager. The pages are inflated up front and
 * handed to GuideAdapter as a list. Only the third page has a button, which stores first_boot as
 * false, opens MainActivity and finishes this screen.
 */
package com.baidu.blabla.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.index.widget.GuideAdapter;
import com.baidu.common.util.PreferenceHelper;

import java.util.ArrayList;

public class GuideActivity extends BlablaActivity {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        initView();
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        ArrayList<View> viewList = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root layout params from the XML are not applied here;
        // the detached views go to the pager's adapter.
        viewList.add(inflater.inflate(R.layout.layout_guide_page1, null));
        viewList.add(inflater.inflate(R.layout.layout_guide_page2, null));
        View lastView = inflater.inflate(R.layout.layout_guide_page3, null);
        lastView.findViewById(R.id.btn_guide_checkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance().putBoolean("first_boot", false);
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            }
        });
        viewList.add(lastView);
        GuideAdapter adapter = new GuideAdapter(this, viewList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
    }
}
