/*
 * Binds the enter_activeness_tv field of ActivenessActivityRulesView for ButterKnife and clears it
 * on unbind; findRequiredView fails if the layout lacks that view.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ActivenessActivityRulesView$$ViewBinder<T extends ActivenessActivityRulesView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_activeness_tv, "field 'enter_activeness_tv'");
    target.enter_activeness_tv = finder.castView(view, R.id.enter_activeness_tv, "field 'enter_activeness_tv'");
  }

  @Override public void unbind(T target) {
    // Nulling the field releases the view reference once the target is unbound.
    target.enter_activeness_tv = null;
  }
}
