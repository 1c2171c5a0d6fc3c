/*
 * Serves as the common base of the picture and audio types. It carries server fields marked
 * @Expose for Gson and device-side fields that are not marked. uri, filePath, fileName,
 * downloadState and obj are left out when Gson excludes unmarked fields, so in that mode they
 * never come from or go to the server.
 */
package com.media;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A media resource: where it is on the server (id, url, or the CDN path resPath + resName +
 * resSuffix), where it is saved locally (filePath + fileName, uri) and its download state.
 * obj carries a caller's extra value, e.g. a display name or a file id.
 */
public class FoxMedia implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private String id;
	@Expose
	private String url;
	private String uri;
	private String filePath;
	private String fileName;
	/**
	 * Public as well as behind accessors; both reach the same field.
	 */
	@Expose
	public String suffix;
	/**
	 * There is no getter for this field, only the setter.
	 */
	private int downloadState;
	@Expose
	private String resPath;
	@Expose
	private String resName;
	@Expose
	private String resSuffix;
	/**
	 * Untyped and not exposed, so the caller that sets it must know what it put there;
	 * AlbumFileUtils stores the picture's file name in it.
	 */
	public Object obj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getResPath() {
		return resPath;
	}

	public void setResPath(String resPath) {
		this.resPath = resPath;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResSuffix() {
		return resSuffix;
	}

	public void setResSuffix(String resSuffix) {
		this.resSuffix = resSuffix;
	}
}
