/*
 * Holds a RecyclerView item's root view and exposes it through getRootView for binding by an
 * adapter.
 */
package com.evdarix.mlks.core.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;

    public ItemViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }
}
