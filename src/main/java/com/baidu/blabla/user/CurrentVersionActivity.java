/*
 * About screen: shows the app's version name under an "about" title, and the back button closes
 * it.
 */
package com.baidu.blabla.user;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.common.util.AppInfoUtil;

public class CurrentVersionActivity extends SlidingBackActivity {
	private TextView current_version ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts requestWindowFeature only before setContentView, so this call must stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.current_version);
		initView();
	}
	@Override
	protected void initView() {
		current_version = (TextView) findViewById(R.id.current_version);
		 TextView title = (TextView) findViewById(R.id.category_pin);
		title.setText("关于");
		// The version name is read through the application context and shown with a leading space.
		current_version.setText(" "+ AppInfoUtil.getVersionName(CurrentVersionActivity.this.getApplicationContext()));
		// 返回按钮
		findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}


}
