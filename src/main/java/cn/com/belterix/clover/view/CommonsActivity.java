/*
 * Shows a fixed list of phrases from a string array resource and returns the one tapped to the
 * caller, then closes.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * Common phrases for the chat input: the phrase tapped goes back to the chat as key_chat_commons.
 */
public class CommonsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_commons);
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.widget_chat_input_attachments_comment);
		// The array is final so the click listener can read it, and the adapter shows the same
		// array, so a row position is an index into it.
		final String[] phrases = getResources().getStringArray(R.array.s3_chat_commons);
		ListView listView = (ListView) findViewById(R.id.commons_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_commons, R.id.commons_text, phrases));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("key_chat_commons", phrases[position]);
				// The phrase travels under key_chat_commons, and finishing right after setResult
				// hands it to the caller. Leaving with back sets no result, so the caller gets a
				// cancel with no data.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
