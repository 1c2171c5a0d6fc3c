/*
 * Shows the text of a scanned code, taken unchanged from the intent extra text, under a
 * scan-result header.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * Shows a scanned code that is neither a class, a group, a check-in nor a web address (extra text).
 */
public class QRScanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qr_scan);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.s1_scan_result);
		((TextView) findViewById(R.id.qr_scan_text)).setText(getIntent().getStringExtra("text"));
	}
}
