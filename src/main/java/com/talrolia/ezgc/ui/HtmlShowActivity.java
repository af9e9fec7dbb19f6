/*
 * Shows a titled WebView that loads either a URL passed in the intent or, when FROM_PARAM is 36, a
 * notice URL fetched in the background. In notice mode, any page start at a different URL counts
 * as an attachment link. That link is handed to DownLoadManager in a DownLoadTask. When the task
 * finishes, the saved file is opened with an intent chosen by its extension. The back button and
 * the back key both finish the screen with RESULT_OK.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.manager.DownLoadManager;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.utils.FileIntent;
import com.talrolia.ezgc.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

@SuppressWarnings("deprecation")
public class HtmlShowActivity extends BaseActivity {

	/**
	 * Intent extra keys. URL_PARAM carries a string URL normally, but a long notice id when
	 * FROM_PARAM is 36.
	 */
	public static final String URL_PARAM = "url_param";
	public static final String TITLE_PARAM = "title_param";
	public static final String FROM_PARAM = "from_param";
	public static final String TITLE_NAME = "title_name";
	public static final String TAG = HtmlShowActivity.class.getSimpleName();

	private WebView mWebView;
	private ImageButton mDownButton;
	private TextView mTitle;
	private Button mBackButton;
	private NoticeViewTask mNoticeViewTask;
	private Notice mNotice;
	private URL mFileURL;

	/**
	 * Set only once a notice has loaded. While it is null, onPageStarted never starts a download,
	 * so plain URL mode never downloads.
	 */
	private String mHtmlUrl;
	private String sdPath;

	private DownLoadManager mDownLoadManager;
	private DownLoadTask mDownLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mDownLoadManager = new DownLoadManager(mContext);

		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.html_webview);
		mTitle = (TextView) findViewById(R.id.listType);
		mBackButton = (Button) findViewById(R.id.back_btn);
		mDownButton = (ImageButton) findViewById(R.id.down_img_btn);
		mDownButton.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView follow every link itself, so onPageStarted is
				// called for attachment links too.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mHtmlUrl != null) {
					if (!mHtmlUrl.equals(url)) {
						Mofang.onEvent((HtmlShowActivity) mContext,"download(1-3-2-1)");
						mFileURL = null;
						String fileName = null;
						try {
							mFileURL = new URL(url);
							// The file name is everything after "&fileName=" (10 characters),
							// URL-decoded and cut to its last path segment. For example,
							// "…&fileName=a%2Fb.pdf" decodes to "a/b.pdf" and gives "b.pdf".
							// Without that marker, fileName stays null.
							int indexName = url.indexOf("&fileName=");
							if(indexName > 0){
								fileName = baseName(URLDecoder.decode(url.substring(indexName + 10), "UTF-8"));
								Log.d(TAG, "附件地址：" + url);
								Log.d(TAG, "附件名：" +fileName);
							}
							// A parsing or decoding failure is only logged, and no download starts
							// for that URL.
							downLoad(mFileURL,fileName);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showToast(
						getResources().getString(R.string.no_advertisement),
						mContext);
			}

		});
		mBackButton.setOnClickListener(onClickListener);
	}

	private void initData() {
		mContext = this;
		// Root directory passed to every download as the save location.
		sdPath = Environment.getExternalStorageDirectory() + "";
		String title = getIntent().getStringExtra(TITLE_PARAM);
		int activityId = getIntent().getIntExtra(FROM_PARAM, -1);
		mTitle.setText(title);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 36 selects notice mode. The guard keeps a second notice task from starting while one is
		// still running.
		if (36 == activityId) {
			if (!isRunning(mNoticeViewTask)
					&& (mNoticeViewTask == null || mNoticeViewTask.getStatus() != AsyncTask.Status.RUNNING)) {
				mNoticeViewTask = new NoticeViewTask();
				mNoticeViewTask.execute();
			}
		} else {
			String url = getIntent().getStringExtra(URL_PARAM);
			mWebView.loadUrl(url);
		}
	}

	private class NoticeViewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading(null);
		}

		@Override
		public Void doInBackground(Void... params) {
			// The notice id is read as a long from URL_PARAM and defaults to -1 when absent.
			long noticeId = getIntent().getLongExtra(URL_PARAM, -1);
			mNotice = mEngine.getNotice(noticeId);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The result is applied only if checkLoginState passes. A missing notice or an empty
			// URL shows the same toast used for page load errors.
			if (checkLoginState()) {
				if (mNotice == null || StringUtil.isEmpty(mNotice.getUrl())) {
					showToast(
							getResources().getString(R.string.no_advertisement),
							mContext);
				} else {
					mHtmlUrl = mNotice.getUrl();
					mWebView.loadUrl(mHtmlUrl);
				}
			}
		}
	}


	/**
	 * Keeps the text after the last '/' or '\\', so "dir\\x.txt" gives "x.txt". Returns null when
	 * that remainder is empty, "." or "..", and returns null for null input.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			return null;
		}
		return base;
	}

	private void downLoad(URL u,String fileName) {
		// If a download is already running, the new link is dropped rather than queued.
		if (!isRunning(mDownLoadTask)) {
			mDownLoadTask = new DownLoadTask(u,fileName);
			mDownLoadTask.execute();
		}
	}

	private class DownLoadTask extends AsyncTask<Void, Void, Void> {
		private URL mFileURL;
		private String fileName;
		public DownLoadTask(URL url,String fileName) {
			mFileURL = url;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. The saved file's path is read afterwards from
			// mDownLoadManager.getPath.
			mDownLoadManager.downLoad(mFileURL,fileName, sdPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			if (checkDownLoad()) {
				String currentTempFilePath = mDownLoadManager.getPath();
				if (StringUtil.isNotEmpty(currentTempFilePath)) {
					try {
						// The extension is the lowercased text after the last dot; with no dot,
						// lastIndexOf returns -1 and the whole path is used. Matching is by
						// containment, so "docx", "xlsx" and "pptx" also match. Any other
						// extension sets no flag and shows the office_type_error toast.
						String fileEx = currentTempFilePath.substring(currentTempFilePath.lastIndexOf(".") + 1, currentTempFilePath.length()).toLowerCase();
						Intent intent = new Intent();
						boolean seeFlag = false;
						if (fileEx.indexOf("doc") > -1) {
							intent = FileIntent.getWordFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("xls") > -1) {
							intent = FileIntent.getExcelFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("pdf") > -1) {
							intent = FileIntent.getPdfFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("bmp") > -1 || fileEx.indexOf("jpg") > -1 || fileEx.indexOf("png") > -1|| fileEx.indexOf("jpeg") > -1 || fileEx.indexOf("gif") > -1) {
							intent = FileIntent.getImageFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("txt") > -1) {
							intent = FileIntent.getTextFileIntent(currentTempFilePath, false);
							seeFlag = true;
						}
						if (fileEx.indexOf("ppt") > -1) {
							intent = FileIntent.getPptFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (seeFlag) {
							startActivity(intent);
						} else {
							showToast(getResources().getString(R.string.office_type_error), mContext);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						new AlertDialog.Builder(mContext).setTitle("")
								.setMessage(getResources().getString(R.string.need_office))
								.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent();
										intent.setData(Uri
												.parse("https://play.google.com/store/apps/details?id=cn.wps.moffice_eng"));
										intent.setAction(Intent.ACTION_VIEW);
										startActivity(intent);
									}
								}).setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													dialog.dismiss();
												} catch (Exception e) {
												}
											}
										}).show();
					}
				}
			}
		}

	}

	public void onPageFinished(WebView view, String url) {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "公告查看页面(1-3-2-1)");
		setUI(this);
		// Title text color follows the UI type: black for 1, white for 0 and 2. Any other value
		// keeps the layout's color.
		switch (setUIType()) {
		case 0:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mTitle.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackButton) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting RESULT_OK before the default back handling gives the caller the same result as
		// the back button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
}
