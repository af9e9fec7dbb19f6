/*
 * Downloads a chat voice message into the user's storage when its bubble is clicked, then shows
 * the clip's length and sets the bubble to open the file. onClick starts a worker thread for the
 * network and file work, and posts every view change through the Handler so it runs on the thread
 * that built the listener. The view is made unclickable first and clickable again at the end, so
 * taps during a download are ignored.
 */
package com.talrolia.ezgc.ui.view;

import android.os.Handler;
import android.view.View;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.utils.DBUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class LoadSoundListener implements View.OnClickListener {
	/**
	 * Created with the listener, so it posts to that thread's Looper; the listener has to be built
	 * on a thread that has one, normally the UI thread.
	 */
	private Handler handler = new Handler();
	ChatContentItemView view;
	Message msg;

	public LoadSoundListener(ChatContentItemView view, Message msg) {
		this.view = view;
		this.msg = msg;
	}

	@Override
	public void onClick(View v) {
		new Thread() {
			@Override
			public void run() {
				try {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.setClickable(false);
						}
					});
					byte type = msg.getType();
					String soundUrl = msg.getSoundURL();
					// The file name is everything after "file=" in the URL, trimmed; a URL ending
					// in "?file=abc" gives abc, saved as abc.amr.
					final String soundFileName = soundUrl.substring(
							soundUrl.indexOf("file=")
									+ "file=".length()).trim();
					String soudFileDir = DBUtils.getUserDir()+"/"
							+ "msg_sounds";
					File path = new File(soudFileDir);
					if (!path.exists()) {
						path.mkdirs();
					}
					final File file = new File(soudFileDir, soundFileName
							+ ".amr");
					// Rejects names that resolve outside msg_sounds, such as ones containing
					// "../"; the IOException is caught below, so nothing is downloaded and the
					// view is made clickable again.
					if (!file.getCanonicalPath().startsWith(
							path.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid sound file name: "
								+ soundFileName);
					}
					file.createNewFile();
					URL url = new URL(soundUrl);

					InputStream is = url.openConnection().getInputStream();
					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[2048];
							int length = -1;
							while ((length = is.read(buffer)) > 0) {
								fos.write(buffer, 0, length);
							}
							fos.flush();
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
					int seconds = view.getSoundLength(file);
					// A clip under one second reports 0, which is shown as 1.
					seconds = seconds == 0 ? 1 : seconds;
					final String tempSoundLengthText = view.mContext
							.getString(R.string.sound_length);
					final String soundLengthText = tempSoundLengthText.replace(
							"{sound_length}", String.valueOf(seconds));
					// Received messages fill the other party's bubble and sent ones the user's
					// own; any other type downloads the file without updating the view.
					if (type == Message.MSG_TYPE_SOUND_RECEIVE) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								view.other_sound_length.setText(soundLengthText);
								view.otherSoundLayout
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												view.openFile(file,
														msg.getType());
											}
										});
							}
						});
					} else if (type == Message.MSG_TYPE_SOUND_SEND) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								view.my_sound_length.setText(soundLengthText);
								view.mySoundLayout
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												view.openFile(file,
														msg.getType());
											}
										});
							}
						});

					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						view.setClickable(true);
					}
				});

			}
		}.start();
	}
}
