package cn.com.belterix.mail.bean;

import java.io.Serializable;

/**
 * A receiver of a mail. Two entries are the same receiver when receiver id, type and school are
 * the same, so a person listed under several groups is added once.
 */
public class ReceiverInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the receiver's id */
	private String receiver;
	private String name;
	private String receiverName;
	/** "normal" */
	private String receiverType;
	/** "member" for a district receiver */
	private String type;
	private String schoolId;
	private String schoolname;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getName() {
		return name;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ReceiverInfo)) {
			return false;
		}
		ReceiverInfo other = (ReceiverInfo) o;
		return same(receiver, other.receiver) && same(type, other.type)
				&& same(schoolId, other.schoolId);
	}

	@Override
	public int hashCode() {
		return receiver == null ? 0 : receiver.hashCode();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
