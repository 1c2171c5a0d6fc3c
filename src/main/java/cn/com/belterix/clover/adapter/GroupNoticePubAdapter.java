/*
 * Lays out one grid cell per attachment in a fixed order: pictures, files, server attachments,
 * then the add cell. The index ranges are recomputed on every getView from the sizes of Bimp.bmp,
 * filepaths and OnlineFile. The picture state lives in static Bimp fields: drr holds the picked
 * paths, bmp the decoded thumbnails, and max the number of paths already decoded. update runs the
 * decoding on a pool thread and reports through handler on the thread that created the adapter;
 * the handler shows a toast for each dropped path and redraws.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.FoxToast;

import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.OnlineFile;
import com.media.FoxMedia;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import com.utils.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * The attachment grid of a publish form: the picked pictures (Bimp), the picked files, the
 * attachments already on the server (OnlineFile), then the add cell. Files and server attachments
 * carry a delete mark; a removed server attachment goes to OnlineFile's remove list.
 * update() decodes the pictures added to Bimp.drr in the background, as the picture grid does.
 */
public class GroupNoticePubAdapter extends BaseAdapter {

	/**
	 * Message codes for handler. MSG_FAILED carries the dropped path as obj.
	 */
	private static final int MSG_DECODED = 1;
	private static final int MSG_FAILED = -1;

	private Context context;
	private List<ClassFilePathDTO> filepaths;
	/** 1 after the camera or the album returned; kept for the screens that set it. */
	private int action;

	public GroupNoticePubAdapter(Context context, List<ClassFilePathDTO> filepaths) {
		this.context = context;
		this.filepaths = filepaths;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	/** Decodes the pictures of Bimp.drr that have no thumbnail yet, then redraws the grid. */
	public void update() {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// max indexes the first undecoded path and advances only on success. A failed path
				// is removed instead, so the next path moves into the same index and the loop
				// still terminates.
				while (Bimp.max < Bimp.drr.size()) {
					String path = Bimp.drr.get(Bimp.max);
					try {
						Bitmap bm = Bimp.revitionImageSize(path);
						if (bm == null) {
							Bimp.drr.remove(path);
							handler.obtainMessage(MSG_FAILED, path).sendToTarget();
							continue;
						}
						int degree = PhoneUtils.readPictureDegree(path);
						if (degree != 0) {
							bm = BitmapUtils.rotateBitmap(bm, degree);
						}
						Bimp.bmp.add(bm);
						// The upload reads the pictures back from this folder.
						String name = path.substring(path.lastIndexOf("/") + 1);
						if (name.lastIndexOf(".") > 0) name = name.substring(0, name.lastIndexOf("."));
						// The cache file is named after the current time in milliseconds.
						String cacheName = String.valueOf(System.currentTimeMillis());
						Bimp.records.put(name, cacheName);
						AlbumFileUtils.saveBitmap(bm, cacheName);
						Bimp.max++;
					} catch (IOException e) {
						Bimp.drr.remove(path);
						handler.obtainMessage(MSG_FAILED, path).sendToTarget();
					}
				}
				// Sent once after the loop even when nothing new was decoded, so the grid always
				// redraws.
				handler.sendEmptyMessage(MSG_DECODED);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FAILED) {
				FoxToast.showException(context,
						String.format(context.getString(R.string.class_picture_unexist), msg.obj.toString()), 1000);
			}
			// Both message kinds redraw, so after a failure the grid also shows the shortened
			// list.
			notifyDataSetChanged();
		}
	};

	@Override
	public int getCount() {
		// One extra cell for the add button, which is always last.
		return Bimp.bmp.size() + filepaths.size() + OnlineFile.getSize() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_notice_pub, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_pub_item);
		TextView name = (TextView) convertView.findViewById(R.id.tv_pub_item_name);
		View delete = convertView.findViewById(R.id.iv_pub_item_delete);
		int pictures = Bimp.bmp.size();
		int files = filepaths.size();
		// For example, with 2 pictures, 1 file and 3 server attachments, cells 0–1 are pictures, 2
		// is the file, 3–5 are server attachments and 6 is the add cell (getCount 7).
		if (position < pictures) {
			image.setImageBitmap(Bimp.bmp.get(position));
			name.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		} else if (position < pictures + files) {
			final ClassFilePathDTO file = filepaths.get(position - pictures);
			image.setImageBitmap(UIhelper.getFileBm(context, file.getSuffix()));
			name.setVisibility(View.VISIBLE);
			name.setText(file.getName());
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by object, so the shift in positions after removal does not matter.
					filepaths.remove(file);
					notifyDataSetChanged();
				}
			});
		} else if (position < getCount() - 1) {
			// index is fixed when the cell is bound. The redraw after a delete rebinds the shifted
			// cells with their new indices.
			final int index = position - pictures - files;
			FoxMedia media = OnlineFile.get(index);
			// Without a suffix, the extension is taken from the file name.
			String ext = StringUtils.isEmpty(media.getSuffix()) ? FileUtils.getExt(media.getFileName()) : media.getSuffix();
			image.setImageBitmap(UIhelper.getFileBm(context, ext));
			name.setVisibility(View.VISIBLE);
			name.setText(media.getFileName());
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnlineFile.remove(index);
					notifyDataSetChanged();
				}
			});
		} else {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
			name.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
		return convertView;
	}
}
