package cn.com.belterix.lechat.core.entity;

import java.io.Serializable;

/**
 * A person (or group entry) in the contact lists; the logged-in user is one too.
 * type: 4 teacher, 5 parent, 6 student, 7 admin.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String name;
	private String userName;
	private int type;
	private String role;
	private boolean director;
	private String schoolId;
	private String status;
	private boolean ecampus;
	private String classId;
	private String apps;
	private String fieldId;
	private String forumId;
	private String attachmentType;
	private String msg;
	private String namePinYinHeadChar;
	private String nameFirstPinYin;
	private String nameQuanPin;
	private String namePinyin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isDirector() {
		return director;
	}

	public void setDirector(boolean director) {
		this.director = director;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isEcampus() {
		return ecampus;
	}

	public void setEcampus(boolean ecampus) {
		this.ecampus = ecampus;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}


	public void setApps(String apps) {
		this.apps = apps;
	}


	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getForumId() {
		return forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}


	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}


	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNamePinYinHeadChar() {
		return namePinYinHeadChar;
	}

	public void setNamePinYinHeadChar(String namePinYinHeadChar) {
		this.namePinYinHeadChar = namePinYinHeadChar;
	}

	public String getNameFirstPinYin() {
		return nameFirstPinYin;
	}

	public void setNameFirstPinYin(String nameFirstPinYin) {
		this.nameFirstPinYin = nameFirstPinYin;
	}

	public String getNameQuanPin() {
		return nameQuanPin;
	}

	public void setNameQuanPin(String nameQuanPin) {
		this.nameQuanPin = nameQuanPin;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	@Override
	public int hashCode() {
		return 31 + ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
}
