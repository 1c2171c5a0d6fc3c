/*
 * Hosts the lesson list in a fragment container and ends the activity when the back stack empties,
 * so popping the last page closes it.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.fragment.TaWeikFragment;

import com.ioc.view.BaseActivity;

/**
 * The micro-lessons app: hosts the lesson list (TaWeikFragment) on its back stack and closes when
 * the list is popped.
 */
public class TweetWeiKeFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_fragment_container);
		final FragmentManager fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fm.getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		// Only a fresh start adds the list; after re-creation the fragment manager restores the
		// stack itself.
		if (savedInstanceState == null) {
			UIhelper.addFragmentToStack(this, new TaWeikFragment());
		}
	}
}
