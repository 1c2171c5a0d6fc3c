/*
 * Shows a paged list of activities under four filters, and lets the creator of an entry delete or
 * edit it. Loading goes through requestActivityList, which sets the page counter, and then
 * requestData, which runs a background task against the activity API. That task merges the result
 * into mList before changeUI pushes it to the adapter. Filter choices come back from the sift
 * screen in onActivityResult and restart at page one, and the refresh list view's pull and
 * load-more callbacks drive the same path. A long press on an owned entry records its index and
 * id, which the delete and edit actions of the operations dialog then use.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ActivityListAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.ActivityListBean;
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bean.CheckSucceedBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */

public class DiscoverActivityActivity extends BaseActivity {

    @Bind(R.id.rlv_activity_main)
    RefreshListView   rlv_activity_main;
    @Bind(R.id.tv_aboutMe)
    TextView          tvAboutMe;
    @Bind(R.id.tv_aboutRanking)
    TextView          tvAboutRanking;
    @Bind(R.id.tv_aboutStatus)
    TextView          tvAboutStatus;
    @Bind(R.id.tv_aboutTime)
    TextView          tvAboutTime;

    private HeaderView                 mHeaderView;
    private List<ActivityListItemBean> mList;
    private ActivityListAdapter        mListAdapter;
    /**
     * At most one list request is kept running, because a new request cancels a still-running one
     * before replacing this reference.
     */
    private BaseTask<Void, ActivityListBean>      requestDataTask;

    private BaseTask<Void, CheckSucceedBean>      deleteActivityTask;

    private HttpUtils          httpUtils;
    /**
     * Id of the long-pressed entry, set by the long-click listener and sent by deleteActivity.
     */
    private long               mActivityId;

    private String             mUid;

    private AppContext         mApplication;

    /**
     * Request code for the sift screen, matched again in onActivityResult.
     */
    private final int          REQUEST_CODE_FOR_SIFT = 0;

    /**
     * The four filter selections stay null until the sift screen returns, and requestData sends
     * each one's id, or null when it is unset.
     */
    private SiftDTO            aboutMe;      //和我相关
    private SiftDTO            aboutRanking; //排名方式
    private SiftDTO            aboutTime;    //开始时间
    private SiftDTO            aboutStatus;  //活动状态

    private ActivityApiImpl    api                   = new ActivityApiImpl();
    /**
     * Number of the page last requested, counted from 1. A first-page load resets it to 0 and then
     * bumps it to 1, and a failed request rolls it back by one.
     */
    private int                currentPager;                                   //加载页码
    /**
     * Page size sent to the API. A page with fewer entries than this marks the end of the data.
     */
    private final int          NUM_LIMIT_EVERYPAGER  = 10;
    /**
     * Index into mList of the entry last long-pressed by its creator. It is set to -1 after a
     * successful delete.
     */
    private int                mCurrentPosition;

    private List<TagItem>      mOperationsList;
    private TagItem            deleteTag;
    private TagItem            editTag;
    private FoxListViewDialog  mOperateDialog;

    /**
     * Handles the scroll-to-top message on the main thread and holds the activity only through a
     * weak reference, so queued messages do not keep it reachable.
     */
    private static class MyHandler extends Handler {

        WeakReference<DiscoverActivityActivity> reference;

        public MyHandler(DiscoverActivityActivity activity) {
            reference = new WeakReference<DiscoverActivityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            DiscoverActivityActivity activity = reference.get();

            switch (msg.what) {

            // requestActivityList sends this for a first page, so the list jumps back to its first
            // row.
            case R.id.VIEW_TWEETS_REFRESH_TOP:
                activity.rlv_activity_main.setSelection(0);
                break;
            }
            super.handleMessage(msg);
        }

    }

