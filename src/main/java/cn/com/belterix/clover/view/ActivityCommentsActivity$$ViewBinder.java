/*
 * Copies the two views the comments screen needs from the inflated layout into the target
 * activity's fields, and sets both fields back to null on unbind. bind must run after the layout
 * exists; a missing id makes findRequiredView fail with the field name in its message.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class ActivityCommentsActivity$$ViewBinder<T extends ActivityCommentsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlv_activity_comments, "field 'rlv_activity_comments'");
    target.rlv_activity_comments = (RefreshListView) finder.castView(view, R.id.rlv_activity_comments, "field 'rlv_activity_comments'");
    view = finder.findRequiredView(source, R.id.rl_attend_activity, "field 'rl_attend_activity'");
    target.rl_attend_activity = (RelativeLayout) finder.castView(view, R.id.rl_attend_activity, "field 'rl_attend_activity'");
  }

  @Override
  public void unbind(T target) {
    // Dropping both references lets the views be released with the activity.
    target.rlv_activity_comments = null;
    target.rl_attend_activity = null;
  }
}
