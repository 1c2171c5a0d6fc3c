package cn.com.belterix.courseelective;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import cn.com.belterix.courseelective.bean.ElectiveDynamicResult;
import cn.com.belterix.courseelective.bean.ServerTimeResult;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The course elective app: the server's date, the news of the current round and the courses on
 * offer, each of which can be chosen or its choice cancelled; the header leads to the host's
 * chosen courses (CourseElectiveCourseResultActivity).
 */
public class CourseElectiveGuideActivity extends BaseActivity {

    /** getCourseList status of the courses on offer in the current round. */
    private static final int STATUS_OPEN = 0;
    private static final int REQUEST_DETAIL = 1;

    private CourseElectiveApiImpl api = new CourseElectiveApiImpl();
    private CourseListAdapter adapter;
    private TextView dateTv;
    private TextView dynamicTv;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_elective_guide_layout);
        HeaderView header = new HeaderView(this);
        header.onCreate(savedInstanceState);
        header.setTitle(R.string.course_elective_title);
        TextView mine = header.getOperateTextView();
        mine.setVisibility(View.VISIBLE);
        mine.setText(R.string.course_elective_result);
        mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CourseElectiveGuideActivity.this, CourseElectiveCourseResultActivity.class));
            }
        });
        dateTv = (TextView) findViewById(R.id.tv_date);
        dynamicTv = (TextView) findViewById(R.id.tv_content);
        emptyView = findViewById(R.id.empty_view);
        adapter = new CourseListAdapter(this);
        adapter.setListener(new CourseListAdapter.Listener() {
            @Override
            public void onItemClick(CourseBean item) {
                Intent intent = new Intent(CourseElectiveGuideActivity.this, CourseElectiveCourseDetailActivity.class);
                intent.putExtra("CourseBean", item);
                intent.putExtra("ShowOpBtn", true);
                startActivityForResult(intent, REQUEST_DETAIL);
            }

            @Override
            public void onOpBtnClick(CourseBean item) {
                CourseElectiveCourseDetailActivity.operate(CourseElectiveGuideActivity.this, item, new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        });
        ((ListView) findViewById(R.id.lv_course)).setAdapter(adapter);
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            load();
        }
    }

    /** The date, the news and the courses, in one background run. */
    private void load() {
        BaseTask<Void, Object[]> task = new BaseTask<Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                try {
                    CourseListResult courses = api.getCourseList(STATUS_OPEN);
                    return courses == null ? null
                            : new Object[] { api.getServerTime(), api.getElectiveDynamic(), courses };
                } catch (AlbumConnectException e) {
                    publishProgress(e);
                }
                return null;
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<Object[]>() {
            @Override
            public void onSucess(Object[] result) {
                ServerTimeResult time = (ServerTimeResult) result[0];
                ElectiveDynamicResult dynamic = (ElectiveDynamicResult) result[1];
                CourseListResult courses = (CourseListResult) result[2];
                dateTv.setText(time != null && time.isSuccess() ? time.getData() : null);
                dynamicTv.setText(dynamic != null && dynamic.isSuccess() ? dynamic.getData() : null);
                if (!courses.isSuccess()) {
                    FoxToast.showException(getApplicationContext(), courses.getMessage(), 0);
                    return;
                }
                List<CourseBean> list = new ArrayList<CourseBean>();
                if (courses.getData() != null) {
                    for (CourseListBean group : courses.getData()) {
                        if (group.getCourseInfo() != null) {
                            list.addAll(group.getCourseInfo());
                        }
                    }
                }
                adapter.setList(list);
                emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
