/*
 * Shows the online disk entry screen with three entries, all of which open
 * OnlineDiskFileListActivity and differ only in the page type they pass. The isCloud flag read
 * from the launching intent is forwarded unchanged, so the list screen runs in the same mode as
 * this one.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;

import com.ioc.view.BaseActivity;

public class OnlineDiskActivity extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.ll_all_file)                             LinearLayout ll_all_file;
	@Bind(R.id.ll_receive_file)                         LinearLayout ll_receive_file;
	@Bind(R.id.ll_download_file)                        LinearLayout ll_download_file;
	
	private boolean isCloud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_disk_main);
		initHeader();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stays false when the intent has no extras or no isCloud key.
			isCloud=extras.getBoolean("isCloud",false);
		}

		ll_all_file.setOnClickListener(this);
		ll_receive_file.setOnClickListener(this);
		ll_download_file.setOnClickListener(this);
	}
	
	private void initHeader() {
		((TextView)findViewById(R.id.header_title)).setText(R.string.online_disk);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_all_file:
			case R.id.ll_receive_file:
			case R.id.ll_download_file:{
				Intent intent = new Intent(OnlineDiskActivity.this, OnlineDiskFileListActivity.class);
				// Page type values are 0 for all files, 1 for received and 2 for downloaded. The
				// default 0 is always overwritten, because only these three ids reach this block.
				int flag=0;
				
				if (v.getId() == R.id.ll_all_file) {
					flag=0;
				} else if(v.getId() == R.id.ll_receive_file){
					flag=1;
				}else if(v.getId() == R.id.ll_download_file){
					flag=2;
				}
				intent.putExtra("key_page_type", flag);
				intent.putExtra("isCloud",isCloud);
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen here, and the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
