/*
 * Null-tolerant string checks and small conversions. The two patterns are compiled once and
 * shared. Most methods answer false, 0 or the input instead of throwing. isBlank is the base check
 * that several other checks build on.
 */
package com.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String checks and small conversions used across the app.
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * The scheme is http, https or ftp, in any case. The first host character may not be
	 * whitespace, a slash, a dollar, a dot, a question mark or a hash, and no whitespace may
	 * follow it.
	 */
	private static final Pattern URL = Pattern
			.compile("^(https?|ftp)://[^\\s/$.?#].[^\\s]*$", Pattern.CASE_INSENSITIVE);

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when the text is null or holds only whitespace.
	 */
	public static boolean isBlank(CharSequence str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isWhitespace does not count a non-breaking space, so text made only of
			// those is not blank.
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence str) {
		return !isBlank(str);
	}

	/**
	 * Input worth sending: something besides whitespace.
	 */
	public static boolean isValidInput(String str) {
		return isNotBlank(str);
	}

	/**
	 * True when the text parses as a JSON object or array.
	 */
	public static boolean isJson(String str) {
		if (isBlank(str)) {
			return false;
		}
		try {
			JsonElement element = JsonParser.parseString(str);
			// A bare string or number also parses, so this test is what rejects input such as
			// "42".
			return element.isJsonObject() || element.isJsonArray();
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isUrl(String str) {
		// Surrounding whitespace is trimmed before matching, unlike isEmail.
		return str != null && URL.matcher(str.trim()).matches();
	}

	/**
	 * A school id is set when it is neither empty nor "-1".
	 */
	public static boolean verfySchoolId(String schoolId) {
		// Trimming makes " -1 " count as unset too.
		return !isBlank(schoolId) && !"-1".equals(schoolId.trim());
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String encodeURL(String str) {
		try {
			// Form-style encoding: spaces become '+', so "a b" gives "a+b".
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * A null part is appended as the text "null".
	 */
	public static String concat(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			builder.append(part);
		}
		return builder.toString();
	}

	/**
	 * Parses a long, giving 0 for text that is not a number.
	 */
	public static long parseLong(String str) {
		try {
			// Trimming lets " 42 " parse. A null input, a non-number or a value beyond the long
			// range throws a RuntimeException, which gives 0.
			return Long.parseLong(str.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Drops the opening paragraph tags and turns each closing one into a line break.
	 */
	public static String replacePTag(String html) {
		if (html == null) {
			return null;
		}
		// For example, "<p class=a>Hi</p>" becomes "Hi<br/>".
		return html.replaceAll("(?i)<p[^>]*>", "").replaceAll("(?i)</p>", "<br/>");
	}

	/**
	 * Formats seconds as mm:ss, e.g. 75 gives "01:15".
	 */
	public static String secondsToString(int seconds) {
		// Minutes are not capped at 59: 3725 seconds gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
