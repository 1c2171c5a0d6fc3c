/*
 * Lets the user search schools by name, page through the results and pick one, either to hand back
 * to the caller or to join it on the server. Submitting a query resets the shared page counter and
 * runs a search whose listener replaces the list. Tapping the footer runs the same search with a
 * listener that appends to the list. The query, page counter and result list are shared by these
 * listeners. The intent action decides whether a tapped school is returned at once, returned after
 * confirmation, or joined and then stored locally.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.SchoolAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.JoinSchoolTask;
import cn.com.belterix.clover.album.task.SearchSchoolTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.entity.JoinSchoolResult;
import cn.com.belterix.clover.entity.SchoolBean;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入学校和绑定学校
 */
public class JoinSchoolView extends BaseStackActivity {

    @Bind(R.id.join_school_remark)
    TextView mRemark;
    @Bind(R.id.list_view)
    ListView  mListview;
    @Bind(R.id.search_view)
    FleafSearchView mSearchView;

    /**
     * Page size sent with every search. A response shorter than this is treated as the last page.
     */
    private final int LIMIT = 16;
    /**
     * Last page requested. 0 means nothing has been loaded yet, so the next createTask asks for
     * page 1.
     */
    private int       page  = 0;
    /**
     * Latest submitted query, kept so load-more requests reuse it.
     */
    private String query;
    private List<SchoolBean>         mList      = new ArrayList<>();
    private SchoolAdapter            mAdapter;
    private LoadingWindow            mLoading;
    private HeaderView               mHeader;
    private View                     footerView;
    /**
     * Action of the launching intent, compared with "join_school" and "bind_school" to route a
     * tapped school.
     */
    private String                   action;
    private View.OnClickListener     loadMoreClickListener;
    private TaskListener<List<SchoolBean>> loadMoreTaskListener;
    private TaskListener<List<SchoolBean>> refreshTaskListener;
    private TaskListener<JoinSchoolResult> joinSchoolTaskListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_join_school);
        footerView = getLayoutInflater().inflate(R.layout.list_footerview_layout, null);
        action = getIntent().getAction();
        mHeader = new HeaderView(this);
        mHeader.onCreate(savedInstanceState);
        mHeader.setTitle(R.string.join_school);
        mAdapter = new SchoolAdapter(this);
        mListview.addFooterView(footerView);
        // The listener fields already hold values here, because instance initializers run at
        // construction, before onCreate.
        footerView.setOnClickListener(loadMoreClickListener);
        mListview.setAdapter(mAdapter);
        mSearchView.setOnQueryTextListener(mOnQueryChangeListener);
        mListview.setOnItemClickListener(mOnItemClickListener);
        // The list stays hidden until a search returns at least one school.
        UpdateListViewVisibility(0);
    }

    {
        // Kept in an instance initializer so the listeners exist before onCreate attaches them.
        loadMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTask(loadMoreTaskListener, query);
            }
        };
        loadMoreTaskListener = new TaskListener<List<SchoolBean>>() {
            @Override
            public void onSucess(List<SchoolBean> result) {
                // Only the new page's size is checked. A short page removes the footer, so no
                // further page can be requested.
                updateFootview(result.size());
                mList.addAll(result);
                mAdapter.setList(mList);
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                // Undoes the increment made by createTask, so the next tap asks for the same page
                // again.
                page--;
                FoxToast.showWarning(JoinSchoolView.this, exception.getMessage(), 0);
            }
        };
        refreshTaskListener = new TaskListener<List<SchoolBean>>() {
            @Override
            public void onSucess(List<SchoolBean> result) {
                // Old results are dropped even when the new search finds nothing, so the list only
                // ever shows the current query.
                mList.clear();
                UpdateRemarkVisibility(result.size());
                UpdateListViewVisibility(result.size());
                updateFootview(result.size());    //刷新时是否需要更新底部“查看更多”的视图状态
                if(result.size()>0){
                    mList.addAll(result);
                    mAdapter.setList(mList);
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showWarning(JoinSchoolView.this, exception.getMessage(), 0);
            }
        };
    }

    private FleafSearchView.OnQueryTextListener mOnQueryChangeListener = new FleafSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Stored so later load-more taps search the same text.
            JoinSchoolView.this.query = query;
            page = 0;    //重置URL中的页码为0
            createTask(refreshTaskListener, query);
            return true;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the box restores the default hint text, while the shown results stay as
            // they are.
            if(StringUtils.isEmpty(newText)){
                mRemark.setText(R.string.join_school_remark);
            }
            return false;
        }
    };

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final SchoolBean bean = (SchoolBean) parent.getItemAtPosition(position);
            // Schools whose open_reg is "0" are rejected before any action runs.
            if("0".equals(bean.getOpen_reg())){
                FoxToast.showException(JoinSchoolView.this, getString(R.string.school_join_failed), 2000);
                return;
            }
            // For "join_school" the school goes straight back to the caller. Every other action,
            // including none, goes through the confirmation dialog.
            if("join_school".equals(action)){
                backPerfectNewsView(bean);
            } else{
                popConfimDialog(bean);
            }
        }
    };

    /**
     * Shared by refresh and load-more, which differ only in the listener. The page is
     * pre-incremented before sending, so page 0 sends "1" and page 3 sends "4", together with the
     * query and LIMIT as strings.
     */
    private void createTask(TaskListener<List<SchoolBean>> TaskListener, String query) {
        SearchSchoolTask mTask = (SearchSchoolTask) TaskFactory.getTaskInstance(
                JoinSchoolView.this, 10);
        mTask.setTaskListener(TaskListener);
        mTask.setFeedListener(new DefaultFeedListener(mSearchView));
        mTask.execute(query, "" + ++page, "" + LIMIT);
    }

    /**将完善信息视图转到前台(适用于加入学校)*/
    private void backPerfectNewsView(SchoolBean bean) {
        // Reuses the launching intent, so its extras return together with the chosen school.
        Intent intent = getIntent();
        intent.putExtra("key_user_school_id", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void UpdateRemarkVisibility(int size) {
        // The remark shows only when nothing was found, and then always with the no-results text.
        int visibility = size>0 ? View.GONE : View.VISIBLE;
        mRemark.setVisibility(visibility);
        mRemark.setText(R.string.no_query_to_the_school);
    }

    private void UpdateListViewVisibility(int size) {
        int visibility = size==0 ? View.GONE : View.VISIBLE;
        mListview.setVisibility(visibility);
    }

    /**
     * With LIMIT 16, a page of 10 removes the footer, while a page of 16 keeps it or re-adds it
     * after an earlier short page. The count checks keep the footer from being added twice or
     * removed when it is absent.
     */
    private void updateFootview(int size){
        if(size<LIMIT){
            if(mListview.getFooterViewsCount()>0){
                mListview.removeFooterView(footerView);
            }
        } else{
            if(mListview.getFooterViewsCount()==0){
                mListview.addFooterView(footerView);
            }
        }
    }

    /**
     * Set by joinSchool and read by joinSchoolTaskListener when the reply arrives, so they hold
     * the last school sent.
     */
    private String schoolId;
    private String schoolName;
    private void popConfimDialog(final SchoolBean bean){
        String title = getString(R.string.join_school);
        String content = getString(R.string.select_join_school_dialog_title, bean.getName());
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(this, title, content);
        foxDialog.setOnPositiveButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For "bind_school", confirming returns the school under "schoolBean" without
                // contacting the server. Otherwise the join request starts and a loading window
                // covers the wait.
                if ("bind_school".equals(action)) {
                    Intent data = getIntent();
                    data.putExtra("schoolBean", bean);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    joinSchool(bean);
                    mLoading = new LoadingWindow(JoinSchoolView.this, mRemark);
                    mLoading.show();
                }
            }
        });
        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    private void joinSchool(SchoolBean bean) {
        schoolId = String.valueOf(bean.getId());
        schoolName = bean.getName();
        JoinSchoolTask mTask = new JoinSchoolTask(JoinSchoolView.this);
        mTask.setTaskListener(joinSchoolTaskListener);
        mTask.execute(schoolId);
    }

    {
        joinSchoolTaskListener = new TaskListener<JoinSchoolResult>() {
            @Override
            public void onSucess(JoinSchoolResult result) {
                // The loading window opened after confirmation is closed on every outcome.
                mLoading.dismiss();
                if(result.isSuccess()){
                    SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
                    // When isApprove is true, only the school name is recorded. The stored id, the
                    // host and the login configs are left unchanged.
                    if (result.isApprove()) {
                        AppContext.getInstance().getSettingManager()
                                .recordSchoolApprove(schoolName);
                    } else {
                        // The id goes to the host only when one exists, but it is always written
                        // to preferences.
                        if(AppContext.getInstance().getHost() != null){
                            AppContext.getInstance().getHost().setSchoolId(schoolId);
                        }
                        prefer.put("key_user_school_id", schoolId);
                        Configs configs = result.getConfigs();
                        AppContext.getInstance().getSettingManager().saveLoginConfig(configs);
                    }
                    // No data is attached, so the caller learns only that the join succeeded.
                    setResult(RESULT_OK, null);
                    resertStack();
                } else {
                    // A reply that reports failure shows the server's message. Connection errors
                    // go to onFailed instead.
                    FoxToast.showWarning(JoinSchoolView.this, result.getMessage(), 0);
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                mLoading.dismiss();
                FoxToast.showWarning(JoinSchoolView.this, exception.getMessage(), 0);
            }
        };
    }

}
