package com.talrolia.ezgc.utils;

import android.content.Context;
import android.widget.Toast;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.XmlSpecificSymbolParser.SpecificSymbolEnum;

import java.util.List;
import java.util.regex.Pattern;

/**
 * String helpers: emptiness, the value between two tags of a server reply and its conversion to a
 * number, the protocol's special-character words, phone numbers, lengths and distances.
 */
public class StringUtil {

	/**
	 * Package codes of Constants.FeeType: the basic package holds neither CRM nor store
	 * inspection, the CRM package no store inspection. Any other code holds all.
	 */
	public static final String FEE_TYPE_BASIC = "1";
	public static final String FEE_TYPE_CRM = "2";

	private static final Pattern DOUBLE_NUM = Pattern.compile("^\\d+(\\.\\d+)?$");
	private static final Pattern PRICE = Pattern.compile("^\\d+(\\.\\d{1,2})?$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");
	private static final Pattern PHONE_CHARS = Pattern.compile("^[0-9+\\-() ]+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNotEmpty(Object obj) {
		return obj != null && obj.toString().length() > 0;
	}

	public static boolean isEmptyAfterTrim(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * The string, or def when it is null or empty.
	 */
	public static String dealNull(CharSequence str, String def) {
		return str == null || str.length() == 0 ? def : str.toString();
	}

	/**
	 * Undoes the words that XmlSpecificSymbolParser.replaceSpecSymbol writes for the special
	 * characters, e.g. "aSC_YUHAO_ANDb" gives "a&b". That is how the servers send them back.
	 */
	public static String changeStringToSC(String str) {
		if (isEmpty(str) || str.indexOf("SC_") < 0) {
			return str;
		}
		for (SpecificSymbolEnum symbol : SpecificSymbolEnum.values()) {
			str = str.replace(symbol.getCode(), symbol.getCharacter());
		}
		return str;
	}

	/**
	 * The text between the first start and the end after it, e.g. replace(body, "<id>", "</id>");
	 * "" when either is missing.
	 */
	public static String replace(String src, String start, String end) {
		if (src == null || start == null || end == null) {
			return "";
		}
		int from = src.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		int to = src.indexOf(end, from);
		if (to < 0) {
			return "";
		}
		return src.substring(from, to);
	}

	/**
	 * The text of the element named tag in src (its first occurrence), "" when there is none.
	 */
	public static String getTagValue(String tag, String src) {
		return replace(src, "<" + tag + ">", "</" + tag + ">");
	}

	public static long string2Long(String src, String start, String end) {
		return stringToLong(replace(src, start, end));
	}

	public static long StoL(String src, String start, String end) {
		return string2Long(src, start, end);
	}

	public static int StrtoInt(String src, String start, String end) {
		return stringToInteger(replace(src, start, end));
	}

	public static int String2Int(String src, String start, String end) {
		return StrtoInt(src, start, end);
	}

	public static double string2Double(String src, String start, String end) {
		return string2Double(replace(src, start, end), 0);
	}

	public static byte string2Byte(String src, String start, String end) {
		return stringToByte(replace(src, start, end));
	}

	/**
	 * True when the value between the tags equals trueValue.
	 */
	public static boolean string2Boolean(String src, String trueValue, String start, String end) {
		return trueValue != null && trueValue.equals(replace(src, start, end).trim());
	}

	public static double string2Double(String str, double def) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long stringToLong(String str) {
		return stringToLong(str, 0);
	}

	public static long stringToLong(String str, int def) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int stringToInteger(String str) {
		return stringToInteger(str, 0);
	}

	public static int stringToInteger(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static byte stringToByte(String str) {
		try {
			return Byte.parseByte(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "true" (any case) and "1" are true.
	 */
	public static boolean stringToBoolean(String str) {
		if (str == null) {
			return false;
		}
		str = str.trim();
		return "1".equals(str) || "true".equalsIgnoreCase(str);
	}

	/**
	 * The length where a character beyond ASCII (a Chinese one) counts twice.
	 */
	public static int getCharacterLength(String str) {
		if (str == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) > 127 ? 2 : 1;
		}
		return length;
	}

	/**
	 * The string cut to at most len (counted as getCharacterLength does) with "..." added when it
	 * was cut.
	 */
	public static String getSubString(String str, int len) {
		if (getCharacterLength(str) <= len) {
			return str;
		}
		int length = 0;
		int i = 0;
		for (; i < str.length(); i++) {
			length += str.charAt(i) > 127 ? 2 : 1;
			if (length > len) {
				break;
			}
		}
		return str.substring(0, i) + "...";
	}

	/**
	 * 0 when str is at most max characters long, 1 when it is longer.
	 */
	public static int isRightLength(String str, int max) {
		return str == null || str.length() <= max ? 0 : 1;
	}

	/**
	 * Checks a number of days such as "2" or "1.5": 0 no number, 1 wrong form (several or a
	 * leading or trailing point), 2 more than one decimal, 3 not above 0, 4 right.
	 */
	public static int checkText(String str) {
		if (isEmptyAfterTrim(str) || !Pattern.matches("^[0-9.]+$", str.trim())) {
			return 0;
		}
		str = str.trim();
		int point = str.indexOf('.');
		if (point != str.lastIndexOf('.') || point == 0 || point == str.length() - 1) {
			return 1;
		}
		if (point > 0 && str.length() - point - 1 > 1) {
			return 2;
		}
		if (Double.parseDouble(str) <= 0) {
			return 3;
		}
		return 4;
	}

	public static boolean checkDoubleNum(String str) {
		return str != null && DOUBLE_NUM.matcher(str.trim()).matches();
	}

	/**
	 * A price: digits with at most two decimals.
	 */
	public static boolean checkPrice(String str) {
		return str != null && PRICE.matcher(str.trim()).matches();
	}

	public static boolean msgIsNum(String str) {
		return str != null && DIGITS.matcher(str).matches();
	}

	/**
	 * A phone or fax number: digits with + - ( ) or spaces, 3 to 20 digits.
	 */
	public static boolean checkMobilePhone(String number) {
		return phoneError(number) == 0;
	}

	/**
	 * As checkMobilePhone(String), and tells the user what is wrong.
	 */
	public static boolean checkMobilePhone(Context context, String number) {
		int error = phoneError(number);
		if (error != 0) {
			Toast.makeText(context, error == 1 ? R.string.phone_type_error : R.string.phone_length_error,
					Toast.LENGTH_SHORT).show();
		}
		return error == 0;
	}

	/**
	 * 0 right, 1 a character that no number has, 2 too few or too many digits.
	 */
	private static int phoneError(String number) {
		if (number == null || !PHONE_CHARS.matcher(number.trim()).matches()) {
			return 1;
		}
		int digits = number.replaceAll("\\D", "").length();
		return digits < 3 || digits > 20 ? 2 : 0;
	}

	/**
	 * A mobile number of mainland China (11 digits starting with 13 to 19).
	 */
	public static boolean doCheckMobilePhone(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	/**
	 * A leading "+" of an international number written as "00".
	 */
	public static String formatAdd(String number) {
		if (number == null) {
			return null;
		}
		number = number.trim();
		return number.startsWith("+") ? "00" + number.substring(1) : number;
	}

	/**
	 * The number as it is dialled: spaces, "-" and brackets dropped, and the country code of China
	 * (0086, +86) dropped before a mobile number.
	 */
	public static String dealPhoneNumber(String number) {
		if (number == null) {
			return null;
		}
		number = getNumber2Save(formatAdd(number));
		if (number.startsWith("0086") && number.length() == 15) {
			number = number.substring(4);
		} else if (number.startsWith("86") && number.length() == 13) {
			number = number.substring(2);
		}
		return number;
	}

	/**
	 * The number as it is stored: spaces, "-" and brackets dropped.
	 */
	public static String getNumber2Save(String number) {
		if (number == null) {
			return "";
		}
		return number.replaceAll("[\\s\\-()]", "");
	}

	/**
	 * The paths joined by "," ("" for none), as the pending photo paths are stored.
	 */
	public static String getUpdatePath(List<String> paths) {
		StringBuilder sb = new StringBuilder();
		if (paths != null) {
			for (String path : paths) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(path);
			}
		}
		return sb.toString();
	}

	/**
	 * value times 10 to the digits, rounded, as text: dealDouble(31.2, 6) gives "31200000", the
	 * form of the map's integer coordinates.
	 */
	public static String dealDouble(double value, int digits) {
		return String.valueOf(Math.round(value * Math.pow(10, digits)));
	}

	/**
	 * A map's integer coordinate (degrees times 1E6) back in degrees.
	 */
	public static double dealIntegerToDouble(double value) {
		return value / 1E6;
	}

	/**
	 * A distance in whole metres, as text.
	 */
	public static String getIntDistance(double distance) {
		return String.valueOf((int) distance);
	}

	/**
	 * The distance in metres between two points given in degrees (great circle).
	 */
	public static double getDistanceDouble(double lat1, double lon1, double lat2, double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	/**
	 * True when the package (Constants.FeeType) holds no CRM.
	 */
	public static boolean notShowCrm(String feeType) {
		return FEE_TYPE_BASIC.equals(feeType);
	}

	/**
	 * True when the package (Constants.FeeType) holds no store inspection.
	 */
	public static boolean notShowFmcg(String feeType) {
		return FEE_TYPE_BASIC.equals(feeType) || FEE_TYPE_CRM.equals(feeType);
	}
}
