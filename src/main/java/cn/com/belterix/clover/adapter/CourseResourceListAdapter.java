/*
 * Binds class files to item_course_resource rows, each showing a name, an optional date, a VIP
 * badge, an icon chosen by suffix and an action button. getView first checks local storage through
 * isExist, which can record a save path and mark the item as status 1. It then labels the button
 * from the item's status. A tap on the button hands that row's item to the listener set through
 * setButtonImtemClickListener, and setList and clearAdapter replace the rows and refresh the list.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseResourceListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * setList copies the caller's elements into this list, so later changes to the caller's list
	 * stay hidden until setList is called again.
	 */
	private List<ClassFileDTO> sortListData = new ArrayList<ClassFileDTO>();
	private ButtonImtemClickListener buttonImtemClickListener;
	private LongClick longClick;

	private LayoutInflater mInflater;

	public CourseResourceListAdapter(Context ctx) {
		AppContext.getInstance().getBitmapManager();
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		fileDesStr = mContext.getResources().getString(R.string.tv_file_des);
	}

	@Override
	public int getCount() {
		return sortListData.size();
	}

	@Override
	public Object getItem(int idx) {
		return sortListData.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolderItem viewHolder = null;

		// Recycled views keep their holder in the tag, so only the fields set below replace what
		// the reused row showed before.
		final ClassFileDTO classFile = sortListData.get(position);
		if (convertView != null) {
			viewHolder = (ViewHolderItem) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_course_resource,
					null);
			viewHolder = new ViewHolderItem();
			viewHolder.tv_file_name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			viewHolder.tv_file_desc = (TextView) convertView
					.findViewById(R.id.tv_file_desc);
			viewHolder.tv_file_time = (TextView) convertView
					.findViewById(R.id.tv_file_time);
			viewHolder.btn_load = (Button) convertView
					.findViewById(R.id.btn_load);
			viewHolder.iv_sort_icon = (ImageView) convertView
					.findViewById(R.id.iv_sort_icon);
			viewHolder.tv_file_size = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			viewHolder.iv_isvip = (ImageView) convertView.findViewById(R.id.iv_isvip);
			convertView.setTag(viewHolder);
		}

		boolean isOnlineDoc = classFile.isOnline();
		
		
		// Online items show the bare name; others get the suffix appended, e.g. "notes" and "pdf"
		// give "notes.pdf".
		if (isOnlineDoc) {
			viewHolder.tv_file_name.setText(classFile.getResName());
		} else {
			viewHolder.tv_file_name.setText(classFile.getResName() + "."
					+ classFile.getSuffix());
		}

		// The dateline is read as seconds and multiplied by 1000 for milliseconds, e.g. "1500"
		// becomes 1500000. A non-numeric string makes Long.valueOf throw NumberFormatException.
		if (classFile.getDateline() != null) {
			String dateStr = DateUtils.getDateToStr(Long.valueOf(classFile
					.getDateline()) * 1000);
			viewHolder.tv_file_time.setText(dateStr);
		}
		viewHolder.tv_file_size.setVisibility(View.GONE);
		viewHolder.tv_file_desc.setVisibility(View.GONE);

		if (classFile.getIsVip() == 1) {
			viewHolder.iv_isvip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_isvip.setVisibility(View.GONE);
		}
		
		// A file found on disk sets the status to 1 and the label to "see". The DTO itself is
		// changed, so the status stays 1 on later binds.
		if (isExist(classFile)) {
			classFile.setNotityStatus(1);
			viewHolder.btn_load.setText(R.string.classfile_see);
		}

		// Status 0 picks "see" or "download" by whether the item is online, and status 2 shows the
		// downloading label. Status 1 is labelled only by the branch above.
		if (classFile.getNotityStatus() == 0) {
			if (isOnlineDoc) {
				viewHolder.btn_load.setText(R.string.classfile_see);
			} else {
				viewHolder.btn_load.setText(R.string.classfile_download);
			}
		}
		if (classFile.getNotityStatus() == 2) {
			viewHolder.btn_load.setText(R.string.classfile_downloading);
		}
		// A new listener is made on each bind and captures this row's item, so a recycled button
		// reports the item it now shows. With no listener set, taps do nothing.
		viewHolder.btn_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonImtemClickListener != null) {
					buttonImtemClickListener.onclick(v, classFile);
				}
			}
		});

		viewHolder.iv_sort_icon.setImageBitmap(UIhelper.getFileBm(mContext,
				classFile.getSuffix()));
		return convertView;
	}

	static class ViewHolderItem {
		private Button btn_load;
		private ImageView iv_sort_icon, iv_isvip;
		private TextView tv_file_name, tv_file_time, tv_file_desc,
				tv_file_size;
	}

	public synchronized void clearAdapter() {
		sortListData.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored and the current rows stay; otherwise the rows are replaced and
	 * the view refreshed.
	 */
	public synchronized void setList(List<ClassFileDTO> mListData) {
		if (mListData != null) {
			this.sortListData.clear();
			sortListData.addAll(mListData);
			this.notifyDataSetChanged();
		}
	}

	public void setButtonImtemClickListener(
			ButtonImtemClickListener buttonImtemClickListener) {
		this.buttonImtemClickListener = buttonImtemClickListener;
	}

	public static interface ButtonImtemClickListener {
		public void onclick(View v, ClassFileDTO classFile);
	}

	public void setOnLookUpClickListener(
			ButtonImtemClickListener buttonImtemClickListener) {
	}

	private String fileDesStr;
	/**
	 * 判断文件是否已经被下载到手机
	 * 
	 * @param classFileDTO
	 *            ： 远程文件信息对象
	 */
	private boolean isExist(ClassFileDTO classFileDTO) {
		// The path is the directory from Constants plus id and suffix, e.g. id 42 with "pdf" gives
		// buildFilePath() + "42.pdf". When that file exists, the path is stored on the DTO as its
		// save path.
		String filePath = Constants.buildFilePath() + classFileDTO.getId()
				+ "." + classFileDTO.getSuffix();
		File file = new File(filePath);
		if (file.exists()) {
			classFileDTO.setSavePath(filePath);
			return true;
		}
		return false;
	}

	public static interface LongClick {
		public void click(ClassFileDTO classFile);
	}

	public void setLongClick(LongClick longClick) {
		this.longClick = longClick;
	}
}
