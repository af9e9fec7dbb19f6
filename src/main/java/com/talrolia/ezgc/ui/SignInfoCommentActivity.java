/*
 * Shows one check-in record, built from the intent extras, together with its comments, and lets
 * the user post a new comment. onCreate builds the views first, then initData fills in the record
 * and starts TaskLoadCheckIninfo. That task refills the commentdatas list the adapter shows and
 * sets the count footer. Posting runs TaskAddCommentInfo, which reloads the comments when it
 * succeeds. Leaving by the return button or the back key broadcasts "check_data_update". The
 * activity listens for that same action to mark the record button as used when recordTag 1
 * arrives.
 */
package com.talrolia.ezgc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.SignInCommentAdapter;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.BitmapManager;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInfoCommentActivity extends BaseActivity {
	
	private TextView user_info_title;
	private Button user_info_return;
	private ListView listView;
	private List<SignInCommentInfo> commentdatas;
	private SignInCommentAdapter adapter;
	private ImageView user_head;
	private ImageView user_sign_img;
	private TextView user_info_num,user_sign_address,user_sign_info,user_sign_time;
	private RelativeLayout sign_comment;
	private EditText sign_edit;
	private Button comment_sign_btn;
	/**
	 * Holds the most recent comment-loading task; a new instance is created for every load.
	 */
	TaskLoadCheckIninfo checkIninfoTask;
	/**
	 * Stays -1 when the intent carries no "id" extra; in that case nothing is filled in and no
	 * load is started.
	 */
	private long historyId;
	private SignInHistory signInHistory;
	private ImageButton location_btn, record_btn;
	private BitmapManager mBitmapManager;
	private ImageView mImg;
	/**
	 * Drives the record button: -1 hides it, 0 shows it enabled, and any other value shows it in
	 * the used style, disabled.
	 */
	private int recordTag;
	private int position;
	/**
	 * Comment count shown in the footer; it is set from the list size after each load.
	 */
	private int num = 0;
	private TextView sign_foot_text;
	/**
	 * Opens a popup with the full-size photo (getPhotoURL), whereas the header uses the shrunk
	 * URL. Its views are looked up in vPopupWindow right after showPopWindow inflates the popup
	 * layout, so that call has to come first.
	 */
	View.OnClickListener imgPopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopWindow(R.layout.popup_history_img, v);
			ImageView imgView = (ImageView) vPopupWindow.findViewById(R.id.history_img);
			ProgressBar mProBar = (ProgressBar) vPopupWindow.findViewById(R.id.history_progress);
			mProBar.setVisibility(View.GONE);
			mBitmapManager.loadBitmap(ImageUtil.getPhotoURL(signInHistory.getImgUrl()), imgView);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	// initview must run before initData, because initData writes into the views and sets the list
	// adapter. The receiver registered here is unregistered in onDestroy.
	super.onCreate(savedInstanceState);
	mContext=this;
	initview();
	initData();
	registerReceiver(refreshReceiver, new IntentFilter(
			"check_data_update"));
	}
	
	
	/**
	 * One listener serves the return, portrait, record, send and location buttons, and dispatches
	 * on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_info_return:
				// The broadcast goes out before finish so that listeners can refresh; this
				// activity's own receiver ignores it, since it carries no recordTag.
				sendBroadcast(new Intent("check_data_update"));
				finish();
				break;
			case R.id.user_head:
				Intent intent = new Intent(mContext, ColleagueInfoDetailActivity.class);
				intent.putExtra("user_info_ext", signInHistory.getBelongsPersonExt());
				// Opens the colleague's profile in non-editing mode.
				intent.putExtra("edit_user_info_flag", false);
				mContext.startActivity(intent);
				break;
			case R.id.record_btn:
				Mofang.onEvent((SignInfoCommentActivity) mContext, "addvisitrecord_1_2_5_2_1");
				Intent mIntent = new Intent(mContext,
						VisitRecordActivity.class);
				mIntent.putExtra("type", VisitRecordActivity.TYPE_ADD);
				mIntent.putExtra("from_type",
						VisitRecordActivity.FROM_TYPE_SELECT);
				mIntent.putExtra("item", signInHistory);
				mContext.startActivity(mIntent);
				break;
			case R.id.comment_sign_btn:
				Mofang.onEvent((SignInfoCommentActivity) mContext, "Comment_1_2_5_2_1");
				// Only a truly empty box is rejected; text made only of spaces is still sent.
				if (sign_edit.getText() == null|| "".equals(sign_edit.getText().toString())) {
					showToast(getString(R.string.comment_isnot_null), SignInfoCommentActivity.this);
				} else {
					String content = sign_edit.getText().toString();
					SignInCommentInfo c_info = new SignInCommentInfo();
					// The new comment is tied to the record id, so the reload after posting
					// fetches it along with the others.
					c_info.setCheckId(signInHistory.getId());
					c_info.setContent(content);
					new TaskAddCommentInfo(c_info).execute();
				}

				break;
			case R.id.location_btn:
				Mofang.onEvent((SignInfoCommentActivity) mContext, "Locate_1_2_5_2_1");
				Intent intentLocate = new Intent(mContext,CheckInShowLocationActivity.class);
				// Coordinates are passed scaled by 1e6 as doubles; for example, a latitude of 31.2
				// becomes 31200000.0, and the -1 default becomes -1000000.0.
				intentLocate.putExtra("interest_lat", signInHistory.getLat() * 1e6);
				intentLocate.putExtra("interest_lon", signInHistory.getLon()* 1e6);
				intentLocate.putExtra("interest_name", signInHistory.getName());
				intentLocate.putExtra("interest_address",signInHistory.getAddress());
				mContext.startActivity(intentLocate);
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout mHeadLayout = (RelativeLayout)findViewById(R.id.user_info_head);
		// Results other than 0, 1 or 2 leave the header styling as the layout defines it.
		switch(setUIType()){
		case 0:
			mHeadLayout.setBackgroundResource(R.drawable.top);
			user_info_return.setTextColor(getResources().getColor(R.color.white));
			user_info_return.setBackgroundResource(R.drawable.fanhui_btn);
			user_info_title.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mHeadLayout.setBackgroundResource(R.drawable.top_white);
			user_info_return.setTextColor(getResources().getColor(R.color.black));
			user_info_return.setBackgroundResource(R.drawable.fanhui_btn_white);
			user_info_title.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mHeadLayout.setBackgroundResource(R.drawable.top_blue);
			user_info_return.setTextColor(getResources().getColor(R.color.white));
			user_info_return.setBackgroundResource(R.drawable.fanhui_btn_blue);
			user_info_title.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	
	private void initData() {
		// Every field of signInHistory comes from extras, because the record itself is never
		// fetched here; only its comments are.
		historyId = getIntent().getLongExtra("id", -1);
		if (historyId != -1) {
			user_info_title.setText(getString(R.string.title_after));
			signInHistory = new SignInHistory();
			signInHistory.setId(historyId);
			signInHistory.setBelongsPersonExt(getIntent().getStringExtra("belongsPersonExt"));
			signInHistory.setImgUrl(getIntent().getStringExtra("imgurl"));
			signInHistory.setAddress(getIntent().getStringExtra("address"));
			signInHistory.setContent(getIntent().getStringExtra("content"));
			signInHistory.setTime(getIntent().getStringExtra("time"));
			signInHistory.setLon(getIntent().getDoubleExtra("lon", -1));
			signInHistory.setLat(getIntent().getDoubleExtra("lat", -1));
			signInHistory.setName(getIntent().getStringExtra("name"));
			recordTag = getIntent().getIntExtra("recordTag", -1);
			position = getIntent().getIntExtra("position", -1);
			String name = getIntent().getStringExtra("belongsPersonName");
			String imgUrl = getIntent().getStringExtra("belongsPersonImg");
			// belongsPersonId defaults to 0, unlike the -1 defaults used for the other numeric
			// extras.
			long id = getIntent().getLongExtra("belongsPersonId", 0);
			refrushUI(name, imgUrl, id);
			// This list object is shared by the adapter and the load task, which clears and
			// refills it rather than replacing it.
			commentdatas = new ArrayList<SignInCommentInfo>();
			adapter = new SignInCommentAdapter(getApplicationContext());
			adapter.setData(commentdatas);
			listView.setAdapter(adapter);
			checkIninfoTask = new TaskLoadCheckIninfo();
			checkIninfoTask.execute();	
		}
	
	}
	
/**
 * The header and footer are added here, before initData calls setAdapter; older Android versions
 * allow header views only before an adapter is set.
 */
