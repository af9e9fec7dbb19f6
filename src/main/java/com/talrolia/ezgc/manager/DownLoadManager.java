/*
 * Downloads one URL into a file below an SD card path and reports the outcome through the shared
 * static Constants.DownCode. The codes are 1 for a non-200 response or no usable name, 2 for an
 * I/O or write failure, 3 when the file already exists, and 4 when it was written. downLoad picks
 * the file name, either the argument or one taken from the Content-Disposition header. It then
 * hands the open stream to downLoadFile, which records the saved path in mPath for getPath to
 * return afterwards.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownLoadManager extends BaseManager {
	private final String TAG = DownLoadManager.class.getSimpleName();

	private static final String folder = "/ezguan/file/";

	private String mPath;

	FileUtil mFileUtil;

	public DownLoadManager(Context context) {
		super(context);
		mFileUtil = FileUtil.getInstacne();
	}

	public void downLoad(URL url, String fileName, String sdCardPath) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// Any status other than 200, including other 2xx codes, is reported as code 1 and
			// nothing is read or written.
			if (conn.getResponseCode() != 200) {
				Constants.DownCode = 1;
			} else {
				is = conn.getInputStream();
				try {
					// The header is consulted only when no name was passed in; a caller-supplied
					// name always wins.
					if (StringUtil.isEmpty(fileName)) {
						List<String> disList = conn.getHeaderFields().get(
								"Content-Disposition");
						if (disList != null && disList.size() > 0 && disList.get(0).indexOf("filename=") > 0) {
							// "filename=" is 9 characters, so this takes the value after it, up to any ';'
							// and without quotes; baseName then drops any directory part,
							// e.g. "filename=doc/a.txt" gives "a.txt".
							String disName = disList.get(0).substring(disList.get(0).indexOf("filename=") + 9);
							if (disName.indexOf(';') >= 0) {
								disName = disName.substring(0, disName.indexOf(';'));
							}
							fileName = baseName(disName.trim().replace("\"", ""));
							Log.d(TAG, "http包头里的文件名：" + fileName);
						}
					}
					if (StringUtil.isEmpty(fileName)) {
						Constants.DownCode = 1;
					} else {
						// The target is sdCardPath followed by "/ezguan/file/" and the name, so
						// "a.txt" is looked up and written at sdCardPath + "/ezguan/file/a.txt".
						downLoadFile(sdCardPath, (folder + fileName), is);
					}
				} catch (Exception e) {
					// Any exception while choosing the name or writing, not only I/O ones, is
					// reported as code 2.
					Constants.DownCode = 2;
					e.printStackTrace();
				}

			}
		} catch (IOException e) {
			Constants.DownCode = 2;
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Keeps the text after the last '/' or '\', so "x\\y\\b.pdf" gives "b.pdf"; a bare "." or ".."
	 * becomes "", which downLoad then treats as no name and reports as code 1.
	 */
	private static String baseName(String name) {
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(idx + 1);
		if (".".equals(base.trim()) || "..".equals(base.trim())) {
			return "";
		}
		return base;
	}

	private void downLoadFile(String sdCardPath, String fileName,
			InputStream inputStream) {
		// An existing file is left untouched and the stream is not read; its path is built by
		// plain concatenation, while a newly written file's path comes from getAbsolutePath.
		if (mFileUtil.isFileExist(sdCardPath, fileName)) {
			Constants.DownCode = 3;
			mPath = sdCardPath + fileName;
		} else {
			File resultFile = mFileUtil.writeSDFromInput(sdCardPath, fileName,
					inputStream);
			if (resultFile == null) {
				Constants.DownCode = 2;
			} else {
				mPath = resultFile.getAbsolutePath();
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Constants.DownCode = 4;
			}
		}
	}

	public String getPath() {
		return StringUtil.isEmpty(mPath) ? "" : mPath;
	}

}
