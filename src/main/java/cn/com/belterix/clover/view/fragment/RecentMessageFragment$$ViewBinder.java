/*
 * Connects the fragment's view fields to the views with the matching ids and clears them again.
 * bind looks up each required view through the Finder, passing the quoted field name for its
 * report when the id is absent, and casts the view to the field's type. unbind sets the same five
 * fields to null so the fragment keeps no views once it is torn down.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class RecentMessageFragment$$ViewBinder<T extends RecentMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.guide_view, "field 'guideView'");
    // guideView is declared as a plain View, so no cast is needed.
    target.guideView = view;
    view = finder.findRequiredView(source, R.id.guide_view_message, "field 'guideMsg'");
    target.guideMsg = finder.castView(view, R.id.guide_view_message, "field 'guideMsg'");
    view = finder.findRequiredView(source, R.id.guide_view_close, "field 'guideClose'");
    target.guideClose = finder.castView(view, R.id.guide_view_close, "field 'guideClose'");
  }

  @Override
  public void unbind(T target) {
    target.emptyText = null;
    target.mListView = null;
    target.guideView = null;
    target.guideMsg = null;
    target.guideClose = null;
  }
}
