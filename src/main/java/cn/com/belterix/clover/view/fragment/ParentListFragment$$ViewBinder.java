/*
 * Binds the parent list fragment's header title, back control, operate text, class list and empty
 * placeholder onto its fields, and clears them in unbind. Each lookup is required, so the layout
 * must hold all five ids.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ParentListFragment$$ViewBinder<T extends ParentListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    // back and emptyView are plain View fields, so they take the found view without a cast.
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
    target.operateTv = finder.castView(view, R.id.header_operate, "field 'operateTv'");
    view = finder.findRequiredView(source, R.id.class_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.class_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
  }

  /**
   * Nulling the fields lets a kept fragment drop its views.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.back = null;
    target.operateTv = null;
    target.listView = null;
    target.emptyView = null;
  }
}
