/*
 * Supplies SimpleSelectorItemView as the row view that the BaseListAdapter base class obtains
 * through its newItemView hook, built from the context it is handed.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;

import com.talrolia.ezgc.adapter.BaseListAdapter;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.ui.view.SimpleSelectorItemView;

public class SimpleSelectorAdapter extends BaseListAdapter {

    public SimpleSelectorAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseListItemView newItemView(Context context) {
        return new SimpleSelectorItemView(context);
    }

}
