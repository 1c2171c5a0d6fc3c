/*
 * A page of letters, each turned by convert into an XmppMsg so it can sit among chat messages, the
 * same way AppMsg does. Time parsing is AppMsg.parseTime, so a missing or unparsable sendTime
 * shows as the current moment.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.chat.ChatModel;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.List;

/**
 * A page of letters (private messages from the school).
 */
public class LetterList {
	private List<Letter> list;

	public List<Letter> getList() {
		return list;
	}

	/** One letter; sendTime is "yyyy-MM-dd HH:mm:ss", isread is passed on to the message as is. */
	public static class Letter {
		/**
		 * Letter has no getters, so convert is the only way its fields leave this object.
		 */
		private String id;
		private String senderName;
		private String content;
		private String sendTime;
		private int isread;

		/**
		 * The received system message (sys 1, type LETTER) that stands for this letter in the
		 * recent conversations; its uuid is the letter id.
		 */
		public XmppMsg convert() {
			// The account name comes from a fresh ServiceBuilder, and isread is copied unchanged.
			// The nulls and trailing zeros are fixed, as in AppMsg.convert.
			XmppMsg msg = new XmppMsg(id, new ServiceBuilder().getAccountName(), null, null, null, content,
					AppMsg.parseTime(sendTime), ChatModel.RECEIVE_TYPE, isread, 0, 0);
			msg.setSys(1);
			msg.setSysType(SysType.LETTER.getSysTypeValue());
			msg.setName(senderName);
			return msg;
		}
	}
}
