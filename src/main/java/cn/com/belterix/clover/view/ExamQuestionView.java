/*
 * Fetches the questions of one exam in a background task, parses the JSON "list" array with Gson
 * and shows each question with both answers and a status. The loaded list is also stored in
 * AppContext, where showMenu reads it to count right, wrong and unsure answers for the
 * answer-sheet popup. The popup is built lazily and dropped after every load, so its counts always
 * match the data currently shown.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.TextRowAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.dto.ExamCourseDTO;
import cn.com.belterix.clover.manager.dto.ExamDTO;
import cn.com.belterix.clover.utils.ExamMenu;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answered questions of one exam (extra "ExamDTO"): each question with the pupil's answer,
 * the standard answer and whether it was right. The header button opens the answer sheet
 * (ExamMenu) with the counts; a number on it scrolls to that question.
 */
public class ExamQuestionView extends BaseActivity {

	private ExamDTO exam;
	private ListView listView;
	private View emptyView;
	private TextRowAdapter<ExamCourseDTO> adapter;
	private ExamMenu menu;
	private TextView sheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_list_with_header);
		exam = (ExamDTO) getIntent().getSerializableExtra("ExamDTO");
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(exam.getExamName());
		sheet = header.getOperateTextView();
		sheet.setText(R.string.exam_answer_sheet);
		sheet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		listView = (ListView) findViewById(R.id.list_view);
		emptyView = findViewById(R.id.empty_view);
		adapter = new TextRowAdapter<ExamCourseDTO>(this) {
			@Override
			protected void bind(ExamCourseDTO item, TextView name, TextView date, TextView content) {
				// The number is the item's position plus one, found through indexOf on the
				// adapter's list, so the third row reads "3. " and its content.
				name.setText((mList.indexOf(item) + 1) + ". " + item.getContent());
				date.setText(statusText(item.getSuccess()));
				content.setText(getString(R.string.exam_answers, valueOf(item.getAnswer()),
						valueOf(item.getStdAnswer())));
			}
		};
		listView.setAdapter(adapter);
		load();
	}

	/**
	 * Turns a null answer into an empty string so the formatted line never shows "null".
	 */
	private static String valueOf(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * Status codes: null or empty means unanswered, "1" right, "2" unsure, and any other value
	 * wrong, so "0" counts as wrong.
	 */
	private int statusText(String success) {
		if (TextUtils.isEmpty(success)) {
			return R.string.exam_unanswered;
		}
		if ("1".equals(success)) {
			return R.string.exam_right;
		}
		return "2".equals(success) ? R.string.exam_unsure : R.string.exam_wrong;
	}

	private void showMenu() {
		List<ExamCourseDTO> items = AppContext.getInstance().getExamItems();
		// Nothing opens until a load has stored a non-empty list.
		if (items == null || items.isEmpty()) {
			return;
		}
		// Counts are taken once per popup. load resets menu to null so the next open recounts
		// against fresh data.
		if (menu == null) {
			int right = 0, wrong = 0, unsure = 0;
			for (ExamCourseDTO item : items) {
				// Unanswered items fall into none of the three totals, so right plus wrong plus
				// unsure can be less than the number of questions.
				if (TextUtils.isEmpty(item.getSuccess())) {
					continue;
				}
				if ("1".equals(item.getSuccess())) {
					right++;
				} else if ("2".equals(item.getSuccess())) {
					unsure++;
				} else {
					wrong++;
				}
			}
			menu = new ExamMenu(this, listView);
			menu.initstatistics(right, wrong, unsure, true);
			menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The sheet's position is used as the list row, so tapping a number scrolls to
					// that question.
					listView.setSelection(position);
				}
			});
		}
		menu.show();
	}

	private void load() {
		BaseTask<Void, List<ExamCourseDTO>> task = new BaseTask<Void, List<ExamCourseDTO>>() {
			@Override
			protected List<ExamCourseDTO> doInBackground(Void... params) {
				try {
					String json = new ClassRoomApiImpl().getExamClasses(mContext, String.valueOf(exam.getId()));
					JSONArray array = new JSONObject(json).optJSONArray("list");
					// A response without "list" becomes an empty list rather than null, so the
					// listener shows the empty view.
					if (array == null) {
						return new ArrayList<ExamCourseDTO>();
					}
					return new Gson().fromJson(array.toString(), new TypeToken<List<ExamCourseDTO>>() {
					}.getType());
				} catch (Exception e) {
					// Any failure, from network, JSON or Gson, is wrapped as AlbumConnectException
					// and published, and the method returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<ExamCourseDTO>>() {
			@Override
			public void onSucess(List<ExamCourseDTO> result) {
				// The list is stored before the popup is reset and the rows are bound, so a popup
				// opened afterwards counts this data.
				AppContext.getInstance().setExamItems(result);
				menu = null;
				adapter.setList(result);
				emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
				// The answer-sheet button is hidden when there are no questions to jump to.
				sheet.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
		// The thread pool executor keeps this load from waiting behind other AsyncTasks, which the
		// default execute runs one at a time.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
