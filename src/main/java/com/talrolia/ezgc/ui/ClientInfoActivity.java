/*
 * Shows one client's contact card and lets the user dial or email that client. onCreate first
 * picks the client whose id matches the "id" intent extra, then builds the view. When no client
 * matched, the activity finishes without inflating a layout. Otherwise fixed fields are filled and
 * rows for sex, each phone number, fax, email and special date are added through createInfoLayout.
 * onResume restyles the title bar according to setUIType. Tapping the call area dials directly
 * when exactly one non-empty number exists, or opens a context menu of numbers whose selection
 * goes through the same dialing rules.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

public class ClientInfoActivity extends BaseActivity {
	private Button back_btn;
	private TextView mName_text;
	private TextView mJop_text;
	private TextView mCompany_text;
	private LinearLayout mSex_layout;
	private LinearLayout mPhone_layout;
	private LinearLayout mDefault_layout;
	private LinearLayout mCall_layout;
	private LinearLayout mEmail_layout;
	
	/**
	 * Id read from the launching intent; it is 0 when the extra is missing, which then matches
	 * only a client whose id is 0.
	 */
	private long mId;
	
	/**
	 * Client found in initData; null when no id matched, in which case initView finishes the
	 * activity and never attaches the listeners or the context menu.
	 */
	private ClientInfo mClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.user_info_head);
		TextView titleText = (TextView) findViewById(R.id.user_info_name);
		// Each of the three handled values pairs a title background with a matching back-button
		// drawable and text colour; any other value keeps the layout's own styling.
		switch (setUIType()) 
		{
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);// 标题背景
			back_btn.setBackgroundResource(R.drawable.fanhui_btn);// 返回按钮背景
			back_btn.setTextColor(getResources().getColor(R.color.white));// 返回按钮字体颜色
			titleText.setTextColor(getResources().getColor(R.color.white));// 标题字体颜色
			break;
		case 1:
			titleRl.setBackgroundResource(R.drawable.top_white);// 标题背景
			back_btn.setBackgroundResource(R.drawable.fanhui_btn_white);// 返回按钮背景
			back_btn.setTextColor(getResources().getColor(R.color.black));// 返回按钮字体颜色
			titleText.setTextColor(getResources().getColor(R.color.black));// 标题字体颜色
			break;
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);// 标题背景
			back_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);// 返回按钮背景
			back_btn.setTextColor(getResources().getColor(R.color.white));// 返回按钮字体颜色
			titleText.setTextColor(getResources().getColor(R.color.white));// 标题字体颜色
			break;

		default:
			break;
		}
	}
	
	private void initView() {
		if(mClient == null){
			finish();
		}else{
			setContentView(R.layout.staff_info_view);
			back_btn = (Button) findViewById(R.id.user_info_return);
			mName_text = (TextView) findViewById(R.id.user_info_name);
			mJop_text = (TextView) findViewById(R.id.client_job);
			mCompany_text = (TextView) findViewById(R.id.client_company);
			mSex_layout = (LinearLayout) findViewById(R.id.client_sex);
			mPhone_layout = (LinearLayout) findViewById(R.id.client_phone);
			mDefault_layout = (LinearLayout) findViewById(R.id.client_default);
			mCall_layout = (LinearLayout) findViewById(R.id.call_layout);
			mEmail_layout = (LinearLayout) findViewById(R.id.email_layout);
			back_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mEmail_layout.setOnClickListener(emailListener);
			// Registering the call area lets callListener open the number menu with
			// showContextMenu, and onCreateContextMenu fills that menu each time it opens.
			registerForContextMenu(mCall_layout);
			mCall_layout.setOnClickListener(callListener);
			if(mClient != null){
				mName_text.setText(mClient.getName());
				mJop_text.setText(mClient.getStation());
				mCompany_text.setText(mClient.getCusName());
				// A sex value of 1 shows the male label; every other value, including 0, shows the
				// female label.
				LinearLayout mLinearLayout_sex = createInfoLayout(this, getString(R.string.staff_sex), mClient.getSex() == 1 ? getString(R.string.staff_male):getString(R.string.staff_female), 0);
				mSex_layout.addView(mLinearLayout_sex);
				// Hides the divider of the single sex row so no separator hangs below that group.
				mSex_layout.findViewById(R.id.line).setVisibility(View.INVISIBLE);
				String[] number_phone = getResources().getStringArray(R.array.number);
				List<String> phoneInfos = mClient.getNumberList();
				if(phoneInfos != null){
					for(int i = 0 ; i < phoneInfos.size() ; i++){
						String phoneNumber = phoneInfos.get(i);
						// Row labels come from the number string array by position, so the array
						// needs at least as many entries as the phone list.
						LinearLayout mLinearLayout_phone = createInfoLayout(this, number_phone[i], phoneNumber, 0);
						mPhone_layout.addView(mLinearLayout_phone);
						// Only the last phone row loses its divider line.
						if(i == phoneInfos.size() - 1){
							mLinearLayout_phone.findViewById(R.id.line).setVisibility(View.INVISIBLE);
						}
					}
				}
				LinearLayout mLinearLayout_fax = createInfoLayout(this, getString(R.string.linkman_fax), mClient.getFax(), 0);
				// Index 0 puts the fax row ahead of whatever that group already holds, while the
				// email and special-date rows are appended after it.
				mDefault_layout.addView(mLinearLayout_fax, 0);
				LinearLayout mLinearLayout_email = createInfoLayout(this, getString(R.string.user_info_mail), mClient.getEmail(), 0);
				mDefault_layout.addView(mLinearLayout_email);
				LinearLayout mLinearLayout_specialDate = createInfoLayout(this, getString(R.string.customer_info_special_date_mao), mClient.getSpecialDate(), 0);
				mDefault_layout.addView(mLinearLayout_specialDate);
				mLinearLayout_specialDate.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initData() {
		mContext = this;
		mId = getIntent().getLongExtra("id", 0);
		// The scan never stops early, so if several clients share the id the last one wins.
		for(ClientInfo info : mEngine.getClients()){
			if(info.getId() == mId){
				mClient = info;
			}
		}
	}
	
	View.OnClickListener callListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<String> phoneInfos =  mClient.getNumberList();
			// c counts non-empty numbers and number keeps the last non-empty one. Example: ["",
			// "8001", ""] gives c = 1 and dials 8001 directly; ["8001", "8002"] gives c = 2 and
			// opens the menu; an all-empty list does nothing.
			int c = 0;
			String number = null;
			for (int i = 0; i < phoneInfos.size(); i++) {
				if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
					c++;
					number = phoneInfos.get(i);
				}
			}
			if (c > 1) {
				mCall_layout.showContextMenu();
			} else if (number != null) {
				// A number containing "main" is dialed with the text after it, so "main8001"
				// yields "8001"; when getCallSet() returns 1 the client id is passed instead of
				// that text.
				if (number.indexOf("main") > -1) {
					String callPram = number.substring(number
							.indexOf("main") + 4);
					if (CommonUtil.getCallSet() == 1) {
						callPram = mClient.getId()+"";
					}
					CommonUtil.makeCall(mContext, callPram,
							CommonUtil.getCallSet(), (byte) 3,
							callPram);
				} else {
					CommonUtil.makeCall(mContext, number,
							CommonUtil.getCallSet(), (byte) 4,
							number);
				}
			}
		}
	};
	
	View.OnClickListener emailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (StringUtil.isNotEmpty(mClient.getEmail())) {
				CommonUtil.sendMailByIntent(mContext, mClient.getEmail());
			} else {
				Toast.makeText(mContext, R.string.no_set_email, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		List<String> phoneInfos =  mClient.getNumberList();
		// Menu item ids are list positions and titles are the numbers themselves; empty entries
		// are skipped, so the ids can have gaps.
		for (int i = 0; i < phoneInfos.size(); i++) {
			if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
				menu.add(0, i, 0, phoneInfos.get(i));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The title is the raw number added in onCreateContextMenu, so the same "main" handling as
		// in callListener applies here.
		String number =  item.getTitle().toString();
		if (number.indexOf("main") > -1) {
			String callPram = number.substring(number.indexOf("main") + 4);
			if (CommonUtil.getCallSet() == 1) {
				callPram = mClient.getId()+"";
			}
			CommonUtil.makeCall(mContext, callPram, CommonUtil.getCallSet(),
					(byte) 3, callPram);
		} else {
			CommonUtil.makeCall(mContext, number, CommonUtil.getCallSet(),
					(byte) 4, number);
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 创建一行联系对象的联系方式
	 */
	protected LinearLayout createInfoLayout(Context context, String infoName,String infoContent, int layoutType) {
		LinearLayout mLinearLayout;
		// Type 0 passes the content through dealNull with an empty default, while the other layout
		// sets the text as given; every call in this class passes 0.
		if (layoutType == 0) {
			mLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dial_details_info_item, null);
			TextView tv=(TextView) mLinearLayout.findViewById(R.id.info_text);
			tv.setText(infoName);
			TextView tv1=(TextView) mLinearLayout.findViewById(R.id.info_content);
			tv1.setText(StringUtil.dealNull(infoContent, ""));
		} else {
			mLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dial_details_info_call_item, null);
			TextView tv=(TextView) mLinearLayout.findViewById(R.id.info_text);
			tv.setText(infoName);
			
			TextView tv1=(TextView) mLinearLayout.findViewById(R.id.info_content);
			tv1.setText(infoContent);
		}
		return mLinearLayout;
	}
}
