/*
 * Shows the current exam's questions as a numbered grid in a popup that slides up over the parent
 * view and slides back down before closing. getView builds the grid from AppContext's exam items;
 * initstatistics sets a summary line and the show flag, which the adapter reads when it binds each
 * cell to decide on answer colouring. Tapping a number forwards its position to the listener and
 * closes the menu.
 */
package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.manager.dto.ExamCourseDTO;

import java.util.List;

public class ExamMenu extends PopupWindowHelper {
	private AdapterView.OnItemClickListener mItemClickListener;
	ExamMenuAdapter mAdapter;
	GridView mGrid;
	TextView statisticsTv;
	View container;
	Animation animHide;
	Animation animShow;
	boolean show;

	public ExamMenu(Context context, View parent) {
		super(context, parent);
	}

	/**
	 * Tapping the container, the back button or the statistics line all run the same animated
	 * dismiss.
	 */
	@Override
	public View getView() {
		View view = View.inflate(mContext, R.layout.menu_exam, null);
		View.OnClickListener dismissAction = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		container = view.findViewById(R.id.container);
		container.setOnClickListener(dismissAction);
		view.findViewById(R.id.back).setOnClickListener(dismissAction);
		List<ExamCourseDTO> datas=AppContext.getInstance().getExamItems();
		statisticsTv = (TextView) view.findViewById(R.id.statistics);
		statisticsTv.setOnClickListener(dismissAction);
		mGrid = (GridView) view.findViewById(R.id.menu_grid);
		mAdapter = new ExamMenuAdapter((Activity) mContext);
		mGrid.setAdapter(mAdapter);
	    mAdapter.setList(datas);
		return view;
	}

	/**
	 * Slides the content down by its own height over 300 ms; the popup window closes only in the
	 * end callback, so it stays open until the slide finishes.
	 */
	private Animation getDismissAnim() {
		if (animHide == null) {
			animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			animHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					popupWindow.dismiss();
				}
			});
			animHide.setDuration(300);
		}
		return animHide;
	}

	/**
	 * The reverse of the dismiss slide: starts one full height below and moves into place.
	 */
	private Animation getShowAnim() {
		if (animShow == null) {
			animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animShow.setDuration(300);
		}
		return animShow;
	}

	/**
	 * Needs statisticsTv, so getView must have run first. With 10 items, 4 right, 3 wrong and 1
	 * unsure, noAnswer is 2 and the answered figure is 8. Cells already bound keep their colours
	 * until refreshData is called.
	 */
	public void initstatistics(int right, int wrong, int unSure, boolean show){
		this.show = show;
		if(show){
			int sum = AppContext.getInstance().getExamItems().size();
			int noAnswer = sum - right - wrong - unSure;
			statisticsTv.setText(Html.fromHtml(mContext.getString(R.string.exam_statistics,
					right, wrong, sum-noAnswer, noAnswer)));
		} else {
			statisticsTv.setVisibility(View.GONE);
		}
	}

	boolean isEmpty(String source) {
		return "".equals(source) || "null".equals(source);
	}

	public void refreshData() {
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mItemClickListener = l;
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
		container.startAnimation(getShowAnim());
	}

	@Override
	public void dismiss() {
		container.startAnimation(getDismissAnim());
	}

	static class ViewHolder {
		TextView tv;
	}

	private class ExamMenuAdapter extends ArrayListAdapter<ExamCourseDTO> {

		public ExamMenuAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,	ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_menu_exam, null);
				holder.tv = (TextView) convertView.findViewById(R.id.select_exam);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv.setText(""+(position+1));
			ExamCourseDTO exam=mList.get(position);
			// Colouring needs show on and a non-empty success that parses as an int: 1 is green, 2
			// is grey or blue when the standard answer is non-empty, anything else red; otherwise
			// grey.
			if(!TextUtils.isEmpty(exam.getSuccess())&&show){
				int r=Integer.parseInt(exam.getSuccess());
				if(r==1){
					holder.tv.setBackgroundColor(0xff00ff00);
				}else if(r==2){
					 holder.tv.setBackgroundColor(0xffcccccc);
					 if(!TextUtils.isEmpty(exam.getStdAnswer().toString())){
						 holder.tv.setBackgroundColor(0xff0000ff);
					 }
				}else{
					holder.tv.setBackgroundColor(0xffff0000);
				}
			}else{
			holder.tv.setBackgroundColor(0xffcccccc);
			}
			
			holder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener a tap does nothing, not even dismiss; the grid goes in as
					// the parent and the view id as the row id.
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(mGrid, null, position,v.getId());
						dismiss();
					}
				}
			});
			return convertView;
		}

	}
}
