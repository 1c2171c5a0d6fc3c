/*
 * Adapter for the users who cheered a class, showing each user's name, cheer date and avatar. The
 * avatar URL is built from the shared HttpUtils host and the user id, and loading goes through the
 * app's BitmapManager.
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
import cn.com.belterix.clover.entity.ActivenessPowerUser;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 
 * 点赞记录适配器
 */
public class ActivenessClassPowerRecordAdapter extends BaseAdapter {

	/** 列表 	     */
	private List<ActivenessPowerUser> list;
	/** 上下文环境    */
	private Context mContext;
	/** 图片加载管理    */
	private BitmapManager manger;
	/** 网络请求工具    */
	private HttpUtils httpUtils;
	
	/**
	 * Formats cheer dates as year-month-day in the device's default locale.
	 */
	private SimpleDateFormat dateFormat;

	public ActivenessClassPowerRecordAdapter(Context context, List<ActivenessPowerUser> mList) {
		list = mList;
		mContext = context;
		manger = AppContext.getInstance().getBitmapManager();
		// The HTTP helper is looked up by the bean name "httpUtils". Only its host is used, to
		// build avatar URLs.
		httpUtils =  (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	}

	public void setList(List<ActivenessPowerUser> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size() ;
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
		ActivenessPowerUser item = (ActivenessPowerUser) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_activeness_power, null);
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.power_time_tv = (TextView) convertView.findViewById(R.id.power_time_tv);
			holder.user_profile_iv = (ImageView) convertView.findViewById(R.id.user_profile_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.user_name_tv.setText(item.getUname());
		// A dateline of 0 hides the date. Other values are seconds, multiplied by 1000 into
		// milliseconds for Date; for example 86400 becomes 86400000.
		if (item.getDateline() != 0L) {
			holder.power_time_tv.setVisibility(View.VISIBLE);
			holder.power_time_tv.setText(dateFormat.format(new Date(item.getDateline() * 1000L)));
		} else {
			holder.power_time_tv.setVisibility(View.GONE);
		}
		// The avatar address depends only on the current host and the user's uid.
		final String url = Constants.buildAvatarUrl(httpUtils.getHost(), String.valueOf(item.getUid()));
        manger.displayAvatarImage(url, holder.user_profile_iv);
		return convertView;
	}
	
	static class ViewHolder {
		/**  用户名 */
		TextView user_name_tv;
		/**  赞时间 */
		TextView power_time_tv;
		/**  头像 */
		ImageView user_profile_iv;
		
	}

}
