/*
 * Shows a business-card photo passed in by content URI and plays a scanning animation over it. It
 * uploads the image bytes to a card-recognition service on a background task. onCreate runs
 * initView and then initData, which decodes the image through getBitmap and starts the animation
 * and PostImageTask only if decoding succeeds. The task's background step is postImage, which
 * parses the returned vCard text and stores it on the shared TalkEngine. onPostExecute stops the
 * animation and then either opens ScanLinkmanActivity or shows a failure toast, finishing this
 * screen in both cases. cancelTask is called from both the cancel button and onDestroy.
 */
package com.talrolia.ezgc.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.FileInputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Vcard扫描页面
 * 
 */
public class VcardActivity extends BaseActivity {
	private static final String TAG = VcardActivity.class.getSimpleName();
	/** 名片读取 */
	private String BCRService_URL = "http://bcr2.intsig.net/BCRService/BCR_VCF?PIN=YOUR_PIN&user=YOUR_USER&pass=YOUR_PASSWORD&lang=7&size=";
	/** 名片 */
	private FrameLayout cardLayout;
	private ImageView scanningImg;
	/**
	 * Decoded card image, created on the UI thread in initData and read by postImage on the
	 * background thread, which compresses it to the uploaded bytes.
	 */
	private Bitmap bitMapCardImg;

	/**
	 * Current upload task; cancelTask clears it only while it is running.
	 */
	private PostImageTask mPostImageTask;
	/** 扫描动画 */
	private Animation scanningAnimation;
	/** 取消 */
	private Button cancelBtn;

	protected TalkEngine mEngine;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.vcard_scan);
		initView();
		initData();
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling before teardown means a running task gets onCancelled instead of
		// onPostExecute, so it won't touch views or start an activity after the screen is gone.
		cancelTask();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "名片扫描(1-6)");
		setUI(mContext);
	}

	private void initView() {
		cardLayout = (FrameLayout) findViewById(R.id.image_layout);
		scanningImg = (ImageView) findViewById(R.id.scan_img);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(click);
		scanningAnimation = AnimationUtils.loadAnimation(this,
				R.anim.scanning);

	}

	private void initData() {

		mEngine = TalkEngine.getInstance(mContext);
		// A missing or empty extra makes getBitmap return null, so no animation or upload starts
		// and the screen stays idle until cancelled.
		String uri = getIntent().getStringExtra("img_vcard");

		// Recycles any earlier bitmap before it is replaced, so its pixel memory is freed rather
		// than left for the garbage collector.
		if (bitMapCardImg != null && !bitMapCardImg.isRecycled()) {
			bitMapCardImg.recycle();
			bitMapCardImg = null;
		}

		bitMapCardImg = getBitmap(uri);
		// Null covers an empty URI, an I/O failure and an out-of-memory decode alike; in each case
		// nothing is posted.
		if (bitMapCardImg != null) {
			cardLayout.setBackgroundDrawable(new BitmapDrawable(bitMapCardImg));
			scanningImg.startAnimation(scanningAnimation);
			scanningAnimation.start();
			startPostImage();

		}

	}

	/**
	 * Decodes in two passes over the same URI: first only the dimensions, then the pixels with a
	 * downsampling factor computed from them.
	 */
	private Bitmap getBitmap(String uri) {

		Bitmap bitmap = null;
		FileInputStream fs = null;

		if (StringUtil.isEmpty(uri)) {
			return bitmap;
		}
		try {
			ContentResolver cs = getContentResolver();
			fs = (FileInputStream) cs.openInputStream(Uri
					.parse(uri));

			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight in options
			// and returns no bitmap.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(fs, null, options);
			// The decoder keeps one pixel in inSampleSize along each side, so a value of 2 turns a
			// 1920-wide photo into 960 wide with a quarter of the pixels.
			options.inSampleSize = ImageUtil
					.calculateInSampleSize(options, 480); // 480为目标宽度

			options.inJustDecodeBounds = false;
			fs.close();
			fs = null;

			// The first pass consumed the stream, and a content stream cannot be rewound, so the
			// URI is opened again for the real decode.
			fs = (FileInputStream) cs.openInputStream(Uri.parse(uri));
			

			try {
				bitmap = BitmapFactory.decodeStream(fs, null, options);
				fs.close();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Closes the stream on paths where an exception left it open.
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * 按钮点击事件
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				cancelTask();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 取消Task
	 */
	public void cancelTask() {
		// Only a running task is cancelled; one that is pending or already finished is left as is.
		if (mPostImageTask != null
				&& mPostImageTask.getStatus() == AsyncTask.Status.RUNNING) {
			mPostImageTask.cancel(true);
			mPostImageTask = null;
		}
	}

	/**
	 * Runs on the background thread and returns true only when the reply is HTTP 200 with a body
	 * and parsing does not throw; any exception yields false.
	 */
	private boolean postImage() {

		boolean result = false;

		HttpClient httpClient = new DefaultHttpClient();

		try {

			byte[] bmbyte = ImageUtil.bitmap2Bytes2(bitMapCardImg);
			// The byte count becomes the value of the size parameter at the end of the URL.
			BCRService_URL += bmbyte.length;
			URI uri = new URI(Constants.server(BCRService_URL));
			HttpPost httpPost = new HttpPost(uri);

			HttpEntity requestEntity = new ByteArrayEntity(bmbyte);

			httpPost.setEntity(requestEntity);
			// 只记录图片大小，地址中含有账号信息
			Log.d(TAG, "size：" + bmbyte.length);
			HttpResponse httpResp = httpClient.execute(httpPost);
			int statusCode = httpResp.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return result;
			}
			HttpEntity resEntity = httpResp.getEntity();
			if (resEntity == null) {
				return result;
			}

			// The body is read as UTF-8 vCard text and parsed into the bean. The bean is then
			// stored on the shared engine, which is the only data this screen hands on to the next
			// one.
			String vcardStr = EntityUtils.toString(resEntity, "UTF-8");
			Log.d(TAG, "返回名片信息：" + vcardStr);
			VCardBean vcard = new VCardBean();
			vcard.setvCardStr(vcardStr);
			vcard.dealVcardContent();
			mEngine.setVCardBean(vcard);

		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			// The finally block shuts down the connection manager on every path, including the
			// early false returns.
			if (httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return true;
	}

	/**
	 * 检索名片
	 */
	private void startPostImage() {
		// If a task is already running, the screen finishes instead of starting a second upload.
		if (isRunning(mPostImageTask)) {
			finish();
		} else {
			mPostImageTask = new PostImageTask();
			mPostImageTask.execute();
		}

	}

	/**
	 * 检索名片
	 * 
	 * 
	 */
	private class PostImageTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... parameters) {
			return postImage();
		}

		@Override
		protected void onPostExecute(Boolean readSuccess) {

			// The overlay is hidden and its animation stopped before either outcome leaves the
			// screen.
			scanningImg.setVisibility(View.GONE);
			scanningAnimation.cancel();
			scanningImg.clearAnimation();
			
			// Both branches finish this activity, so Back from the next screen or after the toast
			// does not return to the scanner.
			if (readSuccess) {
				Intent intent = new Intent(mContext,
						ScanLinkmanActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Toast.makeText(mContext, R.string.scan_notice_fail,Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
	}
}
