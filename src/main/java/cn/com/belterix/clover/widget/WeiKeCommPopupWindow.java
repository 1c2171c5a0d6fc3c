package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;

/**
 * Actions on a micro-lesson comment: reply, comment, delete (only on one's own comment) and
 * cancel. The rows' clicks go to the listener handed to initEvent.
 */
public class WeiKeCommPopupWindow extends PopupWindow {

	private String uid;
	private View parent;
	private View tvDelete, tvReply, tvSend, tvCancel;

	public WeiKeCommPopupWindow(Activity activity, String uid, View parent) {
		this.uid = uid;
		this.parent = parent;
		View view = View.inflate(activity, R.layout.widget_weike_comm_popup, null);
		tvReply = view.findViewById(R.id.tv_reply);
		tvSend = view.findViewById(R.id.tv_send);
		tvDelete = view.findViewById(R.id.tv_delete);
		tvCancel = view.findViewById(R.id.tv_cancle);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void initEvent(View.OnClickListener l) {
		tvReply.setOnClickListener(l);
		tvSend.setOnClickListener(l);
		tvDelete.setOnClickListener(l);
		tvCancel.setOnClickListener(l);
	}

	/**
	 * @param commentUid the author of the tapped comment
	 */
	public void show(String commentUid) {
		tvDelete.setVisibility(uid != null && uid.equals(commentUid) ? View.VISIBLE : View.GONE);
		if (!isShowing()) showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		if (isShowing()) dismiss();
	}
}
