/*
 * Shows one image at a time from a list of paths passed in the starting intent, with left and
 * right paging and a title counter of the form "(n/sum)". With type 1 each image is loaded by the
 * AsynLoadImage background task, and the screen is read-only. Any other type decodes images on the
 * main thread and lets the user delete the current image or add one from the camera or the gallery
 * through a context menu. The shared state is the index i, the count sum, the path list mImagePath
 * and the bitmap cache photoMap. Leaving by the back button or the back key returns the edited
 * list and count with the result code ACTIVITY_IMAGE_SEE.
 */
package com.talrolia.ezgc.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReimbursmentPictureActivity extends BaseActivity {

	private final int PHOTO = 0;
	private final int ALBUM = 1;
	
	private ImageButton mImgBtn;
	private Button mBackBtn;
	private TextView mTitle;
	private ArrayList<String> mImagePath;
	private Bitmap bm, defuatBitmap;
	private Uri originalUri;
	/**
	 * Zero-based index of the image on screen; the title shows it as i+1.
	 */
	private int i;
	/**
	 * Number of images; every add and delete changes it together with mImagePath so that both stay
	 * equal in length.
	 */
	private int sum;
	private ImageView mLeftBtn, mRightBtn, mImgView;
	private int ACTIVITY_IMAGE_CAPTURE = 0;
	private int ACTIVITY_GET_IMAGE = 1;
	/**
	 * Used as the result code in setResult, not as a request code.
	 */
	private int ACTIVITY_IMAGE_SEE = 2;
	private String mTitleStr;
	private Context mContext;
	private String MIME_TYPE_IMAGE = "image/jpeg";
	/**
	 * Cache of decoded bitmaps, used as the lock between the UI thread and AsynLoadImage;
	 * onDestroy recycles and clears it.
	 */
	private Map<String, Bitmap> photoMap = null;
	private LinearLayout mDelBtn;
	private int type;//1.代表加载网络图片，0.代表加载本地图片
	private int titleResId;//0，代表显示默认的Title
	/**
	 * Set under the photoMap lock in onDestroy so that a task finishing late does not add a bitmap
	 * after the cache has been cleared.
	 */
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera output Uri, because the activity can be recreated while the
			// camera is open, and onActivityResult reads the image from this Uri.
			originalUri = savedInstanceState.getParcelable("originalUri");
		}
		sum = getIntent().getIntExtra("sum", 0);
		i = getIntent().getIntExtra("page", 0);
		mImagePath = getIntent().getStringArrayListExtra("photo");
		type = getIntent().getIntExtra("type", 0);
		titleResId = getIntent().getIntExtra("titleResId", 0);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    setUI(mContext);
	    switch (setUIType()) {
        case 0:
            mImgBtn.setBackgroundResource(R.drawable.title_btn);
            mImgBtn.setImageResource(R.drawable.camera_white);
            break;
        case 1:
            mImgBtn.setBackgroundResource(R.drawable.title_btn_white);
            mImgBtn.setImageResource(R.drawable.camera_white_white);
            break;
        case 2:
            mImgBtn.setBackgroundResource(R.drawable.title_btn_blue);
            mImgBtn.setImageResource(R.drawable.camera_white_blue);
            break; 
	    }
	}

	
	private void initView() {
		setContentView(R.layout.reimbursement_picture_look);
		mContext = ReimbursmentPictureActivity.this;
		//设置标题
		if (titleResId==1) {
			mTitleStr = getString(R.string.reimbursment_img_title);
		}else if(titleResId==2){
			// Titles 2 and 3 end with "(", which the counter closes: for i=0 and sum=3 the title
			// reads "...(1/3)".
			mTitleStr = getResources().getString(R.string.apply_after_sale_fault_photo)+"(";
		}else if(titleResId==3){
			mTitleStr = getResources().getString(R.string.visit_tag)+"(";
		}else{
			mTitleStr = getString(R.string.reimbursment_img_title);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Decodes at a quarter of the width and height, so a 4000x3000 image becomes 1000x750,
		// which is one sixteenth of the pixels.
		options.inSampleSize = 4;
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mImgBtn = (ImageButton) findViewById(R.id.add_img_btn);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mTitle.setText(mTitleStr+(i+1)+"/"+sum+")");
		mLeftBtn = (ImageView) findViewById(R.id.reimbursement_picture_look_left);
		mRightBtn = (ImageView) findViewById(R.id.reimbursement_picture_look_right);
		mImgView = (ImageView) findViewById(R.id.reimbursement_picture_look);
		photoMap = new HashMap<String, Bitmap>();
		if (type==1) {
			AsynLoadImage mImageLoader = new AsynLoadImage();
			// The fallback bitmap is decoded before the task starts, so onPostExecute has an image
			// to show if the load fails.
			defuatBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_picture_failed);//解码异常图片。
			mImageLoader.execute(mImagePath.get(i));
		}else {
			try {
				if (mImagePath.get(i).indexOf("http://") > -1) {//网络图片则从网络加载
					bm = ImageUtil.loadSmallBitmap(ImageUtil.getShrinkPhotoURL(mImagePath.get(i)));
				} else {
					bm = decodeLocalImage(mImagePath.get(i), options);
				}
				photoMap.put(i+"", bm);
				mImgView.setImageBitmap(bm);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		mDelBtn = (LinearLayout) findViewById(R.id.reimbursement_picture_look_del_btn);
	}
	
	private void initData() {
		mBackBtn.setOnClickListener(click);
		// Read-only mode hides delete and add and routes paging through click2, which loads in the
		// background; edit mode registers the add button for a context menu so that
		// showContextMenu() in click can open it.
		if (type==1) {
			mDelBtn.setVisibility(View.GONE);
			mImgBtn.setVisibility(View.GONE);
			mLeftBtn.setOnClickListener(click2);
			mRightBtn.setOnClickListener(click2);
		} else {
			mLeftBtn.setOnClickListener(click);
			mRightBtn.setOnClickListener(click);
			mDelBtn.setOnClickListener(click);
			mImgBtn.setOnClickListener(click);
			registerForContextMenu(mImgBtn);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (defuatBitmap!=null) {
			defuatBitmap.recycle();
		}
		// Setting mDestroyed and clearing the cache under one lock means a running task either
		// stores its bitmap before the clear or sees the flag and skips the store.
		synchronized (photoMap) {
			mDestroyed = true;
			clearBitmapMap(photoMap);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("originalUri", originalUri);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			if (v==mBackBtn) {
				Intent mIntent = new Intent();
				mIntent.putStringArrayListExtra("photo", mImagePath);//返回图片路径列表
				mIntent.putExtra("sum", sum);
				setResult(ACTIVITY_IMAGE_SEE, mIntent);
				finish();
			} else if (v==mImgBtn) {
				// The limit is 10 images in the default mode and 5 when titleResId is non-zero;
				// each limit uses its own message.
				if (sum==10 || (titleResId!=0 && sum==5)) {
					int message = R.string.reimbursment_img_max;
					if (titleResId!=0) {
						message = R.string.visit_record_img_max;
					}
					showToast(message, mContext);
				} else {
					mImgBtn.showContextMenu();
				}
			} else if (v==mLeftBtn) {
				if (i>0) {
					i--;
					mTitle.setText(mTitleStr+(i+1)+"/"+sum+")");
					dispalyImage(mImagePath.get(i));
				} else if (i==0) {
					showToast(R.string.reimbursment_first_img, mContext);
				}
			} else if (v==mRightBtn) {
				if (i+1<sum) {
					i++;
					mTitle.setText(mTitleStr+(i+1)+"/"+sum+")");
					dispalyImage(mImagePath.get(i));
				} else if (i+1==sum) {
					showToast(R.string.reimbursment_last_img, mContext);
				}
			} else if (v==mDelBtn) {
				// Removing the only image closes the screen right away and returns an empty list
				// with a count of 0.
				if (sum==1) {
					sum = 0;
					mImagePath.clear();
					Intent mIntent = new Intent();
					mIntent.putStringArrayListExtra("photo", mImagePath);//删除最后一张图片，返回空列表
					mIntent.putExtra("sum", sum);
					setResult(ACTIVITY_IMAGE_SEE, mIntent);
					finish();
				} else {
					mImagePath.remove(i);
					// When the last image is deleted, the previous one is shown: with sum=3 and
					// i=2 the title becomes "2/2)", index 1 is displayed and i drops to 1.
					// Otherwise i stays and now points to the following image: with sum=3 and i=0
					// the title becomes "1/2)" and the former second image is shown.
					if (i==sum-1) {
						mTitle.setText(mTitleStr+i+"/"+(sum-1)+")");
						dispalyImage(mImagePath.get(i-1));
						i--;
					}else{
						mTitle.setText(mTitleStr+(i+1)+"/"+(sum-1)+")");
						dispalyImage(mImagePath.get(i));
					}
					sum--;
				}
			}
		}
	};
	
	View.OnClickListener click2 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A new task is created on each click because an AsyncTask instance can be executed
			// only once.
			AsynLoadImage mImageLoader = new AsynLoadImage();
			if (v==mLeftBtn) {
				if (i>0) {
					i--;
					mTitle.setText(mTitleStr+(i+1)+"/"+sum+")");
					mImageLoader.execute(mImagePath.get(i));
				} else if (i==0) {
					showToast(R.string.reimbursment_first_img, mContext);
				}
			} else if (v==mRightBtn) {
				if (i+1<sum) {
					i++;
					mTitle.setText(mTitleStr+(i+1)+"/"+sum+")");
					mImageLoader.execute(mImagePath.get(i));
				} else if (i+1==sum) {
					showToast(R.string.reimbursment_last_img, mContext);
				}
			}
		}
	}; 
	
	private void dispalyImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 4;
		// Looks up the cache by path and decodes only on a miss, then stores the result under the
		// same path so that paging back does not decode again.
		bm = photoMap.get(path);
		if (bm==null) {
			try {
				if (path.indexOf("http://") > -1) {//网络图片则从网络加载
					bm = ImageUtil.loadSmallBitmap(ImageUtil.getShrinkPhotoURL(path));
				} else {
					bm = decodeLocalImage(path, options);
				}
			} catch (FileNotFoundException e) {
				Log.e(getClass().getSimpleName(), e.getMessage());
			}
			photoMap.put(path, bm);
		}
		mImgView.setImageBitmap(bm);
	}

	private Bitmap decodeLocalImage(String path, BitmapFactory.Options options) throws FileNotFoundException {
		// The stream is closed in finally whether or not the decode throws.
		FileInputStream in = (FileInputStream)getContentResolver().openInputStream(Uri.parse(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event returns the result and finishes, so holding the key does not
		// repeat this; the method returns false for every key.
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent mIntent = new Intent();
			mIntent.putStringArrayListExtra("photo", mImagePath);//返回图片路径列表
			mIntent.putExtra("sum", sum);
			setResult(ACTIVITY_IMAGE_SEE, mIntent);
			finish();
		}
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item ids 0 and 1 are the cases handled in onContextItemSelected.
		menu.add(0, 0, 0, R.string.sign_in_img_take_photo);
		menu.add(0, 1, 0, R.string.sign_in_img_gallery);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			takePhoto();
			break;
		case 1:
			pickAlbum();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	private void takePhoto() {
		String mSdCardState = Environment.getExternalStorageState();
		if (mSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			} else {
				Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The photo is written to a new file in the user directory, named by the current
				// time in milliseconds. Its Uri is kept in originalUri because a camera given
				// EXTRA_OUTPUT writes to that Uri instead of returning the image in the result
				// intent.
				File path = new File(DBUtils.getUserDir());
				if (!path.exists()) {
					path.mkdirs();
				}
				File tmpFile = new File(path,String.valueOf(System.currentTimeMillis()) + ".jpg");
				originalUri = Uri.fromFile(tmpFile);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
				startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
			}
		} else {
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard,Toast.LENGTH_LONG).show();
		}
	}
	
	private void pickAlbum() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType(MIME_TYPE_IMAGE);
		startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			FileInputStream fileInput = null;
			try {
				if (requestCode == ACTIVITY_GET_IMAGE) {
					// Only a gallery result carries the Uri in data; a camera result reuses the
					// originalUri set in takePhoto.
					originalUri = data.getData();
				}
				fileInput = (FileInputStream) resolver.openInputStream(Uri.parse(originalUri.toString()));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// The first pass reads only the image bounds and the bitmap it returns is
				// discarded; the stream is then reopened because that pass consumed it, and the
				// second pass decodes at a fixed sample size of 4.
				BitmapFactory.decodeStream(fileInput, null, options);
				options.inSampleSize = 4;
				options.inJustDecodeBounds = false;
				fileInput.close();
				fileInput = (FileInputStream) resolver.openInputStream(Uri.parse(originalUri.toString()));
				bm = BitmapFactory.decodeStream(fileInput, null, options);
				// The new image is appended to the end and the count grows, but i and the image on
				// screen stay the same; the bitmap is cached under its Uri string for when paging
				// reaches it.
				mImagePath.add(originalUri.toString());
				sum++;
				mTitle.setText(mTitleStr+(i+1)+"/"+sum+")");
				photoMap.put(originalUri.toString(), bm);
				fileInput.close();
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.sign_in_img_load_fail, mContext);
			} finally {
				if (fileInput != null) {
					try {
						fileInput.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	
	/**
	 * Loads one image path in the background and shows it on the UI thread, with the fallback
	 * bitmap on failure.
	 */
	class AsynLoadImage extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}
		

		@Override
		protected Bitmap doInBackground(String... params) {
			if (params==null) {
				return null;
			}
			Bitmap tBp;
			synchronized (photoMap) {
				// The lock is held only for the cache lookup and the store, not during the load,
				// so a slow network fetch never blocks onDestroy.
				tBp = photoMap.get(params[0]);
			}
			if (tBp==null) {
				tBp = ImageUtil.loadSmallBitmap(params[0]);
			}
			if (tBp!=null) {
				synchronized (photoMap) {
					if (!mDestroyed) {
						photoMap.put(params[0], tBp);
					}
				}
			}
			return tBp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			closeLoading();
			if (result!=null) {
				mImgView.setImageBitmap(result);
			}else{
				mImgView.setImageBitmap(defuatBitmap);
			}
		}
	}

}
