/*
 * Shows each SchoolBean from ArrayListAdapter's list as its name plus a closed mark, inflating
 * rows with the Activity's own inflater.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.SchoolBean;

/**
 * The schools found by name (JoinSchoolView); a school closed to new members says so.
 */
public class SchoolAdapter extends ArrayListAdapter<SchoolBean> {

	public SchoolAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_school, parent, false);
		}
		SchoolBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.item_school_name)).setText(bean.getName());
		convertView.findViewById(R.id.item_school_closed)
				.setVisibility("0".equals(bean.getOpen_reg()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
