/*
 * Edits one shop guide entry, holding a name, a mobile number and a product type picked from a
 * single-choice dialog, and adds itself to or removes itself from a container view. The
 * four-argument constructor must be used, since it wires the child views, dialog, activity and
 * container that the other methods read. Tapping the type selector opens the dialog, and the
 * shared adapter tracks the tapped index and commits it to currTypeItem on confirm. refreshUI then
 * shows the matching label. verifyData checks the fields in order and returns either three values
 * or null.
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
 * 导购项
 */
public class ShopInfoGuideView extends BaseListItemView implements ShopInfoViewInterface {

	/** label标题 */
	private static String viewTitle = null;
	
	/** 产品类型配置,0-显示文本，1-对应值 */
	private String[][] gProdTypes = null;
	
	private TextView guideTitle = null;
	private LinearLayout gProdTypeLay = null;
	private ImageButton delGuideImgBtn = null;
	private EditText guideNameEdit = null;
	private EditText guideMobileEdit = null;
	private TextView gTypeText = null;
	
	private ViewGroup containView = null;
	private SimpleAlertDialog simpleDialog = null;
	private BaseActivity baseActivity = null;
	
	/** 0-无,1-产品类型 */
	private int selecType = 0;
	
	/** 当前选中的产品类型下标 */
	private int currTypeItem = -1;
	
	/**
	 * On its own this constructor only runs the base setup and leaves the dialog, container,
	 * activity and child views null.
	 */
	public ShopInfoGuideView(Context context) {
		super(context);
	}
	
	/**
	 * 初始化对象
	 * 
	 * @param context
	 * @param containView
	 * @param simpleDialog
	 * @param gProdTypes 产品类型配置,0-显示文本，1-对应值
	 */
	public ShopInfoGuideView(Context context, ViewGroup containView, 
			SimpleAlertDialog simpleDialog, String[][] gProdTypes) {
		this(context);
		// The title text is static, so only the first instance loads it and all later instances
		// share it.
		if(viewTitle == null) {
			viewTitle = context.getResources()
					.getString(R.string.fmcg_shopinfo_guide_title);
		}
		// The cast means the context must be a BaseActivity, which is used later for toasts and
		// for hiding the keyboard.
		baseActivity = (BaseActivity) context;
		this.simpleDialog = simpleDialog;
		this.containView = containView;
		this.gProdTypes = gProdTypes;
		delGuideImgBtn = (ImageButton) mView.findViewById(R.id.fmcg_shopinfo_delguide_imgbtn);
		
		guideNameEdit = (EditText) mView.findViewById(R.id.fmcg_shopinfo_gname_edit);
		guideMobileEdit = (EditText) mView.findViewById(R.id.fmcg_shopinfo_gmobile_edit);
		gTypeText = (TextView) mView.findViewById(R.id.fmcg_shopinfo_gprodtype_text);
		
		gProdTypeLay = (LinearLayout) mView.findViewById(R.id.fmcg_shopinfo_gprodtype_select);
		guideTitle = (TextView) mView.findViewById(R.id.fmcg_shopinfo_guide_title);
		
		// Only the product type selector gets imgBtnListener here; the delete button gets its
		// listener through setOnClickListener.
		gProdTypeLay.setOnClickListener(imgBtnListener);
	}
	
	/**
	 * 刷新下拉列表文本
	 */
	private void refreshUI() {
		switch (selecType) {
		case 1:
			// The index must fall within gProdTypes[0]; -1 or an out-of-range index blanks the
			// text instead of throwing.
			if(gProdTypes != null && currTypeItem != -1 
					&& currTypeItem < gProdTypes[0].length) {
				gTypeText.setText(gProdTypes[0][currTypeItem]);
			} else {
				gTypeText.setText("");
			}
			break;
		}
	}
	
	private View.OnClickListener imgBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.fmcg_shopinfo_delguide_imgbtn:
				containView.removeView(ShopInfoGuideView.this);
				break;
				
			case R.id.fmcg_shopinfo_gprodtype_select:
				if(gProdTypes[0] != null) {
					// selecType is set before the dialog opens so that the shared adapter routes
					// taps and the confirm to the product type.
					selecType = 1;
					simpleDialog.clearParams();
					simpleDialog.setTitle(R.string.fmcg_shopinfo_gprodtype_label);
					simpleDialog.setSingleChoiceItems(gProdTypes[0], currTypeItem);
					dialogLstnAdp.onItemClick(null, currTypeItem);
					simpleDialog.setDialogListenerAdapter(dialogLstnAdp);
					simpleDialog.show();
				} else {
					baseActivity.showToast(R.string.fmcg_shopinfo_noselect_prompt, mContext);
				}
				
