/*
 * Builds a client row for an alphabetic list. The constructor stores a type string and inflates
 * the row, and updateView fills the name, company and first-letter hint from a ClientInfo.
 * showLetter and hideLetter let the list decide whether this row heads a letter group. Tapping the
 * head image records an analytics event and opens a client screen for the client last passed to
 * updateView, choosing the screen by the type string.
 */
package com.talrolia.ezgc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.ui.ClientInfoActivity;
import com.talrolia.ezgc.ui.ClientInfoDetailsActivity;

public class ClientBySpellItemView extends LinearLayout {
	
	private Context mContext;
	private View mView;
	private TextView mFirstHintText;
	private TextView mTitleText;
	private TextView mCompanyText;
	private ImageView mHeadImage;
	private ClientInfo mClientInfo;
	private String type;
	
	public ClientBySpellItemView(Context context,String val) {
		super(context);
		mContext = context;
		type = val;
		initialize();
	}
	/**
	 * 初始化界面
	 */
	private void initialize(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.clientspell_item_view, null);
		mFirstHintText = (TextView) mView.findViewById(R.id.text_first_char_hint);
		mTitleText = (TextView) mView.findViewById(R.id.child_name);
		mCompanyText = (TextView)mView.findViewById(R.id.company_name);
		mHeadImage = (ImageView) mView.findViewById(R.id.colleague_item_img);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mView.setBackgroundResource(R.drawable.list_bg);
		addView(mView,lp);
	}
	/**
	 * 更新数据
	 */
	public void updateView(ClientInfo client,int poi){
		mClientInfo = client;
		mFirstHintText.setText(client.getFirstLetter());
		// Appends the client code only when it is non-empty, e.g. "Lee" with code "C01" shows
		// "Lee-C01".
		if(client.getClientCode()!=null&&client.getClientCode().length()>=1){
			mTitleText.setText(client.getName()+"-"+client.getClientCode());
		}else{
			mTitleText.setText(client.getName());
		}
		mCompanyText.setText(client.getCusName());
		mHeadImage.setBackgroundResource(R.drawable.dial_default_client_head);
		// Wired on each update; the listener reads mClientInfo at click time, so it uses the
		// latest bound client.
		mHeadImage.setOnClickListener(viewClientInfoClick);
	}
	/**
	 * 显示字母 
	 */
	public void showLetter(){
		mFirstHintText.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏字母
	 */
	public void hideLetter(){
		mFirstHintText.setVisibility(View.GONE);
	}
	
	/**
	 * 获取客户实体类
	 */
	public ClientInfo getClientInfo(){
		return mClientInfo;
	}
	
	/**
	 * 点击查看客户详情事件
	 */
	View.OnClickListener viewClientInfoClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The context is cast to Activity, so the view must be created with an Activity
			// context or this click throws.
			Mofang.onEvent((Activity) mContext, "photo(1-1-3)");
			Intent intent;
			// "chat" opens the details screen; any other value, including null, opens the regular
			// client info screen.
			if("chat".equals(type)){
				intent = new Intent(mContext,ClientInfoDetailsActivity.class);
				intent.putExtra("id", mClientInfo.getId());
				mContext.startActivity(intent);
			}else{
				intent = new Intent(mContext, ClientInfoActivity.class);
				intent.putExtra("id", mClientInfo.getId());
				mContext.startActivity(intent);
			}
		}
	};
}
