/*
 * Shows one chat image in a gallery item view through the Universal Image Loader singleton. A
 * local file at the param's path is loaded directly. Otherwise a thumbnail is requested once for a
 * newly bound view, and the full URL is then loaded into the same ImageView while a round progress
 * bar tracks the download. The views are found once and kept in the item view's tag, using the
 * holder type of CommenGalleryHelper.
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
import com.tools.FileUtils;

public class ChatGalleryHelp implements GalleryHelper {

	/**
	 * Memory and disk caching with RGB_565 decoding, two bytes per pixel. Used by the local-file
	 * and full-URL loads; the thumbnail load passes no options, so it gets the loader's configured
	 * defaults.
	 */
	private DisplayImageOptions chatOptions =
			new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
	
	@Override
	public void showGalleryItem(View itemView,
								final GalleryParam param) {
		// True only when the view has no holder tag yet, that is, the first time this view is
		// bound. A recycled view skips the thumbnail request and goes straight to the full URL.
		boolean fristShow = true;
		final CommenGalleryHelper.ViewHolder viewHolder;
		if (itemView.getTag() != null) {
			fristShow = false;
			viewHolder = (CommenGalleryHelper.ViewHolder) itemView.getTag();
		} else {
			viewHolder = new CommenGalleryHelper.ViewHolder();
			viewHolder.displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
			viewHolder.progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
			itemView.setTag(viewHolder);
		}

        if (FileUtils.isFileExist(param.getFilePath())) {
            ImageLoader.getInstance().displayImage("file://"+param.getFilePath(), viewHolder.displayImage, chatOptions);
        } else {
            if (fristShow) {
                // The wrapper reports the param's width and height as the target size, so the
                // thumbnail is decoded to those dimensions instead of the view's measured size.
                ImageAware ia = new ImageViewAware(viewHolder.displayImage){
                    @Override
                    public int getWidth() {
                        return param.getWidth();
                    }

                    @Override
                    public int getHeight() {
                        return param.getHeight();
                    }
                };
                ImageLoader.getInstance().displayImage(param.getThumbUrl(), ia);
            }

            // With an empty full URL only the thumbnail request is made; otherwise the full image
            // replaces it in the same ImageView.
            if (!TextUtils.isEmpty(param.getUrl())) {
                ImageLoader.getInstance().displayImage(
                        param.getUrl(), viewHolder.displayImage, chatOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                viewHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                viewHolder.progressBar.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                // Scales bytes read to a percentage, e.g. 300 of 1200 gives
                                // round(25.0) = 25.
                                viewHolder.progressBar.setProgress(Math.round(100.0f * current / total));
                            }
                        });
            }
        }
	}

    /**
     * Chat images have no original-image control, so the attached view is ignored.
     */
    @Override
    public void attachOrginOperView(View orginOperView) {
    }
}
