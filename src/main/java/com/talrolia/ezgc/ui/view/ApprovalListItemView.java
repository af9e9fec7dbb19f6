/*
 * List row with two modes chosen by mSelect. For any value other than 400040035, the data is a
 * PendingBiz whose creator, title, date and process instance id are shown and kept. For that
 * value, the data is an SmmPerson shown as a single numbered title line, with the other fields
 * hidden. getPid returns the id of the last PendingBiz shown.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.SmmPerson;
import com.talrolia.ezgc.utils.StringUtil;

public class ApprovalListItemView extends BaseListItemView {
    
    private String title;
    private String name;
    private String date;
    private long pId = 0L;
    
    private int mSelect;
    private String[] smsPersonType;
    
    /**
     * Must be set before updateView, since it decides which model type the data is cast to.
     */
    public void setSelect(int select){
        this.mSelect = select;
    }

    public ApprovalListItemView(Context context) {
        super(context);
    }

    public void updateView(Object data, int position) {
        TextView title_tv = (TextView) findSubItemViewById(R.id.esale_title);
        TextView name_tv = (TextView) findSubItemViewById(R.id.esale_name);
        name_tv.setVisibility(View.VISIBLE);
        TextView time = (TextView) findSubItemViewById(R.id.esale_time);
        if(mSelect != 400040035) {
            PendingBiz pb = (PendingBiz) data;
            this.pId = pb.proInsId;
            this.name = pb.creator;
            this.title = pb.title;
            this.date = pb.applyDate;
            name_tv.setText(name);
            time.setText(date);
        } else {
            SmmPerson person = (SmmPerson) data;
            if(smsPersonType == null) {
                // The type labels are loaded once per view and then reused.
                smsPersonType = mContext.getResources().getStringArray(R.array.smsPersonType);
            }
            if(StringUtil.isEmpty(person.getName())) {
                // Person types start at 1, so the label index is type minus one. Example: position
                // 0 with no name and type 2 gives 1. followed by label index 1, a dash and the
                // phone number.
                title = new StringBuilder(String.valueOf(position + 1)).append(". ")
                        .append(smsPersonType[person.getPersonType() - 1]).append("-")
                        .append(person.getPhoneNum()).toString();
            } else {
                title = new StringBuilder(String.valueOf(position + 1)).append(". ")
                        .append(person.getName())
                        .append("-")
                        .append(smsPersonType[person.getPersonType() - 1])
                        .append("-")
                        .append(person.getPhoneNum()).toString();
            }
            ImageView jiantou = (ImageView) findSubItemViewById(R.id.esale_detail);
            jiantou.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            name_tv.setVisibility(View.GONE);
        }
        
        title_tv.setText(title);
        
    }
    
    /**
     * Stays 0 until a PendingBiz row is shown; SmmPerson rows do not change it.
     */
    public long getPid() {
        return pId;
    }
    
    @Override
    public int getListItemViewLayoutRes() {
        return R.layout.esale_item;
    }
}
