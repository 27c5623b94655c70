/*
 * Lets subclasses change one part of a ListAdapter while every other call goes straight to the
 * wrapped adapter. The constructor registers an observer on the wrapped adapter, which turns its
 * change and invalidation calls into the same calls on this wrapper's own observers. A list bound
 * to the wrapper therefore refreshes when the wrapped data changes, without anyone having to
 * notify the wrapper.
 */
package com.baidu.blabla.base.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * An adapter that hands every call to the wrapped adapter, so subclasses change only what they
 * need. The wrapped adapter's data-set changes are passed on to the lists showing this wrapper.
 */
public class AdapterWrapper extends BaseAdapter {

    private ListAdapter wrapped;

    public AdapterWrapper(ListAdapter wrapped) {
        this.wrapped = wrapped;
        // The wrapped adapter must not be null. The observer is never unregistered, so it lives as
        // long as the wrapped adapter keeps it.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    /**
     * View types are passed through unchanged, so recycled views keep matching the wrapped
     * adapter's getView.
     */
    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrapped.getView(position, convertView, parent);
    }

    /**
     * Gives subclasses the inner adapter, for example so they can map positions back to it.
     */
    protected ListAdapter getWrappedAdapter() {
        return wrapped;
    }
}
