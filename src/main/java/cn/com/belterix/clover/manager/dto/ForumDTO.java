/*
 * A Parcelable group record that is passed between Android components and also serves as the reply
 * to creating a group. The parcel constructor and writeToParcel must keep the same field order,
 * because a Parcel is read back by position. A new field has to go into both at the same place, or
 * every later field comes back wrong. toUser turns the group into a User so it can be listed among
 * contacts.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.belterix.clover.model.User;

/**
 * A group chat (forum). fieldId tells its kind: 1 a class group, 2 a parents' group, 3 a group
 * that users created. Also the reply to creating a group, with success and msg.
 */
public class ForumDTO implements Parcelable {

	private boolean success;
	private String msg;
	private long id;
	private long forumId;
	private long fieldId;
	private String groupId;
	private String name;
	private int total;
	/** the host's role in the group */
	private String memberType;
	/** message receive setting */
	private int set;

	public ForumDTO() {
	}

	protected ForumDTO(Parcel in) {
		// A Parcel has no boolean write here, so success travels as one byte: 1 for true, 0 for
		// false. Any nonzero byte reads back as true.
		success = in.readByte() != 0;
		msg = in.readString();
		id = in.readLong();
		forumId = in.readLong();
		fieldId = in.readLong();
		groupId = in.readString();
		name = in.readString();
		total = in.readInt();
		memberType = in.readString();
		set = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeString(msg);
		dest.writeLong(id);
		dest.writeLong(forumId);
		dest.writeLong(fieldId);
		dest.writeString(groupId);
		dest.writeString(name);
		dest.writeInt(total);
		dest.writeString(memberType);
		dest.writeInt(set);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild the object.
	 * newArray only allocates, so every slot starts as null.
	 */
	public static final Creator<ForumDTO> CREATOR = new Creator<ForumDTO>() {
		@Override
		public ForumDTO createFromParcel(Parcel in) {
			return new ForumDTO(in);
		}

		@Override
		public ForumDTO[] newArray(int size) {
			return new ForumDTO[size];
		}
	};

	/**
	 * The group as a contact row for the contact search: its id is the group id.
	 */
	public User toUser() {
		User user = new User();
		user.setId(id);
		// The type string "forum" marks the row as a group rather than a person. fieldId is copied
		// over so the group's kind (class, parents or user-made) is still known from the row.
		user.setType("forum");
		user.setName(name);
		user.setForumId(id);
		user.setFieldId(fieldId);
		user.setMsg(msg);
		return user;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getForumId() {
		return forumId;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public void setSet(int set) {
		this.set = set;
	}
}
