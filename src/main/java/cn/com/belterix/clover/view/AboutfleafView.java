package cn.com.belterix.clover.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * About the app: its name and the installed version.
 */
public class AboutfleafView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_about_fleaf);
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s3_about);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.s3_about_version, version));
	}
}
