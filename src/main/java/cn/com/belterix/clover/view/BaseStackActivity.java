/*
 * Gives its subclasses one call that leaves the current flow by starting Main in a new, cleared
 * task.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;

import com.ioc.view.BaseActivity;

/**
 * A screen of the registration / school-joining flow. When the flow is done, resertStack drops
 * every screen of the task and opens the home screen afresh.
 */
public class BaseStackActivity extends BaseActivity {

	protected void resertStack() {
		Intent intent = new Intent(this, Main.class);
		// CLEAR_TASK only takes effect together with NEW_TASK; finish then ends this screen too.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
