/*
 * Copies this activity's layout views into its annotated fields and later clears them. bind looks
 * up each id in the source with findRequiredView, casts the view to the field's type and assigns
 * it. unbind nulls the same seven fields so the views can be released.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class OnlineDiskFileListActivity$$ViewBinder<T extends OnlineDiskFileListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * null field. emptyView is stored as a plain View, so it needs no cast.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_list, "field 'listview'");
    target.listview = (IXListView) finder.castView(view, R.id.file_list, "field 'listview'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.hs_file_nav, "field 'hs_file_nav'");
    target.hs_file_nav = (HorizontalScrollView) finder.castView(view, R.id.hs_file_nav, "field 'hs_file_nav'");
    view = finder.findRequiredView(source, R.id.ll_file_nav, "field 'll_file_nav'");
    target.ll_file_nav = (LinearLayout) finder.castView(view, R.id.ll_file_nav, "field 'll_file_nav'");
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom'");
    target.ll_bottom = (LinearLayout) finder.castView(view, R.id.ll_bottom, "field 'll_bottom'");
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tv_delete'");
    target.tv_delete = (TextView) finder.castView(view, R.id.tv_delete, "field 'tv_delete'");
    view = finder.findRequiredView(source, R.id.tv_choose_all, "field 'tv_choose_all'");
    target.tv_choose_all = (TextView) finder.castView(view, R.id.tv_choose_all, "field 'tv_choose_all'");
  }

  /**
   * Clears exactly the fields that bind set, in the same order.
   */
  @Override public void unbind(T target) {
    target.listview = null;
    target.emptyView = null;
    target.hs_file_nav = null;
    target.ll_file_nav = null;
    target.ll_bottom = null;
    target.tv_delete = null;
    target.tv_choose_all = null;
  }
}
