/*
 * Binds the seven header and toolbar fields of TreeListFragment to views by id, and nulls them in
 * unbind. No list view is bound here, because the fragment builds its tree in code. Every lookup
 * is required and throws, naming the field, when the id is missing from source.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ContactFragmentManager$TreeListFragment$$ViewBinder<T extends ContactFragmentManager.TreeListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.header_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operTv'");
    target.operTv = finder.castView(view, R.id.header_operate, "field 'operTv'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.call, "field 'callText'");
    target.callText = finder.castView(view, R.id.call, "field 'callText'");
  }

  /**
   * Clears exactly the fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.backV = null;
    target.operTv = null;
    target.backTv = null;
    target.search = null;
    target.header = null;
    target.callText = null;
  }
}
