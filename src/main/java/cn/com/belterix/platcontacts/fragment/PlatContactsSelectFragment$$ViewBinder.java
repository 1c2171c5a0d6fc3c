/*
 * Binds the fragment's header, search and school-picker views from an inflated layout into its
 * package-private fields, and clears them again. bind fetches each id in turn through the finder,
 * which reports the quoted field name when a view cannot be bound. unbind nulls the same nine
 * fields.
 */
package cn.com.belterix.platcontacts.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PlatContactsSelectFragment$$ViewBinder<T extends PlatContactsSelectFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Plain View fields take the found view as is, while typed fields go through castView, so a
   * widget of the wrong type fails with the field name. Every id is required, so a layout missing
   * any of them fails here at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'viewBack'");
    target.viewBack = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'tvOperate'");
    target.tvOperate = finder.castView(view, R.id.header_operate, "field 'tvOperate'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    target.containerView = finder.castView(view, R.id.container, "field 'containerView'");
    view = finder.findRequiredView(source, R.id.layout_select_school, "field 'layoutSelectSchool'");
    target.layoutSelectSchool = view;
    view = finder.findRequiredView(source, R.id.layout_school_name, "field 'layoutSchoolName'");
    target.layoutSchoolName = view;
    view = finder.findRequiredView(source, R.id.tv_school, "field 'tvSchoolName'");
    target.tvSchoolName = finder.castView(view, R.id.tv_school, "field 'tvSchoolName'");
  }

  /**
   * Must mirror bind field for field, so any field added there needs nulling here too.
   */
  @Override public void unbind(T target) {
    target.viewBack = null;
    target.titleTv = null;
    target.tvOperate = null;
    target.search = null;
    target.etSearch = null;
    target.containerView = null;
    target.layoutSelectSchool = null;
    target.layoutSchoolName = null;
    target.tvSchoolName = null;
  }
}
