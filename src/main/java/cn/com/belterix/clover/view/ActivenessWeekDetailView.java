package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ActivenessClassPowerRecordAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivenessApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Who cheered for a class (extra classId) on each day of this week, up to today.
 */
public class ActivenessWeekDetailView extends BaseActivity {

	private long classId;
	private ListView listView;
	private View emptyView;
	private ActivenessClassPowerRecordAdapter adapter;
	private BaseTask<Void, ActivenessPowerResult> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_week_detail);
		classId = getIntent().getLongExtra("classId", 0L);
		((TextView) findViewById(R.id.header_title)).setText(R.string.class_activeness);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.power_list);
		emptyView = findViewById(R.id.empty_view);
		adapter = new ActivenessClassPowerRecordAdapter(this, null);
		listView.setAdapter(adapter);

		RadioGroup days = (RadioGroup) findViewById(R.id.week_days);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		day.setFirstDayOfWeek(Calendar.MONDAY);
		day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
		RadioButton last = null;
		while (day.getTimeInMillis() <= today) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.item_week_day, days, false);
			rb.setId(View.generateViewId());
			rb.setText(format.format(day.getTime()));
			rb.setTag(day.getTimeInMillis());
			days.addView(rb);
			last = rb;
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		days.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					View child = group.getChildAt(i);
					((RadioButton) child).setTextColor(getResources().getColor(
							child.getId() == checkedId ? R.color.green : R.color.main_text));
				}
				load((Long) group.findViewById(checkedId).getTag());
			}
		});
		if (last != null) {
			days.check(last.getId());
		}
	}

	private void load(final long date) {
		if (task != null) {
			task.cancel(true);
		}
		task = new BaseTask<Void, ActivenessPowerResult>() {
			@Override
			protected ActivenessPowerResult doInBackground(Void... params) {
				try {
					return new ActivenessApiImpl().getClassPowerDetail(classId, date);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivenessPowerResult>() {
			@Override
			public void onSucess(ActivenessPowerResult result) {
				if (!result.isSuccess()) {
					FoxToast.showException(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
				adapter.setList(result.getList());
				emptyView.setVisibility(CollectionUtils.isEmpty(result.getList()) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
