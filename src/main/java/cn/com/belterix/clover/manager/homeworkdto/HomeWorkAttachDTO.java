/*
 * A serializable attachment record, used for a homework's resources, its reference answer, and a
 * student's submitted work. Duration counts seconds, so 90 means a minute and a half.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import com.media.FoxMedia;

import java.io.Serializable;

/**
 * An attachment of a homework or of a submitted work. fileType is "audio", "image" or another
 * file kind; duration is in seconds; transPath is the transcoded file on the CDN.
 */
public class HomeWorkAttachDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String resourceId;
	private String resourceName;
	private String fileType;
	private String suffix;
	private String size;
	private long duration;
	private String transPath;

	/**
	 * The attachment as a file item of the upload list; obj holds the attachment id, which is
	 * what a later delete sends.
	 */
	public FoxMedia toFoxMedia() {
		FoxMedia media = new FoxMedia();
		media.setId(id);
		// Only id and suffix are copied. Name, size, duration and transPath are not set on the
		// FoxMedia.
		media.setSuffix(suffix);
		media.obj = id;
		return media;
	}

	public String getId() {
		return id;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}

	public String getTransPath() {
		return transPath;
	}
}
