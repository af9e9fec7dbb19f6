package com.talrolia.ezgc.host;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part (Robolectric test support, not the app's code): a device plays the app's own sounds
 * (res/raw), so MediaPlayer.create finds each one, where Robolectric knows no media unless told and returns null.
 */
@Implements(MediaPlayer.class)
public class HostSounds extends ShadowMediaPlayer {

	@Implementation
	protected static MediaPlayer create(Context context, int resid) {
		setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		return ShadowMediaPlayer.create(context, resid);
	}
}
