package cn.com.belterix.lechat.core.model;

/**
 * The message tab's badge controller (XmppMsgController.Factory.create(0)); a screen that shows its
 * count elsewhere, such as the chat page's back button, is called back after each refresh.
 */
public class MessageTabBadgeController extends XmppMsgController {

	public interface MessageTabCallBack {
		void onRefresh();
	}

	private MessageTabCallBack callBack;

	MessageTabBadgeController() {
		super(0);
	}

	public void setCallBack(MessageTabCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (callBack != null) {
			callBack.onRefresh();
		}
	}
}
