/*
 * Declares one operation that uploads an attachment for an XMPP chat message, reports progress or
 * results through a WebCallback, and returns an XmppDto.
 */
package cn.com.belterix.lechat.core.service;

import android.content.Context;

import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.exception.HttpException;

import http.WebCallback;

import java.io.FileNotFoundException;

public interface ChatMessageService {
	XmppDto uploadAttachment(XmppMsg message,Context context,WebCallback<Object> callBack) throws HttpException,FileNotFoundException;
}
