/*
 * Binds the three views of the receiver-selection layout into the activity's package-visible
 * fields, and clears them again. bind looks up each view by resource id with findRequiredView, and
 * castView converts it to the field's type. The quoted field name appears in the error the finder
 * raises when a required view is missing from the layout.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class HomeWorkReceiverActivity$$ViewBinder<T extends HomeWorkReceiverActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.classes_list, "field 'classesList'");
    target.classesList = finder.castView(view, R.id.classes_list, "field 'classesList'");
    view = finder.findRequiredView(source, R.id.all_receiver_checkbox, "field 'allReceiverCkb'");
    target.allReceiverCkb = finder.castView(view, R.id.all_receiver_checkbox, "field 'allReceiverCkb'");
    view = finder.findRequiredView(source, R.id.ll_choose_all, "field 'chooseAllLL'");
    target.chooseAllLL = finder.castView(view, R.id.ll_choose_all, "field 'chooseAllLL'");
  }

  /**
   * Nulling the fields drops the activity's references to its views, so it must run only after the
   * views are no longer used.
   */
  @Override public void unbind(T target) {
    target.classesList = null;
    target.allReceiverCkb = null;
    target.chooseAllLL = null;
  }
}
