/*
 * Shows album pictures as a grid of square thumbnails and loads the next page when the grid is
 * scrolled to its end. A subclass supplies readExtras, the album name, and the load, delete and
 * upload calls. This class keeps page, loading and hasMore, so only one load runs at a time and
 * none follows the last page. Before opening the picker, uploading records how many picks Bimp.drr
 * already holds; onNewIntent then uploads only the picks added after that and reloads from page 1.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.elrazo.multiselectalbum.Bimp;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an album (a class album or a group album), page by page as the grid is
 * scrolled. A picture opens in the gallery; a long press deletes it where allowed; the header
 * uploads pictures picked in the picker, which comes back through onNewIntent.
 */
abstract class PictureGridActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	/**
	 * Page size; a shorter page ends loading.
	 */
	protected static final int PAGE_SIZE = 30;

	protected final AppContext app = AppContext.getInstance();
	private final List<T> pictures = new ArrayList<T>();
	private PictureAdapter adapter = new PictureAdapter();
	private GridView gridView;
	private String host;
	/**
	 * The last page loaded, or 0 before any.
	 */
	private int page;
	/**
	 * True while a load runs, so scroll events don't start a second one.
	 */
	private boolean loading;
	/**
	 * Becomes false after a short page; reload sets it back to true.
	 */
	private boolean hasMore = true;
	/** the picks before the picker opened, which are another screen's */
	private int drrStart;

	/** The album's name, the title. */
	protected abstract String getAlbumName();

	/** Loads the page of pictures in the background; the listener gets it. */
	protected abstract void load(int page, BaseTask.TaskListener<List<T>> listener);

	/** The picture's resource id, from which its picture URLs are built. */
	protected abstract String getResourceId(T picture);

	protected abstract boolean canDelete(T picture);

	/** Deletes the picture on the server; onDeleted runs when it is gone. */
	protected abstract void delete(T picture, Runnable onDeleted);

	/** Uploads the files to the album; onUploaded runs when they are in. */
	protected abstract void upload(List<File> files, Runnable onUploaded);

	/** Called before any other use, when the extras are invalid: false finishes the screen. */
	protected abstract boolean readExtras(Intent intent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readExtras runs before the layout and host are set up; on false the screen finishes
		// without touching the grid or loading.
		if (!readExtras(getIntent())) {
			finish();
			return;
		}
		setContentView(R.layout.view_picture_grid);
		host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
		((TextView) findViewById(R.id.header_title)).setText(getAlbumName());
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView uploadTv = (TextView) findViewById(R.id.header_operate);
		uploadTv.setText(R.string.album_upload);
		uploadTv.setVisibility(View.VISIBLE);
		uploadTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drrStart = Bimp.drr.size();
				UIhelper.startTakePicture(PictureGridActivity.this, "start_from_album");
			}
		});
		gridView = (GridView) findViewById(R.id.picture_grid);
		// The empty view shows while the adapter has no pictures, including before the first page
		// arrives.
		gridView.setEmptyView(findViewById(R.id.empty_view));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnScrollListener(this);
		reload();
	}

	protected void reload() {
		// Page 0 makes loadNext fetch page 1, which replaces the pictures when it arrives.
		page = 0;
		hasMore = true;
		loadNext();
	}

	private void loadNext() {
		// At most one load runs at a time, and none after the last page.
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		final int loadPage = page + 1;
		load(loadPage, new BaseTask.TaskListener<List<T>>() {
			@Override
			public void onSucess(List<T> result) {
				loading = false;
				// page advances only on success, so after a failure the next scroll asks for the
				// same page.
				page = loadPage;
				if (loadPage == 1) {
					pictures.clear();
				}
				pictures.addAll(result);
				// 30 pictures mean there may be more; 12 mean the end.
				hasMore = result.size() >= PAGE_SIZE;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				// hasMore stays true, so the next scroll to the end retries.
				loading = false;
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires on every scroll, so reaching the last cell relies on loadNext's guard to avoid
		// duplicate loads; an empty grid never triggers it, which leaves the first page to reload.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNext();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// All loaded pictures go to the gallery, which opens at the tapped position; subtitles
		// count from 1, so position 2 of 5 shows "3/5".
		GalleryParam[] params = new GalleryParam[pictures.size()];
		for (int i = 0; i < params.length; i++) {
			String resId = getResourceId(pictures.get(i));
			GalleryParam param = new GalleryParam();
			param.setThumbUrl(Constants.buildThumbPictureUrl(host, resId));
			param.setUrl(Constants.buildPictureUrl(host, resId));
			param.setOrgiUrl(Constants.buildOriginPictureUrl(host, resId));
			param.setSubTitle((i + 1) + "/" + params.length);
			params[i] = param;
		}
		UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(), position, params);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final T picture = pictures.get(position);
		if (!canDelete(picture)) {
			// Returning false leaves the long press unconsumed when the picture can't be deleted.
			return false;
		}
		FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.delete, R.string.album_picture_delete_confirm);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				delete(picture, new Runnable() {
					@Override
					public void run() {
						// Removed locally once the server confirms, without reloading.
						pictures.remove(picture);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Uploads happen only for the picker's action, and only when the picker added picks since
		// drrStart.
		if (FleafChatView.PICTURES_ACTION.equals(intent.getAction()) && Bimp.drr.size() > drrStart) {
			// A view of the new picks inside the shared list; the files are copied out before
			// clear() removes those picks from Bimp.drr, which leaves the earlier picks in place.
			List<String> picked = Bimp.drr.subList(drrStart, Bimp.drr.size());
			List<File> files = new ArrayList<File>();
			for (String path : picked) {
				files.add(new File(path));
			}
			picked.clear();
			upload(files, new Runnable() {
				@Override
				public void run() {
					FoxToast.showToast(getApplicationContext(), R.string.class_pictures_upload_suc, Toast.LENGTH_SHORT);
					// Reloads from page 1 so the new pictures appear.
					reload();
				}
			});
		}
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_album_picture, parent, false);
				// Cells are sized to the column width so they are square; before layout the width
				// may be 0, and then the inflated size is kept.
				int size = gridView.getColumnWidth();
				if (size > 0) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
			}
			String url = Constants.buildThumbPictureUrl(host, getResourceId(pictures.get(position)));
			// The item layout's root is itself the ImageView.
			app.getBitmapManager().displayImage(url, (ImageView) convertView);
			return convertView;
		}
	}
}
