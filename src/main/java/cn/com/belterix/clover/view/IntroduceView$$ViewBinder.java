/*
 * bind stores the introduce screen's view pager and dots container in the target's fields by id,
 * and unbind nulls them again. bind must run before the target uses either field.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class IntroduceView$$ViewBinder<T extends cn.com.belterix.clover.view.IntroduceView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_introduce_viewpage, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.view_introduce_viewpage, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.view_introduce_ll, "field 'llDots'");
    target.llDots = finder.castView(view, R.id.view_introduce_ll, "field 'llDots'");
  }

  /**
   * After unbind the target must not touch either view until bind runs again.
   */
  @Override public void unbind(T target) {
    target.viewpager = null;
    target.llDots = null;
  }
}
