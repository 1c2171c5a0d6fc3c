/*
 * One listing of the online disk, with files and folders kept in separate lists of
 * OnlineDiskFileBean. The files list can be replaced through setFiles; folders is read-only here.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

public class OnlineDiskFileListResult {
	private List<OnlineDiskFileBean> files;
	private List<OnlineDiskFileBean> folders;

	public List<OnlineDiskFileBean> getFiles() {
		return files;
	}

	public void setFiles(List<OnlineDiskFileBean> files) {
		this.files = files;
	}

	public List<OnlineDiskFileBean> getFolders() {
		return folders;
	}
}
