/*
 * Puts a ListView under the pull-to-refresh behaviour. The list is built from this layout's
 * attributes, the header is added to it as an unselectable header view, and a pull may start only
 * while the list's first row is fully in view.
 */
package com.baidu.blabla.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled down to refresh. The pull header is the list's first header
 * view, so it is list position 0 and the rows (and headers added later) follow it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list takes this layout's attributes (divider, selector, ...), but not its id.
        ListView listView = new ListView(context, attrs);
        // Code that looks up the standard list id finds this list.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addHeaderToRefreshableView(ListView refreshableView, View header) {
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Because the header is not selectable, it cannot be clicked or focused. It still counts
        // in list positions, so the first adapter row arrives at listeners as position 1.
        refreshableView.addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // An empty or not-yet-laid-out list allows a pull. Otherwise the first child must not sit
        // above the top padding: with a padding of 10, a child top of 10 is ready and 4 is not.
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
