/*
 * Shows one contact from mEngine.getContacts(), picked by the "id" intent extra, and offers
 * calling, mailing, editing and deleting it. onCreate builds the views, registers a receiver for
 * "contact_update", then runs initData and updateView. The receiver repeats the same two steps
 * when a broadcast arrives. The call and email rows, and the "more" button, all open context
 * menus. onCreateContextMenu fills each menu and onContextItemSelected dispatches on the menu
 * group. Phone numbers come from the DialInfo, while emails are queried from the contacts content
 * resolver each time they are needed.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.manager.PhonebookManager;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmailInfo;
import com.talrolia.ezgc.model.PhoneInfo;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.List;

/**
 * 联系人详情
 */
public class ContactInfoActivity extends BaseActivity {

	private static final String TAG = ContactInfoActivity.class.getSimpleName();
	/**电话、邮箱信息列表*/
	private LinearLayout mSex_layout;
	/**二层手机号、家庭座机*/
	private LinearLayout mPhone_layout;
	/**二层默认，荣耀*/
	private LinearLayout mDefault_layout;
	/**三层，手机号*/
	private LinearLayout mCall_layout;
	/**三层，邮箱*/
	private LinearLayout mEmail_layout;
	
	private TextView     mName_text;
	private TextView     mJop_text;
	private TextView     mCompany_text;
	/** 右上角更多 */
	private Button more_btn;
	/** 头部返回 */
	private Button back_btn;
	
	/**
	 * Stays null when no contact has the requested id, and updateView then hides the info list.
	 */
	private DialInfo mContact;
	/**
	 * Read from the "id" extra, with 0 when the extra is missing.
	 */
	private long mId;
	private ImageView mAvatarImg;
	 
	
	/**
	 * The views must exist before initData and updateView use them. onCreate also registers the
	 * receiver that onDestroy unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Registered before the first load, so an update broadcast that arrives while the screen
		// is open reloads and redraws it.
		registerReceiver(mBroadcastReceiver, new IntentFilter("contact_update"));
		initData();
		updateView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this ); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Mofang is told of resume and pause with this screen's label, paired with the call in
		// onPause.
		Mofang.onResume(this, "本地联系人信息(1-4-4-1)" ); 
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout)findViewById(R.id.user_info_head);
		// user_info_name is the same view as mName_text, so the header colour below also recolours
		// the contact's name.
		TextView titleText = (TextView)findViewById(R.id.user_info_name);
		
		// Styles 0 and 2 use white text on the plain or blue header, and style 1 uses black text
		// on the white header. Any other value keeps the layout's own styling.
		switch (setUIType()) {
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			back_btn.setBackgroundResource(R.drawable.fanhui_btn);
			back_btn.setTextColor(getResources().getColor(R.color.white));
			more_btn.setBackgroundResource(R.drawable.title_btn);
			more_btn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			titleRl.setBackgroundResource(R.drawable.top_white);
			back_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
			back_btn.setTextColor(getResources().getColor(R.color.black));
			more_btn.setBackgroundResource(R.drawable.title_btn_white);
			more_btn.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);
			back_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			back_btn.setTextColor(getResources().getColor(R.color.white));
			more_btn.setBackgroundResource(R.drawable.title_btn_blue);
			more_btn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so this relies on onCreate having registered it.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		mContext = this;
		setContentView (R.layout.staff_info_view);
		//表示右上角的更多按钮
		more_btn = (Button)this.findViewById(R.id.more_btn);
		mSex_layout = (LinearLayout) findViewById(R.id.client_sex);
		mPhone_layout = (LinearLayout) findViewById(R.id.client_phone);
		mDefault_layout = (LinearLayout) findViewById(R.id.client_default);
		mCall_layout = (LinearLayout) findViewById(R.id.call_layout);
		mEmail_layout = (LinearLayout) findViewById(R.id.email_layout);
		mName_text = (TextView) findViewById(R.id.user_info_name);
		mJop_text = (TextView) findViewById(R.id.client_job);
		mCompany_text = (TextView) findViewById(R.id.client_company);
		//表示左上角返回按钮
		back_btn  = (Button)this.findViewById(R.id.user_info_return);
		more_btn.setVisibility(View.VISIBLE);
		// Both second-level layouts stay hidden, and every phone and email row goes into
		// mSex_layout instead.
		mPhone_layout.setVisibility(View.GONE);
		mDefault_layout.setVisibility(View.GONE);
		
		mAvatarImg = (ImageView) findViewById(R.id.user_head);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Registering these views lets showContextMenu on them reach onCreateContextMenu with v
		// set to that view.
		registerForContextMenu(mCall_layout); 
		registerForContextMenu(mEmail_layout); 
		registerForContextMenu(more_btn); 
		
		mCall_layout.setOnClickListener(callListener);
		mEmail_layout.setOnClickListener(emailListener);
		// A plain tap on "more" opens the same menu that a long press opens through
		// registerForContextMenu.
		more_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.showContextMenu();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		mId = intent.getLongExtra("id", 0);
		// The loop does not break, so with duplicate ids the last match wins. When nothing
		// matches, mContact keeps its earlier value: null on the first load, or the old contact on
		// a refresh.
		for (DialInfo dialInfo : mEngine.getContacts()) {
			if (dialInfo.getId() == mId) {
				mContact = dialInfo;
			}
		}
	}
	
	/**
	 * 更新界面
	 */
	private void updateView() {
		// Clearing first keeps a broadcast-driven refresh from appending a second copy of every
		// row.
		mSex_layout.removeAllViews();
		if (mContact != null) {
			
			mName_text.setText(mContact.getName());
			mJop_text.setText(mContact.getTitle());
			mCompany_text.setText(mContact.getCompanyName());
			//头像
			if(mContact.getAvatar()!=null){
				mAvatarImg.setImageBitmap(ImageUtil.bytes2Bitmap(mContact.getAvatar()));
			}
			LinearLayout mLinearLayout;
			List<PhoneInfo> phoneInfos = mContact.getPhones();
			if (phoneInfos != null) {
				for (PhoneInfo phoneInfo : phoneInfos) {
					// Example: a two-character label "ab" becomes "a      b:", and a
					// three-character label "abc" becomes "a b c:". This spreads short labels
					// across the width of longer ones.
					mLinearLayout = createInfoLayout(this, beautify(phoneInfo.getLabel())
							+ ":", phoneInfo.getPhoneNumber(), 0);
					mSex_layout.addView(mLinearLayout);
				}
			}
			// Emails are not held on DialInfo; they are fetched from the content resolver by
			// contact id.
			List<EmailInfo> emails = new PhonebookManager(mContext).queryEmails(mContext.getContentResolver(), mContact.getId());
			if (emails != null) {
				for (EmailInfo email : emails) {
					mLinearLayout = createInfoLayout(this, email.getLabel()+getResources().getString(R.string.customer_info_email)
							+ ":", email.getAddress(), 0);
					mSex_layout.addView(mLinearLayout);
				}
			}
			// 隐藏最后一项的分割线
			if (mSex_layout.getChildCount() > 0) {
				((LinearLayout) mSex_layout.getChildAt(mSex_layout.getChildCount()-1)).findViewById(R.id.line).setVisibility(View.INVISIBLE);
			}
			
		} else {
			mSex_layout.setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener callListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCall_layout.showContextMenu();
		}
	};
	  
