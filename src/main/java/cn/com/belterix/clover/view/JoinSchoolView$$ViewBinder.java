/*
 * Copies the three required views into JoinSchoolView's annotated fields by id, and clears those
 * fields again on unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;

public class JoinSchoolView$$ViewBinder<T extends JoinSchoolView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * null field. The description string names the field in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.join_school_remark, "field 'mRemark'");
    target.mRemark = finder.castView(view, R.id.join_school_remark, "field 'mRemark'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.list_view, "field 'mListview'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_view, "field 'mSearchView'");
  }

  @Override public void unbind(T target) {
    target.mRemark = null;
    target.mListview = null;
    target.mSearchView = null;
  }
}
