/*
 * Shows three single-choice rows, checks the one that matches the stored language, and applies a
 * different choice through AppContext before relaunching Main as a fresh task. The row index is
 * the only key shared between current() and the click handler, and both rely on the order of
 * names: 0, then 1, then 2.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

import java.util.Locale;

/**
 * The app's language: the system's, English or Chinese (AppContext keeps it under
 * key_setting_language as def, en or zh). A change restarts the home screen in the new language.
 */
public class SettingLanguage extends BaseActivity {

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_language);
		appContext = (AppContext) getApplication();
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s3_settings_language);
		ListView listView = (ListView) findViewById(R.id.setting_language_list);
		String[] names = {getString(R.string.s3_language_default), getString(R.string.view_settings_language_en),
				getString(R.string.view_settings_language_ch)};
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(current(), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already checked does nothing, so the home screen is not
				// rebuilt when nothing changed.
				if (position == current()) {
					return;
				}
				// Position 0 passes the device's locale with the flag true. Positions 1 and 2 pass
				// a fixed locale with the flag false.
				if (position == 0) {
					appContext.UpdateResConfiguration(Locale.getDefault(), true);
				} else {
					appContext.UpdateResConfiguration(position == 1 ? Locale.ENGLISH : Locale.CHINESE, false);
				}
				Intent intent = new Intent(SettingLanguage.this, Main.class);
				// CLEAR_TASK together with NEW_TASK finishes every activity in the task, so no
				// screen built with the old resources is left behind Main.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/** 0 the system's, 1 English, 2 Chinese. */
	private int current() {
		// Compares language codes: Locale.ENGLISH gives en and Locale.CHINESE gives zh, so a
		// stored zh returns 2. Any other value, def or null included, returns 0.
		if (Locale.ENGLISH.getLanguage().equals(appContext.language)) {
			return 1;
		}
		if (Locale.CHINESE.getLanguage().equals(appContext.language)) {
			return 2;
		}
		return 0;
	}
}
