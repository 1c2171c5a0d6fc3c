/*
 * Rewrites bracketed emoticon names in a text by regex. Each name is looked up in a map from tag
 * to drawable entry name, which is built lazily once from two parallel resource arrays.
 */
package cn.com.belterix.clover.common;

import android.content.res.Resources;
import android.content.res.TypedArray;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoticon tags of a text ("[smile]", as the emoticon panel writes them) into
 * &lt;img src="..."&gt; naming the emoticon's drawable, for the HTML that shows the pictures.
 * Other bracketed text stays as it is.
 */
public class EmotionTagHelper {

	/**
	 * Matches one or more word characters between square brackets, so "[a b]" or "[]" never match.
	 */
	private static final Pattern TAG = Pattern.compile("\\[(\\w+)\\]");
	private static Map<String, String> drawables;

	public static String replaceEmotionTag(String text) {
		if (text == null) {
			return null;
		}
		Map<String, String> emotions = getDrawables();
		Matcher m = TAG.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = emotions.get(m.group(1));
			// quoteReplacement keeps a "$" or "\" in the inserted text from being read as a group
			// reference. A tag missing from the map is written back as the whole matched text.
			m.appendReplacement(sb, Matcher.quoteReplacement(name != null ? "<img src=\"" + name + "\">" : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Emoticon tag to drawable name, from the panel's tag and icon lists. */
	private static synchronized Map<String, String> getDrawables() {
		if (drawables == null) {
			Resources res = AppContext.getInstance().getResources();
			String[] tags = res.getStringArray(R.array.widget_emotion_tags);
			TypedArray icons = res.obtainTypedArray(R.array.widget_emotion_icons);
			drawables = new HashMap<String, String>();
			// Pairs the i-th tag with the i-th icon and stops at the shorter array.
			for (int i = 0; i < tags.length && i < icons.length(); i++) {
				drawables.put(tags[i], res.getResourceEntryName(icons.getResourceId(i, 0)));
			}
			// Returns the typed array once all its ids have been read.
			icons.recycle();
		}
		return drawables;
	}
}
