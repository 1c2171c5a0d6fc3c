/*
 * Shows a growth record one year at a time. load(year) fetches the record in the background
 * through ClassRoomApiImpl and parses it with Gson into GrowthRecord. On success it fills the row
 * adapter, the list of years and the header label, which doubles as the year chooser. Picking a
 * year calls load again. Only one task is kept: a new load cancels a running one, and onDestroy
 * cancels the last one.
 */
package cn.com.belterix.clover.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.TextRowAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.utils.DateUtils;

import java.util.List;

/**
 * The child's growth record (ClassRoomApi.getGrowthRecord), one year at a time: the server's
 * latest year first; the header button lists the years that have records.
 */
public class GrowthRecordActivity extends BaseActivity {

	private TextView yearTv;
	private View emptyView;
	private TextRowAdapter<Record> adapter;
	/**
	 * Null until the first successful load, and the chooser does nothing until then.
	 */
	private List<String> years;
	/**
	 * The latest task, kept so that a newer load or onDestroy can cancel it.
	 */
	private BaseTask<Void, GrowthRecord> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_list_with_header);
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.Growth_record);
		yearTv = header.getOperateTextView();
		yearTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseYear();
			}
		});
		emptyView = findViewById(R.id.empty_view);
		adapter = new TextRowAdapter<Record>(this) {
			@Override
			protected void bind(Record item, TextView name, TextView date, TextView content) {
				name.setText(item.title);
				// dateline is in seconds and is multiplied to milliseconds; for example, 86400
				// becomes 86400000, one day after the epoch.
				date.setText(DateUtils.getDateToStr(item.dateline * 1000));
				content.setText(item.content);
			}
		};
		((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
		// A null year asks the server for its latest year.
		load(null);
	}

	private void chooseYear() {
		if (years == null || years.isEmpty()) {
			return;
		}
		// The array is final and captured, so the tapped index maps to the same year string shown
		// in the dialog.
		final String[] items = years.toArray(new String[years.size()]);
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				load(items[which]);
			}
		}).show();
	}

	/** Loads a year's records; null asks for the latest year. */
	private void load(final String year) {
		// Cancels only a task that is still running, so quick year changes do not leave two loads
		// racing to fill the list.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new BaseTask<Void, GrowthRecord>() {
			@Override
			protected GrowthRecord doInBackground(Void... params) {
				try {
					String json = new ClassRoomApiImpl().getGrowthRecord(mContext, year);
					return new Gson().fromJson(json, GrowthRecord.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<GrowthRecord>() {
			@Override
			public void onSucess(GrowthRecord result) {
				if (!result.success) {
					// The server's own message is shown; duration 0 is Toast.LENGTH_SHORT.
					FoxToast.showException(getApplicationContext(), result.msg, 0);
					return;
				}
				years = result.years;
				yearTv.setText(result.year);
				// The year label is hidden when the reply names no year.
				yearTv.setVisibility(result.year == null ? View.GONE : View.VISIBLE);
				adapter.setList(result.list);
				// The empty view follows the adapter's count after the new list is set.
				emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	/** The reply: {success, msg, year, years:[..], list:[{title, content, dateline (s)}]}. */
	static class GrowthRecord {
		/**
		 * Gson fills these fields by name from the reply.
		 */
		boolean success;
		String msg;
		String year;
		List<String> years;
		List<Record> list;
	}

	static class Record {
		String title;
		String content;
		long dateline;
	}
}
