/*
 * TextView that accepts pre-parsed Spanned text through setMText, which only passes it to setText;
 * it adds no other behaviour.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for HTML content; HtmlImageUtils hands it the parsed text through setMText.
 */
public class FleafTextView extends TextView {

	public FleafTextView(Context context) {
		super(context);
	}

	public FleafTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(Spanned text) {
		setText(text);
	}
}
