/*
 * Turns the schedule reply into Scheduler objects with Gson and shows each one as a row. The list
 * and the context come from ArrayListAdapter's mList and mContext.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's lessons (ClassRoomApi.loadSchedulerInfo), one row each: the period, the time and the
 * course.
 */
public class SchedulerAdapter extends ArrayListAdapter<SchedulerAdapter.Scheduler> {

	public SchedulerAdapter(Activity context) {
		super(context);
	}

	/**
	 * Reads the reply of loadSchedulerInfo: {"list":[{section, courseName, className, startTime,
	 * endTime}]}. A reply without a list gives no lessons.
	 */
	public static List<Scheduler> parse(String json) throws Exception {
		List<Scheduler> list = new ArrayList<Scheduler>();
		// optJSONArray gives null when "list" is missing or is not an array, which leaves the
		// result empty; malformed text throws from the JSONObject constructor.
		JSONArray array = new JSONObject(json).optJSONArray("list");
		if (array != null) {
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				// Each element must be an object. Gson fills the public fields whose names match
				// its keys and leaves the rest null.
				list.add(gson.fromJson(array.getJSONObject(i).toString(), Scheduler.class));
			}
		}
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_scheduler, parent, false);
		}
		Scheduler item = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_number)).setText(item.section);
		((TextView) convertView.findViewById(R.id.tv_date))
				.setText(item.startTime + " - " + item.endTime);
		// A lesson without a class shows only the course; e.g. "Maths" and "3A" show as "Maths ·
		// 3A".
		String name = item.className == null ? item.courseName : item.courseName + " · " + item.className;
		((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
		return convertView;
	}

	/** One lesson of the day. */
	public static class Scheduler {
		public String section;
		public String courseName;
		public String className;
		public String startTime;
		public String endTime;
	}
}
