/*
 * Finds the honour wall's two list views in the source by id and stores them in the target's
 * fields. unbind nulls both fields, so the target no longer holds the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import cn.com.belterix.clover.R;

/**
 * Binds the two honour lists of the honour wall by id.
 */
public class HonourWallActivity$$ViewBinder<T extends cn.com.belterix.clover.view.HonourWallActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field name if the id is absent. castView checks that the
    // view fits the field's declared type.
    view = finder.findRequiredView(source, R.id.honours_listview, "field 'honourListView'");
    target.honourListView = finder.castView(view, R.id.honours_listview, "field 'honourListView'");
    view = finder.findRequiredView(source, R.id.un_honours_listview, "field 'unHonourListView'");
    target.unHonourListView = finder.castView(view, R.id.un_honours_listview, "field 'unHonourListView'");
  }

  @Override public void unbind(T target) {
    target.honourListView = null;
    target.unHonourListView = null;
  }
}
