/*
 * onCreate reads the four option lists from the intent. It shows them only if all four are present
 * and non-empty; otherwise it fetches all four from the server, puts an "all" entry at the front
 * of each, and then shows them. show adds one radio group per filter through ActivitySift.addGroup
 * and checks the position passed in the intent. Confirm reads each group's checked position back.
 * lists and groups are parallel to NAMES by index, so their order must stay the same.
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
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters micro-lessons by stage, subject, edition and grade (the new course structure). The
 * caller hands back the option lists (temp*) and chosen positions (cur*Index) of the last time;
 * with no lists they are loaded from course/{uid}/struct/sift. Each list starts with "all". The
 * result (code 10001) carries the positions, the chosen SiftDTOs (null for "all") and the lists.
 */
public class NewSiftView extends BaseActivity {

	/**
	 * This result code is passed to setResult instead of RESULT_OK, so the caller must check for
	 * this value.
	 */
	private static final int RESULT_NEW_SIFT = 10001;
	/**
	 * Each name forms the extra keys "temp" + name, "cur" + name + "Index" and "cur" + name. Its
	 * position here also indexes lists and groups.
	 */
	private static final String[] NAMES = { "Level", "Subject", "Version", "Grade" };

	/**
	 * Holds one list per NAMES entry. Lists from the intent are used as given, so their "all"
	 * entry must already be at position 0.
	 */
	private List<ArrayList<SiftDTO>> lists = new ArrayList<ArrayList<SiftDTO>>();
	private List<RadioGroup> groups = new ArrayList<RadioGroup>();

	/** The options of each filter as the server sends them. */
	static class Choices {
		ArrayList<SiftDTO> levels, subjects, versions, grades;
	}

	@SuppressWarnings("unchecked")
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
				// Confirm does nothing until show has built the groups, for example while loading
				// or after a failed load.
				if (groups.isEmpty()) {
					return;
				}
				Intent data = new Intent();
				for (int i = 0; i < NAMES.length; i++) {
					RadioGroup group = groups.get(i);
					// This is the checked button's position in its group. With nothing checked the
					// id is -1, so findViewById gives null, indexOfChild gives -1, and max turns
					// it into 0.
					int index = Math.max(0, group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId())));
					data.putExtra("cur" + NAMES[i] + "Index", index);
					// Position 0 is "all" and is sent as a null choice; any other position sends
					// that SiftDTO.
					data.putExtra("cur" + NAMES[i], index > 0 ? lists.get(i).get(index) : null);
					data.putExtra("temp" + NAMES[i], lists.get(i));
				}
				setResult(RESULT_NEW_SIFT, data);
				finish();
			}
		});
		boolean cached = true;
		for (String name : NAMES) {
			ArrayList<SiftDTO> list = (ArrayList<SiftDTO>) getIntent().getSerializableExtra("temp" + name);
			// One missing or empty list makes cached false, so all four are reloaded together. For
			// example, three cached lists and a null grade list still trigger a load.
			cached &= list != null && !list.isEmpty();
			lists.add(list);
		}
		if (cached) {
			show();
		} else {
			load();
		}
	}

	private void load() {
		BaseTask<Void, Choices> task = new BaseTask<Void, Choices>() {
			@Override
			protected Choices doInBackground(Void... params) {
				try {
					HttpUtils httpUtils = TweetView.httpUtils();
					String url = httpUtils.getHost() + "services/lexin/course/" + AppContext.getInstance().getHost().getId()
							+ "/struct/sift";
					// Gson fills Choices by the field names levels, subjects, versions and grades;
					// a field missing from the response stays null.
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
				// The lists read from the intent are discarded, and the new ones are added in
				// NAMES order.
				lists.clear();
				lists.add(withAll(result.levels));
				lists.add(withAll(result.subjects));
				lists.add(withAll(result.versions));
				lists.add(withAll(result.grades));
				show();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				// On failure nothing is shown and groups stays empty, so confirm does nothing.
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private ArrayList<SiftDTO> withAll(ArrayList<SiftDTO> options) {
		ArrayList<SiftDTO> list = new ArrayList<SiftDTO>();
		// The "all" entry has an empty id and always sits at position 0. A null option list leaves
		// only this entry.
		list.add(new SiftDTO("", getString(R.string.sift_all)));
		if (options != null) {
			list.addAll(options);
		}
		return list;
	}

	private void show() {
		int[] titles = { R.string.sift_level, R.string.sift_subject, R.string.sift_version, R.string.sift_grade };
		LinearLayout container = (LinearLayout) findViewById(R.id.ll_sift_groups);
		for (int i = 0; i < NAMES.length; i++) {
			ArrayList<SiftDTO> list = lists.get(i);
			// The chosen position is read from the intent even after a fresh load. A position of 0
			// or beyond the list passes the empty id, the one the "all" entry carries.
			int index = getIntent().getIntExtra("cur" + NAMES[i] + "Index", 0);
			String checkedId = index > 0 && index < list.size() ? list.get(index).getId() : "";
			// groups is filled in NAMES order, matching lists index for index, which the confirm
			// handler relies on.
			groups.add(ActivitySift.addGroup(this, container, getString(titles[i]), list, checkedId));
		}
	}
}
