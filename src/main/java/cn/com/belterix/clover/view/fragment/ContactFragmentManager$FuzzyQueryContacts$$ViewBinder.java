/*
 * Connects the ten @Bind fields of FuzzyQueryContacts to views in an inflated layout through
 * ButterKnife's ViewBinder contract. bind looks up each id in source through the Finder, which
 * throws with the quoted field name when a view is missing, then stores it in the target. unbind
 * clears the same fields. The fragment's fields must not be private, because they are assigned
 * directly from here.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.widget.QuickAlphabeticBar;

public class ContactFragmentManager$FuzzyQueryContacts$$ViewBinder<T extends ContactFragmentManager.FuzzyQueryContacts> implements ButterKnife.ViewBinder<T> {
  /**
   * Fields typed as plain View (back, search, header) are stored as found. Each other field goes
   * through castView to its declared type, so an id pointing at a view of another class fails
   * during binding rather than on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_group_fast_scroller, "field 'quickBar'");
    target.quickBar = finder.castView(view, R.id.view_group_fast_scroller, "field 'quickBar'");
    view = finder.findRequiredView(source, R.id.view_group_letter_card, "field 'cardWindow'");
    target.cardWindow = finder.castView(view, R.id.view_group_letter_card, "field 'cardWindow'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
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
   * Nulls exactly the fields that bind set. They must not be read again until bind runs again.
   */
  @Override public void unbind(T target) {
    target.quickBar = null;
    target.cardWindow = null;
    target.mListView = null;
    target.back = null;
    target.titleTv = null;
    target.operTv = null;
    target.backTv = null;
    target.search = null;
    target.header = null;
    target.callText = null;
  }
}
