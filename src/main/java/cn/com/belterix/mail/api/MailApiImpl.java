/*
 * Sends the mail module's requests to the server and turns the replies into beans. Each public
 * method builds an endpoint URL from the shared host, fills a parameter map and posts it through
 * one helper, which adds the stored token and the app context. Replies are either returned as raw
 * strings or parsed with Gson into beans. All six folder listings share one paging helper that
 * unwraps the mail list from a list-response bean. Every exception raised while posting or parsing
 * is rethrown as HttpException, so callers handle one exception type.
 */
package cn.com.belterix.mail.api;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.bean.FolderUnread;
import cn.com.belterix.mail.bean.GroupAndTeacherTree;
import cn.com.belterix.mail.bean.LevelWithSchool;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.MailListInfo;
import cn.com.belterix.mail.bean.PlatUserInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import http.WebCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MailApiImpl implements MailApi {

	/**
	 * Read once when the object is built; buildUrl reloads it from Constants only when it is null,
	 * so a later change to the constant is not picked up otherwise.
	 */
	private String baseUrl = Constants.leXueHost;

	/**
	 * Captured at construction and sent with every request; this instance never re-reads it from
	 * Constants.
	 */
	private String token = Constants.leXueToken;

	private HttpUtils httpUtils;

	public MailApiImpl() {
		
		// Looked up by name from the bean factory; it may still be null here, which is why the
		// posting helper repeats the lookup.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	/**
	 * Plain concatenation with no slash handling: base "H" plus "/mail/view.do" gives
	 * "H/mail/view.do", so every path passed in must start with "/".
	 */
	private String buildUrl(String appendStr) {

		if (null == baseUrl) {
			
			baseUrl = Constants.leXueHost;
		}

		return baseUrl + appendStr;
	}

	private String postForString(String url, Map<String, Object> params) throws HttpException {

		// Form used by every request except sending mail: no files, file names or callback.
		// Several callers also pass null params.
		return postForString(url, params, null, null, null);
	}
	
	private String postForString(String url, Map<String, Object> params, 
			LinkedHashMap<String, File> files, 
			LinkedList<String> fileNames, WebCallback.SimpleCallback<Object> callback) throws HttpException {
		
		// Repeats the lookup that may have failed in the constructor, so a helper registered later
		// is still found.
		if (null == httpUtils) {
			
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
		// Every request passes through this line with the same token and application context; the
		// reply body comes back as a string.
		return httpUtils.httpPostForString(token, AppContext.getInstance(),
				url, params, files, fileNames, callback);
	}

	
	
	/**
	 * 获取邮箱所有文件夹的未读数
	 * 
	 * @throws HttpException
	 */
	@Override
	public List<FolderUnread> getMailFolderUnreadNum() throws HttpException {

		String url = buildUrl("/mail/statAllEmails.do");
		
		try {
			final String data = postForString(url, null);
			final Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds FolderUnread objects
			// rather than generic maps.
			Type type = new TypeToken<List<FolderUnread>>(){}.getType();
			List<FolderUnread> list = gson.fromJson(data, type);
			return list;
		} catch (Exception e) {
			// Wraps any parse or transport failure so the method only ever throws HttpException.
			throw new HttpException(e);
		}
		
	}
	
	
	/**
	 * 获取邮件列表的统一方法
	 * 
	 * @throws HttpException
	 */
	private ArrayList<MailInfo> requestMailList(String url, int page) throws HttpException {
		
		Map<String, Object> params = new HashMap<String, Object>();
		// The page number is sent unchanged; no range check is made on it here.
		params.put("page", page);

		try {
			final String data = postForString(url, params);
			final Gson gson = new Gson();
			// Only the mail list inside the response bean is returned. If Gson yields null, the
			// getMailList call throws, and the catch below turns that into HttpException.
			MailListInfo info = gson.fromJson(data, MailListInfo.class);
			return info.getMailList();
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
	
	
	/**
	 * 获取收件箱信件列表
	 * 
	 * @throws HttpException
	 */
	@Override
	public ArrayList<MailInfo> getMailInboxList(int page) throws HttpException {

		// The folder listing methods differ only in this path; paging and parsing are shared
		// through requestMailList.
		String url = buildUrl("/mail/inbox/queryMailList.do");
		
		return requestMailList(url, page);
	}
	
	
	/**
	 * 获取群组邮箱信件列表
	 * 
	 * @throws HttpException
	 */
	@Override
	public ArrayList<MailInfo> getMailGroupboxList(int page) throws HttpException {
		
		String url = buildUrl("/mail/groupbox/queryMailList.do");
		
		return requestMailList(url, page);
	}
	
	
	/**
	 * 获取星标文件夹列表
	 * 
	 * @throws HttpException
	 */
	@Override
	public ArrayList<MailInfo> getMailStarList(int page) throws HttpException {
		
		String url = buildUrl("/mail/star/queryMailList.do");
		
		return requestMailList(url, page);
	}
	
	
	/**
	 * 获取已发送文件夹列表
	 * 
	 * @throws HttpException
	 */
	@Override
	public ArrayList<MailInfo> getMailSendboxList(int page) throws HttpException {
		
		String url = buildUrl("/mail/sendbox/queryMailList.do");
		
		return requestMailList(url, page);
	}

	
	/**
	 * 获取草稿箱文件夹列表
	 * 
	 * @throws HttpException
	 */
	@Override
	public ArrayList<MailInfo> getMailDraftboxList(int page) throws HttpException {
		
		String url = buildUrl("/mail/draftbox/queryMailList.do");
		
		return requestMailList(url, page);
	}
	
	
	/**
	 * 获取垃圾箱文件夹列表
	 * 
	 * @throws HttpException
	 */
	@Override
	public ArrayList<MailInfo> getMailGarbageboxList(int page) throws HttpException {
		
		String url = buildUrl("/mail/garbage/queryMailList.do");
		
		return requestMailList(url, page);
	}

	
	/**
	 * 标记邮件星标
	 * 
	 * @param ids
	 * @param isCancel 是否取消加星
	 * @throws HttpException
	 */
	@Override
	public String markMailStar(String ids, boolean isCancel) throws HttpException {
		
		String url = buildUrl("/mail/star.do");
		
		Map<String, Object> params = new HashMap<String, Object>();
		// The ids string is sent as a single value, unchanged.
		params.put("ids", ids);
		// true asks the server to remove the star, false to add it.
		params.put("isCancel", isCancel);
		
		try {
			final String data = postForString(url, params);
			// The reply is returned unparsed, so the caller must interpret success or failure
			// itself.
			return data;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
	
	
	/**
	 * 将邮件放入回收站
	 * 
	 * @param ids
	 * @throws HttpException
	 */
	@Override
	public String removeMail2Garbage(String ids) throws HttpException {
		
		// Posts to the update endpoint rather than the one deleteMail uses, so the two calls are
		// not interchangeable.
		String url = buildUrl("/mail/updateMail2Delete.do");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", ids);
		
		try {
			final String data = postForString(url, params);
			return data;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	
	/**
	 * 删除邮件
	 * 
	 * @param ids
	 * @throws HttpException
	 */
	@Override
	public String deleteMail(String ids) throws HttpException {
		
		String url = buildUrl("/mail/delete.do");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", ids);
		
		try {
			final String data = postForString(url, params);
			return data;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
	

	
	/**
	 * 标记邮件已读/未读
	 * 
	 * @param isRead 是否已读
	 * @throws HttpException
	 */
	@Override
	public String markRead(String ids, boolean isRead) throws HttpException {

		String url = buildUrl("/mail/updateMailReadInfo.do");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", ids);
		// The server-side name is "readed"; renaming it to match the Java parameter would change
		// the request.
		params.put("readed", isRead);

		try {
			final String data = postForString(url, params);
			return data;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
	
	

	/**
	 * 获取邮件内容
	 * 
	 * @param id 邮件id
	 * @throws HttpException
	 */
	@Override
	public MailInfo getMailDetail(String id) throws HttpException {

		String url = buildUrl("/mail/view.do");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		try {
			final Gson gson = new Gson();
			String data = postForString(url, params);
			MailInfo info = gson.fromJson(data, MailInfo.class);
			return info;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}


	/**
	 * 已阅读邮件后发送回执
	 * 
	 * @param id 邮件id
	 * @param isSend 是否发送回执
	 * @throws HttpException
	 */
	@Override
	public String sendMailReceipt(String id, boolean isSend) throws HttpException {

		String url = buildUrl("/mail/sendReceipt.do");

		Map<String, Object> params = new HashMap<String, Object>();
		// This mail's id goes out under the name "mailFolderId", not "id" as in getMailDetail.
		params.put("mailFolderId", id);
		params.put("isSend", isSend);

		try {
			final String data = postForString(url, params);
			return data;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
	
	
	

	/**
	 * 发送邮件/保存草稿箱
	 * 
	 * @throws HttpException
	 */
	@Override
	public String sendMail(String receiver, String senderType, String subject, String message, 
			String id, String status, String attachment, LinkedHashMap<String, File> files, 
			LinkedList<String> fileNames, WebCallback.SimpleCallback<Object> callback) throws HttpException {

		String url = buildUrl("/mail/sendMail.do");

		Map<String, Object> params = new HashMap<String, Object>();
		// Optional fields are sent only when non-empty, so the server sees them missing rather
		// than blank. Subject and message below are always put, even when null.
		if (!TextUtils.isEmpty(receiver))
			params.put("receiver", receiver);
		if (!TextUtils.isEmpty(senderType))
			params.put("senderType", senderType);
		if (!TextUtils.isEmpty(id))
			params.put("id", id);
		if (!TextUtils.isEmpty(status))
			params.put("status", status);
		if (!TextUtils.isEmpty(attachment))
			params.put("attachment", attachment);
		params.put("subject", subject);
		params.put("message", message);
		
		try {
			// The only request that forwards files, their names and the callback to the HTTP
			// helper.
			return postForString(url, params, files, fileNames, callback);
		} catch (Exception e) {
			throw new HttpException(e);
		}
		
	}
	
	
	/**
	 * 获取所在区县的联系人对象
	 * 
	 * @param schoolId 
	 * @throws HttpException
	 */
	public LevelWithSchool getDistrictReceiverList(String schoolId) throws HttpException {
		
		String url = buildUrl("/department/list.do");

		Map<String, Object> params = new HashMap<String, Object>();
		// With an empty schoolId the parameter is left out and the request goes with an empty map.
		if (!TextUtils.isEmpty(schoolId))
			params.put("schoolId", schoolId);

		try {
			final Gson gson = new Gson();
			String data = postForString(url, params);
			LevelWithSchool departmentDTO = gson.fromJson(data, LevelWithSchool.class);
			return departmentDTO;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
	
	
	/**
	 * 获取平台级联系人对象
	 * 
	 * @throws HttpException
	 */
	public PlatUserInfo getPlatUserInfo() throws HttpException {
		
		String url = buildUrl("/authentication/who.do");

		try {
			final Gson gson = new Gson();
			// Sends no parameters; the reply is parsed into PlatUserInfo.
			String data = postForString(url, null);
			PlatUserInfo platUserInfo = gson.fromJson(data, PlatUserInfo.class);
			return platUserInfo;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	
	/**
	 * 获取所在区县学校列表
	 * 
	 * @throws HttpException
	 */
	public LevelWithSchool getDistrictSchoolList() throws HttpException {
		
		String url = buildUrl("/department/school.do");

		try {
			final Gson gson = new Gson();
			String data = postForString(url, null);
			LevelWithSchool schoolList = gson.fromJson(data, LevelWithSchool.class);
			return schoolList;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	
	/**
	 * 获取学校内所有成员列表
	 * 
	 * @throws HttpException
	 */
	public GroupAndTeacherTree getSchoolReceiverList() throws HttpException {
		
		String url = buildUrl("/lexue/common/getGroupAndTeacherTree.do");

		// In the DAXING build the URL ignores buildUrl and baseUrl: both server segments are cut
		// out of Constants.leXueHost and a cloud path is appended, so host "H/lexueserver" becomes
		// "H/cloudrs/lexue/common/getGroupAndTeacherTreeToCloud.do".
		if(Constants.SCHOOL_TYPE == CustomVersion.DAXING){//大兴版去云学习的删除lexueserver
			url=Constants.leXueHost.replace("/cloudlexueserver","").replace("/lexueserver","")+"/cloudrs/lexue/common/getGroupAndTeacherTreeToCloud.do";
		}
		
		try {
			final Gson gson = new Gson();
			String data = postForString(url, null);
			GroupAndTeacherTree baseTree = gson.fromJson(data, GroupAndTeacherTree.class);
			return baseTree;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

}
