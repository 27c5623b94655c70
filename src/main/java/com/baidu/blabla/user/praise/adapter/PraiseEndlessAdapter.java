/*
 * Wraps a new PraiseAdapter in EndlessAdapter and forwards setData and addData to it. Each forward
 * casts the wrapped adapter back to PraiseAdapter, the type this constructor passes to super.
 */
package com.baidu.blabla.user.praise.adapter;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.user.praise.model.UserPraiseModel;

import java.util.List;

public class PraiseEndlessAdapter extends EndlessAdapter {

    public PraiseEndlessAdapter(Context context) {
        super(new PraiseAdapter(context), context);
    }

    public void addData(List<UserPraiseModel> list) {
        ((PraiseAdapter) getWrappedAdapter()).addData(list);
    }

    public void setData(List<UserPraiseModel> list) {
        ((PraiseAdapter) getWrappedAdapter()).setData(list);
    }
}
