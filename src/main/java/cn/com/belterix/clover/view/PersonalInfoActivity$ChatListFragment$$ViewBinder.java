/*
 * Binds the chat-record fragment's header bar, search container and search field into its fields,
 * and clears the same six fields on unbind. Every id is required, so the fragment's layout must
 * contain all of them, including the shared header ids header_back, header_title and
 * header_operate.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

//PersonalInfoActivity$ChatListFragment$$ViewBinder.java
public class PersonalInfoActivity$ChatListFragment$$ViewBinder<T extends PersonalInfoActivity.ChatListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // simple_header is the whole header container; the fragment hides it while the search list
        // is on screen and shows it again when that list is dismissed.
        view = finder.findRequiredView(source, R.id.simple_header, "field 'headerV'");
        target.headerV = view;
        view = finder.findRequiredView(source, R.id.header_back, "field 'backTv'");
        target.backTv = view;
        view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.header_operate, "field 'operaTv'");
        target.operaTv = finder.castView(view, R.id.header_operate, "field 'operaTv'");
        view = finder.findRequiredView(source, R.id.searchV, "field 'searchV'");
        target.searchV = view;
        view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
        target.etSearch = finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
    }

    /**
     * Nulling these fields releases the fragment's hold on the views once ButterKnife unbinds it.
     */
    @Override
    public void unbind(T target) {
        target.headerV = null;
        target.backTv = null;
        target.titleTv = null;
        target.operaTv = null;
        target.searchV = null;
        target.etSearch = null;
    }

}
