package com.talrolia.ezgc.utils;

import android.content.Context;

import com.talrolia.ezgc.model.EmployeesInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names, for sorting and searching: the initials ("zs" for 张三) and the full spelling
 * ("zhangsan"), lower case without tones. Characters that are no Chinese are kept as they are
 * (Latin letters in lower case). A character with several readings takes the one that starts
 * with the letter that its GB2312 position gives (GB2Alpha), else its first one.
 */
public class PinyinUtil {

	private static PinyinUtil sInstance;

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private PinyinUtil() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized PinyinUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PinyinUtil();
		}
		return sInstance;
	}

	/**
	 * {initials, full spelling} of the name; {"", ""} for null.
	 */
	public String[] getPinyins(String name) {
		StringBuilder initials = new StringBuilder();
		StringBuilder full = new StringBuilder();
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char ch = name.charAt(i);
				String reading = reading(ch);
				if (reading != null) {
					initials.append(reading.charAt(0));
					full.append(reading);
				} else {
					char plain = Character.toLowerCase(ch);
					initials.append(plain);
					full.append(plain);
				}
			}
		}
		return new String[] { initials.toString(), full.toString() };
	}

	/**
	 * The initials of the name.
	 */
	public String getSpell(String name) {
		return getPinyins(name)[0];
	}

	/**
	 * Gives the colleague the initials (spell) and full spelling (pinyin) of the name.
	 */
	public void setNamePinyin(EmployeesInfo info) {
		String[] pinyins = getPinyins(info.getName());
		info.setSpell(pinyins[0]);
		info.setPinyin(pinyins[1]);
	}

	/**
	 * The letter in upper case, as the index of a list shows it.
	 */
	public String minletterTomaxletter(String letter) {
		return letter == null ? null : letter.toUpperCase();
	}

	public static boolean charIsNotLetter(char ch) {
		return !((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
	}

	/**
	 * The reading of a Chinese character, null for other characters.
	 */
	private String reading(char ch) {
		if (ch < 0x80) {
			return null;
		}
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch, mFormat);
			if (readings == null || readings.length == 0) {
				return null;
			}
			char alpha = GB2Alpha.getInstance().char2Alpha(ch);
			for (String reading : readings) {
				if (reading.charAt(0) == alpha) {
					return reading;
				}
			}
			return readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
