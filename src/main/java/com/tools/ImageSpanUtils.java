/*
 * Turns text with emotion tags into styled text with inline pictures, and reads it back.
 * setImgTextView turns line breaks into <br/>, lets EmotionTagHelper turn the tags into img
 * elements, and passes the HTML to Html.fromHtml with imageGetter. imageGetter finds each picture
 * as a drawable resource by its name. getImageSpan(TextView, boolean) returns the shown text as
 * HTML, or as plain text with the pictures cut out.
 */
package com.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.EmotionTagHelper;

import com.utils.StringUtils;

/**
 * Shows text with emotions as pictures: EmotionTagHelper turns each emotion tag into an
 * &lt;img src="name"&gt;, and the name is looked up as a drawable of the app, drawn at the size
 * of an emotion.
 */
public class ImageSpanUtils {
	/**
	 * Converted with the screen density, e.g. 20 dp at density 2.0 is a 40 px square.
	 */
	private static final int EMOTION_SIZE_DP = 20;

	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Context context = AppContext.getInstance();
			int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
			// getIdentifier gives 0 for an unknown name; null then leaves that picture to Html's
			// default handling.
			if (id == 0) {
				return null;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			int size = (int) (EMOTION_SIZE_DP * context.getResources().getDisplayMetrics().density);
			// Bounds must be set, because the image span takes its size from them.
			drawable.setBounds(0, 0, size, size);
			return drawable;
		}
	};

	/**
	 * The HTML text with its &lt;img&gt; emotions as pictures.
	 */
	public Spanned getImageSpan(String html) {
		return Html.fromHtml(html, imageGetter, null);
	}

	/**
	 * Shows the text, with its line breaks and emotions, in the view.
	 */
	public void setImgTextView(TextView textView, String text) {
		// An empty text clears the view instead of leaving the earlier text in place.
		if (StringUtils.isEmpty(text)) {
			textView.setText("");
			return;
		}
		// Newlines become <br/> first because fromHtml treats raw line breaks as plain whitespace.
		textView.setText(getImageSpan(EmotionTagHelper.replaceEmotionTag(text.replaceAll("\n", "<br/>"))));
	}

	/**
	 * The view's text to copy: as HTML with its pictures when withImages, otherwise the plain text
	 * without them.
	 */
	public String getImageSpan(TextView textView, boolean withImages) {
		CharSequence text = textView.getText();
		if (!(text instanceof Spanned)) {
			// A text without spans has no pictures, so it is returned as it is in both modes.
			return text.toString();
		}
		Spanned spanned = (Spanned) text;
		if (withImages) {
			return Html.toHtml(spanned);
		}
		// A copy of the characters only. Each picture span covers a range of characters in it, and
		// those ranges are cut out below.
		StringBuilder plain = new StringBuilder(spanned);
		ImageSpan[] images = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		// delete from the end so the earlier positions stay valid
		java.util.Arrays.sort(images, new java.util.Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				// Sorted by start, last first, e.g. spans starting at 2 and 7 are removed 7 first,
				// so the removal does not shift position 2.
				return spanned.getSpanStart(b) - spanned.getSpanStart(a);
			}
		});
		for (ImageSpan image : images) {
			plain.delete(spanned.getSpanStart(image), spanned.getSpanEnd(image));
		}
		return plain.toString();
	}
}
