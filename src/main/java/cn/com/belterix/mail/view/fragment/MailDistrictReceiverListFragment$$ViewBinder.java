/*
 * Connects the fragment's header, school-picker, search and tree-container views to its fields,
 * and clears them again. bind looks up each view by resource id in the given source through the
 * finder; a missing id fails with the quoted field description. It casts a view wherever the
 * field's type is narrower than View. unbind nulls the same eight fields so the fragment stops
 * holding the views.
 */
package cn.com.belterix.mail.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class MailDistrictReceiverListFragment$$ViewBinder<T extends MailDistrictReceiverListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // viewBack and search are stored as plain View, so they skip castView.
    view = finder.findRequiredView(source, R.id.header_back, "field 'viewBack'");
    target.viewBack = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'tvOperate'");
    target.tvOperate = finder.castView(view, R.id.header_operate, "field 'tvOperate'");
    view = finder.findRequiredView(source, R.id.tv_mail_select_school, "field 'tvSelectSchool'");
    target.tvSelectSchool = finder.castView(view, R.id.tv_mail_select_school, "field 'tvSelectSchool'");
    view = finder.findRequiredView(source, R.id.tv_mail_receiver_school, "field 'tvSchoolName'");
    target.tvSchoolName = finder.castView(view, R.id.tv_mail_receiver_school, "field 'tvSchoolName'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    target.containerView = finder.castView(view, R.id.container, "field 'containerView'");
  }

  /**
   * This must clear exactly the fields that bind sets, so add or remove entries in both methods
   * together.
   */
  @Override public void unbind(T target) {
    target.viewBack = null;
    target.titleTv = null;
    target.tvOperate = null;
    target.tvSelectSchool = null;
    target.tvSchoolName = null;
    target.search = null;
    target.etSearch = null;
    target.containerView = null;
  }
}
