package com.talrolia.ezgc.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app's folder: write, look up, list, delete and open.
 */
public class FileUtil {

	private static FileUtil sInstance;

	public static synchronized FileUtil getInstacne() {
		if (sInstance == null) {
			sInstance = new FileUtil();
		}
		return sInstance;
	}

	/**
	 * True when the file fileName is in the folder path (written with its trailing "/").
	 */
	public boolean isFileExist(String path, String fileName) {
		return new File(path + fileName).exists();
	}

	/**
	 * Writes the stream into path + fileName, making its folders first (fileName may hold some,
	 * as "/ezguan/file/a.jpg"). Returns the file, or null when it could not be written.
	 */
	public File writeSDFromInput(String path, String fileName, InputStream input) {
		File file = new File(path + fileName);
		File dir = file.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			output.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The paths of the files in the folder, joined by ","; "" when it is missing or empty.
	 */
	public static String getFiles(String path) {
		File[] files = new File(path).listFiles();
		StringBuilder sb = new StringBuilder();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(file.getAbsolutePath());
				}
			}
		}
		return sb.toString();
	}

	public static void delFile(String path) {
		new File(path).delete();
	}

	/**
	 * Deletes everything inside the folder (not the folder). False when it is no folder.
	 */
	public static boolean delAllFile(String path) {
		return delAllFile(path, null);
	}

	/**
	 * Deletes the files inside the folder and its subfolders whose names end with ext, or all of
	 * them when ext is null. False when it is no folder.
	 */
	public static boolean delAllFile(String path, String ext) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (!dir.isDirectory() || files == null) {
			return false;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file.getAbsolutePath(), ext);
				if (ext == null) {
					file.delete();
				}
			} else if (ext == null || file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
				file.delete();
			}
		}
		return true;
	}

	/**
	 * Opens the file in an app that shows its kind (by its extension).
	 */
	public static void openFile(File file, Context context) {
		String name = file.getName();
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
