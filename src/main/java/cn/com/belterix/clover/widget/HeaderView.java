/*
 * Not a View itself: it keeps references to the header's child views, looked up through either an
 * Activity or a root View, and exposes them. onCreate must run before any setter or getter,
 * because the fields stay null until then. The constructor chosen decides the lookup and the back
 * behaviour: with an activity an unhandled click finishes it, and with only a root view nothing
 * happens. ViewType picks which optional control onCreate reveals.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

/**
 * Title bar of a page (layout widget_header, included in the page's layout). It is bound in
 * onCreate, either in an activity or in a fragment's view. The back button (and the back text
 * beside it) first asks the OnButtonClickListener; unless that returns true, the activity is
 * finished.
 */
public class HeaderView implements View.OnClickListener {

	private Activity activity;
	private View root;
	/**
	 * Null with the one-argument constructors, so neither optional control is made visible.
	 */
	private ViewType viewType;
	private OnButtonClickListener buttonClickListener;

	private RotateImageView rivBack, rivPlus;
	private ImageView rivSift;
	private TextView tvTitle, tvBack, tvClose, tvOperate;

	public HeaderView(Activity activity) {
		this.activity = activity;
	}

	public HeaderView(Activity activity, ViewType viewType) {
		this.activity = activity;
		this.viewType = viewType;
	}

	/**
	 * For a header inside a fragment's view; back does nothing unless a listener is set.
	 */
	public HeaderView(View root) {
		this.root = root;
	}

	public void onCreate(Bundle savedInstanceState) {
		rivBack = (RotateImageView) find(R.id.widget_header_back);
		tvBack = (TextView) find(R.id.widget_header_tv_back);
		tvTitle = (TextView) find(R.id.widget_header_title);
		rivSift = (ImageView) find(R.id.widget_header_sift);
		rivPlus = (RotateImageView) find(R.id.widget_header_plus);
		tvOperate = (TextView) find(R.id.widget_header_tweet_text_operate);
		tvClose = (TextView) find(R.id.widget_header_tv_close);

		// Back icon, back text and close text share onClick, so a listener must tell them apart by
		// the view it receives.
		rivBack.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvClose.setOnClickListener(this);

		// Only the control matching the type is shown; the other views keep the visibility the
		// layout gives them.
		if (viewType == ViewType.ACTIVITY_LIST) {
			rivPlus.setVisibility(View.VISIBLE);
		} else if (viewType == ViewType.CREATE_ACTIVITY) {
			tvOperate.setVisibility(View.VISIBLE);
		}
	}

	private View find(int id) {
		// Each constructor sets exactly one of activity and root; the activity wins when present.
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		// The listener is asked first, and a true result stops the activity from finishing.
		if (buttonClickListener != null && buttonClickListener.onClick(v)) {
			return;
		}
		if (activity != null) {
			activity.finish();
		}
	}

	public void setTitle(int resId) {
		tvTitle.setText(resId);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Shows the back text only while it holds something (the unread count a badge controller
	 * writes into it).
	 */
	public void refresh() {
		tvBack.setVisibility(TextUtils.isEmpty(tvBack.getText()) ? View.GONE : View.VISIBLE);
	}

	public void setOnButtonClickListener(OnButtonClickListener l) {
		buttonClickListener = l;
	}

	public TextView getTitleTv() {
		return tvTitle;
	}

	public TextView getTvBack() {
		return tvBack;
	}

	public TextView getTvClose() {
		return tvClose;
	}

	public RotateImageView getRivBack() {
		return rivBack;
	}

	public RotateImageView getRivPlus() {
		return rivPlus;
	}

	public ImageView getRivSift() {
		return rivSift;
	}

	public TextView getOperateTextView() {
		return tvOperate;
	}

	public interface OnButtonClickListener {
		/** @return true when the click is handled and the page must stay open */
		boolean onClick(View view);
	}
}
