/*
 * List row for one InterestInfo that shows its name and address. getListItemViewLayoutRes supplies
 * the layout for BaseListItemView, and updateView finds the two text views in it through
 * findSubItemViewById and fills them.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.InterestInfo;

public class InterestListItemView extends BaseListItemView {

    public InterestListItemView(Context context) {
        super(context);
    }

    @Override
    public void updateView(Object data, int position) {
        TextView name = (TextView) super.findSubItemViewById(R.id.interest_name);
        TextView address = (TextView) super.findSubItemViewById(R.id.interest_address);
        // The data must be an InterestInfo, and any other type throws ClassCastException.
        InterestInfo interestInfo = (InterestInfo) data;
        name.setText(interestInfo.getName());
        address.setText(interestInfo.getAddress());
    }

    @Override
    public int getListItemViewLayoutRes() {
        return R.layout.interest_list_item;
    }
}
