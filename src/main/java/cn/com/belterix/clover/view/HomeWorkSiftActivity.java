/*
 * Shows teachers loaded from HomeWorkService and lets the user toggle which ones to filter by. The
 * toggled set, tempSelectedDatas, starts from the "TempTeachers" extra and changes on row taps.
 * The adapter shows a check image for each teacher the set contains, matched through
 * HWTeacherSiftDTO's equals. Loading runs in a BaseTask started from onCreate and from
 * pull-to-refresh, and both success and failure end the list's refresh state. OK returns the set
 * under "HWTeachers".
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;

/**
 * 教师筛选
 */
public class HomeWorkSiftActivity extends BaseActivity implements RefreshListView.OnTaskDoingListener {

    @Bind(R.id.listView) RefreshListView mListView;

    private HeaderView headerView;
    private RotateImageView headerBack;
    private TextView headerOk;

    private BaseTask<Void, ArrayList<HWTeacherSiftDTO>> mTask;
    private HomeWorkService homeWorkService;

    private AppContext appContext;

    private ArrayList<HWTeacherSiftDTO> datas = new ArrayList<HWTeacherSiftDTO>();

    private LayoutInflater inflater;
    private TeacherAdapter adapter;

    /**
     * Used in place of RESULT_OK, so the caller must test for this code.
     */
    private static final int RESULT_HW_SIFT_VIEW = 1005;

    /**
     * Teachers currently ticked; returned as-is on OK, even if unchanged.
     */
    private ArrayList<HWTeacherSiftDTO> tempSelectedDatas = new ArrayList<HWTeacherSiftDTO>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_sift_list_layout);
        appContext = (AppContext) getApplication();
        homeWorkService = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Non-null extras without "TempTeachers" give a null list, which is skipped.
            ArrayList<HWTeacherSiftDTO> tempTeachers = b.getParcelableArrayList("TempTeachers");
            tempSelectedDatas.clear();
            if (tempTeachers != null) {
                tempSelectedDatas.addAll(tempTeachers);
            }
        }
        adapter = new TeacherAdapter();
        mListView.setAdapter(adapter);
        // The list opens in its refreshing state with no footer; requestComplete ends the refresh
        // once the first load finishes.
        mListView.showHeaderView();
        mListView.startLoadingAnimation();
        mListView.removeFooterView();

        mListView.setOnTaskDoingListener(this);
        mListView.setOnItemClickListener(new mOnItemClickListener());

        initHeader(savedInstanceState);
        requestHomeWorks();
    }

    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.tv_sort);

        headerBack = headerView.getRivBack();
        headerOk = headerView.getOperateTextView();
        headerOk.setVisibility(View.VISIBLE);
        headerOk.setText(R.string.tv_ok);

        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // Back finishes without a result, so only this button delivers the choices.
        headerOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putParcelableArrayList("HWTeachers", tempSelectedDatas);
                intent.putExtras(b);
                setResult(RESULT_HW_SIFT_VIEW, intent);
                finish();
            }
        });
    }

    private void requestHomeWorks() {
        executeRequestDataTask();
    }
    
    private void requestComplete() {
        mListView.refreshingDataComplete();
        adapter.notifyDataSetChanged();
    }

    private void requestMoreComplete() {
        mListView.noMoreDataToBeLoaded();
    }

    /**
     * A running task is cancelled before a new one starts, so repeated refreshes do not leave two
     * loads running. A fresh task object is built each time because an AsyncTask can be executed
     * only once.
     */
    private void executeRequestDataTask() {
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = new BaseTask<Void, ArrayList<HWTeacherSiftDTO>>() {
            @Override protected ArrayList<HWTeacherSiftDTO> doInBackground(Void... params) {
                ArrayList<HWTeacherSiftDTO> data = null;
                try {
                    // On any exception the error is passed to publishProgress and null is
                    // returned.
                    data = homeWorkService.loadHomeWorkSift(appContext.getHost().getId(), appContext);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        mTask.setTaskListener(new BaseTask.TaskListener<ArrayList<HWTeacherSiftDTO>>() {
            @Override public void onSucess(ArrayList<HWTeacherSiftDTO> result) {
                // A null or empty result keeps the previous rows and shows a no-data toast. In
                // every case the refresh ends and the list is redrawn.
                if (result != null && result.size() > 0) {
                    datas.clear();
                    datas.addAll(result);
                } else {
                    FoxToast.showToast(getApplicationContext(), R.string.no_data_msg, Toast.LENGTH_SHORT);
                }
                requestComplete();
                requestMoreComplete();
            }

            // The refresh state is ended before the network-error toast, so the list does not stay
            // in its loading state.
            @Override public void onFailed(AlbumConnectException exception) {
                requestComplete();
                requestMoreComplete();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        mTask.execute();
    }

    @Override public void refreshingData(RefreshListView view) {
        requestHomeWorks();
    }

    /**
     * No paging: each load calls requestMoreComplete to mark that no more data follows.
     */
    @Override public void loadMoreData(RefreshListView view) {
    }

    static class ViewHolder {
        private TextView tv_name;
        private ImageView rb_checked;
    }

    private class TeacherAdapter extends BaseAdapter {

        @Override public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override public Object getItem(int position) {
            return datas.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(datas.get(position).getName());
            // contains relies on equals, so teachers passed in from an earlier visit show as
            // ticked only if they compare equal to the freshly loaded objects.
            if (tempSelectedDatas.contains(datas.get(position))) {
                holder.rb_checked.setVisibility(View.VISIBLE);
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class mOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count header rows, so the header count is subtracted. Example:
            // with one header, position 1 is datas index 0. With 3 teachers, position 4 maps to 3,
            // which equals the size and is skipped as the row past the data.
            int mPosition = position - mListView.getHeaderViewsCount();

            if (mPosition != datas.size()) {
                HWTeacherSiftDTO hwt = datas.get(mPosition);
                // Tapping toggles membership, so a second tap on the same teacher removes it.
                if (tempSelectedDatas.contains(hwt)) {
                    tempSelectedDatas.remove(hwt);
                } else {
                    tempSelectedDatas.add(hwt);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
