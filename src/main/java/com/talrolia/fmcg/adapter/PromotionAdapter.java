/*
 * Shows PromotionsInfo entries as PromotionItemView rows, each updated with its entry and its
 * position. The adapter keeps a list of its own that setData refills, so the caller's list is
 * copied in rather than shared. getItem returns null and getItemId returns 0 for every position.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.ui.view.PromotionItemView;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts empty, so getCount is 0 until setData runs.
     */
    private List<PromotionsInfo> data = new ArrayList<PromotionsInfo>();

    public PromotionAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new PromotionItemView(mContext);
        }

        ((PromotionItemView) convertView).updateView(data.get(position),
                position);

        return convertView;
    }

    public void setData(List<PromotionsInfo> list) {
        if (data == null) {
            data = new ArrayList<PromotionsInfo>();
        }
        if (data != null) {
            data.clear();
        }
        // Replaces the contents with the elements of list; the caller still has to call
        // notifyDataSetChanged for the list view to redraw.
        data.addAll(list);
    }
}
