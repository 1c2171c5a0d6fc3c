/*
 * Builds and splits XMPP addresses and builds message bodies. buildFriendAccount copies the part
 * from '@' onwards of getAccountName() onto a bare id, trimFriendId cuts it off again, and
 * buildMessage turns an XmppMsg's bean into JSON and adds the group marker. Every account built
 * here takes its domain from NativeUtils, so getAccountName() must return an address that contains
 * '@' before buildFriendAccount or getGroupFriendId is called.
 */
package cn.com.belterix.clover.entity;

import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;

/**
 * XMPP names and message bodies. An account is {user id}@{service name}, the service name being
 * the one of the signed-in account. Group messages go to one group account, which hands them to
 * the members; their body is the XmppBean JSON followed by "[$#{groupId}[#$#]{groupName}#$]true",
 * the form the server's chat records carry too.
 */
public class ServiceBuilder {

	/** The user name of the group account. */
	private static final String GROUP_ACCOUNT = "group";

	/** The signed-in user's account. */
	public String getAccountName() {
		return NativeUtils.getInstance(null).getXmppAccountId();
	}

	/** The account of a user id; an account (or null) is returned as it is. */
	public String buildFriendAccount(String uid) {
		if (uid == null || uid.contains("@")) {
			return uid;
		}
		String account = getAccountName();
		// Keeps everything from the first '@' of the own account. For example, own account "7@im"
		// and uid "12" give "12@im", and GROUP_ACCOUNT gives "group@im".
		return uid + account.substring(account.indexOf('@'));
	}

	/** The user id of an account (with or without resource); a plain id is returned as it is. */
	public String trimFriendId(String account) {
		if (account == null || account.indexOf('@') < 0) {
			return account;
		}
		// Cuts at the first '@', dropping the domain and anything after it. For example,
		// "12@im/phone" gives "12".
		return account.substring(0, account.indexOf('@'));
	}

	/** The account that group messages are sent to. */
	public String getGroupFriendId() {
		return buildFriendAccount(GROUP_ACCOUNT);
	}

	/** A group's id in messages: its id for a chat group (field 3), else "id:fieldId". */
	public String getGroupId(ForumDTO forum) {
		// Field 3 uses the bare id: id 25 gives "25". Any other field appends it, so id 25 in
		// field 1 gives "25:1".
		if (forum.getFieldId() == 3) {
			return String.valueOf(forum.getId());
		}
		return forum.getId() + ":" + forum.getFieldId();
	}

	/** The body of the message as sent over XMPP. */
	public String buildMessage(XmppMsg msg) {
		String body = new XmppBeanBuilder().parse(msg.getXmppBean());
		if (msg.getGroupId() != null) {
			// Only messages with a group id get the marker. For group 25 named "Class A", the body
			// ends in "[$#25[#$#]Class A#$]true".
			body += "[$#" + msg.getGroupId() + "[#$#]" + msg.getGroupName() + "#$]true";
		}
		return body;
	}
}
