/*
 * Offers the reset ways that the PasscodeRetrieve extra allows. The SMS option appears when it has
 * a mobile number and the e-mail option when it has an address, each labelled with its target.
 * Choosing one opens that way's screen with all of this screen's extras, so the same
 * PasscodeRetrieve is passed on.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

/**
 * Forgot password for an account that has a mobile number and/or an e-mail address: the user
 * chooses to reset by SMS or by e-mail, on the screen of that way.
 */
public class ResetPatternActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_choose_layout);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.account_passcode_reset);

		PasscodeRetrieve retrieve = (PasscodeRetrieve) getIntent().getSerializableExtra("PasscodeRetrieve");
		showPattern(R.id.pattern_sms, retrieve.getMobile(), R.string.s1_reset_by_sms, SmsPatternActivity.class);
		showPattern(R.id.pattern_email, retrieve.getEmail(), R.string.s1_reset_by_email, EmailPatternActivity.class);
	}

	private void showPattern(int id, String target, int text, final Class<?> screen) {
		TextView tv = (TextView) findViewById(id);
		// An empty target hides the option. With neither a number nor an address, no option is
		// shown.
		if (StringUtils.isEmpty(target)) {
			tv.setVisibility(View.GONE);
			return;
		}
		tv.setText(getString(text, target));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResetPatternActivity.this, screen);
				// Copies every extra of the incoming intent onto the new one.
				intent.putExtras(getIntent());
				startActivity(intent);
			}
		});
	}
}
