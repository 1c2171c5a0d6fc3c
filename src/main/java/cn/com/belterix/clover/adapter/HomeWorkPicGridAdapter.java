/*
 * Shows one thumbnail per attachment, building each URL from the server host and the attachment's
 * resource id. The host is read once in the constructor. Taps are forwarded to a listener that the
 * screen sets. setGrid swaps the list by reference and redraws; a null list is allowed and shows
 * nothing.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.HttpUtils;

import java.util.ArrayList;

/**
 * Thumbnails of a homework's (or a work's) pictures; a tap reports the picture's index.
 */
public class HomeWorkPicGridAdapter extends BaseAdapter {

	public interface ItemClickListener {
		void onImgClick(View view, int position);
	}

	private Context context;
	private ArrayList<HomeWorkAttachDTO> grid = new ArrayList<HomeWorkAttachDTO>();
	private ItemClickListener listener;
	private String host;

	public HomeWorkPicGridAdapter(Context context) {
		this.context = context;
		this.host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
	}

	public void setGrid(ArrayList<HomeWorkAttachDTO> grid) {
		this.grid = grid;
		notifyDataSetChanged();
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return grid == null ? 0 : grid.size();
	}

	@Override
	public Object getItem(int position) {
		return grid.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cells are reused as they come, and since no holder is kept, the image view is looked up
		// on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_pic_grid, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_hw_pic);
		String url = Constants.buildThumbPictureUrl(host, grid.get(position).getResourceId());
		AppContext.getInstance().getBitmapManager().displayImage(url, image);
		// A new listener per bind captures this call's position, so a reused cell reports its
		// current index. listener is read at tap time, so setListener may come after the grid is
		// shown; with none set, a tap does nothing.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onImgClick(v, position);
				}
			}
		});
		return convertView;
	}
}
