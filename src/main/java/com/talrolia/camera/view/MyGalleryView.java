/*
 * Full-screen image viewer made from an inflated layout: a header with back and control buttons, a
 * zoomable MyImageView and a control panel with send, save and cancel. setData must run before the
 * buttons reach the host, because it installs the callback. It also sizes the image view, shows
 * the control button unless type is 0, and picks one of three header colour schemes. A touch
 * listener keeps a small mode state (none, drag, scale) that decides which MyImageView method each
 * finger event calls. All clicks go through one listener, which maps view ids to the back, panel
 * and callback actions.
 */
package com.talrolia.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.R;

public class MyGalleryView extends LinearLayout {
	private static final int 					NULL 	= 0;
	/* 拖动 */
	private static final int 					DRAG 	= 10;
	/* 缩放 */
	private static final int 					SCALE	= 11;
	/**
	 * Set by the touch listener only: DRAG after the first finger goes down, SCALE while a second
	 * finger is down, NULL again after release.
	 */
	private int									mode	= NULL;	
	private MyImageView							mMyImageView;
	/* 菜单栏的按钮 */
	private Button 								mBackBtn;
	private ImageButton							mControlBtn;
	/* 控制栏的按钮 */
	private Button								mSendBtn;
	private Button								mSaveBtn;
	private Button								mCancelBtn;
	private TextView							mTitleText;
	private RelativeLayout 						mGalleryMenuLayout;
	/* 回调接口 */
	private OnGalleryCallBack					mCallBack;
	private LinearLayout						mControlLayout;
	private LinearLayout						mControlLinear;
	/* 为0时隐藏控制按钮 */
	private int									mType;
	
	public MyGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MyGalleryView(Context context) {
		super(context);
		initView(context);
	}
	
