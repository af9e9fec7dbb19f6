/*
 * Shows a call record as a list row. updateView copies the record's name, start and end times,
 * call time, call name and call number into six text views of call_record_item_view. The row
 * height wraps its content because isItemFixedHeight returns false.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.CallRecords;

public class CallRecordItemView extends BaseListItemView {

    public CallRecordItemView(Context context) {
        super(context);

    }

    @Override
    public int getListItemViewLayoutRes() {
        return R.layout.call_record_item_view;
    }

    @Override
    public void updateView(Object obj, int position) {
        // obj must be a non-null CallRecords. Each child view is looked up again on every bind
        // instead of being cached.
        CallRecords model = (CallRecords) obj;
        TextView temp = null;
        temp = (TextView) findSubItemViewById(R.id.mainNum);
        temp.setText(model.getName());

        temp = (TextView) findSubItemViewById(R.id.startTime);
        temp.setText(model.getStartTime());

        temp = (TextView) findSubItemViewById(R.id.endTime);
        temp.setText(model.getEndTime());

        temp = (TextView) findSubItemViewById(R.id.callTime);
        temp.setText(model.getCallTime());

        temp = (TextView) findSubItemViewById(R.id.callName);
        temp.setText(model.getCallName());

        temp = (TextView) findSubItemViewById(R.id.callNum);
        temp.setText(model.getCallNum());
    }

    @Override
    public boolean isItemFixedHeight() {
        return false;
    }


}
