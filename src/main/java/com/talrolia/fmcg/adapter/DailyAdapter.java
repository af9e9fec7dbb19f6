/*
 * Supplies DailListItemView as the row view of a BaseListAdapter list; everything else about the
 * list stays with the base class.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;

import com.talrolia.ezgc.adapter.BaseListAdapter;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.ui.view.DailListItemView;

/**
 * Rows are DailListItemView; all other list behavior comes from BaseListAdapter.
 */
public class DailyAdapter extends BaseListAdapter {

    public DailyAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseListItemView newItemView(Context context) {
        // Each call builds a new row view, and this adapter keeps no state of its own.
        return new DailListItemView(context);
    }

}
