/*
 * A plain ImageView with the two standard constructors, so layouts can inflate it by this class
 * name; it adds no behaviour.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button of the title bar (back, plus); screens set its picture, visibility and click.
 */
public class RotateImageView extends ImageView {

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
