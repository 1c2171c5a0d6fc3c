/*
 * Binds a list of vote users to list rows, each showing the user's name and avatar with the state
 * icon always hidden. setDatas swaps in a new list and refreshes. getView reuses cached row views
 * and wires a tap on the photo to UIhelper.toSinature with that user's uid, role and name.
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
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.NoticeVoteUserBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import java.util.List;

/**
 * 通知投票对象的查看结果详情的adapter
 *
 */
public class NoticeVoteUserAdapter extends BaseAdapter {

	private List<NoticeVoteUserBean.UsersBean> datas;
	private Context mContext;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	
	public NoticeVoteUserAdapter(Context c){
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}
	
	/**
	 * Keeps the caller's list by reference rather than copying it; a null or empty list simply
	 * gives zero rows through getCount.
	 */
	public void setDatas(List<NoticeVoteUserBean.UsersBean> datas){
		this.datas = datas ;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return CollectionUtils.isEmpty(datas)?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes datas directly, so callers must pass a position below getCount() on a non-null
		// list.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// Only a freshly inflated row looks up its child views; recycled rows reuse the HolderView
		// stored in the tag.
		if(null == convertView){
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.item_tweet_detail_stu_notice, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		holder.tvName.setText(datas.get(position).getName());
		// Hidden on every bind, so a recycled row can never show the icon.
		holder.imgState.setVisibility(View.GONE);
		holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The listener reads datas when the tap happens, not when the row was bound, so after
		// setDatas the same position resolves against the new list.
		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.toSinature(mContext, String.valueOf(datas.get(position).getUid()), datas.get(position).getRole(), datas.get(position).getName());
			}
		});
		// The avatar URL is built from the server host plus the user's uid, so no per-row image
		// URL is needed in the bean.
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),String.valueOf(datas.get(position).getUid())), holder.ivPhoto);
		return convertView;
	}
	
	static class HolderView{
		private TextView tvName;	//名字
		private ImageView imgState;	//阅读抄送、反馈
		private ImageView ivPhoto;
	}
}
