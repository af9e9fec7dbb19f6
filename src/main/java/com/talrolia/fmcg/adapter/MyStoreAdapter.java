/*
 * Lists ShopInfo entries as MyStoreListItemView rows, reading straight from the list given to the
 * constructor. getView reuses a recycled row when one is offered. It decides whether the row's
 * route-name header shows by comparing the shop's route id with the previous entry's. Shops that
 * share a route and sit next to each other therefore form one group under a single header.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.ui.view.MyStoreListItemView;

import java.util.List;

/**
 * MyStore adapter.
 */
public class MyStoreAdapter extends BaseAdapter {
    /**
     * Context. 
     */
    private Context mContext;

    /**
     * MyStore data.
     */
    private List<ShopInfo> mShopInfoList;

    private int mType;

    public void setmType(int type) {
        mType = type;
    }

    /**
     * The list reference is stored, not copied, so changes the caller makes to it appear once
     * notifyDataSetChanged is called.
     */
    public MyStoreAdapter(Context context, List<ShopInfo> infoList) {
        this.mContext = context;
        this.mShopInfoList = infoList;

    }

    @Override
    public int getCount() {
        return mShopInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShopInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopInfo shop = mShopInfoList.get(position);
        // A recycled row is reused as is; since every branch below calls either showRouteName or
        // hideRouteName, its earlier header state never carries over.
        if (convertView == null) {
            convertView = new MyStoreListItemView(mContext);
        }

        // Show the route name only where the route changes.
        if (position == 0) {
            ((MyStoreListItemView) convertView).showRouteName();
        }
        else {
            long lastRouteId = mShopInfoList.get(position - 1).getRouteId();
            long currentRouteId = shop.getRouteId();
                                
            if(lastRouteId != currentRouteId)
            {
                // Ids at or below zero both count as having no route, so consecutive unrouted
                // shops get no header even when their ids differ: -1 then 0 hides it, while 0 then
                // 7 shows it.
                if ((lastRouteId <= 0) && (currentRouteId <= 0)) {
                    ((MyStoreListItemView) convertView).hideRouteName();
                }
                else{
                    ((MyStoreListItemView) convertView).showRouteName();
                }
            }
            else
            {
                ((MyStoreListItemView) convertView).hideRouteName();
            }
        }
        ((MyStoreListItemView) convertView).updateView(shop);

        return convertView;
    }

}
