/*
 * Opens the channel's web page built from the server host and the intent's type, and lets the back
 * key walk the page history before leaving the screen.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

/**
 * The teachers' or the parents' channel (extra "channel_type": "teacher" or "parent"): the
 * channel's forum threads, shown in a web view.
 */
public class ChannelActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_channel);
		// Any type other than "parent", null included, gets the teacher title; the type itself
		// goes unchanged to the URL builder.
		String type = getIntent().getStringExtra("channel_type");
		((TextView) findViewById(R.id.header_title)).setText("parent".equals(type)
				? R.string.channel_parent_title : R.string.channel_teacher_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.channel_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps navigation to links inside this view instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		String host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
		webView.loadUrl(Constants.buildLoadChannelWebUrl(host, type));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while there is one; only on the first page does it
		// close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
