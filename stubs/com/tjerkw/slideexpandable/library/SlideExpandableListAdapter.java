// Small replacement for the slide-expandable list library (not served by a registry): wraps a list
// adapter so that each row's expandable view starts hidden and a tap on the row's toggle view shows or
// hides it; the open row is remembered by position.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class SlideExpandableListAdapter implements WrapperListAdapter {
    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private int openPosition = -1;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        final View expandable = view.findViewById(expandableViewId);
        View toggle = view.findViewById(toggleButtonId);
        if (expandable != null) {
            expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
            if (toggle != null) {
                toggle.setOnClickListener(v -> {
                    boolean open = expandable.getVisibility() != View.VISIBLE;
                    openPosition = open ? position : -1;
                    expandable.setVisibility(open ? View.VISIBLE : View.GONE);
                });
            }
        }
        return view;
    }

    @Override public ListAdapter getWrappedAdapter() { return wrapped; }
    @Override public boolean areAllItemsEnabled() { return wrapped.areAllItemsEnabled(); }
    @Override public boolean isEnabled(int position) { return wrapped.isEnabled(position); }
    @Override public void registerDataSetObserver(DataSetObserver observer) { wrapped.registerDataSetObserver(observer); }
    @Override public void unregisterDataSetObserver(DataSetObserver observer) { wrapped.unregisterDataSetObserver(observer); }
    @Override public int getCount() { return wrapped.getCount(); }
    @Override public Object getItem(int position) { return wrapped.getItem(position); }
    @Override public long getItemId(int position) { return wrapped.getItemId(position); }
    @Override public boolean hasStableIds() { return wrapped.hasStableIds(); }
    @Override public int getItemViewType(int position) { return wrapped.getItemViewType(position); }
    @Override public int getViewTypeCount() { return wrapped.getViewTypeCount(); }
    @Override public boolean isEmpty() { return wrapped.isEmpty(); }
}
