/*
 * Starts loading as soon as it is built, with JavaScript turned on. The url comes from the base
 * url and the school id saved in settings. The interrupt flag is read by the WebViewClient each
 * time the page follows a link.
 */
package com.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.SettingManager;

/**
 * Hidden page that runs the school's statistics footer (the HTML of config/xx-footer-html).
 * Once interrupted it stops loading and follows no further links.
 */
public class StatisticsWebView extends WebView {

	private boolean interrupt;

	public StatisticsWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the navigation; returning false lets the WebView load the
				// link itself.
				return interrupt;
			}
		});
		String schoolId = AppContext.getInstance().getSettingManager().getString("key_user_school_id");
		loadUrl(SettingManager.getBaseUrl() + "services/lexin/config/xx-footer-html?schoolId=" + schoolId);
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
		if (interrupt) {
			stopLoading();
		}
	}
}
