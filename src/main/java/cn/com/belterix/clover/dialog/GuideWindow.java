/*
 * Inflates the guide layout as the popup content and closes the popup on any tap on it; showing
 * waits until the parent view is attached to a window.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

/**
 * The first-run guide: a dimmed layer over the whole window with hints on where things are; a
 * tap anywhere closes it.
 */
public class GuideWindow extends PopupWindowHelper {

	public GuideWindow(Activity activity, View parent) {
		super(activity, parent);
	}

	@Override
	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.window_guide, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/** Shown once the window is attached (the guide is asked for while the screen is built). */
	@Override
	public void show() {
		// Without a window token the popup cannot be shown yet. The posted runnable runs once the
		// parent is attached, and it calls the helper's show directly so this check is skipped the
		// second time.
		if (parent.getWindowToken() != null) {
			super.show();
		} else {
			parent.post(new Runnable() {
				@Override
				public void run() {
					GuideWindow.super.show();
				}
			});
		}
	}
}
