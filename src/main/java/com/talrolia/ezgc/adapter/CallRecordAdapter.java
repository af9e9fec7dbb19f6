/*
 * Lists call records, using CallRecordItemView as the row view that newItemView creates for
 * BaseListAdapter.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.CallRecordItemView;

public class CallRecordAdapter extends BaseListAdapter {
    public CallRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseListItemView newItemView(Context context) {
        return new CallRecordItemView(context);
    }
}
