/*
 * Shows online-disk folders and files in a list whose row behaviour depends on pageType. When
 * pageType is 2, rows offer a select button in edit mode. Any other page type checks whether each
 * file already exists under savePath, colours it accordingly and exposes a function area.
 * Selection lives on the beans themselves: row taps toggle it, leaving edit mode clears it, and
 * getSelectedItem gathers it. Taps are reported through the optional ClickListener.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;

import com.tools.FileUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineDiskFileAdapter extends BaseAdapter{
	
	private List<OnlineDiskFileBean> mItems = new ArrayList<OnlineDiskFileBean>();
	private Context mContext;
	/**
	 * Only changes row rendering when pageType is 2.
	 */
	private boolean editMode = false;
	private ClickListener listener;
	/**
	 * A value of 2 selects the choose-button layout; every other value selects the local-copy and
	 * function-area layout.
	 */
	private int pageType;
	/**
	 * Directory that isExist searches for an already saved copy of each file.
	 */
	private String savePath;

	public OnlineDiskFileAdapter(Context context,int pageType, String savePath) {
		this.mContext = context;
		this.pageType = pageType;
		this.savePath = savePath;
	}
	
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Turning edit mode off resets every bean's flag, so a later getSelectedItem returns an
		// empty list.
		if(!editMode){
			for (OnlineDiskFileBean bean : mItems) {
				bean.setSelected(false);;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 获取选中项
	 * @return
	 */
	public List<OnlineDiskFileBean> getSelectedItem(){
		// Builds a new list, but the beans in it are the same objects held in mItems.
		List<OnlineDiskFileBean> list = new ArrayList<OnlineDiskFileBean>();
		for (OnlineDiskFileBean bean : mItems) {
			if(bean.isSelected()){
				list.add(bean);
			}
		}
		return list;
	}

	public void setList(List<OnlineDiskFileBean> list) {
		// Stores the reference as given; getCount tolerates null, but setEditMode and
		// getSelectedItem iterate mItems and therefore expect a non-null list.
		this.mItems = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean, so callers must look the bean up in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.online_disk_file_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_file_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_file_time);
			
			holder.size = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			
			holder.choose = (Button) convertView
					.findViewById(R.id.rb_choose);
			holder.ll_function = (LinearLayout) convertView.findViewById(R.id.ll_function);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OnlineDiskFileBean item = mItems.get(position);
		
	
		// Folders hide the size and show the folder name with scrq. Files show the formatted size
		// and their name, and prefer xqrq over scrq. For example, an empty xqrq falls back to
		// scrq.
		if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())){
			holder.size.setVisibility(View.GONE);
			holder.name.setText(item.getFolderName());
			holder.time.setText(item.getScrq());
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_onlinedisk_folder));
		} else{
			holder.size.setVisibility(View.VISIBLE);
			holder.name.setText(item.getFileName());
			String fileSize = FileUtils.formatFileSize(item.getFileSize());
			holder.size.setText(fileSize);
			String xqrq = item.getXqrq();
			if(!StringUtils.isEmpty(xqrq)){
				holder.time.setText(xqrq);
			} else {
				holder.time.setText(item.getScrq());
			}
			
			holder.icon.setImageBitmap(UIhelper.getFileBm(mContext, item.getFileType()));
		}
			// The select/function visibility is decided again on every bind, so recycled rows do
			// not carry the other mode's widgets.
			if(pageType == 2) {
				holder.ll_function.setVisibility(View.GONE);
				if(editMode){
					holder.choose.setVisibility(View.VISIBLE);
					holder.choose.setSelected(item.isSelected());
					// A fresh listener is attached on each bind so it captures this row's item. It
					// flips the bean and the button together, then reports the new state.
					holder.choose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean isSelected = !item.isSelected();
							item.setSelected(isSelected);
							holder.choose.setSelected(isSelected);
							if(null != listener) listener.onChooseBtnClick(isSelected);
						}
					});
				}else{
					holder.choose.setVisibility(View.GONE);
				}
			} else {
				// Runs a disk check on every bind. A hit marks the bean as downloaded, records its
				// local path and colours the name blue; a miss resets both flags and the colour.
				if(isExist(item)){
					item.setDown(true);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.blue));
				}else{
					item.setDown(false);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
				}
				holder.ll_function.setVisibility(View.VISIBLE);
				holder.ll_function.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hands the listener the bean, its row position and the tapped view.
						if(null != listener) listener.onFunctionBtnClick(item, position,v);
					}
				});
			}

		return convertView;
	}
	
	/**
	 * Builds savePath + separator + fileName, for example "/sdcard/disk" and "a.pdf" give
	 * "/sdcard/disk/a.pdf". The path is stored on the bean only when the file exists.
	 */
	private boolean isExist(OnlineDiskFileBean item){
		String filePath = savePath + File.separator + item.getFileName();
		File file = new File(filePath);
		if(file.exists()){
			item.setFilepath(filePath);
			return true;
		}
		return false;
	}

	static private class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView time;
		private TextView size;
		private Button choose;
		private LinearLayout ll_function;
	}

	public void setClickListener(ClickListener listener){
		this.listener = listener;
	}

	/**
	 * Callbacks for row taps; both are skipped when no listener has been set.
	 */
	public interface ClickListener{
		/**
		 * 勾号按钮点击
		 * @param selected
		 */
		void onChooseBtnClick(boolean selected);
		
		/**
		 * Fired from the function area on pages other than the select page.
		 */
		void onFunctionBtnClick(OnlineDiskFileBean item, int position,View view);
	}
}
