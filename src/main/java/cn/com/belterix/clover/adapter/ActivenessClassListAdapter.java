/*
 * Adapter for a list of classes, showing each class's name, activeness percent, rank and a cheer
 * button. Tapping a row opens ActivenessWeekDetailView for that classId. Tapping the cheer button,
 * when a listener is set and the class is not yet supported, plays a hint animation and reports
 * the classId to the listener. freshItem then takes an updated item, copies its rank and percent
 * into the matching entries, marks them supported and re-sorts the list by percent, highest first.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.view.ActivenessWeekDetailView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 班级活跃度适配器
 */
public class ActivenessClassListAdapter extends BaseAdapter {
	/** 班级数据列表  */
	private List<ActivenessClassItem> list;
	/** 上下文环境  */
	private Context mContext;
	/**  布局填充器 */
	private LayoutInflater inflater;
	
	/**
	 * 设置按钮监听
	 * 
	 */
	private ButtonItemClickListener listener;

	/**
	 * Keeps the caller's list reference, which may be null; getCount then reports 0.
	 */
	public ActivenessClassListAdapter(Context context, List<ActivenessClassItem> mList) {
		list = mList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 更新点赞后的班级数据并按活跃度重新排序
	 */
	public void freshItem(ActivenessClassItem item) {
		// Does nothing for a null or empty list, including skipping the sort.
		if(this.list == null || this.list.size() == 0){
			return;
		}
		for (ActivenessClassItem t : this.list) {
			// Every entry with a matching classId is updated, so duplicate entries all become
			// supported.
			if(item.getClassId() == t.getClassId()){
				t.setOrder(item.getOrder());
				t.setPrecent(item.getPrecent());
				t.setIsSupport(true);
			}
		}
		
		// Sorts in descending order. Example: percents 12.5 and 40.0 end up as 40.0 then 12.5.
		Collections.sort(this.list, new Comparator<ActivenessClassItem>() {

			@Override
			public int compare(ActivenessClassItem lhs, ActivenessClassItem rhs) {
				return rhs.getPrecent().compareTo(lhs.getPrecent());
			}
		});
		
		this.notifyDataSetChanged();
	}
	
	public void setList(List<ActivenessClassItem> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ActivenessClassItem item = (ActivenessClassItem) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_class_activeness_info, null);
			holder.clazzNameTv = (TextView) convertView.findViewById(R.id.class_name_tv);
			holder.clazzActivenessTv = (TextView) convertView.findViewById(R.id.class_activeness_percent_tv);
			holder.clazzRankTv = (TextView) convertView.findViewById(R.id.week_rank_num_tv);
			holder.cheerHintTv = (TextView) convertView.findViewById(R.id.activeness_cheer_hint_tv);
			holder.cheerBt = (Button) convertView.findViewById(R.id.activeness_cheer_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The click listeners are replaced on every bind so that a recycled row acts on the item
		// at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivenessWeekDetailView.class);
				intent.putExtra("classId", item.getClassId());
				mContext.startActivity(intent);
			}
		});
		
		holder.cheerBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				//如果未点赞 则能获取事件
				if(listener != null && !item.getIsSupport())
				{
					//显示动画
					AnimationSet animations = new AnimationSet(true);
					// Moves the hint up by half its own height over 500 ms while fading it from
					// 0.5 to full opacity over 1000 ms.
					TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
							TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
					translate.setDuration(500);
					animations.addAnimation(translate);
					AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
					alpha.setDuration(1000);
					animations.addAnimation(alpha);
					// Looks the hint up through the button's parent, so the hint view must sit in
					// the same parent as the button.
					final View tipTV = ((View)v.getParent()).findViewById(R.id.activeness_cheer_hint_tv);
					animations.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							tipTV.setVisibility(View.GONE);
						}
					});
					tipTV.setVisibility(View.VISIBLE);
					tipTV.startAnimation(animations);
					// The listener is notified right away, without waiting for the animation to
					// finish.
					listener.onSupportButtonClick(item.getClassId());
				}
			}
		});

		holder.clazzNameTv.setText(item.getClassName());
		double curPercent = item.getPrecent();
		// Values above 100 are shown as 100. Example: 130.0 displays "100.00", while 87.654
		// displays "87.65".
		if (curPercent > 100) {
			curPercent = 100;
		}
		String percentStr = String.format("%.2f", curPercent);
		holder.clazzActivenessTv.setText(percentStr);
		holder.clazzRankTv.setText(String.valueOf(item.getOrder()));
		// Hidden on every bind so that a recycled row does not show a hint left over from an
		// earlier animation.
		holder.cheerHintTv.setVisibility(View.GONE);
		//若已点赞
		if(item.getIsSupport())
		{
			// The selected state together with the label marks a class that has already been
			// cheered.
			holder.cheerBt.setSelected(true);
			holder.cheerBt.setText(R.string.already_powered);
		}
		else
		{
			holder.cheerBt.setSelected(false);
			holder.cheerBt.setText(R.string.string_power);
		}

		return convertView;
	}

	static class ViewHolder {
		/** 班级名称  */
		TextView clazzNameTv;
		/** 班级活跃度  */
		TextView clazzActivenessTv;
		/** 班级本周排名  */
		TextView clazzRankTv;
		/** 提示添加做活跃度  */
		TextView cheerHintTv;
		/** 点赞  */
		Button cheerBt;
		
	}
		
	public void setButtonItemClickListener(ButtonItemClickListener listener){
		this.listener = listener;
	}
	
	public interface ButtonItemClickListener{
		void onSupportButtonClick(long classId);
	}

}
