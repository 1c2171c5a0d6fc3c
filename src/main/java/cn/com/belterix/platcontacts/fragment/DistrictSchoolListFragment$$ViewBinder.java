/*
 * Looks up the header, search and container views of DistrictSchoolListFragment by resource ID and
 * stores them in the fragment's package-visible fields; unbind clears the same fields.
 */
package cn.com.belterix.platcontacts.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class DistrictSchoolListFragment$$ViewBinder<T extends cn.com.belterix.platcontacts.fragment.DistrictSchoolListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so ButterKnife fails the bind if the ID is absent, and the quoted
    // text names the field in that error.
    view = finder.findRequiredView(source, R.id.header_back, "field 'viewBack'");
    target.viewBack = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    // castView converts the view to the field's declared type (TextView here, EditText and
    // ViewGroup below) instead of leaving it a raw View.
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    target.containerView = finder.castView(view, R.id.container, "field 'containerView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling all five fields drops the fragment's references to the views once it is unbound.
    target.viewBack = null;
    target.titleTv = null;
    target.search = null;
    target.etSearch = null;
    target.containerView = null;
  }
}
