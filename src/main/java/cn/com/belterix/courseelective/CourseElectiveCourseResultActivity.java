/*
 * Shows a read-only list of the courses returned by the elective-result API. onCreate binds the
 * views, builds the header and the adapter, then starts one background fetch through
 * getCourseList. The fetch runs as a BaseTask on the thread pool. Its listener hides the loading
 * window, then either flattens the returned groups into the shared courseList for the adapter or
 * switches to the empty view. Tapping an item opens the detail screen with the course and its
 * action button turned off. The back key and the header back button both finish the activity.
 */
package cn.com.belterix.courseelective;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.courseelective.adapter.CourseListAdapter;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseListBean;
import cn.com.belterix.courseelective.bean.CourseListResult;

import com.ioc.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class CourseElectiveCourseResultActivity extends BaseActivity {

    private AppContext appContext;
    private Activity ctx;
    private Resources res;

    private HeaderView headerView;
    private RotateImageView headerBack;

    private TextView tvEmptyList;
    @Bind(R.id.empty_view)
    View emptyView;
    @Bind(R.id.lv_course)
    ListView lvCourse;

    /**
     * Holds the courses flattened from every CourseListBean; it is cleared and refilled on each
     * successful non-empty result and then handed to the adapter.
     */
    private List<CourseBean> courseList = new ArrayList<CourseBean>();
    private CourseListAdapter courseAdapter;
    private LoadingWindow mLoading;

    private CourseElectiveApiImpl api = new CourseElectiveApiImpl();
    /**
     * Kept so that a later call to getCourseList can cancel a task that is still running before it
     * starts a new one.
     */
    private BaseTask<Void, CourseListResult> getCourseListTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_elective_course_result_layout);
        // Must run before emptyView is used below, since the bound fields are only assigned by
        // this call.
        ButterKnife.bind(this);
        ctx = this;
        appContext = AppContext.getInstance();
        res = getResources();

        // Reuses the text view inside the bound empty layout and replaces its text with the
        // empty-result tip.
        tvEmptyList = (TextView) emptyView.findViewById(R.id.txt_neterr);
        tvEmptyList.setText(R.string.course_result_empty_tip);

        // initHeader reads res, so res has to be assigned first, as it is above.
        initHeader(savedInstanceState);
        courseAdapter = new CourseListAdapter(ctx);
        // Hides the per-item action button, which is why onOpBtnClick below does nothing.
        courseAdapter.showOpBtn(false);
        courseAdapter.setListener(new CourseListAdapter.Listener() {
            @Override
            public void onItemClick(CourseBean item) {
                Intent intent = new Intent(ctx, CourseElectiveCourseDetailActivity.class);
                intent.putExtra("CourseBean", item);
                // Tells the detail screen to hide its action button too, so both screens stay
                // read-only.
                intent.putExtra("ShowOpBtn", false);
                startActivity(intent);
            }

            @Override
            public void onOpBtnClick(CourseBean item) {

            }
        });
        lvCourse.setAdapter(courseAdapter);
        getCourseList();
    }

    private void showLoadingDialog() {
        // Created once on first use and then reused by later fetches.
        if (mLoading == null) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    private void hideLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back, but super.onKeyDown still receives the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(res.getString(R.string.course_elective_result));
        headerBack = headerView.getRivBack();
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showEmptyView(boolean empty) {
        if (empty) {
            lvCourse.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lvCourse.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void getCourseList() {
        showLoadingDialog();
        // Only a task in RUNNING state is cancelled; a pending or finished task is simply
        // replaced.
        if (getCourseListTask != null && getCourseListTask.getStatus() == AsyncTask.Status.RUNNING) {
            getCourseListTask.cancel(true);
        }

        getCourseListTask = new BaseTask<Void, CourseListResult>() {
            @Override
            protected CourseListResult doInBackground(Void... params) {
                CourseListResult result = null;
                try {
                    // Any exception is passed to publishProgress wrapped in an
                    // AlbumConnectException, and result stays null.
                    result = api.getElectiveResult();
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getCourseListTask.setTaskListener(new BaseTask.TaskListener<CourseListResult>() {
            @Override
            public void onSucess(CourseListResult result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    List<CourseListBean> data = result.getData();
                    // Each CourseListBean adds its getCourseInfo list, so groups of 3 and 2
                    // courses give five rows. If every group is empty, the size check below still
                    // shows the empty view.
                    if (!CollectionUtils.isEmpty(data)) {
                        courseList.clear();
                        for (CourseListBean item : data) {
                            courseList.addAll(item.getCourseInfo());
                        }
                        if (courseList.size() > 0) {
                            showEmptyView(false);
                            courseAdapter.setList(courseList);
                        } else {
                            showEmptyView(true);
                        }
                    } else {
                        showEmptyView(true);
                    }
                } else {
                    // On a non-success result the list and the empty view are left as they were,
                    // and only the server message is shown.
                    FoxToast.showException(appContext, result.getMessage(), 0);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                // Shows a generic network error string instead of the exception's own message.
                FoxToast.showException(appContext, R.string.ex_network_error, 0);
            }
        });
        // Uses the thread pool executor, so the fetch does not queue behind other AsyncTasks on
        // the default serial executor.
        getCourseListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
