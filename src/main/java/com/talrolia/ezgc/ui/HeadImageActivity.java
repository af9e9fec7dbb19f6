/*
 * Shows one person's large photo; tapping the surrounding layout closes the screen. onCreate
 * inflates the views, then initData picks the user and loads the photo through ImageUtil. If the
 * user or the bitmap is missing, the default head drawable is shown instead. onDestroy recycles
 * the loaded bitmap.
 */
package com.talrolia.ezgc.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.ImageUtil;

public class HeadImageActivity extends BaseActivity {
	
	private ImageView mImageView;
	private User mUser;
	private Bitmap mBitmap;
	private LinearLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		setUI(mContext);
	}

	private void initView() {
		setContentView(R.layout.head_image);
		mImageView = (ImageView) findViewById(R.id.head_image);
		mLayout = (LinearLayout) findViewById(R.id.head_layout);
		mLayout.setOnClickListener(listener);
	}
	
	private void initData() {
		// With the edit flag set, the photo belongs to the engine's current user. Otherwise a
		// passed photo URL takes priority, so the employee lookup by extension runs only when
		// "user_info_photo" is absent.
		boolean editAble = getIntent().getBooleanExtra("edit_user_info_flag", false);
		if (editAble) {
			mUser = mEngine.getUser();
		} else {
			String queryExtNum = getIntent().getStringExtra("user_info_ext");
			String photoBigUrl = getIntent().getStringExtra("user_info_photo");
			if (photoBigUrl != null) {
				mUser = new User();
				mUser.setPhotoBig(photoBigUrl);
			} else {
				mUser = mEngine.getEmployeeInfo(Constants.COMPANY_NUMBER, queryExtNum);
			}
		}
		
		// A null user from the lookup and a null bitmap from the load both end on the same default
		// drawable.
		if(mUser != null) {
			String url = ImageUtil.getPhotoURL(mUser.getPhotoBig());
			mBitmap = ImageUtil.loadSmallBitmap(url);
			if (mBitmap != null) {
				mImageView.setImageBitmap(mBitmap);
			} else {
				mImageView.setImageResource(R.drawable.colleagues_default_head);
			}
		} else {
			mImageView.setImageResource(R.drawable.colleagues_default_head);
		}
	}
	
	View.OnClickListener listener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HeadImageActivity.this.finish();
		}
	};

	@Override
	protected void onPause() {
		// Clearing mUser does not change the screen, because onResume only calls setUI and never
		// reruns initData.
		mUser = null;
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only after super.onDestroy has run, so it is never released while
		// this screen is still live.
		if(mBitmap != null) {
			mBitmap.recycle();
		}
	}
	
}
