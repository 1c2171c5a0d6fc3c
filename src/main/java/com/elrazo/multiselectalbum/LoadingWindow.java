/*
 * Shows a bottom-anchored popup with an animated loading image and a tip line, built on
 * PopupWindowHelper. show waits for the parent view to gain a window token, retrying every 100 ms
 * through one reused Runnable. dismiss cancels a pending retry and stops the animation.
 */
package com.elrazo.multiselectalbum;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

public class LoadingWindow extends PopupWindowHelper{
	/**
	 * Created on the first deferred show; dismiss uses it to cancel the pending retry.
	 */
	private Handler mHandler;
	private Runnable mRun;
	private ImageView image;
	private TextView loadingTips;
	
	public LoadingWindow(Context context, View parent) {
		super(context, parent);
	}
	
	/**
	 * Keeps the image and tip views; show, dismiss and setLoadingTips use them, so this must run
	 * first.
	 */
	@Override
	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_loading_box_layout, null);
		 image=(ImageView) view.findViewById(R.id.loading);
		 loadingTips = (TextView) view.findViewById(R.id.loadingTips);
		return view;
	}
	
	@Override
	public void show() {
		if(parent.getWindowToken() == null){
			// not attached yet, retry shortly
			mHandler = new Handler();
			mHandler.postDelayed(getShowR(), 100);
		}else{
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// The image background must be an AnimationDrawable, and it is started only if not
			// already running.
			AnimationDrawable anim = (AnimationDrawable)image.getBackground();
			if(!anim.isRunning()){
				anim.run();
			}
		}
		
	}
	
	
	
	/**
	 * Returns the same Runnable each time, so removeCallbacks in dismiss matches what was posted.
	 */
	private Runnable getShowR(){
		if(mRun == null){
			mRun = new Runnable() {
				@Override
				public void run() {
					show();
				}
			};
		}
		return mRun;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if(mHandler != null){
			mHandler.removeCallbacks(mRun);
		}
		// The animation is stopped only while the parent is still attached.
		if(parent.getWindowToken() != null){
			AnimationDrawable anim = (AnimationDrawable)image.getBackground();
			if(anim.isRunning()){
				anim.stop();
			}
		}
		
	}
	
	public void setLoadingTips(String loadingTips){
		this.loadingTips.setText(loadingTips);
	}
	
	public void setLoadingTips(int loadingTipsRes){
		this.loadingTips.setText(loadingTipsRes);
	}
	
}