    private MyHandler     mHandler        = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_activity_main);
        // httpUtils must be set before initData, because changeUI passes its host to the adapter.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        // initView must run before initData, since initData sets the visibility of the header's
        // plus button that initView creates.
        initView(savedInstanceState);
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static flag is consumed here, so it triggers a single reload of the first page when
        // it is set.
        if (ActivityConstant.publishActivitySucceed) {
            ActivityConstant.publishActivitySucceed = false;
            currentPager = 0;
            requestActivityList(true);
        }
    }

    private void initView(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this, ViewType.ACTIVITY_LIST);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.view_action_title));
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

            @Override
            public boolean onClick(View view) {
                return false;
            }
        });
        // The plus button opens the create screen, and initData decides whether it is visible.
        mHeaderView.getRivPlus().setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(DiscoverActivityActivity.this, CreateActivityActivity.class);
                startActivity(intent);
            }
        });

        // The header's sift button and all four filter labels open the same sift screen.
        mHeaderView.getRivSift().setVisibility(View.VISIBLE);
        mHeaderView.getRivSift().setOnClickListener(onSiftClick);
        tvAboutMe.setOnClickListener(onSiftClick);
        tvAboutRanking.setOnClickListener(onSiftClick);
        tvAboutStatus.setOnClickListener(onSiftClick);
        tvAboutTime.setOnClickListener(onSiftClick);
    }

    private View.OnClickListener onSiftClick = new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                     // Passes the current filters, which may be null, so
                                                     // the sift screen can start from them.
                                                     Intent intent = new Intent();
                                                     intent.setClass(DiscoverActivityActivity.this, ActivitySift.class);
                                                     intent.putExtra("curAboutMe", aboutMe);
                                                     intent.putExtra("curAboutRanking", aboutRanking);
                                                     intent.putExtra("curAboutTime", aboutTime);
                                                     intent.putExtra("curAboutStatus", aboutStatus);
                                                     startActivityForResult(intent, REQUEST_CODE_FOR_SIFT);
                                                 }
                                             };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sift request is handled. resultCode is not checked, so any returned intent with
        // extras applies its filters.
        switch (requestCode) {
            case REQUEST_CODE_FOR_SIFT:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        aboutMe = (SiftDTO) bundle.getSerializable("curAboutMe");
                        // Each label shows the filter's name unless the filter is null or its id
                        // equals the value that hides it. That value is the empty string here and
                        // for time and status, and "default" for ranking.
                        if (aboutMe != null && !"".equals(aboutMe.getId())) {
                            tvAboutMe.setVisibility(View.VISIBLE);
                            tvAboutMe.setText(aboutMe.getName());
                        } else {
                            tvAboutMe.setVisibility(View.GONE);
                        }
                        aboutRanking = (SiftDTO) bundle.getSerializable("curAboutRanking");
                        if (aboutRanking != null && !"default".equals(aboutRanking.getId())) {
                            tvAboutRanking.setVisibility(View.VISIBLE);
                            tvAboutRanking.setText(aboutRanking.getName());
                        } else {
                            tvAboutRanking.setVisibility(View.GONE);
                        }
                        aboutTime = (SiftDTO) bundle.getSerializable("curAboutTime");
                        if (aboutTime != null && !"".equals(aboutTime.getId())) {
                            tvAboutTime.setVisibility(View.VISIBLE);
                            tvAboutTime.setText(aboutTime.getName());
                        } else {
                            tvAboutTime.setVisibility(View.GONE);
                        }
                        aboutStatus = (SiftDTO) bundle.getSerializable("curAboutStatus");
                        if (aboutStatus != null && !"".equals(aboutStatus.getId())) {
                            tvAboutStatus.setVisibility(View.VISIBLE);
                            tvAboutStatus.setText(aboutStatus.getName());
                        } else {
                            tvAboutStatus.setVisibility(View.GONE);
                        }
                        // Any new set of filters reloads the list from page one.
                        requestActivityList(true);
                    }
                }
                break;
        }
    }

    private void initData() {

        mApplication = (AppContext) getApplication();
        mList = new ArrayList<ActivityListItemBean>();
        mUid = mApplication.getHost().getId();
        // The plus button is shown only for a host whose role is "teacher", whose id is not "10"
        // and who is not an admin.
        if ("teacher".equals(mApplication.getHostRole()) && !"10".equals(mUid) && !mApplication.getHost().isAdmin()) {
            mHeaderView.getRivPlus().setVisibility(View.VISIBLE);
        } else {
            mHeaderView.getRivPlus().setVisibility(View.GONE);
        }
        // The dialog must exist before any long press can show it.
        initDeleteDialog();

        // changeUI runs with the still-empty list, so the adapter and the list listeners are
        // installed before the first response arrives.
        changeUI();
        requestActivityList(true);
    }

    /**
     * Builds the two-item operations dialog. Clicks are matched to the delete or edit tag with
     * equals, so the order in mOperationsList only affects display.
     */
    private void initDeleteDialog() {
        mOperationsList = new ArrayList<TagItem>();
        deleteTag = new TagItem(getString(R.string.delete));
        editTag = new TagItem(getString(R.string.edit_hint));
        mOperationsList.add(deleteTag);
        mOperationsList.add(editTag);
        ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false, this, false);
        mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
        mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {

            @Override
            public void onDialogShow() {
                mOperateDialog.flush();
            }

            @Override
            public void onDialogHide() {}
        }).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TagItem operationItem = mOperationsList.get(position);
                // The dialog closes before the action runs, and both actions read the
                // mCurrentPosition and mActivityId set by the long-click listener.
                mOperateDialog.dismiss();
                if (deleteTag.equals(operationItem)) {
                    deleteActivity();
                } else if (editTag.equals(operationItem)) {
                    editActivity();
                }
            }
        });
    }

    /**
     * The header and loading animation show for either kind of load. Example: a first-page call
     * sets currentPager to 0 and then 1, while a later load-more with currentPager at 2 asks for
     * page 3.
     */
    private void requestActivityList(boolean isFirstPager) {
        rlv_activity_main.showHeaderView();
        rlv_activity_main.startLoadingAnimation();
        if (isFirstPager) {
            currentPager = 0;
            // Scrolling to the top and re-enabling load-more happen only for a first page.
            mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
            rlv_activity_main.setExistMoreData(true);
        }
        currentPager += 1;
        requestData(aboutMe, aboutStatus, aboutTime, aboutRanking);
    }

    private void requestData(SiftDTO curAboutMe, SiftDTO curAboutStatus, SiftDTO curAboutTime, SiftDTO curAboutRanking) {
        final String scope = curAboutMe == null ? null : curAboutMe.getId();
        final String status = curAboutStatus == null ? null : curAboutStatus.getId();
        final String beginDate = curAboutTime == null ? null : curAboutTime.getId();
        final String order = curAboutRanking == null ? null : curAboutRanking.getId();
        // A still-running list request is cancelled before the new one starts.
        if (requestDataTask != null && requestDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestDataTask.cancel(true);
        }
        // The page number at request time is kept, so the callbacks can tell whether the counter
        // has moved on since.
        final int requestedPager = currentPager;
        requestDataTask = new BaseTask<Void, ActivityListBean>() {

            @Override
            protected ActivityListBean doInBackground(Void... params) {
                ActivityListBean data = null;
                try {
                    // The API is called with the field currentPager as it stands when the task
                    // runs.
                    data = api.requestActivityList(scope, status, beginDate, order, currentPager, NUM_LIMIT_EVERYPAGER);
                } catch (Exception e) {
                    // Any exception is wrapped in AlbumConnectException and published as progress,
                    // and the task then returns null.
                    AlbumConnectException exception = new AlbumConnectException(e.getMessage());
                    publishProgress(exception);
                }
                return data;
            }
        };
        requestDataTask.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {

            @Override
            public void onSucess(ActivityListBean datum) {
                rlv_activity_main.refreshingDataComplete();
                if (datum != null && datum.isSuccess()) {
                    List<ActivityListItemBean> newList = datum.getList();
                    if (newList != null && !newList.isEmpty()) {
                        // Page 1 replaces the list reference and later pages append to it.
                        // changeUI then hands the current reference to the adapter.
                        if (currentPager == 1) {
                            mList = newList;
                        } else {
                            mList.addAll(newList);
                        }
                        changeUI();
                        rlv_activity_main.loadMoreDataComplete();
                        // Example: with a page size of 10, a page of 7 entries is taken as the
                        // last one and load-more is disabled.
                        if (newList.size() < NUM_LIMIT_EVERYPAGER) {
                            rlv_activity_main.noMoreDataToBeLoaded();
                        }
                    } else {
                        rlv_activity_main.loadMoreDataComplete();
                        rlv_activity_main.noMoreDataToBeLoaded();
                        // An empty first page clears the shown list, while an empty later page
                        // only ends load-more.
                        if(currentPager == 1){
                            mList.clear();
                            changeUI();
                        }
                    }
                } else {
                    // On an unsuccessful response the counter rolls back only if no newer request
                    // has moved it, so the next load-more asks for the same page again. For
                    // example, a failed page 3 leaves currentPager at 2.
                    if (currentPager == requestedPager) {
                        currentPager = requestedPager - 1;
                    }
                    rlv_activity_main.loadMoreDataComplete();
                    rlv_activity_main.noMoreDataToBeLoaded();
                }

            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // Applies the same rollback as an unsuccessful response, then stops both loading
                // indicators and shows a network error toast.
                if (currentPager == requestedPager) {
                    currentPager = requestedPager - 1;
                }
                rlv_activity_main.refreshingDataComplete();
                rlv_activity_main.loadMoreDataComplete();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        requestDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes the entry whose id is in mActivityId, cancelling a running delete first. On success
     * the entry at mCurrentPosition is removed from the local list, with no reload.
     */
    private void deleteActivity() {
        if (deleteActivityTask != null && deleteActivityTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteActivityTask.cancel(true);
        }
        deleteActivityTask = new BaseTask<Void, CheckSucceedBean>() {

            @Override
            protected CheckSucceedBean doInBackground(Void... params) {
                CheckSucceedBean data = null;
                try {
                    data = api.deleteActivity(mActivityId);
                } catch (Exception e) {
                    AlbumConnectException exception = new AlbumConnectException(e.getMessage());
                    publishProgress(exception);
                }
                return data;
            }
        };
        deleteActivityTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {

            @Override
            public void onSucess(CheckSucceedBean datum) {
                if (datum.isSuccess()) {
                    // The bounds check skips the removal if the list has shrunk since the long
                    // press, for example after a refresh.
                    if (mList != null && mCurrentPosition < mList.size()) {
                        mList.remove(mCurrentPosition);
                    }
                    // -1 marks that no entry is selected until the next long press.
                    mCurrentPosition = -1;
                    changeUI();
                    FoxToast.showToast(getApplicationContext(), R.string.delete_activity_success, Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showWarning(getApplicationContext(), R.string.delete_activity_fail, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        deleteActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the create screen in edit mode with the long-pressed entry.
     */
    private void editActivity() {
        Intent intent = new Intent(this, CreateActivityActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("activity_bean", mList.get(mCurrentPosition));
        startActivity(intent);
    }

    /**
     * The first call creates the adapter and wires the item, long-click and refresh listeners.
     * Later calls pass mList again because a first page replaces the mList reference.
     */
    private void changeUI() {
        if (mListAdapter == null) {
            mListAdapter = new ActivityListAdapter(this, mList, httpUtils.getHost());
            rlv_activity_main.setAdapter(mListAdapter);
            mListAdapter.setAdapterCallBackListener(mListBack);
            rlv_activity_main.setOnItemClickListener(new MyListItemClickListener());
            rlv_activity_main.setOnItemLongClickListener(new MyListItemLongClickListener());
            rlv_activity_main.showHeaderView();
            rlv_activity_main.startLoadingAnimation();
            rlv_activity_main.removeFooterView();
            rlv_activity_main.setOnTaskDoingListener(new MyRefreshListViewListenner());
        } else {
            mListAdapter.setList(mList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the adapter to stop running. mListAdapter is set by the changeUI call in initData.
        mListAdapter.setRunning(false);
    }

    /**
     * The adapter reports clicks with an entry index, and each click opens that entry's comments
     * screen.
     */
    private ActivityListAdapter.ActivityListAdapterCallBack mListBack = new ActivityListAdapter.ActivityListAdapterCallBack() {

                                                                          @Override
                                                                          public void viewPagerClick(int position) {
                                                                              startNextActivity(position);
                                                                          }
                                                                      };


    /**
     * position is an index into mList, not a row of the list view.
     */
    private void startNextActivity(int position) {
        if (mList.get(position) != null){
            Intent intent = new Intent(this, ActivityCommentsActivity.class);
            intent.putExtra("activity_bean", mList.get(position));
            startActivity(intent);
        }
    }

    /**
     * Pull-to-refresh reloads page one, and reaching the end loads the next page.
     */
    class MyRefreshListViewListenner implements RefreshListView.OnTaskDoingListener {
        @Override
        public void refreshingData(RefreshListView view) {
            rlv_activity_main.setExistMoreData(true);
            requestActivityList(true);
        }

        @Override
        public void loadMoreData(RefreshListView view) {
            requestActivityList(false);
        }
    }

    class MyListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The list view has two rows before the entries, so row p maps to mList[p - 2]. For
            // example, with 10 entries rows 2 to 11 are entries and row 12 onward is ignored.
            if (position != 0 && position != 1 && position < mList.size() + 2) {
                startNextActivity(position - 2);
            }
        }

    }

    class MyListItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Rows outside the entries are consumed without any action.
            if ((position == 0) || (position == 1) || (position >= mList.size() + 2)) {
                return true;
            }

            ActivityListItemBean bean = mList.get(position - 2);
            long uid = bean.getUid();
            // mUid is parsed as a long to compare with the entry's creator id, and Long.parseLong
            // throws if it is not numeric.
            long createUid = Long.parseLong(mUid);
            // Only the creator of an entry gets the operations dialog. Returning true in every
            // case stops the long press from also counting as a click.
            if (uid == createUid) {
                mCurrentPosition = position - 2;
                mActivityId = bean.getId();
                mOperateDialog.show();
            }
            return true;
        }

    }

}
