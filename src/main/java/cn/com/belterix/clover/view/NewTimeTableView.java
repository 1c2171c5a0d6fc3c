/*
 * Shows a WebView page for the week of date. onCreate reads the server host once, wires the header
 * and week buttons, and loads the week of the current date. date is the only changing state: prev
 * and next shift it by seven days and reload. Each load formats date with
 * CalendarHelper.DAY_FORMAT, shows it in the title, and builds the URL from the host, AppContext's
 * host id, that day and getClassId.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.calendar.CalendarHelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.DateUtils;

import java.util.Calendar;

/**
 * The host's timetable: the server's course-schedule page (Constants.buildLoadTimeWebUrl) for the
 * week of the date shown, moved a week at a time.
 */
public class NewTimeTableView extends BaseActivity implements View.OnClickListener {

	private Calendar date = Calendar.getInstance();
	private TextView dateTv;
	private WebView webView;
	private String host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_time_table);
		host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(R.string.time_table);
		dateTv = (TextView) findViewById(R.id.calendar_title);
		findViewById(R.id.calendar_prev).setOnClickListener(this);
		findViewById(R.id.calendar_next).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Every link followed in the page loads in this WebView instead of leaving the screen.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		load();
	}

	/** The class whose timetable is shown; null for the host's own. */
	protected String getClassId() {
		return null;
	}

	private void load() {
		String day = DateUtils.formatDate(date.getTime(), CalendarHelper.DAY_FORMAT);
		dateTv.setText(day);
		webView.loadUrl(Constants.buildLoadTimeWebUrl(host, AppContext.getInstance().getHost().getId(), day,
				getClassId()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_prev:
			// Worked example: from a Wednesday the title moves to the Wednesday seven days
			// earlier, and Calendar rolls the month and year over as needed.
			date.add(Calendar.DAY_OF_MONTH, -7);
			load();
			break;
		case R.id.calendar_next:
			date.add(Calendar.DAY_OF_MONTH, 7);
			load();
			break;
		// Any other view with this listener, here only the header back button, closes the screen.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity itself.
		webView.destroy();
		super.onDestroy();
	}
}
