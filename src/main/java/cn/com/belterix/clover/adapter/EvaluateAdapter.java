/*
 * Shows behaviour evaluation entries, each with a name, a signed score and an icon. The list is
 * kept by reference, not copied. For each row, getView builds a FoxBitmap from the item's resource
 * name, path and suffix. Constants combines it with the base URL given at construction into a
 * thumbnail URL, which goes to the shared bitmap manager.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.BehaviorEvaluateItem;

import com.media.FoxBitmap;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {
	
	
	private Context mContext;
	private List<BehaviorEvaluateItem> list;
	private String baseUrl;
	
	public EvaluateAdapter(Context mContext, List<BehaviorEvaluateItem> list, String baseUrl) {
		super();
		this.mContext = mContext;
		// Stored as given, so changes the caller makes to this list show after
		// notifyDataSetChanged; a null list yields no rows.
		this.list = list;
		this.baseUrl = baseUrl;
	}
	
	/**
	 * Swaps in the new list reference. Passing null empties the view, because getCount then
	 * returns 0.
	 */
	public void setList(List<BehaviorEvaluateItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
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
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_behavior_evaluate, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.view_icon);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BehaviorEvaluateItem item = list.get(position);
		holder.tvContent.setText(item.getbName());
		// Positive scores are shown with an explicit "+", e.g. 3 becomes "+3", in the header
		// colour. Negative scores already carry their "-" and are shown in red. A score of 0
		// clears the text on the row.
		if(item.getScore() > 0) {
			holder.tvNumber.setTextColor(mContext.getResources().getColor(R.color.view_header_bg_color));
			holder.tvNumber.setText("+"+item.getScore());
		} else if(item.getScore() < 0) {
			holder.tvNumber.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.tvNumber.setText(item.getScore()+"");
		} else {
			holder.tvNumber.setText("");
		}
		// A new FoxBitmap per bind carries the item's name, path and suffix for
		// buildThumbPictureUrl, which combines them with baseUrl.
		FoxBitmap foxBitmap=new FoxBitmap();
		foxBitmap.setResName(item.getResName());
		foxBitmap.setResPath(item.getResPath());
		foxBitmap.setThumbSuffix(item.getResSuffix());
		String url = Constants.buildThumbPictureUrl(baseUrl, foxBitmap);
		AppContext.getInstance().getBitmapManager().displayImage(url,
				holder.icon);
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView tvContent;
		TextView tvNumber;
	}
}
