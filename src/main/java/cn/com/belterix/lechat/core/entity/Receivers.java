package cn.com.belterix.lechat.core.entity;

import cn.com.belterix.clover.model.ContactItem;

import java.util.List;

/**
 * The host's message receivers: classes and friends.
 */
public class Receivers {

	private List<ContactItem> clazz;
	private List<ContactItem> friend;

	public void setClazz(List<ContactItem> clazz) {
		this.clazz = clazz;
	}

	public void setFriend(List<ContactItem> friend) {
		this.friend = friend;
	}
}
