/*
 * Binds the list activity's view fields from its layout. bind looks up each required view by id
 * and assigns it, casting it to the field's type. unbind sets the same four fields back to null so
 * the activity no longer holds those views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class HomeWorkListActivity$$ViewBinder<T extends HomeWorkListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error ButterKnife raises when a required view is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.sift_scroll, "field 'sift_scroll'");
    target.sift_scroll = finder.castView(view, R.id.sift_scroll, "field 'sift_scroll'");
    view = finder.findRequiredView(source, R.id.sift_layout, "field 'sift_layout'");
    target.sift_layout = finder.castView(view, R.id.sift_layout, "field 'sift_layout'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // emptyView is declared as a plain View, so it is assigned without a cast.
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.sift_scroll = null;
    target.sift_layout = null;
    target.emptyView = null;
  }
}
