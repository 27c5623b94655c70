/*
 * Wires annotation injection and app-state bookkeeping into the activity lifecycle. Creation
 * applies Page and field annotations, registers the activity and initializes CommonUtil. Resume
 * retries unresolved fields before super.onResume and marks itself top, pause clears the top mark,
 * and destroy unregisters the activity.
 */
package com.baidu.common.util;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Field;

public class BaseActivity extends Activity {

    static private final ApplicationStateManager asm = ApplicationStateManager
            .getInstance();

    Field[] failedFileds;

    @Override
    protected void onResume() {
        reroadFields();
        super.onResume();
        asm.setTopActivity(this);
    }

    protected void reroadFields() {
        Annotation.reroadFields(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        asm.setTopActivity(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Annotation.doCreate(this);
        asm.addActivity(this);
        CommonUtil.init(getApplication());
    }

    @Override
    protected void onDestroy() {
        asm.removeActivity(this);
        super.onDestroy();
    }

}
