package com.talrolia.ezgc.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.service.PlayMusicService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Voice clips and pictures: upload to the file server, download, play (through
 * PlayMusicService), size and length.
 */
public class MediaPlayUtil {

	private static final String UPLOAD_URL = "http://files.example/upload.do";
	private static final String BOUNDARY = "----ezgcFormBoundary";

	/**
	 * Uploads the bytes as the file fileName of the user userName of company companyNo. Returns the
	 * file server's reply (the query part of the file's download address, "...file=NAME"), or
	 * null when the upload failed.
	 */
	public static String fileUpload(byte[] data, String fileName, String companyNo, String userName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constants.server(UPLOAD_URL)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, "company", companyNo);
			writeField(out, "user", userName);
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			out.write(data);
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String resp = new String(readAll(conn.getInputStream()), "UTF-8").trim();
			return resp.length() == 0 ? null : resp;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Uploads a recorded clip; as fileUpload.
	 */
	public static String soundUpload(File file, String companyNo, String userName) {
		try {
			return fileUpload(readAll(new FileInputStream(file)), file.getName(), companyNo, userName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The file's size in whole kilobytes, as text.
	 */
	public static String getFileSize(File file) {
		return String.valueOf(file.length() / 1024);
	}

	/**
	 * The clip's length in whole seconds, 0 when it can't be read.
	 */
	public static int getSoundLength(Context context, File file) {
		MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(file));
		if (player == null) {
			return 0;
		}
		int length = player.getDuration() / 1000;
		player.release();
		return length;
	}

	/**
	 * Downloads the clip at the address into the app's cache and returns it; null when it can't
	 * be had.
	 */
	public File getAndOpenAudioFile(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constants.server(url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File file = new File(context.getCacheDir(), "voice_" + Integer.toHexString(url.hashCode()) + ".amr");
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(readAll(conn.getInputStream()));
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Plays the clip.
	 */
	public void openFile(Context context, File file) {
		Intent intent = new Intent(context, PlayMusicService.class);
		Bundle b = new Bundle();
		b.putString("file", file.getAbsolutePath());
		intent.putExtras(b);
		context.startService(intent);
	}

	/**
	 * Stops the clip.
	 */
	public void closeFile(Context context, File file) {
		closeService(context, file);
	}

	/**
	 * Stops the clip and its player.
	 */
	public void closeService(Context context, File file) {
		context.stopService(new Intent(context, PlayMusicService.class));
	}

	private static void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + "\r\n");
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		out.write((value == null ? "" : value).getBytes("UTF-8"));
		out.writeBytes("\r\n");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
