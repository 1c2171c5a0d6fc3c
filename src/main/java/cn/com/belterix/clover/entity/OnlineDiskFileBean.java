/*
 * Mixes fields read from the server with per-item client fields. id, folderName, xqrq and username
 * are read-only here. fileName, fileType, fileSize, scrq and shift have setters, so an entry can
 * be edited in place. down, selected and filepath default to false, false and null until set.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A file or folder of the online disk. down, filepath and selected are local state.
 */
public class OnlineDiskFileBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fileName;
	private String folderName;
	private String fileType;
	/**
	 * A long, so sizes over 2 GB do not overflow as an int would.
	 */
	private long fileSize;
	private String scrq;
	private String xqrq;
	private String username;
	private int shift;
	private boolean down;
	private String filepath;
	private boolean selected;

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getScrq() {
		return scrq;
	}

	public void setScrq(String scrq) {
		this.scrq = scrq;
	}

	public String getXqrq() {
		return xqrq;
	}

	public String getUsername() {
		return username;
	}

	public int getShift() {
		return shift;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The fileType string that marks an entry as a folder. Compare it with equals against
	 * getFileType().
	 */
	public static final String FILE_TYPE_FOLDER = "folder";
}
