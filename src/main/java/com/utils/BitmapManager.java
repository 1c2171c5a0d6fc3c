/*
 * Wraps the ImageLoader singleton with preset display options for each kind of picture: rounded
 * avatars, circular avatars and app icons, generic images, forum avatars, ads and profile covers.
 * Some option sets are built once as fields, some are built on first use and kept, and some are
 * built fresh on every call. Each display method passes a URI, a target view and options to
 * ImageLoader, which loads asynchronously. The other methods look up or remove entries in the
 * loader's memory and disk caches, where a memory key combines the URI with the target size.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.CircleBitmapDisplayer;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BitmapManager {
	public final static String TAG = "FoxUtils-BitmapManager";
	private DisplayImageOptions circleOptions;
	/**
	 * Rounded avatar defaults: the default avatar is shown while loading, for an empty URI and on
	 * failure. RGB_565 uses two bytes per pixel and has no alpha.
	 */
	private DisplayImageOptions defaultAvatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(corner_Radius))
			.build();
	
	/**
	 * Same as the avatar set, but with the group placeholder.
	 */
	private DisplayImageOptions defaultForumAvatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.interaction_group)
			.showImageForEmptyUri(R.drawable.interaction_group)
			.showImageOnFail(R.drawable.interaction_group)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(corner_Radius))
			.build();

	/**
	 * Generic images: no displayer is set, so the library's default displayer is used.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.half_rect_bg)
			.showImageForEmptyUri(R.drawable.half_rect_bg)
			.showImageOnFail(R.drawable.half_rect_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)	// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	private DisplayImageOptions defaultOptionsWithSimpleHeader;
	/**
	 * Built on first use by displayAppIcon and displayAppLocalIcon respectively, then reused.
	 */
	private DisplayImageOptions defaultAppIconOptions;
	private DisplayImageOptions defaultAppLocalIconOptions;
	
	public BitmapManager() {
		// This header map is passed to the image downloader as its extra object; the placeholders
		// and cache settings otherwise match defaultOptions.
		Map<String, String> simpleHeader = new HashMap<String, String>();  
		simpleHeader.put("Connection", "Keep-Alive");  
		simpleHeader.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");  
		defaultOptionsWithSimpleHeader = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.half_rect_bg)
				.showImageForEmptyUri(R.drawable.half_rect_bg)
				.showImageOnFail(R.drawable.half_rect_bg)
				.extraForDownloader(simpleHeader)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)	// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/**
	 * A compile-time constant, so the field initializers above can use it even though it is
	 * declared after them.
	 */
	private final static int corner_Radius = 12;
	
	/**
	 * load bitmap from local file   
	 * @param filePath
	 * @param imageView
	 */
	public void loadBitmapFromLocal(String filePath, ImageView imageView) {
		displayImage(ImageDownloader.Scheme.FILE.wrap(filePath), imageView);
	}
	
	/**
	 * @param filePath eg. "image/ic_launcher.png"
	 * @param imageView
	 */
	public void loadBitmapFromAssets(String filePath, ImageView imageView) {
		displayImage(ImageDownloader.Scheme.ASSETS.wrap(filePath), imageView);
	}
	
	/**
	 * 
	 * @param resId
	 * @param imageView
	 */
	public void loadBitmapFromDrawable(int resId, ImageView imageView) {
		displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resId)), imageView);
	}
	
	public void displayAvatarImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, defaultAvatarOptions);
	}
	
	/**
	 * just cache avatar in memory for reusing in different local size.
	 * @param url
	 * @param imageView
	 */
	public void displayMemoryAvatar(String url, ImageView imageView) {
		// Options are rebuilt on each call. With disk caching off, the bitmap lives only in
		// memory, keyed by target size, so each view size gets its own decoded copy.
		DisplayImageOptions memoryAvatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(corner_Radius))
		.build();
		ImageLoader.getInstance().displayImage(url, imageView, memoryAvatarOptions);
	}
	
	/**
	 * show the img circler, and in the loading begin we should show it atonce. or else the Asynchronized task will take long time, 
	 * use this method in the list adapter may get such result: one row first Asyc to show.
	 * @param url
	 * @param imageView
	 */
	public void displayCircleAvatarImage(String url, ImageView imageView, final int def){
		// Built on the first call and reused; these options set no placeholders, so the listener
		// below supplies one.
		if(circleOptions == null)
		circleOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new CircleBitmapDisplayer(0))
				.build();
		// When loading starts, the def resource is decoded and shown as a circle at once, so a
		// list row shows the placeholder before the network result arrives. The resource is
		// decoded again on every call.
		ImageLoader.getInstance().displayImage(url, imageView, circleOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				((ImageView)view).setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(
						BitmapFactory.decodeResource(AppContext.getInstance().getResources(), def),
						0));
			}
		});
	}
	
	public void displayForumAvatarImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, defaultForumAvatarOptions);
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
	}
	
	public void displayImage(String url, ImageAware imageAware) {
		ImageLoader.getInstance().displayImage(url, imageAware, defaultOptions);
	}

	/**
	 * display images not only user avatars.
	 * @param url
	 * @param imageView
	 * @param options
	 */
	public void displayImage(String url, ImageView imageView,
			DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	public void displayAdPic(ImageView imageView, String url, BitmapDisplayer callback){
		// Memory caching is off and disk caching is on, so ads are decoded from disk each time;
		// the caller's displayer decides how the loaded bitmap is shown.
		DisplayImageOptions adOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(callback)
		.build();
		ImageLoader.getInstance().displayImage(url, imageView, adOptions);
	}
	
	public void displayAppIcon(ImageView imageView, String url){
		if(defaultAppIconOptions == null){
		defaultAppIconOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_default)
		.showImageForEmptyUri(R.drawable.app_default)
		.showImageOnFail(R.drawable.app_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new CircleBitmapDisplayer(0))
		.build();
		}
		// Reporting a fixed size makes ImageLoader decode to a square of the list item height and
		// key the memory cache by that size. This holds whatever the view's measured size is,
		// which can be zero before layout.
		final int iconDefaultSize = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.file_list_item_height);
		ImageViewAware iva = new ImageViewAware(imageView){
			@Override
			public int getWidth() {
				return iconDefaultSize;
			}

			@Override
			public int getHeight() {
				return iconDefaultSize;
			}
		} ;
		ImageLoader.getInstance().displayImage(url, iva, defaultAppIconOptions);
	}
	
	/**
	 * if bitmap from disk cache use such method && better set showImageForEmptyUri parameter
	 * @param imageView
	 * @param url
	 */
	public void displayAppLocalIcon(ImageView imageView, String url){
		if(defaultAppLocalIconOptions == null){
		// Differs from the app icon set only in skipping the disk cache.
		defaultAppLocalIconOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_default)
		.showImageForEmptyUri(R.drawable.app_default)
		.showImageOnFail(R.drawable.app_default)
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new CircleBitmapDisplayer(0))
		.build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, defaultAppLocalIconOptions);
	}

	/**
	 * 不缓存加载一张图片
	 * @param url
	 * @param imageView
	 */
	public void loadNoCacheBitmap(String url,ImageView imageView){
		// No placeholders and no caching, so each call fetches and decodes the image again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(corner_Radius))
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	/**
	 * 加载圆角图片，defResId>0时用其作占位图，否则用默认头像设置
	 * @param url
	 * @param imageView
	 * @param defResId
	 */
	public void displayRoundImage(String url, ImageView imageView, int defResId) {
		// A positive defResId gets its own memory-only options with that placeholder. Zero or a
		// negative value falls back to the avatar defaults, which also use the disk cache.
		if(defResId > 0){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defResId)
			.showImageForEmptyUri(defResId)
			.showImageOnFail(defResId)
			.cacheInMemory(true)
			.cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(corner_Radius))
			.build();
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}else{
			ImageLoader.getInstance().displayImage(url, imageView, defaultAvatarOptions);
		}
	}
	
	/**
	 * 清理前端封面缓存
	 * @param context
	 * @param url
	 */
	public void clearFrontCache(Context context,String url){
		// Rebuilds the memory key from the same screen width and cover height that loadFrontCover
		// reports, so the cached entry is found; changing one size means changing the other.
		int w = UIhelper.getScreenWidth();
		int h = context.getResources().getDimensionPixelSize(R.dimen.personal_cover_height);
		ImageSize targetSize = new ImageSize(w,h);
		String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
		ImageLoader.getInstance().getMemoryCache().remove(memoryCacheKey);
		
		// The disk cache is keyed by the plain URI.
		ImageLoader.getInstance().getDiskCache().remove(url);
	}
	
	/**
	 * 加载前端封面
	 * @param url
	 * @param imageView
	 */
	public boolean loadFrontCover(String url,String filePath ,String fileName,ImageView imageView){
		DisplayImageOptions option = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.preview_backgroud_4)
			.showImageForEmptyUri(R.drawable.preview_backgroud_4)
			.showImageOnFail(R.drawable.preview_backgroud_4)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		// The fixed target size makes the cover decode at full screen width and cover height, and
		// produces the memory key that clearFrontCache recomputes.
		final int w = UIhelper.getScreenWidth();
		final int h = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.personal_cover_height);
		ImageAware ia = new ImageViewAware(imageView){
			@Override
			public int getWidth() {
				return w;
			}

			@Override
			public int getHeight() {
				return h;
			}
		} ;
		ImageLoader.getInstance().displayImage(url, ia, option);
		// Returns true in every case; the image itself finishes loading asynchronously.
		return true;
	}
	public String getBitmapFilePathFromDiskCache(String uri){
		// Returns the cached file's absolute path, or null when the URI was never cached or the
		// file no longer exists.
		File file=ImageLoader.getInstance().getDiskCache().get(uri);
		if(file!=null&&file.exists())return file.getAbsolutePath();
		return null;
	}
	
	/**  
     * Remove the bitmap from memory cache  
     * @param uri The URI of image  
     */  
    public void clearMemoryCache(String uri){   
    	// The memory cache keys entries by url plus size, so every entry for this uri is removed
    	// whatever its size.
    	MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
    }
    
    public boolean imageExists(String url){
    	if(url==null){return false;}
    	// The image counts as present if the memory cache holds a bitmap under the plain URI, or
    	// if the disk cache has an existing file for it.
    	Bitmap bm=ImageLoader.getInstance().getMemoryCache().get(url);
    	if(bm==null){
    		File imageFile=ImageLoader.getInstance().getDiskCache().get(url);
    		if(imageFile==null||!imageFile.exists())return false;
    	}
    	return true;
    }
    
    /**
     * 删除磁盘上缓存的图片
     * @param uri
     */
    public void removeDiskCache(String uri){
    	DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
    	File imageFile = diskCache.get(uri);
    	// Deletes only a file that exists and is not empty; an empty file is left in place.
    	if(imageFile != null && imageFile.exists() && imageFile.length()>0){
    		imageFile.delete();
    	}
    }
}
