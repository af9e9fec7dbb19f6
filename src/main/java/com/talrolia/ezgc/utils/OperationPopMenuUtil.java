/*
 * Builds vertical popup-menu bars as LinearLayouts inflated from layout resources, in three forms:
 * a row of icons, a list of text labels, and a single text item. The two list forms walk their
 * inputs by index. For each entry they pick a head, body or end background from its position,
 * inflate one item view and attach the listener at the same index. Background drawables are
 * resolved once per call and shared by every item of the same position type. Each call returns a
 * freshly inflated layout with no parent.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;

import java.util.List;

public class OperationPopMenuUtil {

	/**
	 * Each array holds one background per menu style, indexed by the icon overload's type_menu
	 * argument: index 0 for type 0, index 1 for type 1.
	 */
	private static int[] menuHeadItemBg = {R.drawable.group_list_longclick_head, R.drawable.longclick_down_head};
	private static int[] menuBodyItemBg = {R.drawable.group_list_longclick_body, R.drawable.longclick_down_body};
	private static int[] menuEndItemBg = {R.drawable.group_list_longclick_end, R.drawable.longclick_down_end};
	
	private static int[] menuTopItemBg = {R.drawable.group_top};
	private static int[] menuMiddleItemBg = {R.drawable.group_middle};
	private static int[] menuBottomItemBg = {R.drawable.group_bottom};
	
	/**
	 * Position markers for the first, middle and last item; the switches below only need the three
	 * values to differ.
	 */
	private static final byte HEAD = 0X10;
	private static final byte BODY = 0X20;
	private static final byte END = 0X30;
	
	/**
	 * set operation menu bar of icons
	 * @param context
	 * @param iconList
	 * @param listeners
	 * @param type_menu
	 * @return
	 */
	public static View getView(Context context, List<Integer> iconList, List<OnClickListener> listeners, int type_menu){

		LayoutInflater layoutInflater = LayoutInflater.from(context);

		View menuitemView = layoutInflater.inflate(
				R.layout.common_operation_pop_menuitem, null);

		View menuList = layoutInflater.inflate(R.layout.common_operation_pop_menu, null);

		LinearLayout linearlayout = (LinearLayout) menuList;

		Resources resources = context.getResources();
		
		Drawable menuHeadItemBgDrable = null; 
		Drawable menuBodyItemBgDrable = null;
		Drawable menuEndItemBgDrable = null; 
		
		// The three backgrounds are looked up once here and reused for every item in the loop.
		switch(type_menu){
		case 0:
			menuHeadItemBgDrable = resources.getDrawable(menuHeadItemBg[0]);
			menuBodyItemBgDrable = resources.getDrawable(menuBodyItemBg[0]);
			menuEndItemBgDrable = resources.getDrawable(menuEndItemBg[0]);
			break;
		case 1:
			menuHeadItemBgDrable = resources.getDrawable(menuHeadItemBg[1]);
			menuBodyItemBgDrable = resources.getDrawable(menuBodyItemBg[1]);
			menuEndItemBgDrable = resources.getDrawable(menuEndItemBg[1]);
			break;
		}
		
		final int icnTotal = iconList.size();
		// iconList and listeners are read with the same index, so listeners needs at least as many
		// entries as iconList or get throws IndexOutOfBoundsException. Three icons become HEAD,
		// BODY, END; two become HEAD then END; a single icon gets only HEAD.
		for (int pos = 0; pos < icnTotal; pos++) {

			byte type = HEAD;

			if (pos == 0) {
				type = HEAD;
			} else if (pos < icnTotal - 1) {
				type = BODY;
			}else{
				type = END;
			}

			View menuItem = layoutInflater.inflate(
					R.layout.common_operation_pop_menuitem, null);

			// set head, body, or end bg
			switch (type) {
			case HEAD:
				menuItem.setBackgroundDrawable(menuHeadItemBgDrable);
				break;
			case BODY:
				menuItem.setBackgroundDrawable(menuBodyItemBgDrable);
				break;
			case END:
				menuItem.setBackgroundDrawable(menuEndItemBgDrable);
				break;
			}
			
			ImageView menuItemIcn = (ImageView) menuItem.findViewById(R.id.common_operation_pop_menu_item);
			// The list values are drawable resource ids, passed straight to setImageResource.
			menuItemIcn.setImageResource(iconList.get(pos));
			
			// type 0 pads the icon on top, every other type pads it at the bottom
			int padingPX = DisplayUtil.dip2px(context, 5);
			
			switch(type_menu){
			case 0:
				menuItemIcn.setPadding(0, padingPX, 0, 0);
				break;
			case 1:
				menuItemIcn.setPadding(0, 0, 0, padingPX);
				break;
			default:
				menuItemIcn.setPadding(0, 0, 0, padingPX);
				break;
			}

			menuItem.setClickable(true);
			menuItem.setOnClickListener(listeners.get(pos));
			
			linearlayout.addView(menuItem);
		}
		return linearlayout;
	}
	
	/**
	 * set operation menu bar of text items
	 * @param context
	 * @param menu_name
	 * @param listeners
	 * @return
	 */
	public static View getView(Context context, String[] menu_name, List<OnClickListener> listeners){
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		View menuitemView = layoutInflater.inflate(
				R.layout.common_operation_pop_menu_text, null);
		LinearLayout linearlayout = (LinearLayout) menuitemView;
		
		Resources resources = context.getResources();
		
		Drawable menuTopItemBgDrable = resources.getDrawable(menuTopItemBg[0]); 
		Drawable menuMiddleItemBgDrable = resources.getDrawable(menuMiddleItemBg[0]);
		Drawable menuBottomItemBgDrable = resources.getDrawable(menuBottomItemBg[0]); 
		
		final int menuTotal = menu_name.length;
		
		// Same position rule as the icon list: four labels give HEAD, BODY, BODY, END, taking the
		// top, middle and bottom backgrounds. listeners needs at least menu_name.length entries.
		for(int pos = 0; pos < menuTotal; pos++){
			
			byte type = HEAD;

			if (pos == 0) {
				type = HEAD;
			} else if (pos < menuTotal - 1) {
				type = BODY;
			}else{
				type = END;
			}
			
			View menuItem = layoutInflater.inflate(
					R.layout.common_operation_pop_text, null);
			
			// set head, body, or end bg
			switch (type) {
			case HEAD:
				menuItem.setBackgroundDrawable(menuTopItemBgDrable);
				break;
			case BODY:
				menuItem.setBackgroundDrawable(menuMiddleItemBgDrable);
				break;
			case END:
				menuItem.setBackgroundDrawable(menuBottomItemBgDrable);
				break;
			}
			
			TextView menuItemText = (TextView) menuItem.findViewById(R.id.common_operation_pop_menu_item_text);
			menuItemText.setText(menu_name[pos]);
			
			// Unlike the icon overload this skips setClickable(true), but setOnClickListener on a
			// View makes it clickable anyway.
			menuItem.setOnClickListener(listeners.get(pos));
			
			linearlayout.addView(menuItem);
		}
		
		return linearlayout;
	}
	
	
	/**
	 * in this scene, only has one item
	 * 
	 * 
	 * @param context
	 * @param iconList
	 * @param listeners
	 * @return
	 */
	public static View getView(Context context, Integer iconList, OnClickListener listeners){

		LayoutInflater layoutInflater = LayoutInflater.from(context);

		View menuitemView = layoutInflater.inflate(
				R.layout.common_operation_pop_menuitem, null);

		View menuList = layoutInflater.inflate(R.layout.common_operation_pop_menu, null);

		LinearLayout linearlayout = (LinearLayout) menuList;

		Resources resources = context.getResources();
		
		Drawable menuHeadItemBgDrable = null; 
		
		// The single item always takes the head background of the second style, the one the icon
		// overload uses for type_menu 1.
		menuHeadItemBgDrable = resources.getDrawable(R.drawable.longclick_down_head);

		View menuItem = layoutInflater.inflate( R.layout.common_operation_pop_menuitem, null);

		// set head bg
		menuItem.setBackgroundDrawable(menuHeadItemBgDrable);

		TextView menuItempTextView = (TextView) menuItem.findViewById(R.id.common_operation_pop_menu_item_text);
		// The Integer unboxes to int, so TextView.setText(int) is chosen and the value is treated
		// as a string resource id, not as a number to print; the parameter is a text resource
		// despite its name.
		menuItempTextView.setText(iconList);

		menuItem.setClickable(true);
		menuItem.setOnClickListener(listeners);

		linearlayout.addView(menuItem);

		return linearlayout;
	}

	
	
}
