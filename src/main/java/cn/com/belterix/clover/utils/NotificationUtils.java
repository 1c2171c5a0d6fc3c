/*
 * Builds and posts Android status-bar notifications for pushed messages, and tells the rest of the
 * app through an in-package broadcast. showNotification handles one live message. Chat messages
 * pass a check against the open conversation in MessageCache, then go to setMoodView. System
 * messages are matched by type, gated by the user's NativeSetting switches, and go to showMsgState
 * with a fixed per-kind id. showOfflineNotification reads the shared XmppMsgController counters
 * instead and posts one summary per non-zero counter. Both paths reuse the same ids, so a summary
 * replaces a live notification of the same kind, and cancel removes notifications by those ids.
 */
package cn.com.belterix.clover.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.common.MessageCache;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.ClassBean;
import cn.com.belterix.clover.entity.CommentExtra;
import cn.com.belterix.clover.entity.PraiseExtra;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.model.TweetModel;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {

	/**
	 * 推送消息，在线通知
	 * */
	public static void showNotification(Context context, XmppMsg xMsg) {
		// The global switch is checked before anything else; when it is off, nothing is posted and
		// no broadcast is sent.
		SettingManager settingManager = AppContext.getInstance().getSettingManager();
		if (settingManager.shouldNotify() == false) {
			return;
		}
		NativeUtils uitls = NativeUtils.getInstance(context);
		NativeSetting nativeSetting = uitls.getNativeSettings();
		// One intent is built here and reused by whichever branch runs; each branch adds its own
		// key_view_type so the main activity can pick the screen to open.
		Intent intent = new Intent(context, Constants.getMainClazz());
		XmppBean xmppBean = xMsg.getXmppBean();
		XmppDbTool dbTools = uitls.getXmppDbInstance();
		// A message without an XmppBean produces neither a notification nor the broadcast at the
		// end.
		if (xmppBean != null) {
			// isNotify returns false when this chat's group id, or friend id for one-to-one chat,
			// equals the id held in MessageCache, so no banner is shown for that conversation.
			if (xmppBean.getSys() < 1) { // 个人聊天、群组聊天
				if (isNotify(uitls, xMsg.getFriendid(), xMsg.getGroupId())) {
					intent.putExtra(
							"key_view_type",
							ViewType.CHAT.toString());
					if (xMsg.getGroupId() != null) {
						if (!nativeSetting.isGroupNotice()) {
							// Returning here also skips the JXT block and the final broadcast, not
							// just the notification.
							return;
						}
						// The unread count comes from the local message database and is passed to
						// setMoodView, whose text changes when it is above 1; with no unread rows,
						// nothing is posted.
						int count = dbTools.countUnreadMsgByName(xMsg.getUserName(), xMsg.getGroupId());
						if (count > 0) {
							setMoodView(xMsg, intent, context, count);
						}
					} else {
						int count = dbTools.countUnreadMsgByName(xMsg.getUserName(), null);
						if (count > 0) {
							setMoodView(xMsg, intent, context, count);
						}
					}
				}
			} else if (xmppBean.getSys() >= 1 && xmppBean.getSystemType() != null) {
				String sysType = xmppBean.getSysType();
				if (nativeSetting.isTweet()&& SysType.NEW_FEED.getSysTypeValue().equals(sysType)) {
					intent.putExtra("key_view_type", ViewType.TWEET_PUB_NOTE.toString());
					showMsgState(0, xmppBean.getMsg(), intent, context);
				} else if (nativeSetting.isTweet() && SysType.NEW_SHARE.getSysTypeValue().equals(sysType)) {// 转发时的提醒
					intent.putExtra("key_view_type", ViewType.TWEET_PUB_NOTE.toString());
					showMsgState(18, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)) {// 新通知
					intent.putExtra("Extras", xMsg.getExtras());
					intent.putExtra("key_view_type",ViewType.TWEET_NOTIFIFATION.toString());
					showMsgState(5, xmppBean.getMsg(), intent, context);
				} else if (SysType.NOTICE_RECEIPT.getSysTypeValue().equals(sysType)) {
					intent.putExtra("key_view_type",ViewType.TWEET_NOTIFIFATION.toString());
					showMsgState(33, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_PM.getSysTypeValue().equals(sysType)) {
					intent.putExtra("key_view_type",ViewType.TWEET_NOTIFIFATION.toString());
					showMsgState(34, xmppBean.getMsg(), intent, context);
				} else if (SysType.GIFT_SEND_OUT.getSysTypeValue().equals(sysType)) {
					intent.putExtra("key_view_type",ViewType.TWEET_NOTIFIFATION.toString());
					showMsgState(35, xmppBean.getMsg(), intent, context);

				} else if (SysType.NEW_HOMEWORK.getSysTypeValue().equals(sysType) && nativeSetting.isHomeWorkNotice()) {// 作业提醒
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(4, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_INFOMATION.getSysTypeValue().equals(sysType) && nativeSetting.isInfoNotice()) {// 学校资讯
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(13, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_PARENT_CHANNEL.getSysTypeValue().equals(sysType) && nativeSetting.isInfoNotice()) {// 家长教育频道
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(14, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_TEACHER_CHANEL.getSysTypeValue().equals(sysType) && nativeSetting.isInfoNotice()) {// 教师教育频道
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(15, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_EXAM.getSysTypeValue().equals(sysType) && nativeSetting.isExamNotice()) {// 考试提醒
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(7, xmppBean.getMsg(), intent, context);
				} else if (SysType.EXAM_REMIND.getSysTypeValue().equals(sysType) && nativeSetting.isExamNotice()) {// 考试提醒
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(25, xmppBean.getMsg(), intent, context);
				} else if (SysType.HOMEWORK_REMIND.getSysTypeValue().equals(sysType) && nativeSetting.isHomeWorkNotice()) {// 作业提醒
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(26, xmppBean.getMsg(), intent, context);
				} else if (SysType.HOMEWORK_CORRECTED.getSysTypeValue().equals(sysType) && nativeSetting.isHomeWorkNotice()) {// 作业批改
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(39, xmppBean.getMsg(), intent, context);
				} else if (SysType.CLASS_REVIEW.getSysTypeValue().equals(sysType)) {// 班级点评
					saveClassId(uitls, xMsg);
					intent.putExtra("key_view_type", ViewType.APP.toString());
					showMsgState(24, xmppBean.getMsg(), intent, context);
				} else if (SysType.SCORE_PUBLISH.getSysTypeValue().equals(sysType)) {// 成绩单
					String id;
					try {
						// The score notification needs a string "id" in the extras JSON; when
						// parsing fails or the key is absent, JSONException is thrown and the
						// method returns before posting or broadcasting.
						JSONObject json = new JSONObject(xMsg.getExtras());
						id = json.getString("id");
					} catch (JSONException e) {
						return;
					}
					intent.putExtra("id", id);
					intent.putExtra("key_view_type", ViewType.SCHOOL_REPORT.toString());
					showMsgState(37, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_MICRO.getSysTypeValue().equals(sysType) && nativeSetting.isWeiKeNotice()) {// 新微课推送
					intent.putExtra("key_view_type", ViewType.DISCOVER.toString());
					showMsgState(6, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_GROUP_NOTICE.getSysTypeValue().equals(sysType) && nativeSetting.isGroupNotice()) {// 群组通知
					intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
					showMsgState(10, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(sysType) && nativeSetting.isGroupNotice()) {// 群组相册提醒
					intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
					showMsgState(11, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_GROUP_FILE.getSysTypeValue().equals(sysType) && nativeSetting.isGroupNotice()) {// 群组文件提醒
					intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
					showMsgState(12, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_APPLY.getSysTypeValue().equals(sysType)) {// 群组申请提醒
					intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
					showMsgState(16, xmppBean.getMsg(), intent, context);
				} else if (SysType.APPLY_SUCCESS.getSysTypeValue().equals(sysType)) {// 群组申请通过提醒
					intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
					showMsgState(22, xmppBean.getMsg(), intent, context);
				} else if (SysType.APPLY_FAIL.getSysTypeValue().equals(sysType)) {// 群组申请拒绝提醒
					intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
					showMsgState(23, xmppBean.getMsg(), intent, context);
				} else if (SysType.LETTER.getSysTypeValue().equals(sysType)) {// 私信
					intent.putExtra("key_view_type", ViewType.LETTER.toString());
					showMsgState(38, xmppBean.getMsg(), intent, context);
				} else if (SysType.APP_MSG.getSysTypeValue().equals(sysType)) {// 应用推送
					intent.putExtra("key_view_type", ViewType.LETTER.toString());
					showMsgState(39, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_COMMENT.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()) {// 新评论
					intent.putExtra("key_view_type",ViewType.TWEET_COMMENT_AT_ME.toString());
					showMsgState(19, xmppBean.getMsg(), intent, context);
					// With no observer registered, the comment is written into TweetModel's cache
					// so a screen opened later can show it. Otherwise observers get what=2 with
					// the raw extras string.
					if (MsgObservable.getInstance().countObservers() == 0) {
						TweetModel model = new TweetModel();
						String extra = xMsg.getExtras();
						if (extra != null) {
							ClassRoomApiImpl impl = new ClassRoomApiImpl();
							// The avatar URL is built from the current host user's id, not from
							// the sender.
							String buildAvatarUrl = impl.buildAvatarUrl(context,
									uitls.getHost().getId());
							model.refreshOCommentCache(
									new Gson().fromJson(extra, CommentExtra.class),
									buildAvatarUrl);
						}
					} else {
						Message message = new Message();
						message.what = 2;
						message.obj = xMsg.getExtras();
						MsgObservable.getInstance().notifyMsgObservers(
								message);
					}
				} else if (SysType.NEW_LIKE.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()) {// 新点赞
					intent.putExtra("key_view_type",
							ViewType.TWEET_COMMENT_AT_ME.toString());
					showMsgState(20, xmppBean.getMsg(), intent, context);
					// Same split as for comments, but observers get what=4 and the whole XmppMsg
					// as obj, not the extras string, so a handler must treat the two codes
					// differently.
					if (MsgObservable.getInstance().countObservers() == 0) {
						TweetModel model = new TweetModel();
						String extra = xMsg.getExtras();
						if (extra != null) {
							model.refreshOPraiseCache(new Gson().fromJson(extra,
									PraiseExtra.class));
						}
					} else {
						Message message = new Message();
						message.what = 4;
						message.obj = xMsg;
						MsgObservable.getInstance().notifyMsgObservers(message);
					}

				} else if (SysType.NEW_CALL_ME.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()) {// 圈里有人@我
					intent.putExtra("key_view_type",ViewType.TWEET_COMMENT_AT_ME.toString());
					showMsgState(21, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)) {// 新班级相册
					intent.putExtra("key_view_type",ViewType.TWEET.toString());
					showMsgState(8, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)) {// 新班级文件
					intent.putExtra("key_view_type",ViewType.TWEET.toString());
					showMsgState(9, xmppBean.getMsg(), intent, context);
				} else if (SysType.NEW_REPLY.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()) {// 新回复
					intent.putExtra("key_view_type",ViewType.TWEET_COMMENT_AT_ME.toString());
					showMsgState(17, xmppBean.getMsg(), intent, context);
				} else if (SysType.GROUP_APPLY_REFUSE.getSysTypeValue().equals(sysType)) {// 群申请被拒绝
					intent.putExtra("key_view_type",ViewType.TWEET_COMMENT_AT_ME.toString());
					showMsgState(3, xmppBean.getMsg(), intent, context);
				}
			}

			// JXT 版本的推送消息
			if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
				// This runs after the chain above and also for chat messages; a chat's sysType
				// that matches no key simply falls through. Each key's hashCode serves as its
				// notification id, giving every JX type its own fixed slot, and key_view_type is
				// overwritten even if a branch above set it.
				String sysType = xmppBean.getSysType();
				for (String jxKey : Constants.JX_MSG_SET) {
					if (jxKey.equals(sysType)) {
						intent.putExtra("key_view_type",ViewType.TWEET_COMMENT_AT_ME.toString());
						showMsgState(jxKey.hashCode(), xmppBean.getMsg(),intent, context);
						break;
					}
				}
			}

			// setPackage limits the broadcast to this app's own receivers. It carries sys, sysType
			// and the message text so they can refresh without reading the database.
			Intent messageIntent = new Intent("cn.com.belterix.Message.MESSAGE_RECEIVED");
			messageIntent.putExtra("sys", xmppBean.getSys());
			messageIntent.putExtra("sysType", xmppBean.getSysType());
			messageIntent.putExtra("msg", xmppBean.getMsg());
			messageIntent.setPackage(context.getPackageName());
			context.sendBroadcast(messageIntent);
		}
	}

	/**
	 * 离线推送消息
	 * */
	public static void showOfflineNotification(Context context, XmppMsg xMsg) {
		SettingManager settingManager = AppContext.getInstance().getSettingManager();
		if (settingManager.shouldNotify() == false) {
			return;
		}
		
		NativeUtils uitls = NativeUtils.getInstance(context);
		NativeSetting nativeSetting = uitls.getNativeSettings();
		// The extras string goes on every offline notification. key_view_type is overwritten
		// before each post, so each one is built with the value set just above it.
		Intent intent = new Intent(context, Constants.getMainClazz());
		intent.putExtra("Extras",xMsg.getExtras());
		XmppDbTool dbTools = uitls.getXmppDbInstance();
		// msgCounter only triggers this block; the number shown is the database's recent-message
		// count, which is written back into the counter. For example, counter 1 and database 3
		// gives counter 3 and a text built with 3; a database count of 0 posts nothing and leaves
		// the counter alone.
		if (XmppMsgController.msgCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
			int count = dbTools.getRecentMessageCount();
			if (count > 0) {
				XmppMsgController.msgCounter.set(count);
				// Id 1 is also the id setMoodView uses for one-to-one chats, so this summary and a
				// live personal chat notification replace each other.
				showMsgState(1, context.getString(R.string.have_new_pm_message,count),intent, context);
			}
		}
		if (XmppMsgController.letterCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
			// Id 38 matches the live LETTER branch, so a live letter notice and this summary share
			// one slot.
			showMsgState(38,context.getString(R.string.letter_new), intent, context);
		}
		if (nativeSetting.isTweet()  && XmppMsgController.tweetCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			// The tweet count is read again when the text is formatted; ids 0, 5, 4, 7, 37, 6, 8,
			// 9 and 17 below all match their live counterparts in showNotification.
			showMsgState(0, 
					context.getResources().getString(R.string.have_new_tweet,
					XmppMsgController.tweetCounter.get()),intent,context);
		}
		if (XmppMsgController.noticeCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(5, context.getResources().getString(R.string.have_new_notification),intent,context);
		}

		if (XmppMsgController.zuoyCounter.get() > 0 && nativeSetting.isHomeWorkNotice()) {
			intent.putExtra("key_view_type", ViewType.APP.toString());
			showMsgState(4, context.getResources().getString(R.string.have_new_homework),intent,context);
		}
		if (XmppMsgController.ceyCounter.get() > 0 && nativeSetting.isExamNotice()) {
			intent.putExtra("key_view_type", ViewType.APP.toString());
			showMsgState(7, context.getResources().getString(R.string.have_new_exam),intent,context);
		}
		if (XmppMsgController.chengjdCounter.get() > 0 && nativeSetting.isAtMeNotice()) {
			intent.putExtra("key_view_type", ViewType.APP.toString());
			showMsgState(37, context.getResources().getString(R.string.have_new_report),intent,context);
		}
		if (XmppMsgController.weikCounter.get() > 0 && nativeSetting.isWeiKeNotice()) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(6, context.getResources().getString(R.string.have_new_mirco),intent,context);
		}
		if (XmppMsgController.classAlbumCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(8, context.getResources().getString(R.string.have_new_class_album),intent,context);
		}
		if (XmppMsgController.classfileCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(9, context.getResources().getString(R.string.have_new_class_file),intent,context);
		}
		if (XmppMsgController.relativeCounter.get() > 0 && nativeSetting.isAtMeNotice()) {
			intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
			showMsgState(17, 
					context.getResources().getString(R.string.have_messages_at_me,
					XmppMsgController.relativeCounter.get()),intent, context);
		}
		// Unlike the live path, this broadcast carries no extras, so receivers must not rely on
		// sys, sysType or msg being present.
		Intent messageIntent = new Intent("cn.com.belterix.Message.MESSAGE_RECEIVED");
		messageIntent.setPackage(context.getPackageName());
		context.sendBroadcast(messageIntent);
	}

	@Deprecated
	public static void cancel(Context cxt,int ...NOTIFY_IDS) {
		if(cxt == null)
			return;
		for (int id : NOTIFY_IDS) {
			NotificationManager nManager = NativeUtils.getInstance(AppContext.getInstance()).getNotificationManager();
			if(nManager!= null)
				nManager.cancel(id);
		}
	}
	/**
	 * Cancels each given id; when the manager is unavailable, each cancel is skipped without
	 * error.
	 */
	public static void cancel(int ...NOTIFY_IDS) {
		for (int id : NOTIFY_IDS) {
			NotificationManager nManager = NativeUtils.getInstance(AppContext.getInstance()).getNotificationManager();
			if(nManager!= null)
				nManager.cancel(id);
		}
	}

	/** 存班级id */
	private static void saveClassId(NativeUtils utils, XmppMsg xMsg) {
		// Parses the message extras as a ClassBean and stores its class id under key_class_id.
		// Gson returns null for null extras, in which case the stored value is left unchanged.
		SharedPreferenceUtils prefer = utils.getSharedPreferenceUtils();
		String extras = xMsg.getExtras();
		Gson gson = new Gson();
		ClassBean classBean = gson.fromJson(extras, ClassBean.class);
		if (classBean != null) {
			prefer.put("key_class_id", classBean.getClassId());
		}
	}

	/**
	 * Defaults to notifying. It only returns false when MessageCache holds an id equal to the
	 * group id, or the friend id when there is no group. For example, cache "g1" and group "g1"
	 * gives false; an empty cache (null) always gives true.
	 */
	private static boolean isNotify(NativeUtils uitls, String fid, String groupId) {
		boolean flag = true;
		String cache = MessageCache.getInstance().getCache();
		if (cache != null) {
			if (groupId != null) {
				if (MessageCache.getInstance().getCache().equals(groupId)) {
					flag = false;
				}
			} else {
				if (MessageCache.getInstance().getCache().equals(fid)) {
					flag = false;
				}
			}
		}
		return flag;
	}


	public static void showMsgState(int id ,String msg, Intent intent, Context context) {

		// The action is set to "sys" on every call, replacing whatever action the caller left on
		// the intent.
		intent.setAction("sys");

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
		// request code, so tapping a replaced notification opens the newest target.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Only a title is set, with no content text; the message string becomes the title line,
		// and auto-cancel removes it once tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(	context)
				.setContentTitle(msg)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setContentIntent(contentIntent).setAutoCancel(true);

		NativeSetting nativeSetting = NativeUtils.getInstance(context).getNativeSettings();
		// Sound and vibration are OR-ed bits: with both enabled, flag is DEFAULT_SOUND |
		// DEFAULT_VIBRATE, that is 1 | 2 = 3. Missing settings leave flag 0, so the notification
		// is silent and does not vibrate.
		int flag = 0 ;
		 //声音提醒
        if(nativeSetting != null && nativeSetting.getIsSoundRemind()){
        	flag = flag | Notification.DEFAULT_SOUND;
        }
      //震动提醒
        if(nativeSetting != null && nativeSetting.isVibrationRemind()){
        	flag = flag | Notification.DEFAULT_VIBRATE;
        }
        mBuilder.setDefaults(flag);
		Notification notification ;
		// Below API 16 the builder's older getNotification call is used instead of build.
		if(Build.VERSION.SDK_INT < 16 ){
			notification  = mBuilder.getNotification();
		}else{
			notification = mBuilder.build();
		}
		// When the manager cannot be obtained, the notification is dropped without any error.
		NotificationManager nManager = NativeUtils.getInstance(context).getNotificationManager();
		if(nManager!= null)
			nManager.notify(id, notification);
	}

	/**
	 * Builds the chat notification. Group messages share id 10 and personal chats share id 1, so a
	 * new message from any group replaces the previous group's entry. Id 10 is also used by
	 * NEW_GROUP_NOTICE in showNotification.
	 */
	public static void setMoodView(XmppMsg xMsg, Intent intent, Context context, int count) {

		int icon;
		String mTitle = "";
		String textMessage = "";
		String imageKey = "";
		int nId ;
		if (xMsg.getGroupId() != null) {// 群组
			nId = 10;
			mTitle = xMsg.getGroupName();
			String groupId = xMsg.getGroupId();
			// The checks run in order, so a group id containing both ":1" and ":2" gets the
			// class-group icon; ids with neither get the generic group icon.
			if(groupId.contains(":1")){//班级群组
				icon = R.drawable.ic_class_group ;
			}else if(groupId.contains(":2")){//家长群
				icon = R.drawable.ic_parent_group ;
			}else{
				icon = R.drawable.interaction_group ;
			}
			intent.putExtra("groupId", xMsg.getGroupId());
			intent.putExtra("groupName", xMsg.getGroupName());
			// These action strings are what the opened activity sees; they replace the action on
			// the shared intent before the pending intent is created.
			intent.setAction("single");
			imageKey = Constants.buildGroupAvatarUrl(
					SettingManager.getBaseUrl(), xMsg.getGroupId());
		} else { // 个人聊天
			nId = 1;
			icon = R.drawable.default_avatar;
			mTitle = xMsg.getUserName();
			ServiceBuilder sBuilder = new ServiceBuilder();
			// The friend id is trimmed by ServiceBuilder before it goes into the avatar URL, so
			// the image key matches what the loader cached for that user.
			String fid = sBuilder.trimFriendId(xMsg.getFriendid());
			imageKey = Constants.buildAvatarUrl(SettingManager.getBaseUrl(),fid);
			intent.setAction("group");
		}

		// 生成消息内容
		switch (xMsg.getMessageType()) {
			// Only type 0 shows the real text; types 1 to 3 show a localized label, and any other
			// type leaves the text empty.
			case 0:
				textMessage = xMsg.getMessage();
				break;
			case 1:
				textMessage = context.getString(R.string.picture);
				break;
			case 2:
				textMessage = context.getString(R.string.voice);
				break;
			case 3:
				textMessage = context.getString(R.string.file_);
				break;
		}

		// The avatar is only looked up in the image loader's memory cache, under a key made from
		// the URL and the large-icon size; nothing is downloaded. On a miss, the type-specific
		// icon resource is decoded instead.
		int size = context.getResources().getDimensionPixelSize(R.dimen.icon_size_large);
		ImageSize targetSize = new ImageSize(size, size);
		String memoryCacheKey = MemoryCacheUtils.generateKey(imageKey,targetSize);
		Bitmap defaultBm = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);

		// 设置未读数量
		if (count > 1) {
			// With more than one unread, the text is rebuilt from the chat_notice_msg format using
			// the count, sender name and previous text, for example count 3. With a count of 1,
			// the plain message text stays.
			textMessage = context.getString(R.string.chat_notice_msg,count, xMsg.getUserName(),textMessage);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, nId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(mTitle)
				.setContentText(textMessage)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(defaultBm == null ? BitmapFactory.decodeResource(context.getResources(), icon) : defaultBm)
				.setContentIntent(contentIntent).setAutoCancel(true);


		NativeSetting nativeSetting = NativeUtils.getInstance(context).getNativeSettings();


		int flag = 0 ;
		 //声音提醒
        if(nativeSetting != null && nativeSetting.getIsSoundRemind()){
        	// Sound uses the app's own raw "receive" resource via an android.resource URI rather
        	// than DEFAULT_SOUND, so only vibration goes through setDefaults.
        	Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.receive);
        	mBuilder.setSound(uri);
        }
      //震动提醒
        if(nativeSetting != null && nativeSetting.isVibrationRemind()){
        	flag = flag | Notification.DEFAULT_VIBRATE;
        }
        mBuilder.setDefaults(flag);
		Notification notification ;
		if(Build.VERSION.SDK_INT < 16 ){
			notification  = mBuilder.getNotification();
		}else{
			notification = mBuilder.build();
		}

		// The id chosen above (10 or 1) is used for both the pending intent and notify, keeping
		// each conversation kind in a single slot.
		NotificationManager nManager = NativeUtils.getInstance(context).getNotificationManager();
		if(nManager!= null)
			nManager.notify(nId, notification);
	}

}
