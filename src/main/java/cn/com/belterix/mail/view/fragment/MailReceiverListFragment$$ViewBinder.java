/*
 * Binds six views of the receiver list layout into a MailReceiverListFragment's fields and
 * releases them again. bind looks up each id in the given source with the Finder, which treats
 * every one of them as required. It casts a view where the field type is narrower than View.
 * unbind sets the same six fields back to null.
 */
package cn.com.belterix.mail.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class MailReceiverListFragment$$ViewBinder<T extends MailReceiverListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // viewBack and search are plain View fields, so no cast is done for them. The quoted string
    // names the field in the Finder's error message.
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
  }

  @Override public void unbind(T target) {
    target.viewBack = null;
    target.titleTv = null;
    target.tvOperate = null;
    target.search = null;
    target.etSearch = null;
    target.containerView = null;
  }
}
