/* Stand-in for the Baidu feedback SDK (not served): its feedback list is a plain local screen. */
package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The feedback screen: one line of text.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("意见反馈");
        setContentView(textView);
    }
}
