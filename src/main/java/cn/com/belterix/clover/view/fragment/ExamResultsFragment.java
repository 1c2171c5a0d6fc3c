/*
 * Shows the host class's exams as a paged list on top of ListFragment. onRefresh and onLoadMore
 * set the page and start a background task that calls loadExamResults and turns the reply into
 * rows with parseList. ListFragment's TaskListenerAdapter then merges those rows into the shared
 * datas list that the adapter draws. Each row shows the exam name, the date converted from seconds
 * and the class name. A tap pushes ScoreResultFragment for that exam's class and id.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.TextRowAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The exams of the host's classes (ClassRoomApi.loadExamResults), newest first, a page at a time;
 * an exam opens its score report (ScoreResultFragment).
 */
public class ExamResultsFragment extends ListFragment<ArrayList<ExamResultsFragment.ExamResult>, ExamResultsFragment.ExamResult> {

	private TextRowAdapter<ExamResult> adapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.s6_list_page;
	}

	@Override
	protected BaseAdapter getAdapter() {
		// The adapter is built once and kept, because ListFragment asks for it when the view is
		// built and again after every load. It is handed datas itself, so rows merged into datas
		// appear on the next redraw.
		if (adapter == null) {
			adapter = new TextRowAdapter<ExamResult>(getActivity()) {
				@Override
				protected void bind(ExamResult item, TextView name, TextView date, TextView content) {
					name.setText(item.name);
					// dateline is in seconds and the multiply is done in long, so 1500000000
					// becomes 1500000000000 milliseconds.
					date.setText(DateUtils.getDateToStr(item.dateline * 1000));
					content.setText(item.className);
				}
			};
			adapter.setList(datas);
		}
		return adapter;
	}

	@Override
	protected void onCreateView(BaseLayoutInflater inflater, View container) {
		HeaderView header = new HeaderView(container);
		header.onCreate(null);
		header.setTitle(getTitle());
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				goBack();
				return true;
			}
		});
	}

	/** Leaves the page: pops it, or ends the screen when it is the screen's only page. */
	protected void goBack() {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			getActivity().finish();
		}
	}

	protected int getTitle() {
		return R.string.titile_exam_header;
	}

	@Override
	public void onRefresh() {
		page = 1;
		load(LOAD_REFRESH);
	}

	@Override
	public void onLoadMore() {
		// If this next-page load fails, TaskListenerAdapter.onFailed steps page back, so the same
		// page is asked for again.
		page++;
		load(LOAD_MORE);
	}

	private void load(int type) {
		BaseTask<Void, ArrayList<ExamResult>> task = new BaseTask<Void, ArrayList<ExamResult>>() {
			@Override
			protected ArrayList<ExamResult> doInBackground(Void... params) {
				try {
					String json = new ClassRoomApiImpl().loadExamResults(mContext,
							app.getHost().getClassId(), String.valueOf(page), String.valueOf(pageLimit));
					return parseList(json);
				} catch (Exception e) {
					// The failure goes out as an AlbumConnectException, and null is returned in
					// place of rows.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new TaskListenerAdapter(type));
		task.asynExecute();
	}

	/** {"list":[{id, name, classId, className, dateline (s)}]} */
	static ArrayList<ExamResult> parseList(String json) throws Exception {
		JSONArray array = new JSONObject(json).optJSONArray("list");
		// A reply without a list array, such as {} or {"list":null}, gives an empty list rather
		// than null. The page then shows as empty, and the short-page rule turns load more off.
		if (array == null) {
			return new ArrayList<ExamResult>();
		}
		return new Gson().fromJson(array.toString(), new TypeToken<ArrayList<ExamResult>>() {
		}.getType());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position counts the list's header views, so with one header a tap at position 1 is row
		// 0. Taps on header or footer rows fall outside datas and are dropped.
		int index = position - l.getHeaderViewsCount();
		if (index >= 0 && index < datas.size()) {
			onExamClick(datas.get(index));
		}
	}

	protected void onExamClick(ExamResult exam) {
		UIhelper.addFragmentToStack(getActivity(), ScoreResultFragment.newInstance(exam.classId, exam.id, null));
	}

	/** One exam of the list. */
	public static class ExamResult {
		public String id;
		public String name;
		public String classId;
		public String className;
		public long dateline;
	}
}
