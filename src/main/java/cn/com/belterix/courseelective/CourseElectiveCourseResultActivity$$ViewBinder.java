package cn.com.belterix.courseelective;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Binds and clears the empty view and the course list of CourseElectiveCourseResultActivity by
 * their layout ids.
 */
public class CourseElectiveCourseResultActivity$$ViewBinder<T extends CourseElectiveCourseResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.lv_course, "field 'lvCourse'");
    target.lvCourse = (ListView) finder.castView(view, R.id.lv_course, "field 'lvCourse'");
  }

  @Override public void unbind(T target) {
    target.emptyView = null;
    target.lvCourse = null;
  }
}
