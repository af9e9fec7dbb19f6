/*
 * Renders one upload record as a list row and lets the user start, pause or delete it. updateView
 * binds an UploadInfo and its list position, choosing the progress bar, size text, status line and
 * button icon from the record's state. The click handlers change that state locally and report the
 * position to OnUploadControlListener, which does the actual work. A broadcast receiver registered
 * at construction updates progress from UploadingService notices. The hosting UploadListActivity
 * gets this row as its UnRegisterListener and must call unRegisterReceiver to remove the receiver.
 */
package com.talrolia.fmcg.ui.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.Util;
import com.talrolia.fmcg.model.UploadInfo;
import com.talrolia.fmcg.service.UploadingService;
import com.talrolia.fmcg.ui.UnRegisterListener;
import com.talrolia.fmcg.ui.UploadListActivity;

public class UploadListItemView extends LinearLayout implements UnRegisterListener {
	
	/**
	 * Upload states read from UploadInfo; updateView draws any other value as not yet uploaded.
	 */
	public final static int UN_UPLOAD_STATE = 0;
	public final static int UPLOADING_STATE = 1;
	public final static int PAUSE_UPLOAD_STATE = 2;
	public final static int WAITING_UPLOAD_STATE = 3;
	public final static int FAIL_UPLOAD_STATE = 4;
	
	private TextView mDataTime;      //日程时间
	private TextView mShopName;       //门店名字
	private ProgressBar mProgressBar;   //进度条
	private TextView mUploadSize;    //当前上传量／文件总量
	private ImageView mControlBtn;     //控制上传和暂停图片按钮
	private ImageView mDeleteBtn;      //删除上传记录按钮
	private LinearLayout mWaitLinear;  //等待导入的layout
	private ImageView mUploadStateIcon; //上传状态图片
	private TextView mUploadStateMsg;   //上传状态文字
	
	private View mView;

	private Context mContext;
	private OnUploadControlListener mUploadControl;
	private UploadInfo mUploadInfo;
	private int mPosition;
	
	/**
	 * The context must be an UploadListActivity, because the row registers itself with it for
	 * later unregistration.
	 */
	public UploadListItemView(Context context, OnUploadControlListener Control) {
		super(context);
		mContext = context;
		mUploadControl = Control;
		initialize();
		
		((UploadListActivity)context).setUnRegisterListener(this);
	}
	
