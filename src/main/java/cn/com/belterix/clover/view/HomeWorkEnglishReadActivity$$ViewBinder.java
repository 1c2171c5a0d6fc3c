/*
 * Binds the read-aloud homework screen's layout views to its fields. bind looks up each view by id
 * in the given source, casts it to the field's type and stores it in the target activity. unbind
 * clears the same eight fields. bind must run after the layout is set and before the fields are
 * used.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class HomeWorkEnglishReadActivity$$ViewBinder<T extends HomeWorkEnglishReadActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails the bind; the quoted field name in each call is
   * used only to word that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = finder.castView(view, R.id.header_operate, "field 'headerOperate'");
    view = finder.findRequiredView(source, R.id.rl_show_record, "field 'rlShowRecord'");
    target.rlShowRecord = finder.castView(view, R.id.rl_show_record, "field 'rlShowRecord'");
    view = finder.findRequiredView(source, R.id.ll_txt_content, "field 'llTxtContent'");
    target.llTxtContent = finder.castView(view, R.id.ll_txt_content, "field 'llTxtContent'");
    view = finder.findRequiredView(source, R.id.iv_record, "field 'ivRecord'");
    target.ivRecord = finder.castView(view, R.id.iv_record, "field 'ivRecord'");
    view = finder.findRequiredView(source, R.id.iv_record_anim, "field 'ivRecordAnim'");
    target.ivRecordAnim = finder.castView(view, R.id.iv_record_anim, "field 'ivRecordAnim'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
  }

  /**
   * Nulls exactly the fields bind set, so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.headerOperate = null;
    target.rlShowRecord = null;
    target.llTxtContent = null;
    target.ivRecord = null;
    target.ivRecordAnim = null;
    target.tvName = null;
  }
}
