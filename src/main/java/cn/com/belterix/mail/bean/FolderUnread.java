package cn.com.belterix.mail.bean;

/**
 * The unread count of one mail folder.
 */
public class FolderUnread {

	private String folder;
	private int count;

	public String getFolder() {
		return folder;
	}

	public int getCount() {
		return count;
	}
}
