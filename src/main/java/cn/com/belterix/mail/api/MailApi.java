package cn.com.belterix.mail.api;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.bean.FolderUnread;
import cn.com.belterix.mail.bean.GroupAndTeacherTree;
import cn.com.belterix.mail.bean.LevelWithSchool;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.PlatUserInfo;

import http.WebCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Remote mail service calls; every method blocks on an HTTP POST and wraps any failure, including
 * a parse failure, in HttpException.
 */
public interface MailApi {
	
	/**
	 * 获取邮箱所有文件夹的未读数
	 * 
	 * @throws HttpException
	 */
	List<FolderUnread> getMailFolderUnreadNum() throws HttpException ;
	
	
	/**
	 * 获取收件箱信件列表
	 * 
	 * @throws HttpException
	 */
	ArrayList<MailInfo> getMailInboxList(int page) throws HttpException ;
	
	
	/**
	 * 获取群组邮箱信件列表
	 * 
	 * @throws HttpException
	 */
	ArrayList<MailInfo> getMailGroupboxList(int page) throws HttpException ;
	
	
	/**
	 * 获取星标文件夹列表
	 * 
	 * @throws HttpException
	 */
	ArrayList<MailInfo> getMailStarList(int page) throws HttpException ;
	
	
	/**
	 * 获取已发送文件夹列表
	 * 
	 * @throws HttpException
	 */
	ArrayList<MailInfo> getMailSendboxList(int page) throws HttpException ;
	
	
	/**
	 * 获取草稿箱文件夹列表
	 * 
	 * @throws HttpException
	 */
	ArrayList<MailInfo> getMailDraftboxList(int page) throws HttpException ;
	
	
	/**
	 * 获取垃圾箱文件夹列表
	 * 
	 * @throws HttpException
	 */
	ArrayList<MailInfo> getMailGarbageboxList(int page) throws HttpException ;

	
	/**
	 * 标记邮件星标
	 * 
	 * @param ids
	 * @param isCancel 是否取消加星
	 * @throws HttpException
	 */
	String markMailStar(String ids, boolean isCancel) throws HttpException ;
	
	
	/**
	 * 将邮件放入回收站
	 * 
	 * @param ids
	 * @throws HttpException
	 */
	String removeMail2Garbage(String ids) throws HttpException ;
	
	
	/**
	 * 删除邮件
	 * 
	 * @param ids
	 * @throws HttpException
	 */
	String deleteMail(String ids) throws HttpException ;
	
	
	/**
	 * 标记邮件已读/未读
	 * 
	 * @param isRead 是否已读
	 * @throws HttpException
	 */
	String markRead(String ids, boolean isRead) throws HttpException ;
	
	
	/**
	 * 获取邮件内容
	 * 
	 * @param id 邮件id
	 * @throws HttpException
	 */
	MailInfo getMailDetail(String id) throws HttpException ;
	
	
	/**
	 * 已阅读邮件后发送回执
	 * 
	 * @param id 邮件id
	 * @param isSend 是否发送回执
	 * @throws HttpException
	 */
	String sendMailReceipt(String id, boolean isSend) throws HttpException ;
	
	
	/**
	 * 发送邮件/保存草稿箱
	 * 
	 * @throws HttpException
	 */
	String sendMail(String receiver, String senderType, String subject, String message, 
			String id, String status, String attachment, LinkedHashMap<String, File> files, 
			LinkedList<String> fileNames, WebCallback.SimpleCallback<Object> callback) throws HttpException ;
	
	
	/**
	 * 获取所在区县的联系人对象
	 * 
	 * @param schoolId 
	 * @throws HttpException
	 */
	public LevelWithSchool getDistrictReceiverList(String schoolId) throws HttpException;
	
	
	/**
	 * 获取平台级联系人对象
	 * 
	 * @throws HttpException
	 */
	public PlatUserInfo getPlatUserInfo() throws HttpException;
	
	
	/**
	 * 获取所在区县学校列表
	 * 
	 * @throws HttpException
	 */
	public LevelWithSchool getDistrictSchoolList() throws HttpException;
	
	
	/**
	 * 获取学校内所有成员列表
	 * 
	 * @throws HttpException
	 */
	public GroupAndTeacherTree getSchoolReceiverList() throws HttpException;
	
}
