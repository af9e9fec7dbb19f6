package com.talrolia.ezgc.utils;

import java.nio.charset.Charset;

/**
 * First letter of the pinyin of a Chinese character, by the position of its GB2312 code: the
 * 3755 common characters (level 1) are sorted by pinyin, so each first letter owns one range.
 */
public class GB2Alpha {

	private static GB2Alpha sInstance;

	/** First GB2312 code of each letter's range; the last entry ends level 1. */
	private static final int[] TABLE = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] ALPHA = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private final Charset mGb2312 = Charset.forName("GB2312");

	public static synchronized GB2Alpha getInstance() {
		if (sInstance == null) {
			sInstance = new GB2Alpha();
		}
		return sInstance;
	}

	/**
	 * The lower-case first letter of ch: the letter itself for a Latin letter, the pinyin initial
	 * for a common Chinese character, 0 for anything else.
	 */
	public char char2Alpha(char ch) {
		if (ch >= 'a' && ch <= 'z') {
			return ch;
		}
		if (ch >= 'A' && ch <= 'Z') {
			return (char) (ch - 'A' + 'a');
		}
		byte[] bytes = String.valueOf(ch).getBytes(mGb2312);
		if (bytes.length != 2) {
			return 0;
		}
		int code = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
		for (int i = 0; i < ALPHA.length; i++) {
			if (code >= TABLE[i] && code < TABLE[i + 1]) {
				return ALPHA[i];
			}
		}
		return 0;
	}
}
