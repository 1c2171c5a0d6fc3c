/*
 * Sends chat messages by storing them locally and handing them to XmppChatService through an
 * Intent. sendForwardMsg turns an existing message into a new outgoing copy for another chat and
 * inserts it into the message database so it can be shown at once. It then passes the copy to
 * sendMessage, which updates the stored record for outgoing types before starting the service. The
 * int constants classify messages by direction or system kind and by content type.
 */
package cn.com.belterix.clover.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.lidroid.xutils.util.LogUtils;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatModel {

	private Context mContext;
	private XmppDbTool dbProxy;
	private ServiceBuilder builder;
	public static final int RECEIVE_TYPE = 0;
	public static final int SEND_TYPE = 1;
	public static final int SYSTEM_TYPE = 2;
	public static final int CUS_SYSTEM_TYPE = 3;
	public static final int REC_FILE_TYPE = 4;
	public static final int SEN_FILE_TYPE = 5;
	public static final int REC_VIDEO_TYPE = 6;
	public static final int SEN_VIDEO_TYPE = 7;
	public final static int INVALID_SYS = -1;
	
	public final static int TYPE_TEXT = 0;
	public final static int TYPE_PICTURE = 1;//图片
	public final static int TYPE_VOICE = 2;
	public final static int TYPE_FILE = 3;//文件
	public final static int TYPE_FOLDER = 4;//文件夹
	
	public final static int TYPE_SHOOT = 99;
	
	/**
	 * Action string that identifies a failed send.
	 */
	public static final String SEND_MESSAGE_FAIL = "cn.com.belterix.clover.xm.send.fail";
	public static final String TYPE_TRANS = "type_trans";
	
	public ChatModel(Context context) {
		this.mContext = context;
		dbProxy = XmppDbTool.getInstance(context);
		builder = new ServiceBuilder();
	}
	

	/**
	 * fId and fName name the target conversation, and groupId is null for a private chat. The copy
	 * gets a new UUID and the current time, so it is stored as a message separate from the one
	 * being forwarded.
	 */
	public void sendForwardMsg(XmppMsg forwardContent, String fId, String fName, String groupId, String groupName){
		String uuid = StringUtils.getUUID();
		XmppMsg xMsg = new XmppMsg(uuid, builder.getAccountName(), groupId, groupName, fId, 
				forwardContent.getMessage(), new Date(), 1, 0, -1, forwardContent.getMessageType());
		
		xMsg.setXmppBean(forwardContent.getXmppBean());
		// A non-empty thumbnail URL gets a "t=type_trans" parameter added through
		// HttpUtils.formatUrl.
		if (!TextUtils.isEmpty(xMsg.getThumb())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("t", TYPE_TRANS);
			xMsg.setThumb(HttpUtils.formatUrl(xMsg.getThumb(), params));
		}
		
		// Shot messages are forwarded as plain file messages.
		if (xMsg.getMessageType() == TYPE_SHOOT) {
			xMsg.setMessageType(TYPE_FILE);
		}
		
		xMsg.setUserName(fName);
		
		// Only a teacher host forwarding to a private chat gets r set to -1.
		if (AppContext.getInstance().getHost().isTeacher() && groupId == null) {
			xMsg.setR(-1);
		}
		//先添加到DB,消息展示用
		XmppDbTool.getInstance(mContext).insertInnerMessage(xMsg);
		//再发送到服务器中转
		sendMessage(xMsg, fId, 0);
		
	}
	
	
	
	
	/**
	 * Any message type other than RECEIVE_TYPE is written back to the database before sending. The
	 * service reads the message, friend id and send type from the "m", "f" and "s" extras under
	 * the "send_norm_msg" action.
	 */
	public void sendMessage(XmppMsg xMsg, String fid, int sendType) {
		LogUtils.e("sendMessage...");
		if (xMsg.getType() != RECEIVE_TYPE) {
			dbProxy.updateMediaMessage(xMsg);
		}
		Intent intent = new Intent(mContext, XmppChatService.class);
		intent.putExtra("m", xMsg);
		intent.putExtra("f", fid);
		intent.putExtra("s", sendType);
		intent.setAction("send_norm_msg");
		mContext.startService(intent);
	}

}
