/*
 * Lays out tab-like child views in a row with a fixed gap and slides a cursor, the last child,
 * under the one clicked. onMeasure gathers the visible children before the cursor into vSons on
 * the first pass only, sums their widths into this view's width and sizes the cursor to the first
 * item, storing the step distance in one. onLayout places the items side by side and installs
 * click listeners. A click reports the index to the listener and, if it differs from currIndex,
 * builds a slide with getCursorAnimation and posts it to play on the cursor.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FleafGallery extends RelativeLayout {

	// 元素个数
	private int mElementCount = 0;
	private OnItemSelectdListener onItemSelectdListener;
	// 元素间隔
	private int mInterval = 10;
	
	/**
	 * Filled on the first measure only, so children added or first shown later never join it.
	 */
	private List<View> vSons;
	private View vCursor;
	private int mWidth;
	private Animation anim;
	
	/**
	 * One slot step: first item's width plus mInterval; the cursor for slot i sits i*one from the
	 * start, e.g. 100 px items and 10 px gap give 110, so slot 2 is at 220.
	 */
	private int one;
	
	private Runnable cursorRunnable = new Runnable() {
		
		@Override
		public void run() {
			playAnimation();
		}
	};
	private int selectedIndex = 0;
	
	public FleafGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getCurrIndex() {
		return currIndex;
	}

	private void playAnimation() {
		vCursor.startAnimation(anim);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (vSons == null) {
			vSons = new ArrayList<View>();
			// Stops before the last child because that one is the cursor.
			for (int i = 0; i < getChildCount() - 1; i++) {
				if (getChildAt(i).getVisibility() == View.VISIBLE) {
					vSons.add(getChildAt(i));
				}
			}
		}
		mElementCount = 0;
		for (View v : vSons) {
			if (v.getVisibility() == View.VISIBLE) {
				mElementCount++;
			}
		}
		mWidth = 0;
		View child;
		for (int i = 0; i < mElementCount; i++) {
			child = vSons.get(i);
			mWidth += child.getMeasuredWidth() + mInterval;
		}
		// Drops the trailing gap: three 100 px items with a 10 px gap give 3*110 - 10 = 320 plus
		// horizontal padding.
		mWidth = mWidth - mInterval + getPaddingLeft() + getPaddingRight();

		// The width goes into the layout params rather than the measured size, so the parent sees
		// it on its next measure of this view.
		this.getLayoutParams().width = mWidth;
		
		// Relies on the cursor being the last child and on vSons holding at least one item.
		vCursor = getChildAt(getChildCount() - 1);
		child =vSons.get(0);
		LayoutParams p =(LayoutParams)vCursor.getLayoutParams();
		p.width=child.getMeasuredWidth();
		one=child.getMeasuredWidth()+mInterval;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View child;
		for (int i = 0; i < mElementCount; i++) {
			child = vSons.get(i);
			if (i == 0) {
				child.layout(getPaddingLeft(), getPaddingTop(),
						child.getMeasuredWidth() + getPaddingLeft(),
						child.getMeasuredHeight() + getPaddingTop());
			} else {
				// Each item is placed from the previous item's right edge, so items must be laid
				// out in index order.
				View v = vSons.get(i - 1);
				child.layout(v.getRight() + mInterval, getPaddingTop(),
						v.getRight() + mInterval + child.getMeasuredWidth(),
						child.getMeasuredHeight() + getPaddingTop());
			}
		}
		// Listeners are set again on every layout pass, replacing the earlier ones.
		for (int i = 0; i < mElementCount; i++) {
			final View child2 = vSons.get(i);
			child2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedIndex = vSons.indexOf(child2);
					if (onItemSelectdListener != null) {
						onItemSelectdListener.onItemSelected(selectedIndex);
					}
					// Clicking the already current item still notifies the listener but starts no
					// animation.
					if (currIndex != selectedIndex) {
						anim = getCursorAnimation(selectedIndex);
						// The runnable plays whatever anim holds when it runs.
						post(cursorRunnable);
					}
				}
			});
		}
		
	}
	
	/**
	 * Offset of slot 0, used as the start of slides that leave it.
	 */
	private int zero = 0; //初始默认位置
	/**
	 * Updated as soon as a slide is built, not when it finishes.
	 */
	private int currIndex = 0;//记录下当前页置位置
	/**
	 * Builds a 150 ms slide from the current slot to the selected one; pairs not listed in the
	 * switch slide by slot position.
	 */
	private Animation getCursorAnimation(int selectedIndex) {
		Animation animation = null;
		LogUtils.d("selectedIndex "+selectedIndex);
		LogUtils.d("currIndex "+currIndex);
		int two = one*2;
		int three = one*3;
		// The listed cases give the same offsets as the fallback formula, e.g. from slot 3 to 0
		// the cursor slides from 3*one to 0.
		switch (selectedIndex) {
		case 0:
			if(currIndex == 1)
				animation = new TranslateAnimation(one, 0, 0, 0);
			else if(currIndex == 2)
				animation = new TranslateAnimation(two, 0, 0, 0);
			else if(currIndex == 3)
				animation = new TranslateAnimation(three, 0, 0, 0);
			break;
		case 1:
			if(currIndex == 0)
				animation = new TranslateAnimation(zero, one, 0, 0);
			else if(currIndex == 2)
				animation = new TranslateAnimation(two, one, 0, 0);
			else if(currIndex == 3)
				animation = new TranslateAnimation(three, one, 0, 0);
			break;
		case 2:
			if(currIndex == 0)
				animation = new TranslateAnimation(zero, two, 0, 0);
			else if(currIndex == 1)
				animation = new TranslateAnimation(one, two, 0, 0);
			else if(currIndex == 3)
				animation = new TranslateAnimation(three, two, 0, 0);
			break;
		}
		// Covers targets above 2 and any pair not matched in the switch.
		if (animation == null)
			animation = new TranslateAnimation(currIndex * one, selectedIndex * one, 0, 0);
		currIndex = selectedIndex; //记录下当前页置位置
		// The cursor's real position stays at slot 0; only the kept animation offset moves it,
		// which is why each slide starts from currIndex*one.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(150);
		return animation;
	}

	public void setOnItemSelectdListener(
			OnItemSelectdListener onItemSelectdListener) {
		this.onItemSelectdListener = onItemSelectdListener;
	}

	/**
	 * Receives the index within vSons of the item clicked.
	 */
	public interface OnItemSelectdListener {
		public void onItemSelected(int position);
	}
}
