/*
 * Binds the six header, cover, name and unit-list views of a BookDetailSimpleActivity into its
 * fields, and clears them again. bind looks up each view by resource id in source and casts it to
 * its field's type. unbind sets every one of those fields back to null, so it belongs after the
 * views are no longer needed.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class BookDetailSimpleActivity$$ViewBinder<T extends BookDetailSimpleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup pairs findRequiredView with castView. The quoted field name goes into the error
    // text when the view is absent or has the wrong type.
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = (TextView) finder.castView(view, R.id.header_operate, "field 'headerOperate'");
    view = finder.findRequiredView(source, R.id.books_book_image, "field 'booksBookImage'");
    target.booksBookImage = (ImageView) finder.castView(view, R.id.books_book_image, "field 'booksBookImage'");
    view = finder.findRequiredView(source, R.id.books_book_name, "field 'booksBookName'");
    target.booksBookName = (TextView) finder.castView(view, R.id.books_book_name, "field 'booksBookName'");
    view = finder.findRequiredView(source, R.id.unit_list, "field 'unitList'");
    target.unitList = (ListView) finder.castView(view, R.id.unit_list, "field 'unitList'");
  }

  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.headerOperate = null;
    target.booksBookImage = null;
    target.booksBookName = null;
    target.unitList = null;
  }
}
