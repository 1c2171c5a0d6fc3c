/*
 * Binds each student entry to a reused row through a ViewHolder. Name and avatar are always shown;
 * date and review state only for the submitted list; and an all-loaded note on the last row.
 * setList replaces the list and the list type together and redraws, so the rows and the columns
 * they show stay in step; a null list shows nothing. The avatar URL is built from the host of the
 * HttpUtils given at construction, read again for every row.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkStudentListDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The students of a homework on the teacher's side: listType 1 lists the submitted works with
 * their date and review state, 0 the students who have not submitted.
 */
public class HomeWorkStudentListAdapter extends BaseAdapter {

	/** Set by the screen once the last page has arrived; the last row then says so. */
	public boolean loadCompleted;

	private Context context;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private List<HomeWorkStudentListDTO> list = new ArrayList<HomeWorkStudentListDTO>();
	/**
	 * 1 until setList says otherwise; any value but 1 is treated as the not-submitted list.
	 */
	private int listType = 1;

	public HomeWorkStudentListAdapter(Context context, BitmapManager bitmapManager, HttpUtils httpUtils) {
		this.context = context;
		this.bitmapManager = bitmapManager;
		this.httpUtils = httpUtils;
	}

	public void setList(List<HomeWorkStudentListDTO> list, int listType) {
		this.list = list;
		this.listType = listType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_student, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_std_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_std_name);
			holder.date = (TextView) convertView.findViewById(R.id.tv_std_date);
			holder.state = (TextView) convertView.findViewById(R.id.tv_std_state);
			holder.loadAll = (TextView) convertView.findViewById(R.id.tv_std_load_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeWorkStudentListDTO item = list.get(position);
		holder.name.setText(item.getName());
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), item.getUid()), holder.avatar);
		// In the submitted list, date and state are made visible again, since a reused row may
		// have hidden them.
		if (listType == 1) {
			holder.date.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			// dateline is in seconds and is turned into milliseconds as a long before formatting.
			holder.date.setText(DateUtils.getDateToStr(item.getDateline() * 1000L));
			// 1 is reviewed and 10 is returned; every other value, including 0, reads as not yet
			// reviewed.
			if (item.getHasCorrected() == 1) {
				holder.state.setText(R.string.homework_has_corrected);
			} else if (item.getHasCorrected() == 10) {
				holder.state.setText(R.string.hw_list_returned);
			} else {
				holder.state.setText(R.string.homework_not_correct);
			}
		} else {
			// Not-submitted rows have no date or review state, so both are hidden.
			holder.date.setVisibility(View.GONE);
			holder.state.setVisibility(View.GONE);
		}
		// Only the last row shows the note, and only once loadCompleted is set; e.g. with 20
		// entries, position 19. Setting the field alone does not redraw, so the note appears at
		// the next redraw, such as the one setList triggers.
		holder.loadAll.setVisibility(loadCompleted && position == getCount() - 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name, date, state, loadAll;
	}
}
