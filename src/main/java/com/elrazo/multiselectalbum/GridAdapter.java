/*
 * Shows the loaded thumbnails in a grid, with an extra add tile after them. update() shows a
 * loading window in album mode, then starts a worker on AsyncTask's pool. The worker takes paths
 * from Bimp.drr starting at Bimp.max and decodes a reduced bitmap for each, rotating it when
 * needed. It appends the bitmap to Bimp.bmp and saves a copy under a time-based name recorded in
 * Bimp.records. It posts progress, failure and completion messages to the handler, which refreshes
 * the grid, shows a toast or closes the loading window.
 */
package com.elrazo.multiselectalbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.tools.BitmapUtils;
import com.tools.PhoneUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

public class GridAdapter extends BaseAdapter {
	//拍照
	public static final int CAMERA_ACTION_FLAG = 0;
	//加载图片
	public static final int ALBUM_ACTION_FLAG = 1;
	
	//不显示额外加号
	public static final int VIEW_ADD_HIDE = 0;
	//显示额外加号
	public static final int VIEW_ADD_SHOW = 1;
	
	private boolean shape;
	
	/**
	 * 选中的位置
	 */
	private int selectedPosition = -1;
	/**
	 * Image limit: when this many bitmaps are loaded, the add tile is hidden.
	 */
	private int max = 9;
	private int viewFlag = VIEW_ADD_SHOW;
	private int action = ALBUM_ACTION_FLAG;
	
	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	private Context context;

	private LayoutInflater inflater;
	
	public GridAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mLoading = new LoadingWindow(context, context.getWindow().getDecorView());
	}
	
	public GridAdapter(Activity context, int viewFlag) {
		this(context);
		this.viewFlag = viewFlag;
	}
	
	/**
	 * Only album mode shows the loading window; the completed message dismisses it under the same
	 * check.
	 */
	public void update() {
		if(action == ALBUM_ACTION_FLAG){
			mLoading.show();
		}
		loading();
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public int getCount() {
		// One cell more than the loaded bitmaps, for the add tile.
		return (Bimp.bmp.size() + 1);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setMax(int max) {
		// Limits of zero or less are ignored; a valid limit redraws the grid so the add tile's
		// visibility follows it.
		if (max > 0) {
			this.max = max;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The cell after the last bitmap is the add tile. It is hidden when the limit is reached
		// (with max 9 and 9 bitmaps the tile sits at position 9), and also when VIEW_ADD_HIDE is
		// set and no image is loaded yet.
		if (position == Bimp.bmp.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon_addpic_unfocused));
			if (position == max) {
				holder.image.setVisibility(View.GONE);
			} else {
				if (viewFlag == VIEW_ADD_HIDE && position == 0) {
					holder.image.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
				}
			}
		} else {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageBitmap(Bimp.bmp.get(position));
		}

		return convertView;
	}
	
	public class ViewHolder {
		public ImageView image;
	}

	/**
	 * Built with the no-argument constructor, so messages are handled on the thread that created
	 * the adapter; the worker only sends messages here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case sucessed:
					notifyDataSetChanged();
					break;
				case failed: {
					// msg.obj carries the path that could not be read, and it is formatted into
					// the toast text.
					String text = String.format(context.getString(R.string.class_picture_unexist),msg.obj.toString());
					FoxToast.showException(context, text, 1000);
					break;
				}
				case completed:
					notifyDataSetChanged();
					if(action == ALBUM_ACTION_FLAG){
						mLoading.dismiss();
					}
					break;
			}
		}
	};

	private LoadingWindow mLoading;
	private final int sucessed = 1;
	private final int failed = -1;
	private final int completed = 2;
	private Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;

	public void loading() {
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// Loads from index Bimp.max until it reaches drr.size(). Removing a failed path
				// shrinks the size and moves the next path to the same index, so the loop still
				// ends.
				while (true) {
					if (Bimp.max == Bimp.drr.size()) {
						Message message = new Message();
						message.what = completed;
						handler.sendMessage(message);
						break;
					} else {
						String path = "";
						try {
							path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							Bitmap bm = Bimp.revitionImageSize(path);
							//若未找到图片则退出该次循环并从列表中移除路径
							if (bm == null) {
								Message message = handler.obtainMessage(failed, path);
								message.sendToTarget();
								Bimp.drr.remove(path);
								continue;
							}
							
							// Rotates by the degree PhoneUtils reads for this path; 0 leaves the
							// bitmap as decoded.
							int deg = PhoneUtils.readPictureDegree(path);
					        if (deg != 0) {
					        	bm = BitmapUtils.rotateBitmap(bm, deg);
							}
					        
							Bimp.bmp.add(bm);//获取到缩略图
							// File name without its extension, e.g. "/a/IMG_1.jpg" gives "IMG_1";
							// a name without a dot is used whole.
							int slash = path.lastIndexOf("/");
							int dot = path.lastIndexOf(".");
							String timeStamp = path.substring(slash+1, dot > slash ? dot : path.length());
							// The current time in milliseconds becomes the saved copy's name, and
							// records maps the source name to it.
							String files = String.valueOf(System.currentTimeMillis());
							Bimp.records.put(timeStamp, files);//records 文件用于对应目录下 与缓存中的对应图片名称
							AlbumFileUtils.saveBitmap(bm, files);
							
							// Advanced only after the bitmap is added and saved, so Bimp.max
							// tracks how many entries this loop has put into bmp.
							Bimp.max++;
							Message message = new Message();
							message.what = sucessed;
							handler.sendMessage(message);
						} catch (IOException e) {
							Message message = handler.obtainMessage(failed, path);
							message.sendToTarget();
							Bimp.drr.remove(path);
						}
					}
				}
			}
		});
	}
}
