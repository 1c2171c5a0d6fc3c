/*
 * Copies the views of an inflated AppDetailsActivity layout into the activity's view fields and
 * clears them again. bind looks up each view id in source through the ButterKnife finder, casts it
 * to the field's widget type where the field is not a plain View, and stores it on the target.
 * unbind sets each of those same fields back to null, so bind must run before the activity touches
 * any of them. The quoted field names in each call are used only to describe the field in the
 * finder's error report.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.VerticalScrollView;

/**
 * The type parameter accepts AppDetailsActivity or any subclass, so a subclass reuses these
 * assignments for the inherited fields.
 */
public class AppDetailsActivity$$ViewBinder<T extends AppDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches for views. Every lookup is required, so a layout
   * lacking any of these ids stops binding at that id, and later fields stay unset.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each field takes two steps: findRequiredView fetches the view by id, and castView converts
    // it to the declared widget type, naming the field if the cast does not fit.
    view = finder.findRequiredView(source, R.id.iv_img, "field 'iv_img'");
    target.iv_img = (ImageView) finder.castView(view, R.id.iv_img, "field 'iv_img'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = (TextView) finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_content_classify, "field 'tv_content_classify'");
    target.tv_content_classify = (TextView) finder.castView(view, R.id.tv_content_classify, "field 'tv_content_classify'");
    view = finder.findRequiredView(source, R.id.tv_app_size, "field 'tv_app_size'");
    target.tv_app_size = (TextView) finder.castView(view, R.id.tv_app_size, "field 'tv_app_size'");
    view = finder.findRequiredView(source, R.id.btn_operate, "field 'btn_operate'");
    target.btn_operate = (Button) finder.castView(view, R.id.btn_operate, "field 'btn_operate'");
    view = finder.findRequiredView(source, R.id.iv_type, "field 'iv_type'");
    target.iv_type = (ImageView) finder.castView(view, R.id.iv_type, "field 'iv_type'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tv_description'");
    target.tv_description = (TextView) finder.castView(view, R.id.tv_description, "field 'tv_description'");
    view = finder.findRequiredView(source, R.id.tv_name2, "field 'tv_name2'");
    target.tv_name2 = (TextView) finder.castView(view, R.id.tv_name2, "field 'tv_name2'");
    view = finder.findRequiredView(source, R.id.tv_content_classify2, "field 'tv_content_classify2'");
    target.tv_content_classify2 = (TextView) finder.castView(view, R.id.tv_content_classify2, "field 'tv_content_classify2'");
    view = finder.findRequiredView(source, R.id.tv_dev_name, "field 'tv_dev_name'");
    target.tv_dev_name = (TextView) finder.castView(view, R.id.tv_dev_name, "field 'tv_dev_name'");
    view = finder.findRequiredView(source, R.id.tv_modify_date, "field 'tv_modify_date'");
    target.tv_modify_date = (TextView) finder.castView(view, R.id.tv_modify_date, "field 'tv_modify_date'");
    view = finder.findRequiredView(source, R.id.tv_app_version, "field 'tv_app_version'");
    target.tv_app_version = (TextView) finder.castView(view, R.id.tv_app_version, "field 'tv_app_version'");
    view = finder.findRequiredView(source, R.id.tv_app_size2, "field 'tv_app_size2'");
    target.tv_app_size2 = (TextView) finder.castView(view, R.id.tv_app_size2, "field 'tv_app_size2'");
    // The screenshot row and its horizontal scroller are bound separately because the activity
    // adds thumbnails to one and sizes the other.
    view = finder.findRequiredView(source, R.id.ll_screenshot, "field 'll_screenshot'");
    target.ll_screenshot = (LinearLayout) finder.castView(view, R.id.ll_screenshot, "field 'll_screenshot'");
    view = finder.findRequiredView(source, R.id.hs_screenshot, "field 'hs_screenshot'");
    target.hs_screenshot = (HorizontalScrollView) finder.castView(view, R.id.hs_screenshot, "field 'hs_screenshot'");
    view = finder.findRequiredView(source, R.id.ll_name2, "field 'll_name2'");
    target.ll_name2 = (LinearLayout) finder.castView(view, R.id.ll_name2, "field 'll_name2'");
    view = finder.findRequiredView(source, R.id.ll_classify_and_size, "field 'll_classify_and_size'");
    target.ll_classify_and_size = (LinearLayout) finder.castView(view, R.id.ll_classify_and_size, "field 'll_classify_and_size'");
    view = finder.findRequiredView(source, R.id.ll_content_classify2, "field 'll_content_classify2'");
    target.ll_content_classify2 = (LinearLayout) finder.castView(view, R.id.ll_content_classify2, "field 'll_content_classify2'");
    view = finder.findRequiredView(source, R.id.ll_dev_name, "field 'll_dev_name'");
    target.ll_dev_name = (LinearLayout) finder.castView(view, R.id.ll_dev_name, "field 'll_dev_name'");
    view = finder.findRequiredView(source, R.id.ll_modify_date, "field 'll_modify_date'");
    target.ll_modify_date = (LinearLayout) finder.castView(view, R.id.ll_modify_date, "field 'll_modify_date'");
    view = finder.findRequiredView(source, R.id.ll_app_version, "field 'll_app_version'");
    target.ll_app_version = (LinearLayout) finder.castView(view, R.id.ll_app_version, "field 'll_app_version'");
    view = finder.findRequiredView(source, R.id.ll_app_size2, "field 'll_app_size2'");
    target.ll_app_size2 = (LinearLayout) finder.castView(view, R.id.ll_app_size2, "field 'll_app_size2'");
    // divider is declared as a plain View, so the found view is stored directly without castView.
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    // VerticalScrollView is the app's own widget class, so the layout entry for vs_container must
    // be that class for the cast to pass.
    view = finder.findRequiredView(source, R.id.vs_container, "field 'vs_container'");
    target.vs_container = (VerticalScrollView) finder.castView(view, R.id.vs_container, "field 'vs_container'");
    // The layout id consultingL fills the field consultingV; the description names the field
    // rather than the id.
    view = finder.findRequiredView(source, R.id.consultingL, "field 'consultingV'");
    target.consultingV = view;
    view = finder.findRequiredView(source, R.id.online, "field 'onLineV'");
    target.onLineV = view;
    view = finder.findRequiredView(source, R.id.call, "field 'callV'");
    target.callV = view;
  }

  /**
   * Dropping each reference lets the views be released with the layout; any use of these fields
   * after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.iv_img = null;
    target.tv_name = null;
    target.tv_content_classify = null;
    target.tv_app_size = null;
    target.btn_operate = null;
    target.iv_type = null;
    target.tv_description = null;
    target.tv_name2 = null;
    target.tv_content_classify2 = null;
    target.tv_dev_name = null;
    target.tv_modify_date = null;
    target.tv_app_version = null;
    target.tv_app_size2 = null;
    target.ll_screenshot = null;
    target.hs_screenshot = null;
    target.ll_name2 = null;
    target.ll_classify_and_size = null;
    target.ll_content_classify2 = null;
    target.ll_dev_name = null;
    target.ll_modify_date = null;
    target.ll_app_version = null;
    target.ll_app_size2 = null;
    target.divider = null;
    target.vs_container = null;
    target.consultingV = null;
    target.onLineV = null;
    target.callV = null;
  }
}
