/*
 * Shows four radio groups of activity-list filters, each checked from the choice passed in, and on
 * confirm returns the checked choice of every group to the caller. onCreate builds the option
 * lists and their groups in the same order as KEYS. The confirm listener walks that order by
 * index, so KEYS, groups, radioGroups and the title ids must stay aligned. addGroup is static so
 * other screens can build groups the same way.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters of the activity list: whom it concerns, the order, the start time and the status.
 * Opens with the current choices (curAboutMe, curAboutRanking, curAboutTime, curAboutStatus) and
 * returns the new ones under the same keys; the first choice of each group means no filter.
 */
public class ActivitySift extends BaseActivity {

	/**
	 * Extra names, read on open and written on confirm; the index of a key is also the index of
	 * its group in groups and radioGroups.
	 */
	private static final String[] KEYS = { "curAboutMe", "curAboutRanking", "curAboutTime", "curAboutStatus" };

	private List<List<SiftDTO>> groups = new ArrayList<List<SiftDTO>>();
	private List<RadioGroup> radioGroups = new ArrayList<RadioGroup>();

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
				Intent data = new Intent();
				for (int i = 0; i < KEYS.length; i++) {
					RadioGroup group = radioGroups.get(i);
					// If no button is checked, the lookup finds no child and indexOfChild gives
					// -1, so Math.max falls back to option 0; otherwise the button's position in
					// the group equals its index in the option list, because addGroup adds them in
					// list order.
					int checked = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
					data.putExtra(KEYS[i], groups.get(i).get(Math.max(checked, 0)));
				}
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		groups.add(options(new String[] { "", "publish", "attend" }, R.array.activity_sift_about_me));
		groups.add(options(new String[] { "default", "hot" }, R.array.activity_sift_ranking));
		groups.add(options(new String[] { "", "week", "month" }, R.array.activity_sift_time));
		groups.add(options(new String[] { "", "-1", "0", "1" }, R.array.activity_sift_status));
		int[] titles = { R.string.activity_sift_about_me, R.string.activity_sift_ranking,
				R.string.activity_sift_time, R.string.activity_sift_status };
		LinearLayout container = (LinearLayout) findViewById(R.id.ll_sift_groups);
		for (int i = 0; i < KEYS.length; i++) {
			SiftDTO current = (SiftDTO) getIntent().getSerializableExtra(KEYS[i]);
			radioGroups.add(addGroup(this, container, getString(titles[i]), groups.get(i),
					current == null ? null : current.getId()));
		}
	}

	/**
	 * Pairs each id with the name at the same index of the string array, so the array needs at
	 * least as many entries as ids; extra names are ignored.
	 */
	private List<SiftDTO> options(String[] ids, int namesRes) {
		String[] names = getResources().getStringArray(namesRes);
		List<SiftDTO> list = new ArrayList<SiftDTO>();
		for (int i = 0; i < ids.length; i++) {
			list.add(new SiftDTO(ids[i], names[i]));
		}
		return list;
	}

	/**
	 * Adds a titled group of choices to the container and checks the one with the given id, or the
	 * first one. Shared by the other sift screens.
	 */
	static RadioGroup addGroup(Activity activity, LinearLayout container, String title, List<SiftDTO> options,
			String checkedId) {
		TextView tvTitle = (TextView) activity.getLayoutInflater().inflate(R.layout.item_s5_sift_title, container, false);
		tvTitle.setText(title);
		container.addView(tvTitle);
		RadioGroup group = new RadioGroup(activity);
		// Stays 0 when checkedId is null or matches no id; if several ids match, the last one
		// wins. For the status group with current id "0", the loop sets checked to 2.
		int checked = 0;
		for (int i = 0; i < options.size(); i++) {
			RadioButton button = (RadioButton) activity.getLayoutInflater().inflate(R.layout.item_s5_sift_option, group, false);
			// A fresh id per button lets check() and getCheckedRadioButtonId() single out one
			// button.
			button.setId(View.generateViewId());
			button.setText(options.get(i).getName());
			group.addView(button);
			if (checkedId != null && checkedId.equals(options.get(i).getId())) {
				checked = i;
			}
		}
		// An empty option list has no child 0 to check.
		if (!options.isEmpty()) {
			group.check(group.getChildAt(checked).getId());
		}
		container.addView(group);
		return group;
	}
}
