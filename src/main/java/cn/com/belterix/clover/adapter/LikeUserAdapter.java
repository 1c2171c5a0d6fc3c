/*
 * Shows the likers in a row layout shared with the contact list, each with a round avatar loaded
 * from the server host and the user's uid. The list shown is a private copy made by setList, so
 * the caller's later changes appear only after the next setList.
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
import cn.com.belterix.clover.entity.LikeUser;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the users who liked an item: avatar and name.
 */
public class LikeUserAdapter extends BaseAdapter {

	private Context mContext;
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private List<LikeUser> mList = new ArrayList<LikeUser>();

	public LikeUserAdapter(Context context, HttpUtils httpUtils) {
		mContext = context;
		this.httpUtils = httpUtils;
		// The image loader comes from the app singleton, while the host is read from httpUtils on
		// every row.
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/** Shows a copy of the list. */
	public void setList(List<LikeUser> list) {
		mList = new ArrayList<LikeUser>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_conversation_contact_child, parent, false);
		}
		LikeUser user = mList.get(position);
		((TextView) convertView.findViewById(R.id.view_item_contact_child_tv)).setText(user.getName());
		ImageView avatar = (ImageView) convertView.findViewById(R.id.view_item_contact_child_icon);
		// The avatar URL is rebuilt for each row, so a changed host is picked up at the next
		// redraw.
		bitmapManager.displayRoundImage(Constants.buildAvatarUrl(httpUtils.getHost(), user.getUid()), avatar,
				R.drawable.default_avatar);
		return convertView;
	}
}
