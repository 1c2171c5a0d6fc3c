/*
 * Pages through the GalleryParam array from the intent, one pager page each, starting at a clamped
 * index. A single GalleryHelper fills every page, so whenever it draws another page, the current
 * page is drawn again to keep the helper tied to it. The "original" button sets a flag on the
 * current param and redraws that page. If the helper is a RemotoObserver, it is registered with
 * the remote manager for the activity's lifetime.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.gallery.GalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.utils.remote.RemotoObserver;

import com.ioc.view.BaseActivity;

/**
 * The gallery: one page per GalleryParam (extras "params"), starting at "index", filled by the
 * helper of the gallery type (extra "type"). Pictures show on an image page, files and folders on
 * a page with their download or preview button. The "original" button loads the original of the
 * picture shown.
 */
public class GalleryView extends BaseActivity implements ViewPager.OnPageChangeListener {

	private GalleryParam[] params;
	private GalleryHelper helper;
	private TextView titleTv;
	/**
	 * Pages the pager has built, keyed by position; showPage only acts on those present.
	 */
	private final SparseArray<View> pages = new SparseArray<View>();
	/**
	 * The index of the page in view; the title and the original button act on it.
	 */
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalleryType type = GalleryType.fromRaw(getIntent().getStringExtra("type"));
		Object[] raw = (Object[]) getIntent().getSerializableExtra("params");
		helper = type == null ? null : type.create();
		// With no usable type or params, the screen closes before any layout is set; the early
		// return keeps the rest of onCreate from touching null params.
		if (helper == null || raw == null || raw.length == 0) {
			finish();
			return;
		}
		params = new GalleryParam[raw.length];
		for (int i = 0; i < raw.length; i++) {
			// Each element is cast one by one, so an element of another type fails here.
			params[i] = (GalleryParam) raw[i];
		}
		// Clamps the index into range. Example: with 3 params, index 5 becomes 2 and -1 becomes 0.
		current = Math.min(Math.max(getIntent().getIntExtra("index", 0), 0), params.length - 1);

		setContentView(R.layout.view_gallery);
		titleTv = (TextView) findViewById(R.id.header_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View orginOper = findViewById(R.id.gallery_orgin);
		// Hidden at first; the helper gets the button and decides when it shows.
		orginOper.setVisibility(View.GONE);
		orginOper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag stays on the param, so this picture loads its original again when its
				// page is rebuilt.
				params[current].setShowOrign(true);
				showPage(current);
			}
		});
		helper.attachOrginOperView(orginOper);
		if (helper instanceof RemotoObserver) {
			AppContext.getInstance().getRemoteManager().registerRemoteObserver((RemotoObserver) helper);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setAdapter(new GalleryAdapter());
		pager.addOnPageChangeListener(this);
		pager.setCurrentItem(current);
		updateTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper instanceof RemotoObserver) {
			AppContext.getInstance().getRemoteManager().deregisterRemoteObserver((RemotoObserver) helper);
		}
	}

	private void updateTitle() {
		String subTitle = params[current].getSubTitle();
		// Without a subtitle, the title counts pages. Example: current 1 of 5 gives "2/5".
		titleTv.setText(subTitle != null ? subTitle : (current + 1) + "/" + params.length);
	}

	/** Shows the page again, so that the helper's state (its button, its current file) is this page's. */
	private void showPage(int position) {
		View page = pages.get(position);
		if (page != null) {
			helper.showGalleryItem(page, params[position]);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		updateTitle();
		showPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return params.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GalleryParam param = params[position];
			// Type 1 gets the picture page; every other type gets the file page.
			int layout = param.getType() == 1 ? R.layout.item_gallery_picture : R.layout.item_gallery_file;
			View page = LayoutInflater.from(GalleryView.this).inflate(layout, container, false);
			container.addView(page);
			pages.put(position, page);
			helper.showGalleryItem(page, param);
			if (position != current) {
				// the neighbour was shown last: the current page takes the helper back
				showPage(current);
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Dropped from pages so showPage no longer draws into a detached view.
			pages.remove(position);
		}
	}
}
