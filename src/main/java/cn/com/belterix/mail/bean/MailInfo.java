package cn.com.belterix.mail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A mail as the lists show it. Mails are equal when their ids are. sendDate is
 * "yyyy-MM-dd HH:mm:ss"; urgent, star and readed are 1 for yes.
 */
public class MailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String folder;
	private String sender;
	private String senderName;
	private List<ReceiverInfo> receiverList;
	private String subject;
	/** the text of the mail (detail only) */
	private String message;
	private String sendDate;
	private int urgent;
	private int star;
	private int readed;
	private int attachmentCount;
	/** 1 when the sender asks for a read receipt (detail only) */
	private int receipt;
	private List<MailAttachmentFile> attachmentList;
	/** ticked in the list's edit mode */
	private boolean checked;

	public String getId() {
		return id;
	}

	public String getFolder() {
		return folder;
	}

	public String getSender() {
		return sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public List<ReceiverInfo> getReceiverList() {
		return receiverList;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public String getSendDate() {
		return sendDate;
	}

	public int getUrgent() {
		return urgent;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public int getReceipt() {
		return receipt;
	}

	public List<MailAttachmentFile> getAttachmentList() {
		return attachmentList;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MailInfo) || id == null) {
			return false;
		}
		return id.equals(((MailInfo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
