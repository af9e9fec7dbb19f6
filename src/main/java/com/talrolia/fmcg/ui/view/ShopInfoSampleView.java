/*
 * Builds one removable competing-product entry in a shop-info form: a product-type picker plus two
 * counters, one for our own and one for the other side's competing quantities, each with step
 * buttons kept within 0..999. Picking a type goes through the shared SimpleAlertDialog. The dialog
 * adapter holds the tapped index until OK copies it into currTypeItem, and refreshUI then shows
 * its label. initView restores saved text and the type index. verifyData checks the fields and
 * returns the type value and both counts. addView and clearView attach the entry to containView
 * and detach it again.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.util.FormVerifyUtil;

/**
 * 竞争品种自定义View
 */
public class ShopInfoSampleView extends BaseListItemView implements ShopInfoViewInterface {
	private final static int SUM_MAX = 999;
	/**
	 * Static, so the first instance loads the title string and every later one shares it;
	 * setViewTitle appends the entry number, e.g. title plus " 2".
	 */
	private static String viewTitle = null;

	/**
	 * Row 0 holds the labels shown in the dialog and text field, row 1 the values verifyData
	 * returns; both rows are read with the same index, currTypeItem.
	 */
	private String[][] sProdTypes = null;
	
	private TextView sampleTitle = null;
	private LinearLayout sProdTypeLay = null;
	private ImageButton delSampleImgBtn = null;
	private EditText myCompEdit = null;
	private EditText otherEdit = null;
	private TextView sTypeText = null;
	private ViewGroup containView = null;
	private SimpleAlertDialog simpleDialog = null;
	private BaseActivity baseActivity = null;
	private ImageButton remMycompBtn = null;
	private ImageButton addMycompBtn = null;
	private ImageButton remOthercompBtn = null;
	private ImageButton addOthercompBtn = null;
	
	/**
	 * Tells the shared dialog's adapter which selection it is serving; only 1 (product type) is
	 * handled, and clearView resets it to 0.
	 */
	private int selecType = 0;
	/**
	 * Index into both rows of sProdTypes; -1 means nothing is chosen, and verifyData then leaves
	 * the type value null.
	 */
	private int currTypeItem = -1;
	
	public ShopInfoSampleView(Context context) {
		super(context);
	}
	
