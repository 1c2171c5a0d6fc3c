/*
 * Connects the six widgets of the add-account layout to AddAccountView's package-level fields, and
 * clears them again. bind looks up each id in the given source through the Finder, casts the typed
 * widgets and assigns every view to the target. unbind nulls the same fields, so the target no
 * longer holds its views. bind has to run after the layout exists and before any of these fields
 * is read.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class AddAccountView$$ViewBinder<T extends AddAccountView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, and the quoted field name labels the lookup if the id is absent. The
   * two legend views and the loading view stay plain View; the other three go through castView to
   * the field's declared widget type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_add_account_username_legend, "field 'vUsername'");
    target.vUsername = view;
    view = finder.findRequiredView(source, R.id.view_add_account_username, "field 'actvUsername'");
    target.actvUsername = finder.castView(view, R.id.view_add_account_username, "field 'actvUsername'");
    view = finder.findRequiredView(source, R.id.view_add_account_password_legend, "field 'vPassword'");
    target.vPassword = view;
    view = finder.findRequiredView(source, R.id.view_add_account_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.view_add_account_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.tv_add_account, "field 'tv_add_account'");
    target.tv_add_account = finder.castView(view, R.id.tv_add_account, "field 'tv_add_account'");
    view = finder.findRequiredView(source, R.id.clover_loading, "field 'vLoading'");
    target.vLoading = view;
  }

  /**
   * Nulls exactly the fields that bind set, in the same order.
   */
  @Override public void unbind(T target) {
    target.vUsername = null;
    target.actvUsername = null;
    target.vPassword = null;
    target.etPassword = null;
    target.tv_add_account = null;
    target.vLoading = null;
  }
}
