/*
 * Starts one background request on creation, and until it returns, choices is null and confirm
 * does nothing. On success each list becomes SiftDTO rows, with row 0 reserved for all and row i+1
 * for list item i. ActivitySift.addGroup then builds a radio group from each list. On confirm, the
 * checked child's index is mapped back to a list item through the same offset.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters micro-lessons by grade and subject (the old course structure). Opens with the current
 * GradeDTO and SubjectDTO (isMyWeik: the user's own lessons), loads the choices from
 * course/{uid}/sift and returns the chosen ones (null for "all") with result code 0.
 */
public class SiftView extends BaseActivity {

	/**
	 * Null until the request succeeds, and that null is what keeps confirm inert before then.
	 */
	private Choices choices;
	private RadioGroup gradeGroup, subjectGroup;

	/** The grades and subjects to choose from. */
	static class Choices {
		List<GradeDTO> grades;
		List<SubjectDTO> subjects;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s5_sift);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.tv_sort);
		TextView ok = headerView.getOperateTextView();
		ok.setVisibility(View.VISIBLE);
		ok.setText(R.string.confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choices == null) {
					return;
				}
				Intent data = new Intent();
				int grade = checkedIndex(gradeGroup);
				int subject = checkedIndex(subjectGroup);
				// The checked child's index is read as the row number. Row 0 is the all row and
				// yields null, and row 2 returns grades.get(1).
				data.putExtra("GradeDTO", grade > 0 ? choices.grades.get(grade - 1) : null);
				data.putExtra("SubjectDTO", subject > 0 ? choices.subjects.get(subject - 1) : null);
				setResult(0, data);
				finish();
			}
		});
		load(getIntent().getBooleanExtra("isMyWeik", false));
	}

	private static int checkedIndex(RadioGroup group) {
		// Turns the checked button's id into its position among the group's children.
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	private void load(final boolean mine) {
		BaseTask<Void, Choices> task = new BaseTask<Void, Choices>() {
			@Override
			protected Choices doInBackground(Void... params) {
				try {
					// Uses the HttpUtils provided by TweetView and the host's id to build
					// services/lexin/course/{id}/sift, with mine as a query parameter.
					HttpUtils httpUtils = TweetView.httpUtils();
					Map<String, Object> query = new HashMap<String, Object>();
					query.put("mine", mine);
					String url = HttpUtils.formatUrl(httpUtils.getHost() + "services/lexin/course/"
							+ AppContext.getInstance().getHost().getId() + "/sift", query);
					return new Gson().fromJson(httpUtils.httpGetForString(AppContext.getInstance(), url), Choices.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Choices>() {
			@Override
			public void onSucess(Choices result) {
				choices = result;
				// Missing lists become empty ones, so show() can loop without null checks and only
				// the all rows appear.
				if (choices.grades == null) {
					choices.grades = new ArrayList<GradeDTO>();
				}
				if (choices.subjects == null) {
					choices.subjects = new ArrayList<SubjectDTO>();
				}
				show();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** One group per filter, "all" first; the current choice is checked. */
	private void show() {
		GradeDTO curGrade = getIntent().getParcelableExtra("GradeDTO");
		SubjectDTO curSubject = getIntent().getParcelableExtra("SubjectDTO");
		List<SiftDTO> grades = new ArrayList<SiftDTO>();
		grades.add(new SiftDTO("", getString(R.string.sift_all)));
		String gradeChecked = "";
		for (int i = 0; i < choices.grades.size(); i++) {
			GradeDTO grade = choices.grades.get(i);
			grades.add(new SiftDTO(String.valueOf(i + 1), grade.getLevelGradeName()));
			// A grade matches when its grade value equals the current one, and also its level id
			// whenever the current one has a level id. A null level id matches any level. If
			// several grades match, the last one wins.
			if (curGrade != null && curGrade.getGrade() != null && curGrade.getGrade().equals(grade.getGrade())
					&& (curGrade.getLevelId() == null || curGrade.getLevelId().equals(grade.getLevelId()))) {
				gradeChecked = String.valueOf(i + 1);
			}
		}
		List<SiftDTO> subjects = new ArrayList<SiftDTO>();
		subjects.add(new SiftDTO("", getString(R.string.sift_all)));
		// Left empty when no subject matches, which is the same key the all row carries.
		String subjectChecked = "";
		for (int i = 0; i < choices.subjects.size(); i++) {
			SubjectDTO subject = choices.subjects.get(i);
			subjects.add(new SiftDTO(String.valueOf(i + 1), subject.getSubjectName()));
			if (curSubject != null && curSubject.getSubjectId() != null && curSubject.getSubjectId().equals(subject.getSubjectId())) {
				subjectChecked = String.valueOf(i + 1);
			}
		}
		LinearLayout container = (LinearLayout) findViewById(R.id.ll_sift_groups);
		// The grade group is appended to the container first, then the subject group.
		gradeGroup = ActivitySift.addGroup(this, container, getString(R.string.sift_grade), grades, gradeChecked);
		subjectGroup = ActivitySift.addGroup(this, container, getString(R.string.sift_subject), subjects, subjectChecked);
	}
}
