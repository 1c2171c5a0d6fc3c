/*
 * Shows the message of a MsgResult under a header whose back button pops the fragment stack. The
 * result is a plain field rather than a saved argument, so the caller sets it before the view is
 * built. If it is never set, the message view keeps its layout text.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseFragment;

/**
 * The result of checking in to an activity by its QR code, with the server's message.
 */
public class SignInFragment extends BaseFragment {

	private MsgResult msgResult;

	public void setMsgResult(MsgResult msgResult) {
		this.msgResult = msgResult;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_sign_in, null);
		HeaderView header = new HeaderView(root);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s1_sign_in_title);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getFragmentManager().popBackStack();
				return true;
			}
		});
		if (msgResult != null) {
			((TextView) root.findViewById(R.id.sign_in_msg)).setText(msgResult.getMsg());
		}
		return root;
	}
}