	private void initialize() {
		// Inflated without a parent, so the XML root's layout parameters are dropped; the explicit
		// match-parent width set below replaces them.
		mView = LayoutInflater.from(mContext).inflate(R.layout.fmcg_upload_item_layout, null);
		mDataTime = (TextView) mView.findViewById(R.id.upload_data_time);
		mShopName = (TextView) mView.findViewById(R.id.upload_shop_name);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.upload_progress);
		mProgressBar.setMax(100);
		mUploadSize = (TextView) mView.findViewById(R.id.upload_size);
		mControlBtn = (ImageView) mView.findViewById(R.id.upload_control_btn);
		mDeleteBtn = (ImageView) mView.findViewById(R.id.upload_delete_image);
		mWaitLinear = (LinearLayout) mView.findViewById(R.id.upload_wait);
		mUploadStateIcon = (ImageView) mView.findViewById(R.id.upload_state_icon);
		mUploadStateMsg = (TextView) mView.findViewById(R.id.upload_state_msg);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mView, lp);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UploadingService.NOTIFY_RECORD);
		intentFilter.addAction(UploadingService.NOTIFY_LOST);
		// Every row registers its own receiver and gets every notice; onReceive filters them by
		// id.
		mContext.registerReceiver(mRefreshProgress, intentFilter);
	}
	
	/**
	 * Rows can be rebound to other records, so the record and position are kept in fields that the
	 * click handlers and the receiver read, and they always act on the latest binding.
	 */
	public void updateView(UploadInfo inputData, int position) {
		mUploadInfo = inputData;
		mPosition = position;
		if(mUploadInfo!=null) {
			mShopName.setText(inputData.getShopName());
			switch (mUploadInfo.getUploadState()) {
			case UN_UPLOAD_STATE:
			default:
				mUploadSize.setText(inputData.getSize() + "MB");
				hideProgressBar();
				mWaitLinear.setVisibility(View.GONE);
				mControlBtn.setImageResource(R.drawable.fmcg_btn_upload_selector);
				break;
			case UPLOADING_STATE:
				showProgressBar();
				// Percent within the bar's 0..100 range, e.g. 2.5 MB of 10 MB gives 25.
				mProgressBar.setProgress((int) ((inputData.getProgress() / inputData.getSize()) * 100));
				mUploadSize.setText(inputData.getProgress() + "MB" + "/" + inputData.getSize() + "MB");
				mControlBtn.setImageResource(R.drawable.fmcg_btn_pause_selector);
				break;
			case PAUSE_UPLOAD_STATE:
				showProgressBar();
				mProgressBar.setProgress((int) ((inputData.getProgress() / inputData.getSize()) * 100));
				mUploadSize.setText(inputData.getProgress() + "MB" + "/" + inputData.getSize() + "MB");
				mControlBtn.setImageResource(R.drawable.fmcg_btn_upload_selector);
				break;
			case WAITING_UPLOAD_STATE:
				hideProgressBar();
				mWaitLinear.setVisibility(View.VISIBLE);
				mUploadStateIcon.setImageResource(R.drawable.fmcg_upload_wait_icon);
				mUploadStateMsg.setText(R.string.fmcg_upload_wait);
				mUploadStateMsg.setTextColor(mContext.getResources().getColor(R.color.text_color));
				mUploadSize.setText(inputData.getSize() + "MB");
				mControlBtn.setImageResource(R.drawable.fmcg_btn_pause_selector);
				break;
			case FAIL_UPLOAD_STATE:
				hideProgressBar();
				mControlBtn.setImageResource(R.drawable.fmcg_btn_upload_selector);
				mWaitLinear.setVisibility(View.VISIBLE);
				mUploadStateIcon.setImageResource(R.drawable.fmcg_upload_error_icon);
				mUploadStateMsg.setText(R.string.fmcg_uploadfail);
				mUploadStateMsg.setTextColor(mContext.getResources().getColor(R.color.darkred));
				mUploadSize.setText(inputData.getSize() + "MB");
				break;
			}
			
			// Listeners are attached only once a record is bound, so the buttons do nothing before
			// that.
			mControlBtn.setOnClickListener(mUploadOnClick);
			mDeleteBtn.setOnClickListener(mDeleteOnClick);	
		}
	}
	
	private OnClickListener mUploadOnClick = new OnClickListener() {
		@Override
		public void onClick(View view) {		
			// State and icon change before the listener is called, so the row reflects the click
			// at once. Active or waiting uploads pause, paused or failed ones resume, and a new
			// one asks for confirmation first.
			switch (mUploadInfo.getUploadState()) {
			case UPLOADING_STATE:
			case WAITING_UPLOAD_STATE:
				showProgressBar();
				mUploadInfo.setUploadState(PAUSE_UPLOAD_STATE);
				mControlBtn.setImageResource(R.drawable.fmcg_btn_upload_selector);
				mUploadControl.onPauseUpload(mPosition);
				break;
			case UN_UPLOAD_STATE:
				// Without a network only a toast is shown and the state stays unchanged.
				if(!HttpUtil.isNetWorkConnected(mContext)) {
					Toast.makeText(mContext, R.string.network_disconnected, Toast.LENGTH_SHORT).show();
				} else {
					showProgressBar();
					showUploadDialog();
				}
				break;
			case PAUSE_UPLOAD_STATE:
			case FAIL_UPLOAD_STATE:
				if(!HttpUtil.isNetWorkConnected(mContext)) {
					Toast.makeText(mContext, R.string.network_disconnected, Toast.LENGTH_SHORT).show();
				} else {
					showProgressBar();
					mUploadInfo.setUploadState(UPLOADING_STATE);
					mControlBtn.setImageResource(R.drawable.fmcg_btn_pause_selector);
					mUploadControl.onStartUpload(mPosition);
				}				
				break;
			}
		}
	};
	
	private OnClickListener mDeleteOnClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			showDeleteDialog();
		}
	};
	
	public void showDataTime(String date){
		mDataTime.setVisibility(View.VISIBLE);
		mDataTime.setText(date);
	}
	
	public void hideDataTime() {
		mDataTime.setVisibility(View.GONE);
	}
	
	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
		mWaitLinear.setVisibility(View.GONE);
	}
	
	public void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.dialog_delete_message_title));
		builder.setMessage(R.string.fmcg_upload_delete_msg);
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mUploadControl.onDeleteUpload(mPosition);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void showUploadDialog() {
		// Only a positive button is offered, and the state turns to uploading only when it is
		// pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.dialog_delete_message_title));
		builder.setMessage(R.string.fmcg_upload_message);
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mUploadInfo.setUploadState(UPLOADING_STATE);
				mControlBtn.setImageResource(R.drawable.fmcg_btn_pause_selector);
				mUploadControl.onStartUpload(mPosition);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private BroadcastReceiver mRefreshProgress = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Record notices match on the record id and lost notices on the plan id, both carried
			// under id_key; a notice for another row is ignored.
			if(intent!=null && mUploadInfo!=null) {
				boolean isCurrent = false;
				if(UploadingService.NOTIFY_RECORD.equals(intent.getAction())) {
					long recordId = intent.getLongExtra("id_key", -1);
					if(mUploadInfo.getRecordId()==recordId) {
						isCurrent = true;
					}
				} else if(UploadingService.NOTIFY_LOST.equals(intent.getAction())) {
					long planId = intent.getLongExtra("id_key", -1);
					if(mUploadInfo.getPlanId()==planId) {
						isCurrent = true;
					}
				}
				
				// The size extra is the amount left to send, so progress is the total minus it: 10
				// MB with 7.5 left gives 2.5 MB and a bar at 25.
				double residue = intent.getDoubleExtra("size", -1.0);
				if(isCurrent) {
					double progress = Util.getCustomDouble(2, mUploadInfo.getSize()-residue);
					mUploadInfo.setProgress(progress);
					mProgressBar.setProgress((int)((progress / mUploadInfo.getSize()) * 100));
					mUploadSize.setText(mUploadInfo.getProgress() + "MB" + "/" + mUploadInfo.getSize() + "MB");
					// postInvalidate requests a redraw and may be called from any thread.
					postInvalidate();
				}
			}
		}
	};
	
	/**
	 * Implemented by the list's owner; every call carries the row's position from the last
	 * updateView.
	 */
	public interface OnUploadControlListener {
		void onPauseUpload(int position);
		void onStartUpload(int position);
		void onDeleteUpload(int position);
	}

	@Override
	public void unRegisterReceiver() {
		// Removes the receiver registered in initialize; the context throws if it was already
		// removed.
		mContext.unregisterReceiver(mRefreshProgress);
	}
}
