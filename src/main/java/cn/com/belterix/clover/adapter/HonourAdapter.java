/*
 * Binds honours to the rows of one ListView. Whenever setData runs, it measures every row and sets
 * the list's height to their total, so the list shows in full inside the outer scroll view. A row
 * hides the picture when its honour has none and loads it by URL otherwise.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.model.ProfileHonourModle;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of honours (picture, name, description). The honour wall shows two of these lists one
 * above the other in a scroll view, so each list is sized to all its rows when its data is set.
 */
public class HonourAdapter extends BaseAdapter {

	private Context mContext;
	private ListView mListView;
	/**
	 * Never null, because setData swaps a null argument for an empty list.
	 */
	private List<ProfileHonourModle> mData = new ArrayList<ProfileHonourModle>();

	public HonourAdapter(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
	}

	public void setData(List<ProfileHonourModle> data) {
		mData = data == null ? new ArrayList<ProfileHonourModle>() : data;
		notifyDataSetChanged();
		// The height is fitted only here, after the new data is in place, so only setData changes
		// it.
		fitListHeight();
	}

	/** Sets the list's height to the sum of its rows, as a list inside a scroll view needs. */
	private void fitListHeight() {
		int height = 0;
		for (int i = 0; i < getCount(); i++) {
			// Passing null makes getView inflate a fresh row just for measuring, separate from the
			// rows the list shows.
			View row = getView(i, null, mListView);
			// Width is capped at the screen width and height is left free, so each row reports the
			// height its wrapped text needs.
			row.measure(View.MeasureSpec.makeMeasureSpec(UIhelper.getScreenWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.UNSPECIFIED);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// Dividers sit only between rows: e.g. 3 rows of 100 px with a 2 px divider give 300 + 2 ×
		// 2 = 304; with no rows, max keeps the height at 0.
		params.height = height + mListView.getDividerHeight() * Math.max(getCount() - 1, 0);
		mListView.setLayoutParams(params);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_honour, parent, false);
		}
		ProfileHonourModle honour = mData.get(position);
		((TextView) convertView.findViewById(R.id.honour_name)).setText(honour.getName());
		((TextView) convertView.findViewById(R.id.honour_description)).setText(honour.getDescription());
		ImageView icon = (ImageView) convertView.findViewById(R.id.honour_icon);
		// Visibility is set both ways because a reused row may come from an honour that had a
		// picture.
		icon.setVisibility(TextUtils.isEmpty(honour.getPicture()) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(honour.getPicture())) {
			AppContext.getInstance().getBitmapManager().displayImage(
					Constants.buildThumbPictureUrl(SettingManager.getBaseUrl(), honour.getPicture()), icon);
		}
		return convertView;
	}
}
