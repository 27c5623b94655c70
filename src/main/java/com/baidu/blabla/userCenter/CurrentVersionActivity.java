/*
 * An About screen that shows the app's version name under a "关于" title and closes when the left
 * header view is tapped.
 */
package com.baidu.blabla.userCenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.common.util.AppInfoUtil;

public class CurrentVersionActivity extends SlidingBackActivity {
    private TextView current_version;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.current_version);
        initView();
    }

    protected void initView() {
        current_version = (TextView)findViewById(R.id.current_version);
        TextView title = (TextView)findViewById(R.id.category_pin);
        title.setText("关于");
        // The version text is read from the application Context on each creation and gets a
        // leading space.
        current_version.setText(" " + AppInfoUtil.getVersionName(getApplicationContext()));
        findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
