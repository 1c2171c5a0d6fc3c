/*
 * Adapter for class activeness rankings, with one row layout for a popup list and another,
 * including a progress bar, for an activity list. While binding each row, getView clamps the
 * percent to 100, writes it back into the item and assigns a rank from the previous item's stored
 * rank. Equal adjacent percents share a rank, and otherwise the rank goes up by one. Ranks 1 to 3
 * get an icon beside the class name.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.ActivenessClassItem;

import java.util.List;

/**
 * 班级活跃度适配器
 */
public class ActivenessRankItemAdapter extends BaseAdapter {
	public static final int VIEW_POPUPWINDOW = 1;
	public static final int VIEW_ACTIVITY = 2;
	private List<ActivenessClassItem> list;
	private Context mContext;
	/**
	 * Defaults to the popup layout; the constructor's viewType replaces this value.
	 */
	private int mViewType = VIEW_POPUPWINDOW;

	public ActivenessRankItemAdapter(Context context, int viewType) {

		mContext = context;
		mViewType = viewType;
	}
	
	public void setList(List<ActivenessClassItem> mList) {
		list = mList;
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
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if (mViewType == VIEW_POPUPWINDOW) { // 用于弹出菜单的列表
				convertView = inflater.inflate(R.layout.item_class_activeness_rank2, null);
			} else { // 用于Activity的列表
				convertView = inflater.inflate(R.layout.item_class_activeness, null);
				// Only the activity layout has a progress bar, and it is only touched when the
				// view type is VIEW_ACTIVITY.
				holder.clazzActivenessPb = (ProgressBar) convertView.findViewById(R.id.completion_pb);
			}
			holder.clazzNameTv = (TextView) convertView.findViewById(R.id.class_name_tv);
			holder.clazzActivenessTv = (TextView) convertView.findViewById(R.id.activeness_num_tv);
			holder.clazzRankTv = (TextView) convertView.findViewById(R.id.class_rank_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ActivenessClassItem item = (ActivenessClassItem) this.getItem(position);
		holder.clazzNameTv.setText(item.getClassName());
		double curPercent = item.getPercent();
		if (curPercent > 100) {
			curPercent = 100;
		}
		String percentStr = String.format("%.2f", curPercent);
		// The clamped percent is written back into the item, so the data no longer holds values
		// above 100 once a row has been shown.
		item.setPercent(curPercent);
		holder.clazzActivenessTv.setText(percentStr);
		// Truncates to an int for the progress bar. Example: 87.65 gives 87.
		int progress = (int) (1.000 * curPercent);
		// Rank depends on the order value stored in the previous item, which this method writes
		// when that row is bound. Only adjacent items are compared. Example: percents 95, 95 and
		// 80 give ranks 1, 1 and 2.
		if (position > 0) {
			ActivenessClassItem preItem = (ActivenessClassItem) this.getItem(position - 1);
			double prePercent = preItem.getPercent();
			if (prePercent > 100) {
				prePercent = 100;
			}
			if (prePercent == curPercent) { // 与上一个数值相同，名次和上一个相同
				item.setOrder(preItem.getOrder());
			} else { // 与上一个数值不同，名次为上一个的名次+ 1
				item.setOrder(preItem.getOrder() + 1);
			}
		} else {
			item.setOrder(1);
		}
		int rank = item.getOrder();
		
		if(rank == 1) {
			holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rank_1), null);
			holder.clazzNameTv.setCompoundDrawablePadding(10);
		}else if(rank == 2) {
			holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rank_2), null);
			holder.clazzNameTv.setCompoundDrawablePadding(10);
		}else if(rank == 3) {
			holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rank_3), null);
			holder.clazzNameTv.setCompoundDrawablePadding(10);
		}else {
			// Clears any rank icon left on a recycled row.
			holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		// The rank is shown with a trailing dot, for example "3.".
		holder.clazzRankTv.setText(rank + ".");
		if (mViewType == VIEW_ACTIVITY) {
			holder.clazzActivenessPb.setMax(100);
			holder.clazzActivenessPb.setProgress(progress);
		}
		return convertView;
	}

	static class ViewHolder {
		/** 班级名称 */
		TextView clazzNameTv;
		/** 班级活跃度 */
		TextView clazzActivenessTv;
		/** 班级完成度 */
		ProgressBar clazzActivenessPb;
		/** 班级排名 */
		TextView clazzRankTv;
		ImageView rankIconIv;

	}
}
