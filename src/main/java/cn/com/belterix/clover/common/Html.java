/*
 * Wraps android.text.Html by following every img element with an empty marker element. On its way
 * to the caller's handler, the marker is renamed to "img". The handler sees all other unknown tags
 * unchanged and always gets null attributes.
 */
package cn.com.belterix.clover.common;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * HTML to styled text, as android.text.Html does it, except that the tag handler also hears of
 * every &lt;img&gt; (tag "img"), right after the picture's ImageSpan was added, so it can make
 * the picture clickable.
 */
public class Html {

	public interface ImageGetter {
		Drawable getDrawable(String source);
	}

	public interface TagHandler {
		void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader, Attributes attributes);
	}

	/** An empty element put after each picture; android.text.Html hands it to the tag handler. */
	private static final String IMG_MARK = "fleafimg";

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String source, final ImageGetter imageGetter, final TagHandler tagHandler) {
		// Example: "<img src='a'>" becomes "<img src='a'><fleafimg></fleafimg>". A null source
		// throws NullPointerException here.
		String marked = source.replaceAll("(?i)(<img\\b[^>]*>)", "$1<" + IMG_MARK + "></" + IMG_MARK + ">");
		android.text.Html.ImageGetter getter = imageGetter == null ? null : new android.text.Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String src) {
				return imageGetter.getDrawable(src);
			}
		};
		android.text.Html.TagHandler handler = new android.text.Html.TagHandler() {
			@Override
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
				// Without a caller's handler, the marker and other unknown tags are simply
				// dropped.
				if (tagHandler != null) {
					// Each marker arrives twice, opening true and then false, and both calls reach
					// the caller as "img".
					tagHandler.handleTag(opening, IMG_MARK.equalsIgnoreCase(tag) ? "img" : tag, output, xmlReader, null);
				}
			}
		};
		return android.text.Html.fromHtml(marked, getter, handler);
	}
}
