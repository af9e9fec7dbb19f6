/*
 * Lists SingleProductInfo search results with the same fmcg_single_product_item row layout used
 * for the cargo list's children, showing each product's name and a save-state icon. The list
 * passed in is kept by reference, so the caller's changes appear after notifyDataSetChanged. It
 * must not be null, because getCount reads its size directly.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.fmcg.model.SingleProductInfo;

import java.util.List;

public class SingleProductSearchAdapter extends BaseAdapter {

    private Context mContext;
    
    private List<SingleProductInfo> mSingleProductList;

    public SingleProductSearchAdapter(Context context, List<SingleProductInfo> data) {
        mContext = context;
        mSingleProductList = data;
    }

    @Override
    public int getCount() {
        return mSingleProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSingleProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleProductInfo info = mSingleProductList.get(position);
        if (convertView == null) {
            // Inflated without a parent; because both the name and the icon are set on every call,
            // a recycled row keeps nothing from its earlier position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fmcg_single_product_item, null);
        }
        TextView singleProductName = ((TextView) convertView.findViewById(R.id.fmcg_single_product_item_label));
        singleProductName.setText(info.getName());

        ImageView singleProductControl = ((ImageView) convertView.findViewById(R.id.fmcg_single_product_item_control));
        // Saved products show the fmcg_product_cargo_item_yes drawable and all others the
        // fmcg_product_cargo_compile drawable, matching the cargo list's child rows.
        if (info.isSave()) {
            singleProductControl.setImageResource(R.drawable.fmcg_product_cargo_item_yes);
        } else {
            singleProductControl.setImageResource(R.drawable.fmcg_product_cargo_compile);
        }
        
        return convertView;
    }

}
