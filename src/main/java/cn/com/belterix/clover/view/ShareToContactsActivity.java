/*
 * Hosts a single ContactsFragment and bridges it to the caller. The fragment receives this
 * activity's intent extras as its arguments, hands the chosen users to setChooseResult, and gets
 * first claim on key presses.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.view.fragment.ContactsFragment;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;

import java.util.ArrayList;

/**
 * Picks contacts to share with: the contacts page runs in fragment_container (with this screen's
 * extras as its arguments) and its lists hand the ticked people to setChooseResult, which returns
 * them to the caller as "users". With ViewFlag "forward_view" and ForwardContent (a chat message)
 * the person tapped gets the message forwarded instead, and the screen closes.
 */
public class ShareToContactsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_share_to_contacts);
		// The fragment is added only on first creation. After a recreation the fragment manager
		// restores the existing one, and adding again would put a second fragment in the
		// container.
		if (savedInstanceState == null) {
			ContactsFragment contacts = new ContactsFragment();
			contacts.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, contacts).commit();
		}
	}

	public void setChooseResult(ArrayList<User> users) {
		Intent data = new Intent();
		// This only sets the result, and a later call replaces it. The screen stays open until it
		// is finished.
		data.putExtra("users", users);
		setResult(RESULT_OK, data);
	}

	/** Back is handed to the list on top first; the contact lists end there with the people ticked. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// A fragment that is not a BaseFragment, or that returns false, leaves the key to the
		// activity's normal handling.
		if (f instanceof BaseFragment && ((BaseFragment) f).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
