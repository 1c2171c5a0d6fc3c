/*
 * A LinearLayout that passes every onSizeChanged to one optional listener, after the framework has
 * handled it. A chat screen can use this to react when the soft keyboard shrinks or restores its
 * height.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the chat page; it reports size changes (the soft keyboard opening or closing) to a
 * listener.
 */
public class ChatMsgLinearLayout extends LinearLayout {

	private OnResizeListener listener;

	public ChatMsgLinearLayout(Context context) {
		super(context);
	}

	public ChatMsgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
