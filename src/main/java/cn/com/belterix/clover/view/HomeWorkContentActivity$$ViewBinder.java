/*
 * Binds five views of the homework detail layout into fields of the target activity, and clears
 * them again on unbind. Each view is fetched as required, so if an id is absent ButterKnife throws
 * with the quoted field description. It is then cast to the field's type.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class HomeWorkContentActivity$$ViewBinder<T extends cn.com.belterix.clover.view.HomeWorkContentActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Resource ids and field names differ for the buttons, for example tv_owner_homework fills
    // btnOwnerHomework.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.tv_owner_homework, "field 'btnOwnerHomework'");
    target.btnOwnerHomework = finder.castView(view, R.id.tv_owner_homework, "field 'btnOwnerHomework'");
    view = finder.findRequiredView(source, R.id.tv_owner_becorrected, "field 'btnOwnerBecorrected'");
    target.btnOwnerBecorrected = finder.castView(view, R.id.tv_owner_becorrected, "field 'btnOwnerBecorrected'");
    view = finder.findRequiredView(source, R.id.tv_homework_submit, "field 'btnHomeworkSubmit'");
    target.btnHomeworkSubmit = finder.castView(view, R.id.tv_homework_submit, "field 'btnHomeworkSubmit'");
    view = finder.findRequiredView(source, R.id.rl_bottom_box, "field 'rlBottomBox'");
    target.rlBottomBox = finder.castView(view, R.id.rl_bottom_box, "field 'rlBottomBox'");
  }

  /**
   * Nulls the same five fields so the activity stops holding the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.listview = null;
    target.btnOwnerHomework = null;
    target.btnOwnerBecorrected = null;
    target.btnHomeworkSubmit = null;
    target.rlBottomBox = null;
  }
}
