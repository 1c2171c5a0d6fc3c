/*
 * Lays out a RecyclerView (id gallery) and an EditText (id search) side by side, letting the list
 * grow to four fifths of the screen width and giving the text field the rest. onFinishInflate
 * looks up both children and fixes the cap, so it must run before the first measure.
 */
package com.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

public class NativeLinearLayout extends LinearLayout {
	private int maxWidth;
	private RecyclerView recyclerView;
	private EditText editText;
	public NativeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		recyclerView = (RecyclerView) findViewById(R.id.gallery);
		editText = (EditText) findViewById(R.id.search);
		maxWidth = UIhelper.getScreenWidth()*4/5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// AT_MOST lets the list come out narrower than the cap.
		int width = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		// Re-measures the list after the default pass so its width obeys the cap.
		recyclerView.measure(width, heightMeasureSpec);
		
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) editText.getLayoutParams();
		// Example: a 1000 px screen caps the list at 800; if it measures 300, the field is given
		// 700. The new width is set in the params after measuring, so it applies on a later
		// measure pass.
		llp.width = UIhelper.getScreenWidth()-recyclerView.getMeasuredWidth();
	}
	
	
}
