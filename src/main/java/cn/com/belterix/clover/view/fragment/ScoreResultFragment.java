/*
 * Loads one exam's scores in a background task and fills the header title, a total line and a
 * per-subject list. load reads the class, exam and student ids from the arguments when it runs, so
 * refresh can change the exam id in the arguments and load again. Only one task is kept: a running
 * one is cancelled before a new load starts and when the view is destroyed. Gson maps the JSON
 * reply straight onto Score and Subject, so their field names must match the reply's keys.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.ioc.view.BaseFragment;

import java.util.List;

/**
 * The score report of one exam (ClassRoomApi.loadScore): the exam's name, the total and the score
 * of each subject. studentUid picks a pupil; null means the host (or the host's child).
 */
public class ScoreResultFragment extends BaseFragment {

	private static final String KEY_CLASS_ID = "classId";
	private static final String KEY_EXAM_ID = "examId";
	private static final String KEY_STUDENT_UID = "studentUid";

	private HeaderView header;
	private TextView totalTv;
	private View emptyView;
	private TextRowAdapter<Subject> adapter;
	/**
	 * The latest load; each call to load replaces it.
	 */
	private BaseTask<Void, Score> task;

	public static ScoreResultFragment newInstance(String classId, String examId, String studentUid) {
		ScoreResultFragment f = new ScoreResultFragment();
		Bundle args = new Bundle();
		args.putString(KEY_CLASS_ID, classId);
		args.putString(KEY_EXAM_ID, examId);
		args.putString(KEY_STUDENT_UID, studentUid);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_score_result, null);
		header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.titile_exam_header);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getFragmentManager().popBackStack();
				return true;
			}
		});
		totalTv = (TextView) view.findViewById(R.id.tv_number);
		emptyView = view.findViewById(R.id.empty_view);
		adapter = new TextRowAdapter<Subject>(getActivity()) {
			@Override
			protected void bind(Subject item, TextView name, TextView date, TextView content) {
				name.setText(item.name);
				// Without a full score only the score is shown; with one, a score of 85 out of 100
				// reads "85 / 100".
				date.setText(item.fullScore == null ? item.score : item.score + " / " + item.fullScore);
			}
		};
		((ListView) view.findViewById(R.id.list_view)).setAdapter(adapter);
		load();
		return view;
	}

	/** Shows another exam of the same class (a new score arrived while this page is open). */
	public void refresh(String examId) {
		// Stored in the arguments so a view created later also loads the new exam. header is set
		// only once onCreateView has run; before that, the load is left to onCreateView.
		getArguments().putString(KEY_EXAM_ID, examId);
		if (header != null) {
			load();
		}
	}

	private void load() {
		// Cancelling a running load before starting the next keeps only the newest request in
		// flight.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		final Bundle args = getArguments();
		task = new BaseTask<Void, Score>() {
			@Override
			protected Score doInBackground(Void... params) {
				try {
					String json = new ClassRoomApiImpl().loadScore(mContext, args.getString(KEY_CLASS_ID),
							args.getString(KEY_EXAM_ID), args.getString(KEY_STUDENT_UID));
					// A malformed reply throws inside fromJson and is published like a network
					// failure.
					return new Gson().fromJson(json, Score.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Score>() {
			@Override
			public void onSucess(Score result) {
				if (!result.success) {
					// The duration 0 is Toast.LENGTH_SHORT; the server's msg is shown and the page
					// keeps its previous content.
					FoxToast.showException(getActivity(), result.msg, 0);
					return;
				}
				header.setTitle(result.name);
				totalTv.setText(getString(R.string.score_total, result.total));
				adapter.setList(result.list);
				// The empty view replaces the list when the reply has no subject rows.
				emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				if (getActivity() != null) {
					FoxToast.showException(getActivity(), R.string.ex_network_error, 0);
				}
			}
		});
		// The shared thread pool keeps this load from waiting behind AsyncTasks queued on the
		// default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelled with the view so a late reply is not applied to views that are gone.
		if (task != null) {
			task.cancel(true);
		}
	}

	/** The reply: {success, msg, name, total, list:[{name, score, fullScore}]}. */
	static class Score {
		boolean success;
		String msg;
		String name;
		String total;
		List<Subject> list;
	}

	/**
	 * One row of the report; score and fullScore stay strings exactly as received.
	 */
	static class Subject {
		String name;
		String score;
		String fullScore;
	}
}
