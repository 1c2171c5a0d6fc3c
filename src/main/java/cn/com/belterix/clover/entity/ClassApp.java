/*
 * Combines the server's description of an app, such as its name, links, version, size and
 * screenshots, with the local fields resId, status and progress. It is Serializable, so a whole
 * app, screenshots included, can go through Java serialization, for example in an Intent extra.
 * Every field type supports that.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An app of the apps tab or the app store. status and progress are the local download state (0 none, 1 loading, 2 done).
 */
public class ClassApp implements Serializable {
	/**
	 * A fixed value, so Java serialization does not derive a version id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private String url;
	private String img;
	private String appProperty;
	private String appTerminalType;
	private String appStatus;
	private String appVersion;
	private String devName;
	private String modifyDate;
	private String description;
	private String contentClassify;
	/**
	 * A long, so sizes past 2,147,483,647 still fit.
	 */
	private long appSize;
	/**
	 * Each element is an AppScreenShot, which is Serializable as this class requires.
	 */
	private List<AppScreenShot> screenshots;
	private int resId;
	/**
	 * status and progress are ints with setters, so an item already on screen can be updated in
	 * place; both start at 0 on a new object.
	 */
	private int status;
	private int progress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public String getAppProperty() {
		return appProperty;
	}

	public void setAppProperty(String appProperty) {
		this.appProperty = appProperty;
	}

	public String getAppTerminalType() {
		return appTerminalType;
	}

	public void setAppTerminalType(String appTerminalType) {
		this.appTerminalType = appTerminalType;
	}

	public String getAppStatus() {
		return appStatus;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDevName() {
		return devName;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getDescription() {
		return description;
	}

	public String getContentClassify() {
		return contentClassify;
	}

	public long getAppSize() {
		return appSize;
	}

	public List<AppScreenShot> getScreenshots() {
		return screenshots;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
