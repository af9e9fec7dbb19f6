/*
 * Orders shops by route, then by name. Shops with the same route id compare by the first pinyin
 * spelling of their shop names. Shops with route id 0 sort after all others. Shops on two
 * different nonzero routes compare by the pinyin of their route names, so two routes whose names
 * give the same spelling compare as 0. A null on either side compares as equal.
 */
package com.talrolia.fmcg.util;

import android.content.Context;

import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ShopInfo;

import java.util.Comparator;

public class MyStoreRouteSort implements Comparator<ShopInfo> {
	private Context mContext;
	
	public MyStoreRouteSort(Context context) {
		mContext = context;
	}

	@Override
	public int compare(ShopInfo obj0, ShopInfo obj1) {
		int ret = 0;
		if(obj0 == null || obj1 == null)
			return ret;
		
		// The PinyinUtil instance is fetched on every compare, using the stored context.
		PinyinUtil pinyinUtil = PinyinUtil.getInstance(mContext);
		
		// This includes two shops that both have route id 0, which are then ordered by name among
		// themselves.
		if (obj0.getRouteId() == obj1.getRouteId()) {
			String[] quanPins0 = pinyinUtil.getPinyins(obj0.getShopName());
			String[] quanPins1 = pinyinUtil.getPinyins(obj1.getShopName());
			
			String quanPin0 = quanPins0[0];
			String quanPin1 = quanPins1[0];
			
			ret = compareString(quanPin0, quanPin1);
		}else if(obj0.getRouteId() == 0){
			ret = 1;
		}else if(obj1.getRouteId() == 0){
			ret = -1;
		}else {
			// Only the first spelling of each route name takes part.
			String[] quanPins0 = pinyinUtil.getPinyins(obj0.getRouteName());
			String[] quanPins1 = pinyinUtil.getPinyins(obj1.getRouteName());
			
			String quanPin0 = quanPins0[0];
			String quanPin1 = quanPins1[0];
			
			ret = compareString(quanPin0, quanPin1);
		}
		
		return ret;
	}
	
	/**
	 * An empty left string gives -1 unless both are empty. An empty right string gives 1 unless
	 * both are empty. So ("", "b") is -1 and ("b", "") is 1.
	 */
	private int compareString(String quanPin1, String quanPin2) {
		int ret = -1;
		if (StringUtil.isEmpty(quanPin1)) {
			if (StringUtil.isEmpty(quanPin2)) {
				ret = 0;
			}
		} else {
			if (StringUtil.isEmpty(quanPin2)) {
				ret = 1;
			} else {
				// For example, "chang" against "bei" gives 1 from the first characters alone.
				// "bei" against "bai" share 'b' and are decided by compareTo.
				char aChar = quanPin1.charAt(0);
				char bChar = quanPin2.charAt(0);

				if(aChar<bChar){
					ret = -1;
				}else if(aChar>bChar){
					ret = 1;
				}else{
					int aLength = quanPin1.length();
					int bLength = quanPin2.length();
					if (aLength == 0) {
						if (bLength == 0)
							ret = 0;
					} else {
						if (bLength == 0)
							ret = 1;
						else {
							ret = quanPin1.compareTo(quanPin2);
						}
					}
				}
				
			}
		}
		return ret;
	}
}
