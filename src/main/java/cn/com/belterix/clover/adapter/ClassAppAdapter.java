/*
 * Binds a list of ClassApp entries to grid cells, and each cell keeps its views in a ViewHolder
 * stored as its tag. setList replaces the whole list and redraws. Set imageSize before the first
 * cells are built, because it is applied only when a cell is inflated. Unread badges read the
 * shared counters in XmppMsgController at bind time, so new counts appear only after the grid is
 * redrawn.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps grid: each cell shows the app's icon (a built-in drawable or the icon's URL) and name,
 * the unread count of the built-in apps that have one, and the progress of an app being
 * downloaded (status 1). An app without an id is an empty cell that fills the last row.
 */
public class ClassAppAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount is 0 before setList. setList stores the caller's list as it is, and
	 * getCount reads its size directly, so the list must not be null.
	 */
	private List<ClassApp> list = new ArrayList<ClassApp>();
	private int bgResid;
	/**
	 * Side of the square icon in pixels. 0 or less keeps the layout's own icon size.
	 */
	private int imageSize;

	public ClassAppAdapter(Context context) {
		this.context = context;
	}

	public void setBgResid(int bgResid) {
		this.bgResid = bgResid;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public void setList(List<ClassApp> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class_app, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.count = (TextView) convertView.findViewById(R.id.app_msg_count);
			holder.progress = (TextView) convertView.findViewById(R.id.app_progress);
			// Applied only at inflation, so changing imageSize later affects only newly inflated
			// cells.
			if (imageSize > 0) {
				holder.icon.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassApp app = list.get(position);
		// A recycled cell may still show another app's icon, name, badge, progress and background,
		// so the empty cell clears each of them.
		if (TextUtils.isEmpty(app.getId())) {
			convertView.setBackgroundResource(0);
			holder.icon.setImageDrawable(null);
			holder.name.setText(null);
			holder.count.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			return convertView;
		}
		// bgResid 0 leaves the view's current background untouched.
		if (bgResid != 0) {
			convertView.setBackgroundResource(bgResid);
		}
		// A non-zero drawable id takes priority over the icon URL.
		if (app.getResId() != 0) {
			holder.icon.setImageResource(app.getResId());
		} else {
			AppContext.getInstance().getBitmapManager().displayAppIcon(holder.icon, app.getImg());
		}
		holder.name.setText(app.getName());
		int count = unreadCount(app.getId());
		holder.count.setText(String.valueOf(count));
		holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// Status 1 shows the progress as a percentage: for example, progress 42 displays as "42%".
		// Any other status hides the label.
		if (app.getStatus() == 1) {
			holder.progress.setText(app.getProgress() + "%");
			holder.progress.setVisibility(View.VISIBLE);
		} else {
			holder.progress.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** The unread messages of the built-in apps: homework, micro-lessons and score reports. */
	private int unreadCount(String id) {
		// Ids are compared as strings. Any other id returns 0, and the badge then hides.
		if ("1000".equals(id)) {
			return XmppMsgController.zuoyCounter.get();
		} else if ("10012".equals(id)) {
			return XmppMsgController.weikCounter.get();
		} else if ("1022".equals(id)) {
			return XmppMsgController.chengjdCounter.get();
		}
		return 0;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView count;
		TextView progress;
	}
}
