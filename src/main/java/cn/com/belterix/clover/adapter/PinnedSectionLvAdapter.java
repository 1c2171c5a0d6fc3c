/*
 * Flattens the caller's sections into one list: each TweetWeiKeDTO takes a position, followed by
 * one position per WeiKeDTO in its datas. getCount, getItem and getItemViewType walk the sections
 * from the start on every call, so a change to the caller's list shows at the next redraw with no
 * copy to keep in step. Section rows use one layout and are disabled. Lesson rows use another,
 * show the cover, clicks and VIP mark, and call play on a tap.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.TweetWeiKeDTO;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ContainFragment;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The micro-lesson list by sections: each section's title row, then its lessons. The sections are
 * the caller's list, read on every redraw. Tapping a lesson plays it, with the lessons of its
 * section as the play list; a lesson to be paid for asks to be bought first.
 */
public class PinnedSectionLvAdapter extends BaseAdapter {

	/**
	 * View types for getItemViewType; because getViewTypeCount says 2, a recycled row always comes
	 * from a row of the same type.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;

	private Context mContext;
	private BitmapManager bitmapManager;
	private List<TweetWeiKeDTO> sections;
	private HttpUtils httpUtils;

	public PinnedSectionLvAdapter(Context context, BitmapManager bitmapManager, List<TweetWeiKeDTO> sections) {
		mContext = context;
		this.bitmapManager = bitmapManager;
		this.sections = sections;
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	/** The section (a TweetWeiKeDTO) or the lesson (a WeiKeDTO) at the position. */
	@Override
	public Object getItem(int position) {
		// Subtracts each section's title row and then its lessons until the position falls inside
		// one. E.g. with sections A (2 lessons) and B (1), position 3 drops to 2 after A's title,
		// then to 0 after A's lessons, and so returns B. Null datas counts as no lessons, and a
		// position past the end gives null.
		for (TweetWeiKeDTO section : sections) {
			if (position == 0) {
				return section;
			}
			position--;
			int size = section.datas == null ? 0 : section.datas.size();
			if (position < size) {
				return section.datas.get(position);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (TweetWeiKeDTO section : sections) {
			// Each section counts its title row plus its lessons; with A (2) and B (1) that is 3 +
			// 2 = 5.
			count += 1 + (section.datas == null ? 0 : section.datas.size());
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null from getItem counts as a lesson row.
		return getItem(position) instanceof TweetWeiKeDTO ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only lessons respond to taps; section titles are inert.
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof TweetWeiKeDTO) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pinned_section, parent, false);
			}
			((TextView) convertView.findViewById(R.id.pinned_section_title)).setText(((TweetWeiKeDTO) item).name);
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_weike, parent, false);
		}
		final WeiKeDTO weike = (WeiKeDTO) item;
		((TextView) convertView.findViewById(R.id.tv_name)).setText(weike.getName());
		((TextView) convertView.findViewById(R.id.tv_resource_name)).setText(weike.getResourceName());
		((TextView) convertView.findViewById(R.id.tv_clicks)).setText(mContext.getString(R.string.weike_clicks,
				weike.getClicks()));
		convertView.findViewById(R.id.iv_isvip).setVisibility(weike.getIsVip() == 1 ? View.VISIBLE : View.GONE);
		bitmapManager.displayImage(Constants.buildVideoThumbnailUrl(httpUtils, String.valueOf(weike.getResourceId())),
				(ImageView) convertView.findViewById(R.id.iv_cover));
		// The listener is replaced on every bind, so a reused row plays the lesson it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(weike);
			}
		});
		return convertView;
	}

	private void play(WeiKeDTO weike) {
		// A lesson that needs payment only opens the purchase dialog, and nothing plays.
		if (weike.isNeedPay()) {
			UIhelper.showNeedPayDialog(mContext);
			return;
		}
		// The first section whose datas contains the lesson, compared by equals, supplies the play
		// list and the lesson's index in it; if no section contains it, nothing starts.
		for (TweetWeiKeDTO section : sections) {
			if (section.datas != null && section.datas.contains(weike)) {
				Intent intent = new Intent(mContext, ContainFragment.class);
				intent.putExtra("PubWeiKe", 1);
				intent.putExtra("MicroId", weike.getId());
				// A copy of the section's lessons goes into the Intent as parcelables, next to the
				// chosen lesson and its index.
				intent.putParcelableArrayListExtra("WeiKeDTODatas", new ArrayList<WeiKeDTO>(section.datas));
				intent.putExtra("WeiKeDTO", weike);
				intent.putExtra("Position", section.datas.indexOf(weike));
				mContext.startActivity(intent);
				return;
			}
		}
	}
}
