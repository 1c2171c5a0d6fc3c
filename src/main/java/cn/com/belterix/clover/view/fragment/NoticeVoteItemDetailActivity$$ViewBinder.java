/*
 * Binds the vote detail activity's header back button, header title, user list and empty
 * placeholder from its layout onto the activity's fields, and clears them again in unbind. Every
 * lookup is required, so the layout must contain all four ids before bind runs.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class NoticeVoteItemDetailActivity$$ViewBinder<T extends NoticeVoteItemDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.user_list, "field 'userList'");
    target.userList = finder.castView(view, R.id.user_list, "field 'userList'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // No cast here, because the field is a plain View.
    target.emptyView = view;
  }

  /**
   * Nulling every field stops the activity from holding its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.userList = null;
    target.emptyView = null;
  }
}
