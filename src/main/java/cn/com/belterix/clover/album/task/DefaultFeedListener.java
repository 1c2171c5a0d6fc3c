/*
 * Implements FeedListener with one LoadingDialog, made from the view's context on the first
 * showProgress and reused afterward. close dismisses only a dialog that exists and is showing, so
 * calling it before showProgress or twice does nothing.
 */
package cn.com.belterix.clover.album.task;

import android.view.View;

import cn.com.belterix.clover.widget.LoadingDialog;

/**
 * Shows the loading dialog over the screen that holds the given view while a task runs.
 */
public class DefaultFeedListener implements FeedListener {

	private final View view;
	private LoadingDialog dialog;

	public DefaultFeedListener(View view) {
		this.view = view;
	}

	@Override
	public void showProgress() {
		if (dialog == null) {
			dialog = new LoadingDialog(view.getContext());
		}
		dialog.show();
	}

	@Override
	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
