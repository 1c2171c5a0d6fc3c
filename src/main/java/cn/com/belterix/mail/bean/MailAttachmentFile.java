package cn.com.belterix.mail.bean;

import java.io.Serializable;

/**
 * A file attached to a mail; absoluteFilePath is its download url.
 */
public class MailAttachmentFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fileName;
	/** the file's suffix */
	private String fileType;
	private String absoluteFilePath;

	/** A file on this device, to be sent with a mail. */
	public MailAttachmentFile(String path) {
		this.absoluteFilePath = path;
		this.fileName = path.substring(path.lastIndexOf('/') + 1);
		this.fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
	}

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getAbsoluteFilePath() {
		return absoluteFilePath;
	}
}
