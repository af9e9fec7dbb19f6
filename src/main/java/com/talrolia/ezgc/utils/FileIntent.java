package com.talrolia.ezgc.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Intents that open a downloaded file in another app, by its kind, and the kind of a picture
 * read from its first bytes.
 */
public class FileIntent {

	public static Intent getImageFileIntent(String path) {
		return getFileIntent(path, "image/*");
	}

	public static Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	public static Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}

	public static Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public static Intent getPptFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-powerpoint");
	}

	/**
	 * isUrl tells a web address (path is a URL) from a local file.
	 */
	public static Intent getTextFileIntent(String path, boolean isUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = isUrl ? Uri.parse(path) : Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "text/plain");
		return intent;
	}

	private static Intent getFileIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}

	/**
	 * "jpg", "png", "bmp" or "gif" as the file's first bytes tell, null for anything else. The
	 * stream is set back to its start.
	 */
	public static String getFileType(FileInputStream input) {
		byte[] head = new byte[4];
		try {
			long position = input.getChannel().position();
			int read = input.read(head);
			input.getChannel().position(position);
			if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
				return "jpg";
			}
			if (read >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
				return "png";
			}
			if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
				return "bmp";
			}
			if (read >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
				return "gif";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
