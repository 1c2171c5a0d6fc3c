/*
 * Binds each HomeWorkDTO in the caller's list to a recycled row. getView looks up a row's views
 * once and keeps them in a ViewHolder tag. It then resets every view from the item, so nothing
 * from the row's earlier item stays. The list is held by reference, not copied. The teacher flag
 * is fixed when the adapter is built, so a change of role needs a new adapter.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;

import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;

/**
 * Rows of the homework list: the content, publisher and date, a star, a dot while unread, and the
 * submission count for a teacher or the review state of the own work for the others.
 */
public class HomeWorkListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HomeWorkDTO> datas;
	/**
	 * Read once from the logged-in host in the constructor; it chooses between the submission
	 * count and the review state.
	 */
	private boolean isTeacher;

	public HomeWorkListAdapter(Context context, ArrayList<HomeWorkDTO> datas) {
		this.context = context;
		this.datas = datas;
		this.isTeacher = AppContext.getInstance().getHost().isTeacher();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// cached in the tag; otherwise the tag holds the ViewHolder made here earlier.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_list, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_hw_content);
			holder.publisher = (TextView) convertView.findViewById(R.id.tv_hw_publisher);
			holder.date = (TextView) convertView.findViewById(R.id.tv_hw_date);
			holder.state = (TextView) convertView.findViewById(R.id.tv_hw_state);
			holder.star = (ImageView) convertView.findViewById(R.id.iv_hw_star);
			holder.unread = convertView.findViewById(R.id.iv_hw_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeWorkDTO item = datas.get(position);
		// The content is HTML; the row shows its plain text.
		String content = item.getContent() == null ? "" : Html.fromHtml(item.getContent()).toString().trim();
		holder.content.setText(content);
		holder.publisher.setText(StringUtils.isEmpty(item.getPublishName()) ? "" : item.getPublishName());
		// publishDate is in seconds and the long multiply gives milliseconds, e.g. 1500000000
		// becomes 1500000000000, beyond int range; zero or less shows no date.
		holder.date.setText(item.getPublishDate() > 0 ? DateUtils.getDateToStr(item.getPublishDate() * 1000L) : "");
		holder.star.setVisibility(item.getStar() == 1 ? View.VISIBLE : View.GONE);
		// readed 0 means unread and shows the dot; any other value hides it.
		holder.unread.setVisibility(item.getReaded() == 0 ? View.VISIBLE : View.GONE);
		if (isTeacher) {
			// The string takes two arguments, the submit count and the student count; an empty
			// student count is shown as "0".
			holder.state.setText(context.getString(R.string.hw_list_submit_count, item.getSubmitCount(),
					StringUtils.isEmpty(item.getStdCount()) ? "0" : item.getStdCount()));
		} else if (item.getHasCorrected() == 1) {
			holder.state.setText(R.string.homework_has_corrected);
		} else if (item.getHasCorrected() == 10) {
			holder.state.setText(R.string.hw_list_returned);
		} else {
			holder.state.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView content, publisher, date, state;
		ImageView star;
		View unread;
	}
}
