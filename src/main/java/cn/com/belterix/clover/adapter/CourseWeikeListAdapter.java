/*
 * Shows WeiKeDTO items as rows with a name, a resource name, a click count, a VIP badge and a
 * cover image. setList replaces the rows, and getView reuses each row's holder. getView then hands
 * the shared bitmap manager a thumbnail URL that Constants builds from the item's resource id,
 * using the HttpUtils bean fetched once at construction.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class CourseWeikeListAdapter extends BaseAdapter {
	private List<WeiKeDTO> datas = new ArrayList<WeiKeDTO>();
	private Context ctx;
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	
	public CourseWeikeListAdapter(Context ctx) {
		this.ctx = ctx;
		// The bean is looked up by name once and reused for every thumbnail URL.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * The argument must not be null, because addAll is called on it. Its elements are copied, so
	 * the caller's list can change without affecting the rows.
	 */
	public void setList(List<WeiKeDTO> datas) {
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_course_weike, null);
			holder = new ViewHolder();
			holder.tv_resource_name = (TextView) convertView.findViewById(R.id.tv_resource_name);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_clicks = (TextView) convertView.findViewById(R.id.tv_clicks);
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.iv_isvip = (ImageView) convertView.findViewById(R.id.iv_isvip);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WeiKeDTO weike = (WeiKeDTO) getItem(position);
		
		holder.tv_name.setText(weike.getName());
		holder.tv_resource_name.setText(weike.getResourceName());
		// The click count is passed as a format argument to the weike_clicks string resource.
		holder.tv_clicks.setText(ctx.getString(R.string.weike_clicks, weike.getClicks()));
		if(weike.getIsVip() == 1) {
			holder.iv_isvip.setVisibility(View.VISIBLE);
		}else {
			holder.iv_isvip.setVisibility(View.GONE);
		}
		// The resource id is turned into a string for the URL. The image is requested on every
		// bind, including for recycled rows.
		String url = Constants.buildVideoThumbnailUrl(httpUtils,
				String.valueOf(weike.getResourceId()));
		bitmapManager.displayImage(url, holder.iv_cover);
		return convertView;
	}
	
	static class ViewHolder {
		private TextView tv_name;
		private TextView tv_resource_name;
		private TextView tv_clicks;
		private ImageView iv_cover,iv_isvip;
	}
}
