/*
 * Hosts a fragment back stack whose root is ParentListFragment and finishes itself as soon as that
 * stack is empty. The back key goes first to the visible BaseFragment; a page is popped only when
 * that fragment does not consume the key.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.fragment.ParentListFragment;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;

/**
 * The "group" row of the Me tab: hosts the family list (ParentListFragment: the host's parents,
 * and adding one), with the pages it opens stacked over it. The screen closes when its stack is
 * empty.
 */
public class StudentsGroupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s3_fragment_container);
		final FragmentManager fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fm.getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		// After recreation the fragment manager restores the stack itself, so adding the root
		// again would put a second copy on it.
		if (savedInstanceState == null) {
			UIhelper.addFragmentToStack(this, new ParentListFragment());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// Popping the root leaves the stack empty, and the listener above then finishes the
			// activity.
			if (!(f instanceof BaseFragment) || !((BaseFragment) f).onKeyDown(keyCode, event)) {
				getSupportFragmentManager().popBackStack();
			}
			// Back is always consumed here, so the screen closes only through the back-stack
			// listener and never through the default key handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
