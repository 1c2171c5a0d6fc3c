/*
 * Shows a user's honours in two lists, filled from a single background HonourWallTask keyed by the
 * user-center id passed in the intent. onCreate wires both list adapters, then initTask shows a
 * loading window and starts the task. The listener dismisses that window on either outcome, then
 * either fills both lists or shows the server message or the failure cause as a toast.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.HonourAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.HonourWallModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.HonourWallTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.util.LogUtils;
import com.elrazo.multiselectalbum.LoadingWindow;

public class HonourWallActivity extends BaseActivity {
    @Bind(R.id.honours_listview)
    ListView honourListView;
    @Bind(R.id.un_honours_listview)
    ListView unHonourListView;
    HonourAdapter honourAdapter, unHonourAdapter;
    
    private HeaderView headerView;

    
    private LoadingWindow mLoading;
    private String suid;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_honour_wall);
        suid = getIntent().getStringExtra("key_user_center_id");
        // finish() only schedules the close, so the rest of onCreate still runs, including
        // starting the task.
        if (suid == null) {
            finish();
        }

        headerView = new HeaderView(this, ViewType.SETTINGS_SON);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.settings_honour_wall);
        honourAdapter = new HonourAdapter(this,honourListView);
        unHonourAdapter = new HonourAdapter(this,unHonourListView);
        honourListView.setAdapter(honourAdapter);
        unHonourListView.setAdapter(unHonourAdapter);
        initTask();
    }
    
    private BaseTask.TaskListener<HonourWallModle> taskListener = new BaseTask.TaskListener<HonourWallModle>() {

        @Override
        public void onSucess(HonourWallModle result) {
            stopAnimotion();
            // A delivered result can still report failure; only a successful one replaces the
            // data, with getGet() going to the honours list and getNo() to the other list.
            if (result.isSuccess()) {
                LogUtils.e(result.getGet().size()+"");
                LogUtils.e(result.getNo().size()+"");
                honourAdapter.setData(result.getGet());
                unHonourAdapter.setData(result.getNo());
            } else {
                FoxToast.showToast(HonourWallActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
        	stopAnimotion();
            FoxToast.showWarning(HonourWallActivity.this, exception.getCause().getMessage(),
                    1000);
        }
    };
    
    private void initTask() {

        mLoading = new LoadingWindow(this,getWindow().getDecorView());
        mLoading.show();
        // The cast relies on the factory returning a HonourWallTask for this id; the user id is
        // the task's single parameter.
        HonourWallTask task = (HonourWallTask) TaskFactory.getTaskInstance(this,
                5);
        task.setTaskListener(taskListener);
        task.execute(new String[]{suid});
    }
    
    /**
     * mLoading is created in initTask, so this is only valid once initTask has run.
     */
    private void stopAnimotion(){
        mLoading.dismiss();
    }

}
