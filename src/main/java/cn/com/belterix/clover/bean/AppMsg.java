/*
 * Holds an app message and turns it into an XmppMsg so it can be listed with chat messages.
 * convert tags the result as a received system message and names it after the app. parseTime reads
 * sendTime and is shared with LetterList.Letter.convert.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.chat.ChatModel;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message pushed by an app (app message inbox). isRead 0 means not read yet; sendTime is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class AppMsg {
	private String id;
	private String appId;
	private String appName;
	private String appProperty;
	private int appStatus;
	private String icon;
	private String url;
	private String message;
	private String sendTime;
	private int isRead;

	public String getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppProperty() {
		return appProperty;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public String getMessage() {
		return message;
	}

	public String getSendTime() {
		return sendTime;
	}

	public int getIsRead() {
		return isRead;
	}

	/**
	 * Changes only this object; an XmppMsg already built by convert keeps the value it copied.
	 */
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * The received system message (sys 1, type APP_MSG) that stands for this app message in the
	 * recent conversations; its uuid is the message id.
	 */
	public XmppMsg convert() {
		// The account name comes from a fresh ServiceBuilder. isRead passes through unchanged, so
		// 0 keeps the message unread. The three nulls and the two trailing zeros are fixed and
		// take nothing from this object.
		XmppMsg msg = new XmppMsg(id, new ServiceBuilder().getAccountName(), null, null, null, message,
				parseTime(sendTime), ChatModel.RECEIVE_TYPE, isRead, 0, 0);
		msg.setSys(1);
		msg.setSysType(SysType.APP_MSG.getSysTypeValue());
		msg.setName(appName);
		return msg;
	}

	/**
	 * Package-private so LetterList can reuse it. A null or unparsable time gives the current
	 * moment instead of an exception. A new SimpleDateFormat is made on each call because that
	 * class is not thread-safe. parse reads from the start, so text after a full match is ignored.
	 */
	static Date parseTime(String time) {
		if (time != null) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
			} catch (ParseException e) {
				// shown as received now
			}
		}
		return new Date();
	}
}
