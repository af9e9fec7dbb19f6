/*
 * Lets the user enter a shop name and pick a shop type, then opens the result screen for that
 * search. shopTypes comes from the shop info manager as a two-row table, and both rows are indexed
 * by currCheckItem: row 0 holds the labels shown in the single-choice dialog, and row 1 holds the
 * value sent as the "shopType" extra. The dialog adapter remembers a tapped item but copies it
 * into currCheckItem only on the positive button, and refreshUI then shows the matching label. The
 * search button validates the form, checks connectivity and starts FindAndCheckShopResultActivity
 * with the name and, when one is chosen, the type.
 */
package com.talrolia.fmcg.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.manager.ShopInfoManager;
import com.talrolia.fmcg.util.FormVerifyUtil;

/**
 * 
 * @descript 查找与校验门店
 */
public class FindAndCheckShopActivity extends BaseActivity{
	
	private LinearLayout    laySeachBtn     = null;
	private LinearLayout    shopTypeSelectLay = null;
	private EditText		shopNameEdit = null;
	
	private TextView 		shopTypeSelectTextView = null;
	
	private ShopInfoManager shopInfoMge     = null;

	/**
	 * -1 means no type chosen yet. The same index is used to preselect the dialog item, to pick
	 * the label in row 0 and to pick the value in row 1.
	 */
	private int 			currCheckItem   = -1;
	/**
	 * Row 0 holds the display labels and row 1 holds the values sent to the next screen, at
	 * matching indexes.
	 */
	private String[][] 		shopTypes 		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shopInfoMge = FmcgEngine.getInstance(this).getInstShopInfoManager();
		initView();
		initData();
	}
	
	private void initData() {
		shopTypes    = shopInfoMge.getShopTypes();
	}	
	
	private void initView() {
		setContentView(R.layout.fmcg_findandcheck_shopinfo);
		laySeachBtn 		= (LinearLayout)findViewById(R.id.fmcg_checkshop_seach_btn);
		shopTypeSelectLay 	= (LinearLayout)findViewById(R.id.fmcg_find_check_shoptype_select);
		shopNameEdit 		= (EditText)findViewById(R.id.fmcg_find_check_shopname_edit);
		shopTypeSelectTextView 				= (TextView)findViewById(R.id.fmcg_find_check_shoptype_text);
		shopTypeSelectLay.setOnClickListener(shopTypeSelectLayListener);
		laySeachBtn.setOnClickListener(laySeachBtnListener);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this,"添加门店(1-12-3)");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	private void refreshUI() {
		// The bounds check is made against row 0, because row 0 is the row read here. Any invalid
		// state blanks the label, and verifyData then reports a blank label as a missing type.
		if (shopTypes != null && currCheckItem != -1 && currCheckItem < shopTypes[0].length) {
			shopTypeSelectTextView.setText(shopTypes[0][currCheckItem]);
		} else {
			shopTypeSelectTextView.setText("");
		}
		
	}
	
	private boolean verifyData() {
		// Both branches cap the name at 64. verifyIndex 1 raises the "must not be empty" prompt
		// and verifyIndex 2 raises the 64-character prompt. Either way the name field gets focus
		// back.
		FormVerifyUtil.VerifyResult verifyResult = FormVerifyUtil.verifyOutSize(shopNameEdit.getText().toString(), 64);
		if (verifyResult.verifyIndex == 1) {
			String message = this.getResources().getString(R.string.fmcg_shopinfo_name_label);
			message += this.getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
			showToast(message,mContext);
			shopNameEdit.requestFocus();
		} else if (verifyResult.verifyIndex == 2) {
			String message = this.getResources().getString(R.string.fmcg_shopinfo_name_label);
			message += this.getResources().getString(R.string.fmcg_shopinfo_outsize_prompt64);
			showToast(message,mContext);
			shopNameEdit.requestFocus();
		} else if (FormVerifyUtil.verifyOutSize(shopTypeSelectTextView.getText().toString(), 0).verifyIndex == 1) {
			String message = this.getResources().getString(R.string.fmcg_shopinfo_type_label);
			message += this.getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
			showToast(message,mContext);
		} else {
			return true;
		}

		// Reached after any failed check, each of which has already shown its toast.
		return false;
	}
	/**
	 * 选择框点击监听器
	 */
	private View.OnClickListener shopTypeSelectLayListener = new View.OnClickListener() {
		public void onClick(View v) {
			SimpleAlertDialog simpleDialog = new SimpleAlertDialog(getParent(), dialogLstnAdp);
			simpleDialog.setTitle(R.string.fmcg_check_shoptype_label);
			simpleDialog.setNegativeButton(R.string.cancel_btn);
			simpleDialog.setPositiveButton(R.string.ok_btn);
			// Row 0 supplies the labels, and the current choice is passed as the preselected item.
			simpleDialog.setSingleChoiceItems(shopTypes[0],currCheckItem);
			simpleDialog.show();
		}};
	/**
	 * 对话框监听器适配器
	 */
	private SimpleAlertDialog.DialogListenerAdapter dialogLstnAdp = new SimpleAlertDialog.DialogListenerAdapter(){
			// One adapter instance serves every opening of the dialog, so mWhich keeps the last
			// tap across openings. Only the negative button resets it to -1.
			private int mWhich = -1;
			public void onItemClick(DialogInterface dialog, int which) {
				mWhich = which;
			}
			
			public void onPositiveBtnClick(DialogInterface dialog, int which) {
				// If OK is pressed with no tap recorded, the previous choice stays and the label
				// is simply redrawn.
				if (mWhich > -1) {
					currCheckItem = mWhich;
				}
				refreshUI();
			}
			
			public void onNegativeBtnClick(DialogInterface dialog, int which) {
				mWhich = -1;
			}
	};		

	/**
	 * 查找门店监听器
	 */
	private View.OnClickListener laySeachBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideSoftKeyWord(shopNameEdit);
			Mofang.onEvent((FindAndCheckShopActivity)mContext, "check_out_1_12_3");
			if (verifyData()) {
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					showToast(R.string.offlint_toast,mContext);
				} else {
					Intent intent = new Intent(mContext,FindAndCheckShopResultActivity.class);
					// The type extra is added only for a valid index. The name is always added,
					// and it is non-empty because verifyData passed.
					if ((shopTypes != null) && (currCheckItem != -1) && currCheckItem < shopTypes[0].length) {
						intent.putExtra("shopType", shopTypes[1][currCheckItem]);
					}
					intent.putExtra("shopName", shopNameEdit.getText().toString());
					mContext.startActivity(intent);
				}
			}
		}		
	};

}
