package com.talrolia.ezgc.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the voice clip whose path the start intent gives as "file", one at a time, and stops
 * itself at the end. pauseMusic, called on any instance, pauses the clip that is playing.
 */
public class PlayMusicService extends Service {

	private static MediaPlayer sPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String file = intent == null || intent.getExtras() == null ? null : intent.getExtras().getString("file");
		release();
		if (file != null) {
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(file);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopSelf();
					}
				});
				player.prepare();
				player.start();
				sPlayer = player;
			} catch (IOException e) {
				e.printStackTrace();
				player.release();
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}

	public void pauseMusic() {
		synchronized (PlayMusicService.class) {
			if (sPlayer != null && sPlayer.isPlaying()) {
				sPlayer.pause();
			}
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private static synchronized void release() {
		if (sPlayer != null) {
			sPlayer.release();
			sPlayer = null;
		}
	}
}
