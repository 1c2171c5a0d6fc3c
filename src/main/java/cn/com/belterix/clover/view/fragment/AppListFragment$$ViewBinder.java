/*
 * Looks up the back text, the header title and the back area in source by id and stores them in
 * the target's fields, failing with the named field when a required view is absent; unbind sets
 * the same fields back to null.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class AppListFragment$$ViewBinder<T extends AppListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
  }

  @Override public void unbind(T target) {
    target.backTv = null;
    target.titleTv = null;
    target.backV = null;
  }
}
