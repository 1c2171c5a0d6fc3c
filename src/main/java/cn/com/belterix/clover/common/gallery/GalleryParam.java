/*
 * A serializable value object for one gallery page. Its fields are plain properties with no
 * checks, so any mix of URLs, path and flags may be set together.
 */
package cn.com.belterix.clover.common.gallery;

import java.io.Serializable;

/**
 * One page of the gallery: a picture (type 1) by its thumbnail, normal and original URLs or a
 * local file, or a file (3), folder (4) or video (99) to download and open.
 */
public class GalleryParam implements Serializable {

	/**
	 * Fixed, so Java serialization does not derive a new id whenever the fields change, which
	 * would make older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Defaults to 1, a picture.
	 */
	private int type = 1;
	private String name;
	private long size;
	private int width;
	private int height;
	private String thumbUrl;
	private String url;
	private String orgiUrl;
	private String filePath;
	private String subTitle;
	private boolean showOrign;
	private boolean cacheAble = true;
	private boolean transparent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrgiUrl() {
		return orgiUrl;
	}

	public void setOrgiUrl(String orgiUrl) {
		this.orgiUrl = orgiUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** A caption such as "2/5". */
	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	/** Load the original picture rather than the normal one. */
	public boolean isShowOrign() {
		return showOrign;
	}

	public void setShowOrign(boolean showOrign) {
		this.showOrign = showOrign;
	}

	public boolean isCacheAble() {
		return cacheAble;
	}

	/** The picture has transparent parts (shown on white). */
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}
}
