/*
 * Feeds a GridView from a list of ImageItem. Each cell is sized to the grid's column width and
 * loads its image from a local file through Universal Image Loader. The item's isSelected flag is
 * shown as the state of a tick view.
 */
package com.elrazo.multiselectalbum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The picker's grid: one square cell per picture (a video shows its thumbnail) with the tick of
 * its selection; the activity turns the tick when a cell is tapped.
 */
public class ImageGridAdapter extends BaseAdapter {

	private Activity activity;
	private List<ImageItem> dataList;
	private DisplayImageOptions options;

	public ImageGridAdapter(Activity activity, List<ImageItem> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	public DisplayImageOptions getOptions() {
		// Built once on first use and reused for every cell, with a placeholder for loading, empty
		// and failed images and the lighter RGB_565 format.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.photo_default)
					.showImageForEmptyUri(R.drawable.photo_default)
					.showImageOnFail(R.drawable.photo_default)
					.cacheInMemory(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			// parent must be the GridView itself for this cast to work; a column width of 0 or
			// less leaves the layout's own size.
			int size = ((GridView) parent).getColumnWidth();
			if (size > 0) {
				// The cells are square, with width and height both equal to the column width. The
				// size is set only when a cell is first created, and recycled cells keep it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageView selected = (ImageView) convertView.findViewById(R.id.isselected);
		ImageItem item = dataList.get(position);
		// A video's thumbnail is preferred; pictures have none and load from their own path.
		String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
		ImageLoader.getInstance().displayImage("file://" + path, image, getOptions());
		selected.setSelected(item.isSelected);
		return convertView;
	}
}