	View.OnClickListener emailListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// The query is repeated so the menu reflects current emails. An empty result shows a
			// toast instead of an empty menu.
			List<EmailInfo> emails = new PhonebookManager(mContext).queryEmails(mContext.getContentResolver(), mContact.getId());
			if (emails.size() > 0) {
				mEmail_layout.showContextMenu();
			} else{
				Toast.makeText(mContext, R.string.no_set_email, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * 创建context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Group 0 holds phones, group 1 holds emails and group 2 holds the "more" actions. Item
		// ids are list indexes, but groups 0 and 1 are acted on by title, not by id.
		if (v == mCall_layout) { 
			List<PhoneInfo> phoneInfos = mContact.getPhones();
			for (int i = 0; i < phoneInfos.size(); i++) {
				menu.add(0, i, 0, phoneInfos.get(i).getPhoneNumber());
			}
		} else if (v == mEmail_layout) {
			List<EmailInfo> emails = new PhonebookManager(mContext).queryEmails(mContext.getContentResolver(), mContact.getId());
			for (int i = 0; i < emails.size(); i++) {
				menu.add(1, i, 0, emails.get(i).getAddress());
			}
		} else if (v==more_btn) { 
			menu.add(2, 0, 0, getString(R.string.sale_content_edit));
			menu.add(2, 1, 0, getString(R.string.del_btn));
			menu.add(2, 2, 0, getString(R.string.cancel_btn));
		}
	}
	
	/**
	 * context menu 事件处理
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 0) {
			// The title is the number itself, so no lookup back into the phone list is needed.
			String phoneNumber = item.getTitle().toString();
			call(phoneNumber);
		} else if (item.getGroupId() == 1) {
			String email = item.getTitle().toString();
			if (StringUtil.isNotEmpty(email)) {
				CommonUtil.sendMailByIntent(mContext, email);
			}
		} else if (item.getGroupId() == 2 && mContact != null) {
			switch (item.getItemId()) {
			case 0:
				// Opens the system contact editor for this id with request code 1.
				// onActivityResult ignores the result, so the screen is redrawn only by the update
				// broadcast.
				Intent intent = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(mContact.getId())));
				startActivityForResult(intent, 1);
				break;
			case 1:
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContact.getId());
				// The contact is deleted through the provider and the screen closes, since there
				// is nothing left to show.
				getContentResolver().delete(uri, null, null);
				finish();
				break;
			case 2:
				break;
			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//暂时不处理
	}
	
	/**
	 * call
	 * @param phoneNumber
	 */
	private void call (final String phoneNumber) {
		if (StringUtil.isNotEmpty(phoneNumber)) {
			// Numbers that CommonUtil treats as local get a yes/no dialog that dials directly.
			// Other numbers get a choice between dialing directly and a second route, which
			// reformats the number with formatAdd and then dealPhoneNumber and uses the call type
			// from getCallSet. Every path passes the unmodified number as the last argument.
			if (CommonUtil.isCallThroughLocal(phoneNumber)) {
				new AlertDialog.Builder(mContext)
						.setTitle(getResources().getString(R.string.is_call))
						.setPositiveButton(
								getResources().getString(R.string.is_call_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										CommonUtil.makeCall(mContext, phoneNumber, Constants.CALL_DIRECT, (byte) 5, phoneNumber);
									}
								})
						.setNeutralButton(
								getResources().getString(R.string.is_call_no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else {
				new AlertDialog.Builder(mContext)
				.setTitle(getResources().getString(R.string.contact_call_title))
				.setPositiveButton(
						getResources().getString(R.string.choiceitems_direct),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								CommonUtil.makeCall(mContext, phoneNumber,Constants.CALL_DIRECT, (byte) 5, phoneNumber);
							}

						}).setNeutralButton(
				getResources().getString(R.string.choiceitems_95),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						//通过地区代码格式化号码
						String newphoneNumber = StringUtil.formatAdd(phoneNumber);
						newphoneNumber = StringUtil.dealPhoneNumber(newphoneNumber);
						CommonUtil.makeCall(mContext, newphoneNumber,CommonUtil.getCallSet(), (byte) 5, phoneNumber);
					}
				}).show();
			}
		} else {
			// An empty number shows a toast and places no call.
			showToast(R.string.contact_nubmer_not_blank, mContext);
		}
	}
	
	/**
	 * Pads two- and three-character labels with spaces between the characters. Labels of any other
	 * length are returned unchanged.
	 */
	private String beautify(String label) {
		int length = label.length();
		String beauty = new String();
		switch (length) {
		case 2:
			beauty = label.charAt(0) + "      " + label.charAt(1);
			break;
		case 3:
			beauty = label.charAt(0) + " " + label.charAt(1) + " "+ label.charAt(2);
			break;
		default:
			beauty = label;
			break;
		}
		
		return beauty;
	}
	
	/**
	 * 創建單個信息條目的佈局 0为普通不能呼叫的item
	 * 
	 * @param label
	 *            信息  选项
	 * @param value
	 *            信息值
	 * @param isType
	 *            是否是可通话方式 
	 * @return 信息佈局
	 */
	protected LinearLayout createInfoLayout(Context context, String label,
			String value, int isType) {

		LinearLayout infoLayout;
		// Type 0 uses the plain item layout and turns a null value into an empty string. Any other
		// type uses the call item layout and sets the value as given. Every caller in this class
		// passes 0.
		if (isType == 0) {
			infoLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.dial_details_info_item, null);
			TextView infoTitle = (TextView) infoLayout
					.findViewById(R.id.info_text);
			infoTitle.setText(label);
			TextView infoValue = (TextView) infoLayout
					.findViewById(R.id.info_content);
			infoValue.setText(StringUtil.dealNull(value, ""));
		} else {
			infoLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.dial_details_info_call_item, null);
			TextView infoTitle = (TextView) infoLayout
					.findViewById(R.id.info_text);
			infoTitle.setText(label);
			TextView infoValue = (TextView) infoLayout
					.findViewById(R.id.info_content);
			infoValue.setText(value);
		}

		return infoLayout;
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//更新联系人
			initData();
			updateView();
		}
	};
}
