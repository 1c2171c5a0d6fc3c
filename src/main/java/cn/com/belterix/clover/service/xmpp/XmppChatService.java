/*
 * A named subclass of XmppService, whose behaviour it inherits unchanged.
 */
package cn.com.belterix.clover.service.xmpp;

/**
 * The app's XMPP service (see XmppService): sends chat messages and read receipts, and logs in
 * when started without an action.
 */
public class XmppChatService extends XmppService {

	public XmppChatService() {
		super("XmppChatService");
	}
}
