/*
 * Shows the current user's classes with their activeness in a pull-to-refresh list and lets the
 * user support a class. A pull sends a scroll-to-top message through MyHandler and runs
 * refreshClassList, an AsyncTask that fetches the classes and replaces the adapter's backing list
 * in place. A support click runs powerSupport, and on success startRefresh is posted half a second
 * later so the list reloads. Each task kind keeps one field, and starting a new task cancels its
 * predecessor if it is still running. Two buttons open the rules screen and the rank history
 * screen.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ActivenessClassListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivenessApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivenessMainView extends BaseActivity {

    private IXListView rankLv;
    private Button ruleButton, rankButton;//查看规则，查看榜单

    /**
     * One API client shared by both background tasks.
     */
    private ActivenessApiImpl api = new ActivenessApiImpl();
    private View emptyView;
    /**
     * Backing list of the adapter; it is changed in place so the adapter keeps seeing the same
     * object.
     */
    private List<ActivenessClassItem> classList = new ArrayList<ActivenessClassItem>();
    private ActivenessClassListAdapter classActivenessAdapter;
    private BaseTask<Void, ActivenessMyClassesResult> loadSupportClassTask;//加载班级任务
    private BaseTask<Void, ActivenessClassItem> powerSupportTask;//为某个班点赞

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed activity alive.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activeness_main);
        initHeader();
        initView();
    }

    private void initView() {
        rankLv = (IXListView) findViewById(R.id.myclass_list);
        emptyView = findViewById(R.id.empty_view);
        ruleButton = (Button) findViewById(R.id.rule_detail_bt);
        rankButton = (Button) findViewById(R.id.activiness_list_bt);
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivenessMainView.this, ActivenessActivityRulesView.class);
                startActivity(intent);
            }
        });
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivenessMainView.this, ActivenessRankHistoryView.class);
                startActivity(intent);
            }
        });
        // Reassigned before the adapter is built, so this field and the adapter share one list.
        classList =new ArrayList<>();
        classActivenessAdapter = new ActivenessClassListAdapter(this, classList);
        //下拉刷新
        rankLv.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                // Scrolls back to the first row before the reload starts.
                handler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
                refreshClassList();
            }
        });
        rankLv.setAdapter(classActivenessAdapter);
        // Called after the refresh listener and adapter are set, so a refresh started here has
        // both in place.
        rankLv.startRefresh();
        classActivenessAdapter.setButtonItemClickListener(new ActivenessClassListAdapter.ButtonItemClickListener() {
            @Override
            public void onSupportButtonClick(long classId) {
                // The adapter reports which class's support button was pressed by its id.
                powerSupport(classId);
            }
        });
    }

    private void initHeader() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.class_activeness);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages and the delayed refresh posted by powerSupport, so neither runs
        // against views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshClassList() {
        // Only a task in RUNNING state is cancelled before the field is replaced with a new task.
        if (loadSupportClassTask != null && loadSupportClassTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadSupportClassTask.cancel(true);
        }
        loadSupportClassTask = new BaseTask<Void, ActivenessMyClassesResult>() {
            @Override
            protected ActivenessMyClassesResult doInBackground(Void... params) {
                ActivenessMyClassesResult data = new ActivenessMyClassesResult();
                try {
                    data = api.getMyClassActvnsInfo();
                } catch (Exception e) {
                    // The error is passed on as an AlbumConnectException through progress, and the
                    // default empty result is still returned.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        loadSupportClassTask.setTaskListener(new BaseTask.TaskListener<ActivenessMyClassesResult>() {
            @Override
            public void onSucess(ActivenessMyClassesResult result) {
                rankLv.stopRefresh();
                rankLv.stopLoadMore();
                // A result the server marks unsuccessful hides the list, shows the empty view and
                // toasts the server message.
                if (!result.isSuccess()) {
                    updateEmptyStatus(true);
                    FoxToast.showException(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
                } else if (!CollectionUtils.isEmpty(result.getSupportInfo())) {
                        updateEmptyStatus(false);
                        // clear and addAll keep the list object the adapter holds, then
                        // notifyDataSetChanged redraws the rows.
                        classList.clear();
                        classList.addAll(result.getSupportInfo());
                        classActivenessAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                rankLv.stopRefresh();
                rankLv.stopLoadMore();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        // Runs on the thread pool, so this load can overlap a support task instead of waiting
        // behind it.
        loadSupportClassTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void powerSupport(final long classId) {
        if (powerSupportTask != null && powerSupportTask.getStatus() == AsyncTask.Status.RUNNING) {
            powerSupportTask.cancel(true);
        }
        powerSupportTask = new BaseTask<Void, ActivenessClassItem>() {
            @Override
            protected ActivenessClassItem doInBackground(Void... params) {
                ActivenessClassItem data = new ActivenessClassItem();
                try {
                    // The id is sent as its decimal string; for example, 42 becomes "42".
                    data = api.powerClassActvns(String.valueOf(classId));
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        powerSupportTask.setTaskListener(new BaseTask.TaskListener<ActivenessClassItem>() {
            @Override
            public void onSucess(ActivenessClassItem result) {
                // The returned item is not used; the whole list is reloaded after 500 ms instead.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rankLv.startRefresh();
                    }
                }, 500);
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // A failure only shows a toast and leaves the list unchanged.
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        powerSupportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Shows either the list or the empty view, never both at once.
     */
    private void updateEmptyStatus(boolean empty) {
        if (empty) {
            rankLv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rankLv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer activity.
     */
    private static class MyHandler extends Handler {

        WeakReference<ActivenessMainView> reference;

        public MyHandler(ActivenessMainView ref) {
            reference = new WeakReference<ActivenessMainView>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivenessMainView act = reference.get();
            switch (msg.what) {
                // The only message handled; it moves the list to its first row.
                case R.id.VIEW_TWEETS_REFRESH_TOP:
                    act.rankLv.setSelection(0);
            }
        }
    }
}