	public void setData(int screenWidth, int screenHeight, OnGalleryCallBack callback, Bitmap bitmap, int
			type, int UIType) {
		mCallBack = callback;
		// The image view gets 60 less than the given screen height, along with the bitmap to show.
		mMyImageView.setScreenSize(getContext(), screenWidth, screenHeight - 60, bitmap);
		mType = type;
		if (mType == 0) {
			mControlBtn.setVisibility(View.GONE);
		} else {
			mControlBtn.setVisibility(View.VISIBLE);
		}
		// A UIType other than 0, 1 or 2 leaves the inflated layout's own header styling unchanged.
		switch (UIType) {
		case 0:
			mGalleryMenuLayout.setBackgroundResource(R.drawable.top);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			mControlBtn.setImageResource(R.drawable.camera_gallery_control_black);
			mControlBtn.setBackgroundResource(R.drawable.title_btn);
			mTitleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mGalleryMenuLayout.setBackgroundResource(R.drawable.top_white);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackBtn.setTextColor(getResources().getColor(R.color.black));
			mControlBtn.setImageResource(R.drawable.camera_gallery_control_white);
			mControlBtn.setBackgroundResource(R.drawable.title_btn_white);
			mTitleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mGalleryMenuLayout.setBackgroundResource(R.drawable.top_blue);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			mControlBtn.setImageResource(R.drawable.camera_gallery_control_black);
			mControlBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mTitleText.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	
	private void initView(Context context) {
		// Inflated without a parent and then added at 223 with MATCH_PARENT params, so the whole
		// layout fills this view.
		View viewParent = LayoutInflater.from(context).inflate(R.layout.camera_gallery_layout, null);
		mGalleryMenuLayout = (RelativeLayout) viewParent.findViewById(R.id.camera_gallery_menu);
		mBackBtn = (Button) viewParent.findViewById(R.id.camera_gallery_btn_back);
		mControlBtn = (ImageButton) viewParent.findViewById(R.id.camera_gallery_btn_control);
		mTitleText = (TextView) viewParent.findViewById(R.id.camera_gallery_title);
		mMyImageView = (MyImageView) viewParent.findViewById(R.id.camera_gallery_image_view);
		mControlLayout = (LinearLayout) viewParent.findViewById(R.id.camera_gallery_control_layout);
		mControlLinear = (LinearLayout) viewParent.findViewById(R.id.camera_gallery_control);
		mSendBtn = (Button) viewParent.findViewById(R.id.camera_gallery_btn_send);
		mSaveBtn = (Button) viewParent.findViewById(R.id.camera_gallery_btn_save);
		mCancelBtn = (Button) viewParent.findViewById(R.id.camera_gallery_btn_cancel);
		
		// The control button and its panel start hidden until setData shows the button and a tap
		// on it opens the panel.
		mControlBtn.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		
		mBackBtn.setOnClickListener(mOnClickListener);
		mControlBtn.setOnClickListener(mOnClickListener);
		mSendBtn.setOnClickListener(mOnClickListener);
		mSaveBtn.setOnClickListener(mOnClickListener);
		mCancelBtn.setOnClickListener(mOnClickListener);
		mControlLayout.setOnClickListener(mOnClickListener);
		// mControlLinear has no case in the click switch, so a tap on it is consumed and does
		// nothing; a tap on mControlLayout closes the panel.
		mControlLinear.setOnClickListener(mOnClickListener);
		mMyImageView.setOnTouchListener(mOnTouchListener);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(viewParent, params);
	}
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.i("lin", "down");
					// A first finger starts a drag, and init hands the down event to MyImageView.
					mode = DRAG;
					mMyImageView.init(event);
					break;
				case MotionEvent.ACTION_UP:
					Log.i("lin", "up");
					// On final release, MyImageView finishes whichever gesture the mode shows, and
					// the mode resets so later moves are ignored until the next down.
					if (mode == SCALE) {
						mMyImageView.backScale();
					}
					if (mode == DRAG) {
						mMyImageView.backDrag();
					}
					mode = NULL;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == SCALE) {
						mMyImageView.zoom(event);
					} else 
						if (mode == DRAG) {
							mMyImageView.drag(event);
						}
					break;
				case 261:
				case MotionEvent.ACTION_POINTER_DOWN:
					Log.i("lin", "down2");
					// A second finger makes MyImageView record the starting distance through
					// getOldDist before zoom is used on move events.
					mMyImageView.getOldDist(event);
					mode = SCALE;
					break;
				case 262:
				case MotionEvent.ACTION_POINTER_UP:
					Log.i("lin", "up2");
					// Lifting one of two fingers ends the zoom and falls back to dragging with the
					// finger that is left.
					mMyImageView.backScale();
					mode = DRAG;
					break;
			}
			// Returning true for every event, the down included, keeps the later move and up
			// events coming to this listener.
			return true;
		}
	};

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.camera_gallery_btn_back:
					onBackClick();
					break;
				case R.id.camera_gallery_btn_control:
					onControlClick();
					break;
				case R.id.camera_gallery_btn_send:
					onSendClick();
					break;
				case R.id.camera_gallery_btn_save:
					onSaveClick();
					break;
				case R.id.camera_gallery_btn_cancel:
				case R.id.camera_gallery_control_layout:
					onCancelClick();
					break;
			}
		}
	};
			
	/**
	 * Before setData supplies a callback, back does nothing.
	 */
	private void onBackClick() {
		if (mCallBack != null) {
			mCallBack.onCloseGallery();
		}
	}
	
	private void onControlClick() {
		mControlLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The panel closes and the success toast is shown even when no callback is set.
	 */
	private void onSendClick() {
		if (mCallBack != null) {
			mCallBack.onCopyBitmap();
		}
		onCancelClick();
		Toast.makeText(getContext(), R.string.camera_gallery_copy_success, 
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Unlike send, save leaves the control panel open.
	 */
	private void onSaveClick() {
		if (mCallBack != null) {
			mCallBack.onSaveLocal();
		}
	}
	
	private void onCancelClick() {
		mControlLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Implemented by the host: copy comes from the send button, save from the save button and
	 * close from the back button.
	 */
	public interface OnGalleryCallBack {
		public void onCopyBitmap();
		public void onSaveLocal();
		public void onCloseGallery();
	}
}
