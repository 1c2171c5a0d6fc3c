package cn.com.belterix.clover.common;

import java.util.Locale;

/**
 * Which links in a text are web links the app opens itself.
 */
public class FleafLinkify {

	/** An http or https address. */
	public static boolean isNormalUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
