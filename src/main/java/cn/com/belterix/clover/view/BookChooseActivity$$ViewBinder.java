/*
 * Copies the views of a BookChooseActivity layout into that activity's fields, then clears them
 * again. bind looks up each id through the Finder as a required view, casts it when the field's
 * type is narrower than View, and assigns it. unbind sets the same eight fields back to null. bind
 * therefore needs a source whose hierarchy already contains every listed id.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class BookChooseActivity$$ViewBinder<T extends BookChooseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a field description, so ButterKnife's error for a missing required view
    // names the field that could not be bound.
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.ll_filter, "field 'llFilter'");
    // llFilter and emptyView are declared as plain View, so they are assigned without castView.
    target.llFilter = view;
    view = finder.findRequiredView(source, R.id.tv_filter_grade, "field 'tvFilterGrade'");
    target.tvFilterGrade = (TextView) finder.castView(view, R.id.tv_filter_grade, "field 'tvFilterGrade'");
    view = finder.findRequiredView(source, R.id.tv_filter_edition, "field 'tvFilterEdition'");
    target.tvFilterEdition = (TextView) finder.castView(view, R.id.tv_filter_edition, "field 'tvFilterEdition'");
    view = finder.findRequiredView(source, R.id.tv_filter_volumn, "field 'tvFilterVolumn'");
    target.tvFilterVolumn = (TextView) finder.castView(view, R.id.tv_filter_volumn, "field 'tvFilterVolumn'");
    view = finder.findRequiredView(source, R.id.book_list, "field 'bookList'");
    target.bookList = (ListView) finder.castView(view, R.id.book_list, "field 'bookList'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
  }

  /**
   * Clears every field that bind set, so the activity no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.llFilter = null;
    target.tvFilterGrade = null;
    target.tvFilterEdition = null;
    target.tvFilterVolumn = null;
    target.bookList = null;
    target.emptyView = null;
  }
}
