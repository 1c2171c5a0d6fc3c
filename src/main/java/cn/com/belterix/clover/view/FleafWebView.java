/*
 * Loads the address from the intent in one WebView with JavaScript, DOM storage and the app's user
 * agent. Link taps stay inside the same view. A progress bar follows loading. Back walks the page
 * history before it closes the screen, and the WebView is destroyed with the activity.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * A web page in the app (extras key_url and key_title): ads, web apps, scanned addresses. Links
 * stay in the page; Back goes back in the page's history first.
 */
public class FleafWebView extends BaseActivity {

	/**
	 * Kept as a field because onKeyDown and onDestroy use it after onCreate.
	 */
	private WebView webView;

	/**
	 * The annotation silences the lint warning raised by setJavaScriptEnabled(true).
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_web);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(Constants.KEY_TITLE);
		// Without a title extra, the header keeps whatever title it already shows.
		if (title != null) {
			headerView.setTitle(title);
		}
		final ProgressBar progress = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUserAgentString(cn.com.belterix.clover.AppContext.getInstance().getUserAgent());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the address here and returning true keeps every link inside this WebView
				// rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// Example: progress 40 shows the bar at 40. Progress 100 hides it until the next
				// load starts.
				progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra(Constants.KEY_URL));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken only while the page has history; otherwise the activity handles it and the
		// screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so its resources go with the screen.
		webView.destroy();
		super.onDestroy();
	}
}
