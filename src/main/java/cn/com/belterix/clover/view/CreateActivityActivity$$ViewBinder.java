/*
 * Binds the nine annotated view fields of the create/edit activity screen to views found in a
 * layout source, and releases them again. bind looks up each required view id through the finder
 * and casts it to the field's declared type. unbind sets every one of those fields back to null so
 * the target stops holding view references. The quoted field name passed with each lookup is the
 * text ButterKnife uses in its error when a required view is missing or cannot be cast.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The generic bound lets bind and unbind write the package-private fields of
 * CreateActivityActivity or any subclass of it.
 */
public class CreateActivityActivity$$ViewBinder<T extends cn.com.belterix.clover.view.CreateActivityActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is cast and stored before the next
    // lookup replaces it.
    View view;
    view = finder.findRequiredView(source, R.id.et_create_activity_name, "field 'et_create_activity_name'");
    target.et_create_activity_name = finder.castView(view, R.id.et_create_activity_name, "field 'et_create_activity_name'");
    view = finder.findRequiredView(source, R.id.iv_create_activity_cover, "field 'iv_create_activity_cover'");
    target.iv_create_activity_cover = finder.castView(view, R.id.iv_create_activity_cover, "field 'iv_create_activity_cover'");
    view = finder.findRequiredView(source, R.id.tv_create_activity_begintime, "field 'tv_create_activity_begintime'");
    target.tv_create_activity_begintime = finder.castView(view, R.id.tv_create_activity_begintime, "field 'tv_create_activity_begintime'");
    view = finder.findRequiredView(source, R.id.tv_create_activity_endtime, "field 'tv_create_activity_endtime'");
    target.tv_create_activity_endtime = finder.castView(view, R.id.tv_create_activity_endtime, "field 'tv_create_activity_endtime'");
    view = finder.findRequiredView(source, R.id.et_create_activity_location, "field 'et_create_activity_location'");
    target.et_create_activity_location = finder.castView(view, R.id.et_create_activity_location, "field 'et_create_activity_location'");
    view = finder.findRequiredView(source, R.id.et_create_activity_describle, "field 'et_create_activity_describle'");
    target.et_create_activity_describle = finder.castView(view, R.id.et_create_activity_describle, "field 'et_create_activity_describle'");
    // The three role views are bound by their cb_ ids but stored in camel-case fields, so the
    // quoted text names the field, not the id.
    view = finder.findRequiredView(source, R.id.cb_teacher, "field 'cbTeacher'");
    target.cbTeacher = finder.castView(view, R.id.cb_teacher, "field 'cbTeacher'");
    view = finder.findRequiredView(source, R.id.cb_student, "field 'cbStudent'");
    target.cbStudent = finder.castView(view, R.id.cb_student, "field 'cbStudent'");
    view = finder.findRequiredView(source, R.id.cb_parent, "field 'cbParent'");
    target.cbParent = finder.castView(view, R.id.cb_parent, "field 'cbParent'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is cleared here, so adding a binding above also needs a matching
    // null here.
    target.et_create_activity_name = null;
    target.iv_create_activity_cover = null;
    target.tv_create_activity_begintime = null;
    target.tv_create_activity_endtime = null;
    target.et_create_activity_location = null;
    target.et_create_activity_describle = null;
    target.cbTeacher = null;
    target.cbStudent = null;
    target.cbParent = null;
  }
}
