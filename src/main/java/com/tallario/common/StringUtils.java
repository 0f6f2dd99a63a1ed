/*
 * Static checks and conversions for user input and server text. Validators reject null and mostly
 * trim before matching, formatters never return null, and the hash helpers give lower-case hex.
 */
package com.tallario.common;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks and formats strings: blanks, numbers, mobile numbers, e-mails, names, codes and times.
 */
public class StringUtils {

	/**
	 * A 1 followed by ten more digits, eleven in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * A local part of word characters, dots, plus signs or hyphens, then a domain with at least
	 * one dot.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		// A string of only whitespace counts as blank here but not in isEmpty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNumeric(String s) {
		// Digits only, with no sign or decimal point; an empty string is not numeric.
		return !isEmpty(s) && s.matches("\\d+");
	}

	public static boolean isMobileOrEmail(String s) {
		return !isBlank(s) && (MOBILE.matcher(s.trim()).matches() || EMAIL.matcher(s.trim()).matches());
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNO(String s) {
		return !isBlank(s) && MOBILE.matcher(s.trim()).matches();
	}

	/** A phone number: digits, with an optional leading + and dashes between. */
	public static boolean isPhoneNumber(String s) {
		// Not trimmed, so surrounding spaces fail; "+1-23" passes, while "12--3" and a trailing
		// dash fail.
		return s != null && s.matches("\\+?\\d+(-\\d+)*");
	}

	/** A nickname or user name: 2 to 16 letters, digits, underscores or Chinese characters. */
	public static boolean isValidName(String s) {
		// \w covers ASCII letters, digits and underscore, and the added range covers common
		// Chinese characters; spaces, even inside, fail.
		return !isBlank(s) && s.matches("[\\w\\u4e00-\\u9fa5]{2,16}");
	}

	/** An SMS code: six digits. */
	public static boolean isValidCode(String s) {
		return s != null && s.matches("\\d{6}");
	}

	/** Drops a space typed into a code or number field. */
	public static void formatInput(EditText editText, CharSequence s, int start) {
		// Returns when there is no space, which also ends the second pass when setText below fires
		// the text watcher again.
		if (s == null || s.toString().indexOf(' ') < 0) return;
		String text = s.toString().replace(" ", "");
		editText.setText(text);
		// The cursor is clamped to the shorter text, e.g. "12 3" with start 2 becomes "123" with
		// the cursor at 2.
		editText.setSelection(Math.min(start, text.length()));
	}

	public static String toDisplayText(String s) {
		return s == null ? "" : s;
	}

	public static List<String> toStringList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array == null) return list;
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/** A time in seconds since 1970 as "yyyy-MM-dd HH:mm"; anything else is returned as it is. */
	public static String formatTime(String seconds) {
		// Non-numeric input is returned as it is, and null becomes an empty string.
		if (!isNumeric(seconds)) return seconds == null ? "" : seconds;
		// Seconds are multiplied by 1000 for milliseconds and shown in the device's default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
	}

	public static int sizeOf(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/** The MD5 of a string in lower-case hex. */
	public static String sign(String s) {
		try {
			// A null input throws inside the try and so gives an empty string.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** A key safe for a cache file name. */
	public static String toCacheKey(String s) {
		// Null and an empty string map to the same key.
		return sign(s == null ? "" : s);
	}

	public static int getLength(TextView textView) {
		// Counts characters after trimming, so text of only spaces has length 0.
		return textView.getText().toString().trim().length();
	}
}
