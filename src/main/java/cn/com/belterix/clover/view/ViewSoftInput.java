/*
 * Collects one text, checks it, hands it to AppContext as a map and closes; a tap outside the box
 * closes without sending.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A text box over the keyboard for writing a comment or reply. The text goes back to the screen
 * registered with AppContext.setOnSendMessageListener, as "words" with "sendFlag" true.
 * Extra isPublishButton labels the button "publish" instead of "send".
 */
public class ViewSoftInput extends BaseActivity {

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_soft_input);
		etContent = (EditText) findViewById(R.id.soft_input_content);
		TextView tvSend = (TextView) findViewById(R.id.soft_input_send);
		if (getIntent().getBooleanExtra("isPublishButton", false)) {
			// The label is the only thing isPublishButton changes; sending works the same.
			tvSend.setText(R.string.group_notice_pub);
		}
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.soft_input_outside).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void send() {
		String words = etContent.getText().toString();
		// Text that StringUtils.isValidInput rejects shows a warning and keeps the box open for
		// editing.
		if (!StringUtils.isValidInput(words)) {
			FoxToast.showWarning(this, R.string.content_can_not_null, 1000);
			return;
		}
		// finish comes after notiySend, so the receiving screen gets the text before this one
		// closes.
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("words", words);
		datas.put("sendFlag", true);
		AppContext.getInstance().notiySend(datas);
		finish();
	}
}
