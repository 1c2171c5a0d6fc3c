/*
 * Uploads a chat message's attachment to the signed-in user's resource endpoint and parses the
 * reply into an XmppDto. The message type picks the file and any duration. A missing file aborts
 * with FileNotFoundException before any request is made, and the caller's callback is passed
 * through to the HTTP post.
 */
package cn.com.belterix.clover.manager.chat;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.service.ChatMessageService;

import com.google.gson.Gson;
import com.tools.HttpUtils;

import http.WebCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ChatMessageServiceImpl implements ChatMessageService {

	private HttpUtils httpUtils;
	
	/**
	 * Looks up httpUtils only while the field is still null; uploadAttachment calls this first so
	 * the field is always set before use.
	 */
	private void initBeans(){
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
	}
	
	@Override
	public XmppDto uploadAttachment(XmppMsg xMsg, Context activity,
			WebCallback<Object> callback) throws HttpException, FileNotFoundException {
		initBeans();
		String uid = AppContext.getInstance().getHost().getId();
		// The upload path is keyed by the signed-in user's id from AppContext, not by any id on
		// the message.
		String url = httpUtils.getHost() + "services/lexin/resource/user/"+uid+"/upload";
		Map<String, File> files = new HashMap<String, File>();
		Map<String, Object> otherparams = new HashMap<String, Object>();
		File file = null;
		String filePath = null;
		// the message type decides which file is uploaded and whether a duration is sent
		switch (xMsg.getMessageType()) {
		case 1:
		case 3:
			filePath = xMsg.getLocalPath();
			file = new File(filePath);
			if(!file.exists()){
				throw new FileNotFoundException(activity.getString(R.string.ex_file_not_found));
			}
			files.put(filePath,file);
			break;
		case 2:
			filePath = xMsg.getLocalPath();
			file = new File(filePath);
			if(!file.exists()){
				throw new FileNotFoundException(activity.getString(R.string.ex_file_not_found));
			}
			files.put(filePath,file);
			otherparams.put("duration", xMsg.getLength());
			break;
		// With no source, this uploads the local file and sends its length as duration; with a
		// source set, it uploads only the thumbnail file and sends no duration.
		case 99:
			if(xMsg.getSource() == null){
				filePath = xMsg.getLocalPath();
				file = new File(filePath);
				if(!file.exists()){
					throw new FileNotFoundException(activity.getString(R.string.ex_file_not_found));
				}
				files.put(filePath,file);
				otherparams.put("duration", xMsg.getLength());
			}else{
				filePath = xMsg.getThumbPath();
				file = new File(filePath);
				if(!file.exists()){
					throw new FileNotFoundException(activity.getString(R.string.ex_file_not_found));
				}
				files.put(filePath,file);
			}
			break;
		}
		
		// Any other message type leaves both maps empty and still sends the post.
		String result = httpUtils.httpPostForString(activity, url, otherparams, files, callback);
		Gson g = new Gson();
		// Gson returns null for an empty body, so callers can receive a null dto.
		XmppDto dto = g.fromJson(result, XmppDto.class);
		return dto;
	}

}
