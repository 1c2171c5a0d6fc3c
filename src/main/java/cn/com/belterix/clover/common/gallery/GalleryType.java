/*
 * Lists the gallery kinds, each pairing a lookup key with a GalleryHelper class that is
 * instantiated reflectively through its no-argument constructor. fromRaw maps a key to its
 * constant, and create makes a fresh helper on each call. Only the tweet kind sets showOrgin.
 */
package cn.com.belterix.clover.common.gallery;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;

public class GalleryType {
	public static final GalleryType  fileType 	= new GalleryType(FilesGalleryHelper.class, "file");	
	public static final GalleryType chatImages 	= new GalleryType(ChatGalleryHelp.class, "chat");
	public static final GalleryType testImages 	= new GalleryType(TestGalleryHelper.class, "test");
	public static final GalleryType tweetImages = new GalleryType(CommenGalleryHelper.class, "tweet", true);
	
	private String type;
	private boolean showOrgin;
	public boolean isShowOrgin() {
		return showOrgin;
	}

	public String getType() {
		return type;
	}

	/**
	 * Compares the key against each constant in turn and returns null for a key that matches none,
	 * including null.
	 */
	public static GalleryType fromRaw(String type){
		return chatImages.getType().equals(type) ? chatImages :
			tweetImages.getType().equals(type) ? tweetImages :
			testImages.getType().equals(type) ? testImages : 
			fileType.getType().equals(type)	? fileType : null;	
	}
	
	private GalleryType(Class<? extends GalleryHelper> clazz, String type){
		this(clazz, type, false);
	}

	/**
	 * If the constructor lookup fails, type and showOrgin are left unset and create returns null
	 * for this constant.
	 */
	private GalleryType(Class<? extends GalleryHelper> clazz, String type, boolean showOrgin) {
		try {
			constructor  = clazz.getConstructor();
			this.type = type;
			this.showOrgin = showOrgin;
		} catch (Exception e) {
			LogUtils.e("Cannot find GalleryHelp constructor: ", e);
			constructor  = null;
		}
	}

	
	private Constructor<? extends GalleryHelper> constructor;

	/**
	 * Each call returns a new instance; a failure is logged and gives null.
	 */
	public GalleryHelper create(){
		if (constructor != null) {
			try {
				return constructor.newInstance();
			} catch (Exception e) {
				LogUtils.e("Cannot find instanciate GalleryHelp: ", e);
			}
		}
		return null;
	}

}
