/*
 * Captures up to a fixed number of photos into a storage directory and returns their URIs to the
 * calling activity. onCreate opens the camera on a helper thread and joins it, then builds a list
 * of slots from the intent, binds it to the adapter and estimates the remaining shots.
 * surfaceChanged stores the holder and starts the preview. A shot sets mCameraState to
 * SNAPSHOT_IN_PROGRESS; the picture callback writes the JPEG, puts it in the front slot and
 * restarts the preview. mCount tracks the filled slots, onPause releases the camera, onResume
 * reopens it, and the sure button returns the collected URIs.
 */
package com.talrolia.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrolia.camera.adapter.ImageListAdapter;
import com.talrolia.camera.model.ImageBean;
import com.talrolia.camera.util.ImageUtil;
import com.talrolia.camera.util.Util;
import com.talrolia.camera.view.HorizontalListView;
import com.talrolia.camera.view.RotateImageView;
import com.talrolia.ezgc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, ImageListAdapter.OnClickDeleteListener {
	private static final String TAG = "com.talrolia.camera";

	/**
	 * Values of mCameraState: PREVIEW_STOPPED before the first preview or after a stop or close,
	 * IDLE while the preview runs, and SNAPSHOT_IN_PROGRESS from takePicture until startPreview
	 * runs again.
	 */
	private static final int PREVIEW_STOPPED = 0;
	private static final int IDLE = 1;
	private static final int SNAPSHOT_IN_PROGRESS = 3;
	/**
	 * checkStorage keeps this many free bytes in reserve and divides the rest by PICTURE_SIZE to
	 * estimate shots.
	 */
	public static final long LOW_STORAGE_THRESHOLD = 50000000;
	public static final long PICTURE_SIZE = 1500000;

	public static final String PARAM_URI_LIST = "pictures_uri";
	public static final String PARAM_NUM = "photo_num";
	public static final String PARAM_IMG_PATH = "img_path";

	private static final String DEFAULT_STORAGE = Environment
			.getExternalStorageDirectory().toString() + "/camera";

	/**
	 * Estimated shots left, or a negative status passed through from Util.getAvailableSpace that
	 * updateStorageHint turns into a message; every shot path requires it to be above zero.
	 */
	private long mPicturesRemaining;

	private Camera mCameraDevice;
	private SurfaceView mPreview;
	private SurfaceHolder mSurfaceHolder;

	// 预览图片相关控件
	private LinearLayout mPreviewImage;
	private RotateImageView mCacheImage;

	// 控制控件
	private ImageView mTakeBtn;
	private ImageView mSureBtn;

	// 拍摄图片列表
	private HorizontalListView mListView;
	private List<ImageBean> mList;
	private ImageListAdapter mAdapter;

	private int mCameraState = PREVIEW_STOPPED;
	private int mWindowWidth;
	private int mWindowHeight;
	private Bitmap mBitmap = null;

	// 存储图片
	private String mStoragePath;
	/**
	 * Number of slots holding a picture. The take button compares it with mList.size(); captures
	 * raise it and deletes lower it.
	 */
	private int mCount = 0;

	/**
	 * Set by onClickDelete so that the item click on the same row is skipped instead of shooting
	 * or opening the gallery; onItemClick clears it after each click.
	 */
	private boolean isDelete = false;

	// ---------------打开摄像头
	Thread mCameraOpenThread = new Thread(new Runnable() {
		// Opens the back camera only while no preview has started, and rotates the display 90
		// degrees for portrait. If open throws, mCameraDevice stays null and closeCamera does
		// nothing.
		public void run() {
			try {
				if (mCameraState == PREVIEW_STOPPED) {
					mCameraDevice = Camera.open();
					mCameraDevice.setDisplayOrientation(90);
				}
			} catch (Exception e) {
				closeCamera();
				e.printStackTrace();
			}
		}
	});

	/**
	 * 图片列表项点击事件处理
	 */
	private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Skips the click that follows a delete tap, then always resets the flag so the next
			// click acts normally.
			if (!isDelete) {
				if (mList != null) {
					ImageBean imageBean = mList.get(position);
					onClickLookAtOrTake(imageBean);
				}
			}
			isDelete = false;
		}
	};

	/**
	 * 图片拍摄，回调事件
	 */
	private Camera.PictureCallback picture = new Camera.PictureCallback() {
		// Runs only while storage remains. The data is passed through ImageUtil.getData with a 200
		// * 1024 limit and written to a file named by the current milliseconds. If the write
		// fails, mCount is rolled back and the preview is restarted.
		public void onPictureTaken(byte[] data, Camera camera) {
			if (mPicturesRemaining > 0) {
				try {
					mCount++;
					File file = new File(mStoragePath, System
							.currentTimeMillis()
							+ ".jpg");
					Uri uri = Uri.fromFile(file);
					byte[] bt = ImageUtil.getData(data, 200 * 1024);
					OutputStream os = null;
					try {
						os = new FileOutputStream(file);
						os.write(bt);
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
						mCount--;
						startPreview();
						return;
					} finally {
						Util.closeSilently(os);
					}
					// Removing the last slot and then inserting at index 0 keeps mList.size()
					// equal to the slot count and puts the newest picture first.
					mList.remove(mList.size() - 1);
					ImageBean imageBean = new ImageBean();
					imageBean.setUri(uri);
					mList.add(0, imageBean);
					refreshUI(uri);
				} catch (Exception e) {
					Log.d(TAG, "Take pictrue is error!");
					e.printStackTrace();
				}
			}
		}
	};

	private Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
		private static final String TAG = "CameraErrorCallback";

		@Override
		public void onError(int error, Camera camera) {
			Log.e(TAG, "Got camera error callback. error=" + error);
			// Other error codes are only logged.
			if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
				// We are not sure about the current state of the app (in
				// preview or
				// snapshot or recording). Closing the app is better than
				// creating a
				// new Camera object.
				throw new RuntimeException("Media server died.");
			}
		}
	};

	// ---------------方法---------------
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager manager = getWindowManager();
		mWindowWidth = manager.getDefaultDisplay().getWidth();
		mWindowHeight = manager.getDefaultDisplay().getHeight();

		// Opening the camera overlaps with inflating the layout; the join below waits for it
		// before initData, so mCameraDevice is set or null by then.
		mCameraOpenThread.start();

		setContentView(R.layout.camera_main);

		mPreview = (SurfaceView) findViewById(R.id.surface_view);
		SurfaceHolder holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		try {
			mCameraOpenThread.join();
			mCameraOpenThread = null;
		} catch (InterruptedException ex) {
		}

		initData();
		initUIView();
		checkStorage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens only after onPause has closed the camera; on the first resume the camera from
		// onCreate is already open. The preview starts here only if a surface exists, otherwise
		// surfaceChanged starts it.
		if (mCameraDevice == null && mCameraState == PREVIEW_STOPPED) {
			try {
				mCameraDevice = Camera.open();
				mCameraDevice.setDisplayOrientation(90);
			} catch (Exception e) {
				closeCamera();
				e.printStackTrace();
			}
			if (mSurfaceHolder != null) {
				startPreview();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an enlarged picture, otherwise asks before leaving; returning true
			// keeps the default finish from running.
			if (mPreviewImage.getVisibility() == View.VISIBLE) {
				hidePreviewImage();
			} else {
				showDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查存储空间剩余
	 */
	private void checkStorage() {
		// Example: 200,000,000 free bytes gives (200,000,000 - 50,000,000) / 1,500,000 = 100
		// shots. Between 1 and 50,000,000 bytes gives 0. Negative status values are kept as they
		// are.
		mPicturesRemaining = Util.getAvailableSpace(mStoragePath);
		if (mPicturesRemaining > LOW_STORAGE_THRESHOLD) {
			mPicturesRemaining = (mPicturesRemaining - LOW_STORAGE_THRESHOLD)
					/ PICTURE_SIZE;
		} else if (mPicturesRemaining > 0) {
			mPicturesRemaining = 0;
		}
		updateStorageHint();
	}

	private void updateStorageHint() {
		String noStorageText = null;
		// The three negative values get their own messages; zero, or any other negative value,
		// gets the not-enough-space message.
		if (mPicturesRemaining == -1L) {
			noStorageText = getString(R.string.camera_no_storage);
		} else if (mPicturesRemaining == -2L) {
			noStorageText = getString(R.string.camera_preparing_sd);
		} else if (mPicturesRemaining == -3L) {
			noStorageText = getString(R.string.camera_access_sd_fail);
		} else if (mPicturesRemaining < 1L) {
			noStorageText = getString(R.string.camera_not_enough_space);
		}
		if (noStorageText != null) {
			Toast.makeText(CameraActivity.this, noStorageText,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 弹出对话框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
		builder.setMessage(R.string.fmcg_quitedit);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {
					// Finishing here calls no setResult, so the caller does not get the RESULT_OK
					// list that commitPictures sends.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						CameraActivity.this.finish();
					}
				});
		builder.setNegativeButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 删除图片
	 */
	private void deletePictures() {
		// Each file is deleted on its own background thread by deletePicture; empty slots have no
		// URI and are skipped.
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				ImageBean imageBean = mList.get(i);
				Uri uri = imageBean.getUri();
				if (uri != null) {
					deletePicture(uri.getPath());
				}
			}
		}
	}

	/*
	 * Initialize data
	 */
	private void initData() {
		Intent intent = this.getIntent();
		List<String> uris = null;
		int num = 0;
		if (intent != null) {
			// A missing PARAM_NUM reads as -1; it and 0 both fall back to 5 slots.
			num = intent.getIntExtra(PARAM_NUM, -1);
			mStoragePath = intent.getStringExtra(PARAM_IMG_PATH);
			uris = intent.getStringArrayListExtra(PARAM_URI_LIST);
		}

		if (num == -1 || num == 0)
			num = 5;
		// A missing or empty path falls back to the camera folder on external storage.
		if (mStoragePath == null || "".equals(mStoragePath))
			mStoragePath = DEFAULT_STORAGE;
		File file = new File(mStoragePath);
		// mkdirs also creates any missing parent directories.
		if (!file.exists())
			file.mkdirs();
		mList = new ArrayList<ImageBean>(num);
		// Example: photo_num 5 and three URIs give five slots, the first three filled and two
		// empty, and mCount becomes 3.
		for (int i = 0; i < num; i++) {
			ImageBean imageBean = new ImageBean();
			if (uris != null && uris.size() > i) {
				// 已拍照片
				imageBean.setUri(Uri.parse(uris.get(i)));
				mCount = uris.size();
			}
			mList.add(imageBean);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUIView() {
		mPreviewImage = (LinearLayout) findViewById(R.id.image_preview);
		mPreviewImage.setVisibility(View.GONE);
		mCacheImage = (RotateImageView) findViewById(R.id.image_cache);
		// Shows the cached image rotated to match the 90-degree camera orientation.
		mCacheImage.setOrientation(270);
		
		mTakeBtn = (ImageView) findViewById(R.id.take_btn);
		mSureBtn = (ImageView) findViewById(R.id.sure_btn);

		mListView = (HorizontalListView) findViewById(R.id.img_list);
		// The adapter shares mList itself, so list changes appear after notifyDataSetChanged. The
		// activity is also passed as its delete listener.
		mAdapter = new ImageListAdapter(CameraActivity.this, mList,
				CameraActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClick);

		mPreviewImage.setOnClickListener(CameraActivity.this);
		mTakeBtn.setOnClickListener(CameraActivity.this);
		mSureBtn.setOnClickListener(CameraActivity.this);
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshUI(Uri uri){
		// After a capture this restarts the preview and recomputes the storage estimate, which can
		// disable further shots.
		mAdapter.notifyDataSetChanged();
		startPreview();
		checkStorage();
	}
	
	/**
	 * 隐藏预览图
	 */
	private void hidePreviewImage(){
		mPreviewImage.setVisibility(View.GONE);
		// The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
		mCacheImage.setImageBitmap(null);
		recycleBitmap();
	}

	private void recycleBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	/**
	 * 提交拍摄的图片
	 */
	private void commitPictures() {
		// Collects the non-empty URIs in slot order, with new captures first, returns them with
		// RESULT_OK and closes the screen.
		Intent intent = new Intent();
		ArrayList<String> uris = new ArrayList<String>();
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				ImageBean imageBean = mList.get(i);
				Uri uri = imageBean.getUri();
				if (uri != null && !"".equals(uri.toString())) {
					uris.add(uri.toString());
				}
			}
		}
		intent.putStringArrayListExtra(PARAM_URI_LIST, uris);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 删除图片
	 */
	private void deletePicture(final String path) {
		// Each call starts its own thread; a missing file is skipped and any exception is ignored.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File f = new File(path);
					Log.d(TAG, "find file path is " + f.getPath());
					if (f.exists()) {
						f.delete();
					}
				} catch (Exception e) {

				}
			}
		});
		thread.start();
	}

	// ---------------拍照----------------
	/** 开始预览 */
	private void startPreview() {
		// Does nothing once the activity is finishing or the camera is closed.
		if (isFinishing() || mCameraDevice == null)
			return;

		mCameraDevice.setErrorCallback(mErrorCallback);
		// A running preview is stopped before the surface and parameters are applied again.
		if (mCameraState != PREVIEW_STOPPED) {
			stopPreview();
		}
		setPreviewDisplay(mSurfaceHolder);
		setCameraParameters();
		try {
			Log.v(TAG, "startPreview");
			mCameraDevice.startPreview();
		} catch (Throwable ex) {
			// Any failure releases the camera and rethrows. The state becomes IDLE only after the
			// preview has started.
			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mCameraState = IDLE;
	}

	/**
	 * Sets the camera preview.
	 * 
	 * @param holder
	 *            the {@link SurfaceHolder} that all the previews are sent to
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCameraDevice.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	/** 设置参数 */
	private void setCameraParameters() {
		Camera.Parameters parameters = mCameraDevice.getParameters();

		// 设置照片大小
		List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
		List<Camera.Size> picSizesTemp = new ArrayList<Camera.Size>();
		for (int i = 0; i < picSizes.size(); i++) {
			Camera.Size size = picSizes.get(i);
			System.out.println("size(" + i + ")=" + size.width + ", "
					+ size.height);
			// Keeps only sizes with a side under 1000; Util.getOptimalPreviewSize then picks one
			// of them for the window size.
			if (size.width < 1000 || size.height < 1000) {
				// 只保留宽或高小于1000的尺寸
				picSizesTemp.add(size);
			}
		}

		Camera.Size picSize = Util.getOptimalPreviewSize(picSizesTemp, mWindowWidth,
				mWindowHeight);
		System.out.println("picSize = " + picSize.width + ", " + picSize.height);
		parameters.setPictureSize(picSize.width, picSize.height);

		// 设置预览图片大小
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// The preview size is picked against the chosen picture size, so the preview and the photo
		// keep similar proportions.
		Camera.Size optimalSize = Util.getOptimalPreviewSize(sizes, picSize.width,
				picSize.height);
		parameters.setPreviewSize(optimalSize.width, optimalSize.height);

		// 设置预览大小
		float radio = (float) mWindowWidth / optimalSize.height;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mWindowWidth, (int) (optimalSize.width * radio));
		mPreview.setLayoutParams(params);

		mCameraDevice.setParameters(parameters);
	}

	/**
	 * 关闭摄像头
	 */
	private void closeCamera() {
		// Setting PREVIEW_STOPPED lets onResume and the open thread recognise that the camera must
		// be reopened.
		if (mCameraDevice != null) {
			mCameraDevice.stopPreview();
			mCameraDevice.release();
			mCameraDevice.setErrorCallback(null);
			mCameraDevice = null;
			mCameraState = PREVIEW_STOPPED;
		}
	}

	private void stopPreview() {
		if (mCameraDevice != null) {
			mCameraDevice.stopPreview();
			mCameraState = PREVIEW_STOPPED;
		}
	}

	// ---------------系统事件处理---------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged");
		// The holder is stored for later startPreview calls, which bind it as the preview display.
		if (holder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			return;
		}
		mSurfaceHolder = holder;
		if (mCameraDevice != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		// Clearing the holder stops onResume from starting a preview without a surface; the next
		// surfaceChanged supplies a new one.
		stopPreview();
		mSurfaceHolder = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.image_preview:
			hidePreviewImage();
			break;
		case R.id.take_btn:
			if (mCameraDevice != null && mCameraState != SNAPSHOT_IN_PROGRESS && mPicturesRemaining > 0) {
				// The cap is the slot count. The message reports
				// mList.size().
				if (mCount >= mList.size()) {
					Toast.makeText(
							CameraActivity.this,
							getString(R.string.camera_take_full, mList.size()),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The state changes right after the request, so further taps are ignored until the
				// picture callback restarts the preview.
				mCameraDevice.takePicture(null, null, picture);
				mCameraState = SNAPSHOT_IN_PROGRESS;
			}
			break;
		case R.id.sure_btn:
			commitPictures();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickDelete(int position) {
		try {
			isDelete = true;
			Uri uri = mList.get(position).getUri();
			// Only filled slots are removed. A new empty slot is appended, so the size stays the
			// same and filled slots stay at the front.
			if (uri != null && !"".equals(uri.toString())) {
				mCount--;
				mList.remove(position);
				mList.add(new ImageBean());
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickLookAtOrTake(ImageBean imageBean) {
		// An empty slot starts a capture with the same checks as the take button, except the
		// mCount cap. A filled slot opens GalleryActivity with the URI string.
		if (imageBean.getUri() == null) {
			// Uri为null，拍摄
			if (mCameraDevice != null && mCameraState != SNAPSHOT_IN_PROGRESS && mPicturesRemaining > 0) {
				mCameraDevice.takePicture(null, null, picture);
				mCameraState = SNAPSHOT_IN_PROGRESS;
			}
		} else {
			// Uri不为null，进入画廊查看大图
			Intent intent = new Intent();
			intent.setClass(this, GalleryActivity.class);
			intent.putExtra(GalleryActivity.PARAM_URI, imageBean.getUri()
					.toString());
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera sets mCameraState to PREVIEW_STOPPED, which onResume checks before
		// reopening.
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		// closeCamera checks for null, so it has no effect if onPause already released the camera.
		closeCamera();
		recycleBitmap();
		super.onDestroy();
	}
}
