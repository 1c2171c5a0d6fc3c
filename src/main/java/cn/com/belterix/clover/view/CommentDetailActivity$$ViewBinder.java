/*
 * Binds three views of a CommentDetailActivity to its fields and releases them again. bind looks
 * up each id in the source, requires the view to exist, casts it to the field's type and stores it
 * on the target. unbind sets the same three fields back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class CommentDetailActivity$$ViewBinder<T extends cn.com.belterix.clover.view.CommentDetailActivity>
		implements butterknife.ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.rlv_comment_detail, "field 'rlv_comment_detail'");
		target.rlv_comment_detail = (RefreshListView) finder.castView(view, R.id.rlv_comment_detail, "field 'rlv_comment_detail'");
		view = finder.findRequiredView(source, R.id.rl_comment_detail, "field 'rl_comment_detail'");
		target.rl_comment_detail = (RelativeLayout) finder.castView(view, R.id.rl_comment_detail, "field 'rl_comment_detail'");
		view = finder.findRequiredView(source, R.id.rl_reply_bottom, "field 'rl_reply_bottom'");
		target.rl_reply_bottom = (RelativeLayout) finder.castView(view, R.id.rl_reply_bottom, "field 'rl_reply_bottom'");
	}

	/**
	 * Clears all three references so the target holds no views after unbinding; the set of fields
	 * must match those assigned in bind.
	 */
	@Override
	public void unbind(T target) {
		target.rlv_comment_detail = null;
		target.rl_comment_detail = null;
		target.rl_reply_bottom = null;
	}
}