private void initview() {
	setContentView(R.layout.sign_detail);
	  user_info_return = (Button) findViewById(R.id.user_info_return);
	  user_info_return.setOnClickListener(onClickListener);
	  user_info_title = (TextView) findViewById(R.id.user_info_title);
	  listView = (ListView) findViewById(R.id.comments);
	  RelativeLayout listHead = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.sign_list_head, null);
	  user_head = (ImageView) listHead.findViewById(R.id.user_head);      
      user_head.setOnClickListener(onClickListener);
	  mImg = (ImageView) listHead.findViewById(R.id.img);
	  mBitmapManager = new BitmapManager();
      location_btn = (ImageButton) listHead.findViewById(R.id.location_btn);
      location_btn.setOnClickListener(onClickListener);
      record_btn = (ImageButton) listHead.findViewById(R.id.record_btn);
      record_btn.setOnClickListener(onClickListener);
      user_sign_address = (TextView) listHead.findViewById(R.id.user_sign_address);
      user_info_num = (TextView) listHead.findViewById(R.id.user_info_num);
      user_sign_info = (TextView) listHead.findViewById(R.id.user_sign_info);
      user_sign_time = (TextView) listHead.findViewById(R.id.user_sign_time);
      // The header holds the record details, so every list position after it belongs to a comment.
      listView.addHeaderView(listHead);
      LinearLayout listFoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sign_list_foot, null);  
      sign_foot_text = (TextView) listFoot.findViewById(R.id.sign_list_foot_text);  
      listView.addFooterView(listFoot);
	  sign_comment = (RelativeLayout) findViewById(R.id.sign_comment);
	  sign_edit = (EditText) findViewById(R.id.sign_edit);
	  sign_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 评论最多 140 字，超出部分截掉
				if(CommonUtil.isNotEmpty(s)&&StringUtil.isNotEmpty(s.toString())){
					String str = s.toString();
					// Caps the text at 140 characters. Pasting 150 keeps the first 140 and puts
					// the cursor at 140. setText fires this watcher again, but the length is then
					// 140, so the check stops there.
					if(str.length()>140){
						showToast(R.string.sign_max_size, SignInfoCommentActivity.this);
						str = str.substring(0,140);
						sign_edit.setText(str);
						sign_edit.setSelection(140);
					}
				}
			}
		});
	  comment_sign_btn = (Button) findViewById(R.id.comment_sign_btn);
	  comment_sign_btn.setOnClickListener(onClickListener);
}

