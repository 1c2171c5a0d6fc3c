package cn.com.belterix.courseelective;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.courseelective.api.CourseElectiveApi;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseBindingListResult;
import cn.com.belterix.courseelective.bean.CourseDetailResult;

import com.ioc.view.BaseActivity;

/**
 * An elective course (extra "CourseBean"): cover, photo, teacher, time and place, the courses
 * bound to it and the introduction. With "ShowOpBtn" the course can be chosen or the choice
 * cancelled here; a change ends the screen with RESULT_OK.
 */
public class CourseElectiveCourseDetailActivity extends BaseActivity {

    private CourseElectiveApiImpl api = new CourseElectiveApiImpl();
    private CourseBean course;
    private Button opBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_elective_course_detail_layout);
        course = (CourseBean) getIntent().getSerializableExtra("CourseBean");
        HeaderView header = new HeaderView(this);
        header.onCreate(savedInstanceState);
        header.setTitle(course.getName());
        opBtn = (Button) findViewById(R.id.btn_operate);
        opBtn.setVisibility(getIntent().getBooleanExtra("ShowOpBtn", true) ? View.VISIBLE : View.GONE);
        opBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate(CourseElectiveCourseDetailActivity.this, course, new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
        show(course);
        loadDetail();
    }

    private void show(CourseBean c) {
        api.displayCourseCoverImage(c.getCover(), (ImageView) findViewById(R.id.iv_cover));
        api.displayCoursePhotoImage(c.getPhoto(), (ImageView) findViewById(R.id.iv_photo));
        api.displayTeacherPhotoImage(c.getTeacherPhoto(), (ImageView) findViewById(R.id.iv_portrait));
        ((TextView) findViewById(R.id.tv_name)).setText(c.getName());
        ((TextView) findViewById(R.id.tv_author)).setText(c.getTeacherName());
        ((TextView) findViewById(R.id.tv_des_info)).setText(getString(R.string.course_time_place,
                c.getClassTime(), c.getPlace(), c.getSelectedNum(), c.getMaxNum()));
        ((TextView) findViewById(R.id.tv_content)).setText(c.getIntroduction());
        opBtn.setText(c.isSelected() ? R.string.course_cancel_select : R.string.course_select);
    }

    /** The course's details, then the courses bound to it when it is a binding course. */
    private void loadDetail() {
        BaseTask<Void, Object[]> task = new BaseTask<Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                try {
                    CourseDetailResult detail = api.getCourseDetail(course.getId());
                    CourseBindingListResult bound = detail != null && detail.isSuccess() && detail.getData().isBinding()
                            ? api.getBindingCourse(course.getId()) : null;
                    return detail == null ? null : new Object[] { detail, bound };
                } catch (AlbumConnectException e) {
                    publishProgress(e);
                }
                return null;
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<Object[]>() {
            @Override
            public void onSucess(Object[] result) {
                CourseDetailResult detail = (CourseDetailResult) result[0];
                if (!detail.isSuccess()) {
                    FoxToast.showException(getApplicationContext(), detail.getMessage(), 0);
                    return;
                }
                course = detail.getData();
                show(course);
                CourseBindingListResult bound = (CourseBindingListResult) result[1];
                if (bound != null && bound.isSuccess() && bound.getData() != null) {
                    StringBuilder names = new StringBuilder();
                    for (CourseBean c : bound.getData()) {
                        names.append(names.length() == 0 ? "" : ", ").append(c.getName());
                    }
                    TextView tip = (TextView) findViewById(R.id.tv_tip);
                    tip.setText(getString(R.string.course_bound_with, names));
                    tip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Chooses the course, or cancels the choice when it is chosen; a binding course goes through
     * the binding calls. The server's message is shown, and done runs when it succeeded.
     */
    static void operate(final Activity activity, final CourseBean course, final Runnable done) {
        BaseTask<Void, BaseResult> task = new BaseTask<Void, BaseResult>() {
            @Override
            protected BaseResult doInBackground(Void... params) {
                try {
                    CourseElectiveApi api = new CourseElectiveApiImpl();
                    if (course.isBinding()) {
                        return course.isSelected() ? api.cancelSelectBindingCourse(course.getId())
                                : api.saveSelectBindingCourse(course.getId());
                    }
                    return course.isSelected() ? api.cancelSelectCourse(course.getId())
                            : api.saveSelectCourse(course.getId());
                } catch (AlbumConnectException e) {
                    publishProgress(e);
                }
                return null;
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<BaseResult>() {
            @Override
            public void onSucess(BaseResult result) {
                if (result.isSuccess()) {
                    FoxToast.showToast(activity, course.isSelected() ? R.string.course_cancel_success
                            : R.string.course_select_success, 0);
                    done.run();
                } else {
                    FoxToast.showException(activity, result.getMessage(), 0);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(activity, R.string.ex_network_error, 0);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
