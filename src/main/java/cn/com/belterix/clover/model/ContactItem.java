/*
 * Adapts three source records, a Members entry, a ClassNoticeReceiver and a User, into a Contact
 * that also carries an avatar bitmap, a selection flag, a group name and a cached sort letter.
 * Each of these constructors derives the same pinyin fields from the name: head chars, a first
 * letter that falls back to "#", full pinyin and the abbreviation. The User constructor also turns
 * role strings into the numeric types that isTeacher, isParent, isStudent and isAdmin test.
 * getSortLetters serves BaseSort from the first letter of the full pinyin.
 */
package cn.com.belterix.clover.model;

import android.text.TextUtils;

import cn.com.belterix.clover.common.sort.BaseSort;
import cn.com.belterix.clover.manager.dto.Members;
import cn.com.belterix.lechat.core.entity.Contact;

import com.media.FoxBitmap;
import com.tools.PinYinUtils;
import com.utils.StringUtils;

public class ContactItem extends Contact implements BaseSort {

	private static final long serialVersionUID = 1L;
	
	private FoxBitmap photo;
	
	private boolean selected = false;
	
	private String groupName;
	
	/**
	 * Filled on first use by getSortLetters and never cleared afterwards, so renaming an item
	 * later keeps the old letter.
	 */
	private String sortLetters;
	
	private int total;
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	/**
	 * Transient, so an item restored through Java serialization has a null user.
	 */
	private transient User user;
	
	
	public ContactItem(){}
	
	/**
	 * Sets only id, name, pinyin fields and role; photo and group name stay null.
	 */
	public ContactItem(Members member) {
		this.setId(member.getUid());
		this.setName(member.getName());
		this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(getName()));
		// Example: head chars "ZS" give the first letter "Z", while empty head chars give "#".
		String str = getNamePinYinHeadChar();
		if(StringUtils.isEmpty(str)){
			this.setNameFirstPinYin("#");
		}else{
			this.setNameFirstPinYin(str.substring(0, 1));
		}
		this.setNameQuanPin(PinYinUtils.getPingYin(getName()));
		this.setNamePinyin(PinYinUtils.getPinYinHeadChar(getName()));
		this.setRole(member.getRole());
	}
	
	/**
	 * 从公告接收者初始化联系人对象，主要计复制通知接收者列表使用
	 * @param user
	 * @param baseUrl
	 * @param group
	 */
	public ContactItem(ClassNoticeReceiver user,String baseUrl,String group){
		this.setId(user.getId()+"");
		this.setName(user.getName());
		this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(getName()));
		String str = getNamePinYinHeadChar();
		// As in the other constructors, empty head chars fall back to "#" as the first letter.
		if(StringUtils.isEmpty(str)){
			this.setNameFirstPinYin("#");
		}else{
			this.setNameFirstPinYin(str.substring(0, 1));
		}
		this.setNameQuanPin(PinYinUtils.getPingYin(getName()));
		this.setNamePinyin(PinYinUtils.getPinYinHeadChar(getName()));
		FoxBitmap foxBitmap = new FoxBitmap();
		String id = user.getId();
		// 只保留最后一个冒号之后的部分作为头像id
		if(id!=null&&id.indexOf(":")!=-1){
			// Example: an id "a:b:42" becomes "42", which feeds both the bitmap id and the avatar
			// URL, while the contact id set above keeps the full value.
			id=id.substring(id.lastIndexOf(":")+1, id.length());
		}
		foxBitmap.setId(id);
		foxBitmap.setDownloadState(0);
		// The URL is simple concatenation, so a separator appears before "account/" only when
		// baseUrl already ends with one.
		foxBitmap.setUrl(baseUrl + "account/" + id + "/avatar");
		this.setPhoto(foxBitmap);
		this.setGroupName(group);
	}
	
	public ContactItem(User user,String baseUrl,String group) {
		// A non-null type makes getId the contact id; otherwise the user id is used. The uid is
		// always taken from the user id.
		if(user.getType()!=null){
			this.setId(user.getId()+"");
		}else{
			this.setId(user.getUserId()+"");
		}
		//被@人的类型（students or class ）
		this.setAttachmentType(user.getAttachmentType());
		this.setUid(user.getUserId()+"");
		this.setFieldId(user.getFieldId() + "");
		this.setForumId(user.getForumId() + "");
		this.setName(user.getName());
		this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(getName()));
		String str = getNamePinYinHeadChar();
		if(StringUtils.isEmpty(str)){
			this.setNameFirstPinYin("#");
		}else{
			this.setNameFirstPinYin(str.substring(0, 1));
		}
		this.setNameQuanPin(PinYinUtils.getPingYin(getName()));
		this.setNamePinyin(PinYinUtils.getPinYinHeadChar(getName()));
		this.setMsg(user.getMsg());
		FoxBitmap foxBitmap = new FoxBitmap();
		foxBitmap.setId(user.getUserId() + "");
		foxBitmap.setDownloadState(0);
		foxBitmap.setUrl(baseUrl + "account/" + user.getUserId() + "/avatar");
		this.setPhoto(foxBitmap);
		if(user.getType()!=null){
			this.setStatus(user.getType());
		}else{
			this.setStatus(null);
		}
		// 类型：4 老师，5 家长，6 学生，7 管理员
		if(!StringUtils.isEmpty(user.getRole())){
			if(user.getRole().equals("teacher")){
				this.setType(4);
			}else if(user.getRole().equals("student")){
				this.setType(6);
			}else if(user.getRole().equals("parent")){
				this.setType(5);
			}else if(user.getRole().equals("admin")||user.getRole().equals("system")||user.getRole().equals("district")){
				this.setType(7);
			}
		}else{
			this.setType(4);
		}
		
		this.setGroupName(group);
	}
	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public FoxBitmap getPhoto() {
		return photo;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setPhoto(FoxBitmap photo){
		this.photo = photo;
	}

	/**
	 * Admins also count as teachers here.
	 */
	public boolean isTeacher(){
		return getType() == 4 || isAdmin();
	}

	public boolean isParent(){
		return getType() == 5;
	}

	public boolean isStudent(){
		return getType() == 6;
	}

	public boolean isAdmin(){
		return getType() == 7;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash mixes Contact's hash with the name, matching equals, which needs both
		// super.equals and equal names; two null names count as equal.
		int result = super.hashCode();
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactItem other = (ContactItem) obj;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equals(other.getName()))
			return false;
		return true;
	}

	@Override
	public String getSortLetters() {
		// Example: full pinyin "zhangsan" gives "Z", and pinyin that starts with a digit or is
		// empty gives "#".
		if (!TextUtils.isEmpty(sortLetters)) {
			return sortLetters;
		} else {
			if (TextUtils.isEmpty(getNameQuanPin())) {
				sortLetters = "#";
			} else {
				sortLetters = getNameQuanPin().substring(0, 1).toUpperCase();
				sortLetters = sortLetters.matches("[A-Z]") ? sortLetters : "#";
			}
			return sortLetters;
		}
	}
	
}
