/*
 * Adapts a list of activities to a ListView, with one extra banner row at position 0. The banner
 * is a ViewPager showing the covers of the first few activities, with the title of the shown page
 * underneath. A Handler runnable started in the constructor moves the banner one page at a time
 * until setRunning(false) removes it. Taps on a banner page go to the ActivityListAdapterCallBack.
 * List rows are recycled through a ViewHolder, and covers come from the BitmapManager or fall back
 * to a placeholder.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.manager.utils.Constants;

import com.utils.BitmapManager;

import java.util.List;

/**
 * The activity list: row 0 is a banner of the first activities that turns by itself while the
 * screen runs, the rows after it are the activities (cover, title, dates, place, participants).
 */
public class ActivityListAdapter extends BaseAdapter {

	/** The banner shows at most this many activities. */
	private static final int BANNER_SIZE = 3;
	/**
	 * Milliseconds between banner page turns, so 4 seconds.
	 */
	private static final long BANNER_INTERVAL = 4000;

	public interface ActivityListAdapterCallBack {
		/** position is the index in the list of the activity shown on the tapped page. */
		void viewPagerClick(int position);
	}

	private Activity context;
	private List<ActivityListItemBean> list;
	private String host;
	private BitmapManager bitmapManager;
	private ActivityListAdapterCallBack callBack;
	private ViewPager banner;
	/**
	 * Read by turnBanner before each turn; false makes the next run return without rescheduling.
	 */
	private boolean running = true;
	private Handler handler = new Handler();

	/**
	 * Advances the banner by one page and wraps around: with 3 pages, page 2 goes to page 0. With
	 * one page or none it doesn't move, but it still reschedules itself.
	 */
	private Runnable turnBanner = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (banner != null && banner.getAdapter() != null && banner.getAdapter().getCount() > 1) {
				banner.setCurrentItem((banner.getCurrentItem() + 1) % banner.getAdapter().getCount());
			}
			handler.postDelayed(this, BANNER_INTERVAL);
		}
	};

	public ActivityListAdapter(Activity context, List<ActivityListItemBean> list, String host) {
		this.context = context;
		this.list = list;
		this.host = host;
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
		// The turning loop starts as soon as the adapter exists, even before the banner row is
		// drawn; until then turnBanner only reschedules.
		handler.postDelayed(turnBanner, BANNER_INTERVAL);
	}

	public void setAdapterCallBackListener(ActivityListAdapterCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Unlike the other adapters, this doesn't notify, so the caller has to call
	 * notifyDataSetChanged itself.
	 */
	public void setList(List<ActivityListItemBean> list) {
		this.list = list;
	}

	/** false stops the banner for good (the screen is closing). */
	public void setRunning(boolean running) {
		// Setting true again after false doesn't repost turnBanner, so the banner stays still.
		this.running = running;
		if (!running) {
			handler.removeCallbacks(turnBanner);
		}
	}

	@Override
	public int getCount() {
		// One extra row holds the banner: 5 activities give 6 rows. An empty or null list gives 0
		// rows, with no banner either.
		return list == null || list.isEmpty() ? 0 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row positions are one ahead of list indices because of the banner, so row 3 is
		// list.get(2).
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep a recycled banner row from being reused as an activity row, and the
		// other way round.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return getBannerView(convertView, parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_list, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_activity_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_activity_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_activity_time);
			holder.location = (TextView) convertView.findViewById(R.id.tv_activity_location);
			holder.attends = (TextView) convertView.findViewById(R.id.tv_activity_attends);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position - 1 skips the banner row.
		ActivityListItemBean bean = list.get(position - 1);
		showCover(bean, holder.cover);
		holder.title.setText(bean.getTitle());
		holder.time.setText(context.getString(R.string.activity_time_range, bean.getStart(), bean.getEnd()));
		holder.location.setText(bean.getLocation());
		holder.attends.setText(context.getString(R.string.activity_attend_count, bean.getAttends()));
		return convertView;
	}

	private View getBannerView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_banner, parent, false);
		}
		// The field points at the latest banner drawn, and that is the one turnBanner moves.
		banner = (ViewPager) convertView.findViewById(R.id.vp_activity_banner);
		final TextView title = (TextView) convertView.findViewById(R.id.tv_activity_banner_title);
		// At most BANNER_SIZE pages: 2 activities give 2 pages, 7 give 3.
		final int pages = Math.min(BANNER_SIZE, list.size());
		// A new pager adapter is set on each bind, so the pages follow the current list.
		banner.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Banner page n shows list entry n, so page indices match list indices.
				showCover(list.get(position), image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callBack != null) {
							callBack.viewPagerClick(position);
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		title.setText(pages > 0 ? list.get(0).getTitle() : "");
		// Removes the listener of an earlier bind, so a recycled banner row doesn't update the
		// title twice.
		banner.clearOnPageChangeListeners();
		banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Guards against a page index past the end of the list after it shrank.
				if (position < list.size()) {
					title.setText(list.get(position).getTitle());
				}
			}
		});
		return convertView;
	}

	/**
	 * A null cover shows the placeholder image. Otherwise the thumbnail URL is built from the host
	 * and the cover.
	 */
	private void showCover(ActivityListItemBean bean, ImageView image) {
		if (bean.getCover() != null) {
			bitmapManager.displayImage(Constants.buildThumbPictureUrl(host, bean.getCover()), image);
		} else {
			image.setImageResource(R.drawable.activity_no_picture_thumb);
		}
	}

	static class ViewHolder {
		ImageView cover;
		TextView title, time, location, attends;
	}
}