				break;
			}
		}
	};
	
	private SimpleAlertDialog.DialogListenerAdapter dialogLstnAdp = 
			new SimpleAlertDialog.DialogListenerAdapter() {
		
		// The adapter is a single instance; mWhich is reset to the current choice each time the
		// dialog opens, so confirming without a tap keeps the current choice.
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
			// If no index was ever recorded, confirming leaves currTypeItem unchanged but still
			// refreshes the text.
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

	@Override
	public void updateView(Object data,int position) {
		
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_shopinfo_guide_item;
	}

	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}

	@Override
	public void setOnClickListener(OnClickListener imgBtnListener) {
		// This override sends any listener set on the guide view to its delete button instead of
		// to the view itself.
		delGuideImgBtn.setOnClickListener(imgBtnListener);
	}

	@Override
	public void initView(String... values) {
		// Expected order is name, mobile, type label, type index; arrays shorter than four are
		// ignored entirely.
		if(values != null && values.length >= 4) {
			guideNameEdit.setText(values[0]);
			guideMobileEdit.setText(values[1]);
			gTypeText.setText(values[2]);
			currTypeItem = StringUtil.stringToInteger(values[3]);
		}
	}

	@Override
	public void clearView() {
		// Resets the fields and the index, hides the view and detaches it, after which isRemoved
		// reports true because visibility is GONE.
		gTypeText.setText("");
		guideNameEdit.setText("");
		guideMobileEdit.setText("");
		selecType = 0;
		currTypeItem = -1;
		setVisibility(View.GONE);	
		containView.removeView(ShopInfoGuideView.this);
	}

	@Override
	public void addView() {
		// Reattaching also restores VISIBLE, which is the state isRemoved checks.
		containView.addView(ShopInfoGuideView.this);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setViewTitle(int i) {
		// For example, i = 2 gives the cached title text, a space and 2.
		guideTitle.setText(viewTitle + " " + i);
	}

	@Override
	public boolean isRemoved() {
		return getVisibility() == View.GONE;
	}

	@Override
	public void hideSoftInput() {
		baseActivity.hideSoftKeyWord(guideNameEdit);
		baseActivity.hideSoftKeyWord(guideMobileEdit);
	}

	@Override
	public String[] verifyData() {
		// Checks run in order name, mobile, type, and the first failure shows a toast, focuses the
		// field and returns null. On success index 0 holds the name, index 1 the number returned
		// by verifyTelephone and index 2 the configured value for the chosen type.
		String[] values = new String[3];
		String value = guideNameEdit.getText().toString();
		// verifyIndex 1 picks the empty prompt and 2 picks the 128-character prompt below; any
		// other code accepts the name.
		FormVerifyUtil.VerifyResult rl = FormVerifyUtil.verifyOutSize(value, 128);
		if(rl.verifyIndex == 1) {
			String str = baseActivity.getResources()
					.getString(R.string.fmcg_shopinfo_pname_label);
			str += baseActivity.getResources().getString(
					R.string.fmcg_shopinfo_noempty_prompt);
			baseActivity.showToast(str, baseActivity);
			guideNameEdit.requestFocus();
			values = null;
			
		} else if(rl.verifyIndex == 2) {
			String str = getResources().getString(R.string.fmcg_shopinfo_pname_label);
			str += getResources().getString(R.string.fmcg_shopinfo_outsize_prompt128);
			baseActivity.showToast(str, baseActivity);
			guideNameEdit.requestFocus();
			values = null;
			
		} else {
			values[0] = value;
			// Result codes map to prompts as 1 empty, 2 length and 3 illegal; any other code
			// accepts newContent.
			rl = FormVerifyUtil.verifyTelephone(guideMobileEdit.getText().toString());
			if(rl.verifyIndex == 1) {
				String str = baseActivity.getResources()
						.getString(R.string.fmcg_shopinfo_gmobile_label);
				str += baseActivity.getResources().getString(
						R.string.fmcg_shopinfo_noempty_prompt);
				baseActivity.showToast(str, baseActivity);
				guideMobileEdit.requestFocus();
				values = null;
				
			} else if(rl.verifyIndex == 2) {
				baseActivity.showToast(R.string.fmcg_shopinfo_outsize_prompt7, baseActivity);
				guideMobileEdit.requestFocus();
				values = null;
				
			} else if(rl.verifyIndex == 3) {
				baseActivity.showToast(R.string.fmcg_shopinfo_illegal_prompt, baseActivity);
				guideMobileEdit.requestFocus();
				values = null;
				
			} else {
				values[1] = rl.newContent;
				// Only verifyIndex 1 is treated as a failure here, so only an empty type label
				// blocks the result.
				if(FormVerifyUtil.verifyOutSize(gTypeText.getText()
						.toString(), 0).verifyIndex == 1) {
					String str = getResources().getString(
							R.string.fmcg_shopinfo_gprodtype_label);
					str += getResources().getString(
							R.string.fmcg_shopinfo_noempty_prompt);
					baseActivity.showToast(str, baseActivity);
					gTypeText.requestFocus();
					values = null;
					
				} else if(currTypeItem >= 0) {
					// gProdTypes[1] holds the value matching each label in gProdTypes[0]; with a
					// label but a negative index, values[2] stays null.
					values[2] = gProdTypes[1][currTypeItem]; //取第二维信息
				}
			}
		}
		return values;
	}
}
