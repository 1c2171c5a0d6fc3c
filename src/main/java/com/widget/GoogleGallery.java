/*
 * Arranges its child image views in a grid whose shape depends on how many are visible: one to
 * three in one row, four as a 2x2 grid, five or more in rows of three. onMeasure gathers the
 * children once, counts the visible ones and derives the cell size and total height from the
 * measured width, paddings and picInterval. onLayout then places the first picCount children using
 * the values onMeasure stored, so it depends on a prior measure pass. A lone picture takes its
 * height from its drawable's aspect ratio, capped at two fifths of the window height.
 */
package com.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.tools.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自适应自定义布局
 */
public class GoogleGallery extends RelativeLayout {
	
	private int picInterval = 5;
	private int width;
	private int height;
	private int picWidth;
	private int picHeight;
	private int picCount = 0;
	private int paddingLeft;
	private int paddingTop;
	private int paddingBottom;
	private int paddingRight;
	private int maxHeight;
	private int picFirstRowWidth;
	private int picFirstRowHeight;
	private int scaleH;
	
	/**
	 * Width-to-height ratio of non-square cells: height = width / 1.33.
	 */
	public static final float picRate = 1.33F;
	public static final String TAG = "GoogleGallery";
	
	private List<View> pictures;
	
	public GoogleGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public GoogleGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public GoogleGallery(Context context) {
		super(context);
		init(context, null);
	}
	
	private void init(Context context, AttributeSet attrs) {
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomUI);
		// Reads CustomUI attribute index 12 as a pixel size, 5 px when absent.
		picInterval = ta.getDimensionPixelSize(12, 5);
		
		// Outside an Activity maxHeight stays 0, which turns off the height cap.
		if(context instanceof Activity)
			maxHeight = PhoneUtils.getWindowHeight((Activity)context)*2/5;
		
		ta.recycle();
	}
	
	/**
	 * Called only while pictures is null, so later child changes are not picked up.
	 */
	private void flushPictures() {
		pictures = new ArrayList<View>();
		for(int i=0; i<getChildCount(); i++) {
			pictures.add(getChildAt(i));
		}
	}
	
	private void flushPicturesCount() {
		picCount = 0;
		for(int i=0; i<pictures.size(); i++) {
			if(pictures.get(i).getVisibility() == View.VISIBLE)
				picCount ++;
		}
	}
	
	/**
	 * Uses child 0's drawable; with none, or zero width, the height is picWidth/1.33.
	 */
	private int calSingleImageHeight() {
		ImageView v = (ImageView) getChildAt(0);
		Drawable d = v.getDrawable();
		if(d==null||d.getIntrinsicWidth()<=0) {
			scaleH = (int) (picWidth/picRate);
			return scaleH;
		}
		int w = d.getIntrinsicWidth(), h = v.getDrawable().getIntrinsicHeight();
		if(UIhelper.isPad(getContext())) {
			w*=3;
			h*=3;
		}
		// Narrows the cell so the image is never drawn wider than its intrinsic size. Example: a
		// 400x300 drawable in a 600 px cell gives picWidth 400 and height 300; on a pad it becomes
		// 1200x900, the cell stays 600 and the height is 450.
		if(w<picWidth)
			picWidth = w;
		scaleH = picWidth*h/w;
		if(maxHeight>0&&maxHeight<scaleH)
			scaleH = maxHeight;
		return scaleH;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(pictures==null)
			flushPictures();
		flushPicturesCount();
		
		paddingBottom = getPaddingBottom();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		width = getMeasuredWidth();
		
		if(picCount==0) {
			height = paddingBottom + paddingTop;
		} else if(picCount<4) {					//1,2,3
			// One or two pictures share two thirds of the width, e.g. 900 px wide, no padding, 5
			// px gap, two pictures: (600-5)/2 = 297 each.
			if(picCount<3)
				picWidth = (width*2/3-picInterval*(picCount-1)-paddingLeft-paddingRight)/picCount;
			else 
				picWidth = (width-picInterval*2-paddingLeft-paddingRight)/3;
			if(picCount>1) 
				picHeight = picWidth;
			else 
				picHeight = calSingleImageHeight();
			height = picHeight + paddingBottom + paddingTop;
		} else if(picCount<5) {				//4
			picWidth = (width-picInterval-paddingLeft-paddingRight)/2;
			picHeight = (int) (picWidth/picRate);
			height = picHeight*2+picInterval+paddingBottom+paddingTop;
		} else {							//5 & 5+
			picWidth = (width-picInterval*2-paddingLeft-paddingRight)/3;
			// Seven or more use the 1.33 ratio; five or six get square cells.
			if(picCount>6) {				//7+
				
				picHeight = (int) (picWidth/picRate);
			}
			else {							//5,6
				picHeight = picWidth;
			}
			int oncePic = picHeight+picInterval;
			// Row count: 5 gives 0+2 = 2, 6 gives 1+1 = 2, 7 gives 1+2 = 3; each row adds
			// picHeight plus one gap.
			int extraCount = (picCount-3)/3;
			int extraLines = extraCount + ((picCount%3>0)?2:1);
			height = extraLines*oncePic+paddingBottom+paddingTop;
		}
		
		setMeasuredDimension(widthMeasureSpec, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Uses the paddings stored during onMeasure.
		layoutPictures(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	private void layoutPictures(int l, int t, int r, int b) {
		// With fewer than four pictures i/3 is always 0, so all sit in one row.
		if(picCount<4) {
			int count = picCount;
			View view;
			int left, top;
			for(int i=0; i<count; i++) {
				view = pictures.get(i);
				left = l+(picWidth+picInterval)*(i%3);
				top = t+(picHeight+picInterval)*(i/3);
				view.layout(left, top, left + picWidth, top + picHeight);
			}	
		} else if(picCount<5) {
			int count = picCount;
			View view;
			int left, top;
			for(int i=0; i<count; i++) {
				view = pictures.get(i);
				// Two columns for the four-picture grid.
				left = l+(picWidth+picInterval)*(i%2);
				top = t+(picHeight+picInterval)*(i/2);
				view.layout(left, top, left + picWidth, top + picHeight);
			}
		} else {
			int count = picCount;
			View view;
			int left, top;
			for(int i=0; i<count; i++) {
				view = pictures.get(i);
				left = l+(picWidth+picInterval)*(i%3);
				top = t+(picHeight+picInterval)*(i/3);
				view.layout(left, top, left + picWidth, top + picHeight);
			}
		}
	}
	
	/**
	 * Every picture has the size it was laid out with.
	 */
	public int[] getPictureWidthAndHeight(int viewIndex) {
		int[] wAndH = new int[2];
		if(picCount<5) {
			wAndH[0] = picWidth;
			wAndH[1] = picHeight;
		} else {
			if(viewIndex<2) {
				wAndH[0] = picWidth;
				wAndH[1] = picHeight;
			}
			else {
				wAndH[0] = picWidth;
				wAndH[1] = picHeight;
			}
		}
		return wAndH;
	}
}