/**
 * Fills the header from the record and the poster's name, portrait URL and id passed in.
 */
private void refrushUI(String name, String imgUrl, long id){
	// The portrait is loaded only when a URL was supplied, so the layout's default image stays
	// otherwise.
	if (StringUtil.isNotEmpty(imgUrl)) {
		AsyncImageLoader.getInstance(). loadPortraits(user_head, TalkEngine.getInstance(mContext), id, Constants.COMPANY_ID, ImageUtil.getPhotoURL(imgUrl));
	}
	if (recordTag == -1) {
		record_btn.setVisibility(View.GONE);
	} else {
		record_btn.setVisibility(View.VISIBLE);
		if (recordTag == 0) {
			record_btn.setBackgroundResource(R.drawable.btn_check_in_history_record);
			record_btn.setEnabled(true);
		} else {
			record_btn.setBackgroundResource(R.drawable.btn_check_in_history_record_used);
			record_btn.setEnabled(false);
		}
	}
	user_info_num.setText(name);
	user_sign_info.setText(signInHistory.getContent());
	user_sign_address.setText(getString(R.string.sign_at)+" "+signInHistory.getName());
	user_sign_time.setText(signInHistory.getTime());
	// The previous bitmap is cleared before deciding whether a new one loads.
	mImg.setImageBitmap(null);
	if (signInHistory.getImgUrl() != null && !signInHistory.getImgUrl().equals("")) {
		// This bitmap is shown if loading the shrunk photo fails.
		Bitmap failBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.default_picture_failed)).getBitmap();
		mBitmapManager.loadBitmap(ImageUtil.getShrinkPhotoURL(signInHistory.getImgUrl()),
				mImg, failBitmap);
		mImg.setOnClickListener(imgPopListener);
		mImg.setVisibility(View.VISIBLE);
	} else {
		mImg.setVisibility(View.GONE);
	}
}
	  @Override
	protected void onPause() {
	super.onPause();
	}
	@Override
	protected void onDestroy() {
	super.onDestroy();
	// Pairs with the registerReceiver call in onCreate.
	unregisterReceiver(refreshReceiver);
	if(mBitmapManager != null){
		mBitmapManager.clear();
	}
	}
	
	/**
	 * The back key broadcasts and finishes just as the return button does, and the event still
	 * goes on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				sendBroadcast(new Intent("check_data_update"));
				finish();
			}
		return super.onKeyDown(keyCode, event);
	}
	//加载评论任务
	private class TaskLoadCheckIninfo extends AsyncTask<Void, Void, Void>{
		/**
		 * Carries the fetched comments from the background thread to onPostExecute on the UI
		 * thread.
		 */
		private List<SignInCommentInfo> loaded;
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The comments are fetched here; the adapter's list is refilled on the UI thread.
			loaded = mEngine.getCheckComment(signInHistory.getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeLoading();
			// Clearing before adding means a null or empty result leaves the list empty rather
			// than stale.
			commentdatas.clear();
			if (loaded != null && loaded.size() > 0 ) {
				commentdatas.addAll(loaded);
			}
			if(commentdatas.size()>0){
				Log.i("xin", "-->commentdatas: "+commentdatas.size());
			} 
			// num always follows the list, so an empty result shows 0.
			num = commentdatas.size();
			adapter.setData(commentdatas);
			adapter.notifyDataSetChanged();
			// Formats the count into the footer string; for example, 3 comments give the string
			// with 3 filled in.
			String mNum= mContext.getString(R.string.sign_info_comment_number, num);
			sign_foot_text.setText(mNum);

		}
	}
	//提交签到评论任务
	private class TaskAddCommentInfo extends AsyncTask<Void, Void, Boolean>{
		/**
		 * The comment to send, fixed when the task is created.
		 */
		private SignInCommentInfo info;
		public TaskAddCommentInfo(SignInCommentInfo info){
			this.info = info;
		}
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return mEngine.SignInCommentAdd(info);
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeLoading();
			if (result) {
				showToast(getString(R.string.comment_success), SignInfoCommentActivity.this);
				sign_edit.setText("");
				// A fresh task is needed because an AsyncTask instance can only be executed once.
				checkIninfoTask = new TaskLoadCheckIninfo();
	            checkIninfoTask.execute();
			} else {
				showToast(getString(R.string.comment_failed), SignInfoCommentActivity.this);
			}
		}
	}

	/**
	 * Only recordTag 1 changes anything; a missing extra reads as -1 and is ignored. After this
	 * the button stays disabled for the rest of the screen's life.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != record_btn) {
				int tmpRecodTag = intent.getIntExtra("recordTag", -1);
				if (tmpRecodTag == 1) {
					recordTag = tmpRecodTag;
					record_btn
							.setBackgroundResource(R.drawable.btn_check_in_history_record_used);
					record_btn.setEnabled(false);
				}
			}
		}
	};

}
