/*
 * Displays a gallery image from a thumbnail and from either a normal or an original URL, and shows
 * or hides an attached original-image control. showGalleryItem first loads the thumbnail at the
 * param's size. It then picks the original URL when that is requested or already cached, and the
 * normal URL otherwise, and loads it into the same ImageView with a progress bar. The control is
 * read through the reference set by attachOrginOperView, so that call comes before binding items.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class CommenGalleryHelper implements GalleryHelper {

	/**
	 * Built lazily by getDisplayImageOptions and kept for the life of this helper.
	 */
	private DisplayImageOptions tweetOption;
	/**
	 * Weak reference, so the helper does not keep the control view alive; get() can return null
	 * once it is collected, and each use checks for that.
	 */
	private WeakReference<View> orginOper; 

	@Override
	public void showGalleryItem(View itemView,
		 final GalleryParam param) {
		final ViewHolder viewHolder;
		if (itemView.getTag() != null) {
			viewHolder = (ViewHolder) itemView.getTag();
		} else {
			viewHolder = new ViewHolder();
			viewHolder.displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
			viewHolder.progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
			itemView.setTag(viewHolder);
		}
		
		// Uses the param's size when it is positive and the view's own size otherwise, e.g. a
		// param width of 0 falls back to the ImageView's width.
		ImageAware ia = new ImageViewAware(viewHolder.displayImage){
			public int getWidth() {
                return param.getWidth() > 0 ? param.getWidth() : super.getWidth();
            }

            public int getHeight() {
                return param.getHeight() > 0 ? param.getHeight() : super.getHeight();
            }
		};
		
		if (!TextUtils.isEmpty(param.getThumbUrl())) {
			ImageLoader.getInstance()
        		.displayImage(param.getThumbUrl(), ia, getDisplayImageOptions(param));
		}

        String url = null;
        // When the original is already in the memory or disk cache, the control is hidden because
        // there is nothing left to fetch; otherwise it is shown whenever an original URL exists.
        boolean isExitsts = imageExists(param.getOrgiUrl());
        if(isExitsts){
        	if(orginOper.get() != null){
        		orginOper.get().setVisibility(View.GONE);
        	}
        }else 
        if (null != param.getOrgiUrl() && orginOper.get() != null) {
        	orginOper.get().setVisibility(View.VISIBLE);
        }
        // The original wins when it is non-empty and either requested or cached. E.g. isShowOrign
        // false with an uncached original gives the normal URL and leaves the control visible.
        if (!TextUtils.isEmpty(param.getOrgiUrl()) && (param.isShowOrign() || isExitsts)) {
            url = param.getOrgiUrl();
        } else if (!TextUtils.isEmpty(param.getUrl())) {
            url = param.getUrl();
        }
        if (url != null) {
        	// When there is a thumbnail, the full image gets a plain wrapper and decodes at view
        	// size rather than at the param size used for the thumbnail. Without a thumbnail, the
        	// sized wrapper is reused.
        	ImageAware orimageAware = ia;
        	if (!TextUtils.isEmpty(param.getThumbUrl())) {
        		orimageAware = new ImageViewAware(viewHolder.displayImage);
        	}
        	 ImageLoader.getInstance()
             		.displayImage(
             				url, 
             				orimageAware, 
             				getDisplayImageOptions(param), 
             				new SimpleImageLoadingListener() {
             					public void onLoadingStarted(String imageUri, View view) {
             						viewHolder.progressBar.setVisibility(View.VISIBLE);
             					};
             					public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
             						viewHolder.progressBar.setVisibility(View.GONE);
             						// Only a finished original hides the control; a finished
             						// normal-size image leaves it as it was.
             						if(imageUri.equals(param.getOrgiUrl())){
             							if (orginOper.get() != null) {
             								orginOper.get().setVisibility(View.GONE);
             							}
             						}
             					};
             					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
             						viewHolder.progressBar.setVisibility(View.GONE);
             						// The not-found drawable is set only when the thumbnail URL is
             						// null, so a failed full load otherwise keeps the thumbnail in
             						// view.
             						if (null == param.getThumbUrl()){
             			                  viewHolder.displayImage.setImageResource(R.drawable.pic_image_not_found_normal);
             						}
             					};
             				},
             				new ImageLoadingProgressListener() {
             					@Override
             					public void onProgressUpdate(String imageUri, View view, int current, int total) {
             						viewHolder.progressBar.setProgress(Math.round(100.0f * current / total));
             					}
             				});
        	
        } 
	}
	
	/**
	 * Built on the first call only. The first param's cacheable flag decides caching for every
	 * later item shown by this instance.
	 */
	private DisplayImageOptions getDisplayImageOptions(GalleryParam param) {
		if(tweetOption == null){
			if (!param.isCacheAble()) {
				tweetOption = new DisplayImageOptions
								.Builder()
								.cacheInMemory(false)
								.cacheOnDisk(false)
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.build();
			}else {
				tweetOption = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.build();
			}
		}
		return tweetOption;
	}

	/**
	 * Checks whether the image is already in the memory or disk cache.
	 */
	private boolean imageExists(String orzinUrl) {
		
		boolean isExitsts = true;
		
		if(orzinUrl == null){
			return	false;
		}
		
		// Checks the memory cache first. The disk cache is consulted only on a miss, and a disk
		// entry counts only if its file still exists.
		Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(orzinUrl);
		if (bm == null) {
			File file = ImageLoader.getInstance().getDiskCache().get(orzinUrl);
			if (file == null || !file.exists()) {
				isExitsts = false;
			}
		}
		return isExitsts;
	}

	/**
	 * Holds the views found once per item view and stored in its tag, so a rebound view skips
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView displayImage;
		RoundProgressBarWidthNumber progressBar;
	}
	  
	@Override
	public void attachOrginOperView(View orginOperView){
		orginOper =  new WeakReference<View>(orginOperView);
	}
}