	public ShopInfoSampleView(Context context, ViewGroup containView, SimpleAlertDialog simpleDialog, String[][] sProdTypes) {
		this(context);
		
		if(viewTitle==null) {
			viewTitle = context.getResources().getString(R.string.fmcg_shopinfo_sample_title);
		}
		
		baseActivity = (BaseActivity)context;
		this.simpleDialog = simpleDialog;
		this.containView = containView;
		this.sProdTypes = sProdTypes;
		
		// mView is the item layout inflated by the base class, and all child views are looked up
		// in it.
		delSampleImgBtn = (ImageButton)mView.findViewById(R.id.fmcg_shopinfo_delsample_imgbtn);
		
		myCompEdit = (EditText)mView.findViewById(R.id.fmcg_shopinfo_mycompsum_edit);
		otherEdit = (EditText)mView.findViewById(R.id.fmcg_shopinfo_othercompsum_edit);
		sTypeText = (TextView)mView.findViewById(R.id.fmcg_shopinfo_sprodtype_text);
		sProdTypeLay = (LinearLayout)mView.findViewById(R.id.fmcg_shopinfo_sprodtype_select);
		sampleTitle = (TextView)mView.findViewById(R.id.fmcg_shopinfo_sample_title);
		remMycompBtn = (ImageButton)mView.findViewById(R.id.fmcg_shopinfo_mycompsum_remimgbtn);
		addMycompBtn = (ImageButton)mView.findViewById(R.id.fmcg_shopinfo_mycompsum_addimgbtn);
		remOthercompBtn = (ImageButton)mView.findViewById(R.id.fmcg_shopinfo_othercompsum_remimgbtn);
		addOthercompBtn = (ImageButton)mView.findViewById(R.id.fmcg_shopinfo_othercompsum_addimgbtn);
		
		remMycompBtn.setOnClickListener(imgBtnListener);
		addMycompBtn.setOnClickListener(imgBtnListener);
		remOthercompBtn.setOnClickListener(imgBtnListener);
		addOthercompBtn.setOnClickListener(imgBtnListener);
		// The type picker row shares the counter buttons' listener, which dispatches on the view
		// id.
		sProdTypeLay.setOnClickListener(imgBtnListener);
	}

	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_shopinfo_sample_item;
	}
	
	private OnClickListener imgBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//产品类别
			case R.id.fmcg_shopinfo_sprodtype_select:
				// With no label row there is nothing to pick, so a prompt is shown instead of the
				// dialog.
				if(sProdTypes[0]!=null) {
					selecType = 1;
					// The dialog is shared, so old parameters are cleared before this picker sets
					// its title, items and listener.
					simpleDialog.clearParams();
					simpleDialog.setTitle(R.string.fmcg_shopinfo_sprodtype_label);
					simpleDialog.setSingleChoiceItems(sProdTypes[0], currTypeItem);
					// Seeds the adapter's pending index with the current choice, so pressing OK
					// without tapping keeps it rather than reusing a tap from an earlier opening.
					dialogLstnAdp.onItemClick(null, currTypeItem);
					simpleDialog.setDialogListenerAdapter(dialogLstnAdp);
					simpleDialog.show();
				} else {
					baseActivity.showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);
				}
				break;
			//我方竞品数递减
			case R.id.fmcg_shopinfo_mycompsum_remimgbtn:
				// The counter text is parsed, stepped and written back, so a typed value is
				// brought into range by the next button press.
				myCompEdit.setText(autoAddOrReduce(myCompEdit.getText().toString(), false)+"");
				break;
			//我方竞品数加加
			case R.id.fmcg_shopinfo_mycompsum_addimgbtn:
				myCompEdit.setText(autoAddOrReduce(myCompEdit.getText().toString(), true)+"");
				break;
			//对方竞品数递减
			case R.id.fmcg_shopinfo_othercompsum_remimgbtn:
				otherEdit.setText(autoAddOrReduce(otherEdit.getText().toString(), false)+"");
				break;
			//对方竞品数加加
			case R.id.fmcg_shopinfo_othercompsum_addimgbtn:
				otherEdit.setText(autoAddOrReduce(otherEdit.getText().toString(), true)+"");
				break;
			}
		}
	};
	
	/**
	 * Returns the parsed value stepped by one: decrement stops at 0 and increment stops at
	 * SUM_MAX. For example, 5 gives 4 or 6, 0 reduced stays 0, and a typed 1200 increased becomes
	 * 999.
	 */
	private int autoAddOrReduce(String value, boolean isAdd) {
		int iv = StringUtil.stringToInteger(value);
		if(!isAdd) {
			if(iv>0) {
				iv--;
			}
		} else {
			if(iv<SUM_MAX) {
				iv++;
			} else {
				iv = SUM_MAX;
			}
		}
		return iv;
	}
	
	private SimpleAlertDialog.DialogListenerAdapter dialogLstnAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		// Lives as long as the adapter and is reset to the current choice each time the dialog
		// opens. A tap only stages the choice; OK commits it.
		private int mWhich = -1;
		
		@Override
		public void onItemClick(DialogInterface dialog, int which) {
			switch (selecType) {
			case 1:
				mWhich = which;
				break;
			}
		}

		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			// If nothing was ever tapped, OK leaves the previous choice in place; the label is
			// refreshed either way.
			if(mWhich > -1) {
				switch (selecType) {
				case 1:
					currTypeItem = mWhich;
					break;
				}
			}
			refreshUI();
		}
	};
	
	/**
	 * 刷新控件显示
	 */
	private void refreshUI() {
		switch (selecType) {
		case 1:
			// Guards the lookup so that an unset index, or one past the label row after initView,
			// shows an empty label instead of failing.
			if(sProdTypes!=null && currTypeItem!=-1 && currTypeItem<sProdTypes[0].length) {
				sTypeText.setText(sProdTypes[0][currTypeItem]);
			} else {
				sTypeText.setText("");
			}
			break;
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The caller's listener goes only to the delete button, so the owner handles removing this
		// entry while the view itself gets no click listener.
		delSampleImgBtn.setOnClickListener(listener);
	}
	
	@Override
	public void updateView(Object data, int position) {
		
	}
	
	@Override
	public void initView(String... values) {
		// Expects label, our count, other count and type index, in that order, and ignores shorter
		// input. Only the fields are filled here; refreshUI is not called.
		if(values!=null && values.length>=4) {
			sTypeText.setText(values[0]);
			myCompEdit.setText(values[1]);
			otherEdit.setText(values[2]);
			currTypeItem = StringUtil.stringToInteger(values[3]);
		}
	}
	
	@Override
	public String[] verifyData() {
		// Slots hold the type value, our count and the other count. Null is returned at the first
		// failing field, after a toast and focus on that field.
		String[] values = new String[3];
		
		FormVerifyUtil.VerifyResult result;
		result = FormVerifyUtil.verifyOutSize(sTypeText.getText().toString(),128);
		result = FormVerifyUtil.verifyOutSize(sTypeText.getText().toString(),0);
		// A result of 1 from the size check is reported as an empty product type.
		if(result.verifyIndex == 1){
			String message = this.getResources().getString(R.string.fmcg_shopinfo_sprodtype_label) +
					this.getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
			baseActivity.showToast(message,baseActivity);
			sTypeText.requestFocus();
			return null;
		}
		if(currTypeItem>=0) {
			// The returned type is the row-1 value at the chosen index, not the visible label.
			values[0] = sProdTypes[1][currTypeItem];
		}
		
		String value = myCompEdit.getText().toString();
		// Counts are checked as numbers with a limit of 3; results 1, 2 and 3 bring the empty,
		// out-of-size and illegal-number prompts.
		FormVerifyUtil.VerifyResult rl = FormVerifyUtil.verifyNumber(value, 3);
		if(rl.verifyIndex == 1){
			String message = baseActivity.getResources().getString(R.string.fmcg_shopinfo_mycompsum_label) +
					baseActivity.getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
			baseActivity.showToast(message,baseActivity);
			myCompEdit.requestFocus();
			return null;
		}
		else if(rl.verifyIndex == 2){
			baseActivity.showToast(R.string.fmcg_shopinfo_outsize_prompt2,baseActivity);
			myCompEdit.requestFocus();
			return null;
		}
		else if(rl.verifyIndex == 3){
			baseActivity.showToast(R.string.fmcg_shopinfo_numillegal_prompt,baseActivity);
			myCompEdit.requestFocus();
			return null;
		}
		values[1] = value;
		
		value = otherEdit.getText().toString();
		rl = FormVerifyUtil.verifyNumber(value, 3);
		if(rl.verifyIndex == 1){
			String message = baseActivity.getResources().getString(R.string.fmcg_shopinfo_othercompsum_label) +
					baseActivity.getResources().getString(R.string.fmcg_shopinfo_noempty_prompt);
			baseActivity.showToast(message,baseActivity);
			otherEdit.requestFocus();
			return null;
		}
		else if(rl.verifyIndex == 2){
			baseActivity.showToast(R.string.fmcg_shopinfo_outsize_prompt2,baseActivity);
			otherEdit.requestFocus();
			return null;
		}
		else if(rl.verifyIndex == 3){
			baseActivity.showToast(R.string.fmcg_shopinfo_numillegal_prompt,baseActivity);
			otherEdit.requestFocus();
			return null;
		}
		values[2] = value;
		
		return values;
	}

	@Override
	public void clearView() {
		// Resets the fields and selection so a reused instance starts empty. GONE is what
		// isRemoved later reports, and the view then leaves containView.
		sTypeText.setText("");
		myCompEdit.setText("");
		otherEdit.setText("");
		selecType = 0;
		currTypeItem = -1;
		setVisibility(View.GONE);
		containView.removeView(this);
	}
	
	@Override
	public void hideSoftInput() {
		baseActivity.hideSoftKeyWord(myCompEdit);
		baseActivity.hideSoftKeyWord(otherEdit);
	}
	
	@Override
	public void setViewTitle(int index) {
		sampleTitle.setText(viewTitle+" "+index);
	}

	@Override
	public void addView() {
		// Attaches the entry to containView and undoes the GONE set by clearView, so isRemoved
		// turns false again.
		containView.addView(this);
		setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isRemoved() {
		return (getVisibility()==View.GONE);
	}
}
