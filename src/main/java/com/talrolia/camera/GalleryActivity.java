/*
 * Shows a single picture full screen and handles the viewer's callbacks. onCreate reads the
 * picture location from the intent. An existing file path is loaded directly; anything else is
 * opened through the content resolver, then decoded and rotated. The bitmap goes to MyGalleryView
 * together with the screen size, the display type and a UI type from preferences. The view calls
 * back to close the screen, copy the location to the clipboard or save a re-encoded copy; mBitmap
 * belongs to this activity and is recycled in onDestroy.
 */
package com.talrolia.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.Window;
import android.widget.Toast;

import com.talrolia.camera.util.Util;
import com.talrolia.camera.view.MyGalleryView;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryActivity extends Activity implements MyGalleryView.OnGalleryCallBack {
	public static final String PARAM_URI = "param_uri";

	/**
	 * Optional display type passed to MyGalleryView.setData, 0 when absent.
	 */
	public static final String PARAM_TYPE = "param_type";

	private MyGalleryView mGalleryView;
	
	private String mUri;
	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		if (intent != null) {
			mGalleryView = new MyGalleryView(GalleryActivity.this);
			int type = 0;
			Bitmap bitmap = null;
			try {
				String uri = intent.getStringExtra(PARAM_URI);
				type = intent.getIntExtra(PARAM_TYPE, 0);
				mUri = uri;
				// finish() does not end onCreate, so the code below still runs. Exceptions raised
				// below are caught, logged and finish the screen.
				if(StringUtil.isEmpty(mUri)){
					this.finish();
				}
				
				File file = new File(mUri);
				// Strings from Uri.fromFile, as sent by CameraActivity, are not file paths, so
				// they take the content-resolver branch.
				if (file.exists()) {
					mBitmap = ImageUtil.loadPictureFromSDPath(mUri);
				} else {
					Uri urlpath = Uri.parse(uri);
					InputStream fis = getContentResolver().openInputStream(
							urlpath);
					byte[] buffer = com.talrolia.camera.util.ImageUtil
							.getBytes(fis);
					fis.close();
					// The decode is limited to 500 * 1024, and the result is rotated 90 degrees
					// without mirroring. The intermediate bitmap is recycled in the finally block.
					bitmap = com.talrolia.camera.util.ImageUtil.makeBitmap(buffer,
							500 * 1024);
					mBitmap = com.talrolia.camera.util.ImageUtil.rotateAndMirror(bitmap,
							90, false);
				}
				// A null bitmap reaches setData below only after finish has been requested.
				if (mBitmap == null) {
					this.finish();
				}
				mGalleryView.setData(this.getWindowManager().getDefaultDisplay()
						.getWidth(), this.getWindowManager().getDefaultDisplay()
						.getHeight(), GalleryActivity.this, mBitmap, type,setUIType(GalleryActivity.this));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				this.finish();
			} catch (IOException e) {
				e.printStackTrace();
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				this.finish();
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			
			// Runs even after a failed load, because finish does not stop this method.
			setContentView(mGalleryView);
		}
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	public int setUIType(Context context){
		//读取xml
		PreferencesUtil preferencesUtil = PreferencesUtil.getInstance(context);
		preferencesUtil.openXML(Constants.markId,"config");
		// Reads the stored long "setUI_id" from the "config" file, falling back to
		// Constants.SETUITYPEID, and narrows it to an int.
		return (int) preferencesUtil.getLong("setUI_id", Constants.SETUITYPEID);
	}
	
	@Override
	public void onCloseGallery() {
		this.finish();
	}

	/**
	 * 复制图片地址
	 */
	@Override
	public void onCopyBitmap() {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the location string, not the image data.
		cmb.setText(mUri);
	}

	/**
	 * 保存至本地
	 */
	@Override
	public void onSaveLocal() {
		// Writes mBitmap, re-encoded, under DCIM/Camera with a millisecond timestamp name. The
		// directory is created if missing, and only mUri is checked before writing.
		String path = Environment.getExternalStorageDirectory().toString()+"/DCIM/Camera";
		
		if(!StringUtil.isEmpty(mUri)){
			OutputStream os = null;
			try {				
				File file = new File(path, System.currentTimeMillis()+".jpg");
				file.getParentFile().mkdirs();
				
				//bitmap保存到指定图片文件
				byte[] bt = com.talrolia.camera.util.ImageUtil.bitmap2Bytes2(mBitmap);
				os = new FileOutputStream(file);
				os.write(bt);
				os.close();
				
				Toast.makeText(
						GalleryActivity.this,
						getResources()
								.getString(R.string.camera_gallery_save_success)
								+ file, Toast.LENGTH_SHORT).show();// 提示框提醒用户图片已保存
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				Util.closeSilently(os);
			}
		}
	}
}
