/*
 * Binds the fragment's listView, tvInfo and parentLayout fields to the views with ids listView,
 * tvInfo and parent_layout in the given source. ButterKnife's finder fails the bind if a required
 * view is missing or cannot be cast.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class WeiKeCommentFragment$$ViewBinder<T extends WeiKeCommentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.tvInfo, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tvInfo, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.parent_layout, "field 'parentLayout'");
    target.parentLayout = finder.castView(view, R.id.parent_layout, "field 'parentLayout'");
  }

  /**
   * Nulls the same three fields that bind set, so the target stops referencing the inflated views.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.tvInfo = null;
    target.parentLayout = null;
  }
}
