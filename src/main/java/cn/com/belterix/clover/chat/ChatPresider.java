/*
 * Periodically reconciles the locally stored history of one chat conversation with the server.
 * Builder collects the conversation (a private friend or a group), the timing and the batch size.
 * scheduleSynTask starts a single-thread scheduler that runs ServerSynTask, and stopSynTask
 * cancels it. Each run reads the newest local messages, asks ChatApi for the server records
 * spanning them, stores server messages not yet present locally, and asks the ChatView to reload.
 * The view is held weakly, so a discarded view is no longer touched, but the schedule keeps
 * running until stopped.
 */
package cn.com.belterix.clover.chat;

import android.database.Cursor;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.ChatApi;
import cn.com.belterix.clover.album.api.ChatApiImpl;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.PersonalInfoActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatPresider {
	private ChatApi service;
	private DbUtils db;
	private ServiceBuilder sb;
	private ScheduledExecutorService synExecutor;
	private ScheduledFuture<?> synTask;
	private long interval;
	private long initialDelay;
	private String toUserId;
	private String groupId;
	/**
	 * Held weakly so the presider does not keep the view alive. Every use checks get() for null.
	 */
	private WeakReference<ChatView> mView;
	private AppContext appContext;
	/**
	 * Maximum number of local messages read in each sync run.
	 */
	private int mesCount;
	
	private ChatPresider(Builder builder) {
		this.service = new ChatApiImpl();
		this.db = DbManager.getChatDbUtils(null);
		this.sb = new ServiceBuilder();
		this.appContext = AppContext.getInstance();
		this.interval = builder.interval;
		this.initialDelay = builder.initialDelay;
		this.toUserId = builder.toUserId;
		this.groupId = builder.groupId;
		this.mView = builder.mView;
		this.mesCount = builder.mesCount;
	}
	
	/**
	 * Cancels the task with interruption, then shuts the executor down. Both references are
	 * cleared, so a later scheduleSynTask starts fresh.
	 */
	public void stopSynTask() {
		if (synTask != null) {
			synTask.cancel(true);
			synTask = null;
		}
		if (synExecutor != null) {
			synExecutor.shutdownNow();
			synExecutor = null;
		}
	}
	
	public void scheduleSynTask() {
		// Without a friend or a group there is no conversation to sync, so nothing is scheduled.
		if (toUserId == null && groupId == null) {
			return ;
		}
		synExecutor = new ScheduledThreadPoolExecutor(1);
		// Delays are in seconds. With the builder defaults, the first run starts at once and then
		// repeats every 30 seconds.
		synTask = synExecutor.scheduleAtFixedRate(new ServerSynTask(), initialDelay, interval, TimeUnit.SECONDS);
	}
	
	class ServerSynTask implements Runnable {

		private boolean checkActive() {
			return mView.get() != null;
		}
		
		@Override
		public void run() {
			if (checkActive()) {
				Selector se = null;
				// friendId stays null for group chats and is passed to the server as null.
				String friendId = null;
				// A non-empty toUserId selects a private chat (group id null); otherwise the group
				// id is used. Both queries take only sys 0 rows of the current account, newest
				// first, up to mesCount rows.
				if (!TextUtils.isEmpty(toUserId)){
					se = Selector.from(XmppMsg.class)
								.where(WhereBuilder.b())
								.and("userid", "=", sb.getAccountName())
								.and("groupid", "=", null)
								.and("friendId", "=", sb.buildFriendAccount(toUserId))
								.and("sys", "=", 0)
								.orderBy("transtime", true)
								.limit(mesCount);
					friendId = sb.trimFriendId(toUserId);
				}else {
					se = Selector.from(XmppMsg.class)
							.where(WhereBuilder.b())
							.and("userid", "=", sb.getAccountName())
							.and("groupId", "=", groupId)
							.and("sys", "=", 0)
							.orderBy("transtime", true)
							.limit(mesCount);
				}
				List<XmppMsg> msgList = null;
				try {
					msgList = db.findAll(se);
					if (msgList == null) {
						return;
					}
					List<XmppMsg> tmp = new ArrayList<XmppMsg>();
					for (XmppMsg msgItem : msgList) {
						// Messages whose system subtype is listed in Constants.filters are dropped
						// before the sync.
						if (Constants.filters.contains(msgItem.getSysType())) {
							tmp.add(msgItem);
						}
					}
					msgList.removeAll(tmp);
				} catch (DbException e) {
					return;
				}
				if (!CollectionUtils.isEmpty(msgList)) {
					try {
						// The list is newest first, so the last element is the oldest and the
						// first is the newest. The request therefore covers the range between
						// their UUIDs, with the list size as the count.
						String result = service.synChatRecord(
								msgList.get(msgList.size() - 1).getUuid(), msgList.get(0).getUuid(), 
								msgList.size(), groupId, friendId);
						LogUtils.e("chat syn result:" + result);
						if (parseResult(result)) {
							// The view is checked again because it may have gone away during the
							// network call.
							if (checkActive()) {
								mView.get().reloadList();
								LogUtils.e("chat syn reload");
							}
						}
					}catch (Exception e) {
						LogUtils.e("chat syn error:" + e.getMessage());
					}
				}
			}
		}

		/**
		 * Returns true only when at least one new message was saved.
		 */
		private boolean parseResult(String json) throws DbException {
			boolean flag = false;
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				PersonalInfoActivity.ChatListFragment.ChatListResult result = gson.fromJson(json,
						PersonalInfoActivity.ChatListFragment.ChatListResult.class);
				if (!CollectionUtils.isEmpty(result.list)) {
					List<String> uuids = new ArrayList<String>();
					// Collects the UUIDs already stored for this account so duplicates are
					// skipped. If the query fails the list stays empty, and no server message
					// counts as already present.
					try {
						SqlInfo sqlInfo = new SqlInfo("select uuid from t_message where userid = ? and sys = '0';",
								sb.getAccountName());
						Cursor cursor = db.execQuery(sqlInfo);
						try {
							if (cursor != null && cursor.moveToFirst()) {
								do {
									String uuid = cursor.getString(0);
									uuids.add(uuid);
								} while (cursor.moveToNext());
							}
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} catch (DbException e1) { }
					List<XmppMsg> msgs = new ArrayList<XmppMsg>();
					XmppBean xb = null;
					XmppBeanBuilder builder = new XmppBeanBuilder();
					for (PersonalInfoActivity.ChatListFragment.ChatBean bean : result.list) {
						if (!uuids.contains(bean.msg_id)) {
							XmppMsg msg = new XmppMsg();
							xb = null;
							
							if (!TextUtils.isEmpty(bean.msg)) {
								// Remote-control payloads are never stored as chat messages.
								if (bean.msg.contains("*r*e*m*o*t*e*c*o*n*t*r*o*l*")) {
									continue;
								}
								String jsonMsg;
								// Group messages carry a suffix after the JSON body: "[$#" + group
								// id + "[#$#]" + group name + "#$]true". For
								// "{..}[$#g1[#$#]Team#$]true" the id is "g1", the name is "Team"
								// and the body is "{..}". The offsets 3 and 5 skip the marker
								// lengths.
								if (bean.msg.contains("#$]true")) {
									int start = bean.msg.indexOf("[$#");
									int end = bean.msg.indexOf("[#$#]");
									msg.setGroupId(bean.msg.substring(start+3, end));
									int gEnd= bean.msg.indexOf("#$]");
									msg.setGroupName(bean.msg.substring(end+5, gEnd));
									
									jsonMsg = bean.msg.substring(0, start);
								}else {
									jsonMsg = bean.msg;
								}
								// Bodies that fail to parse, or whose bean has sys greater than 0,
								// are skipped.
								try {
									xb = builder.build(jsonMsg);
									if (xb.getSys() > 0) {
										continue;
									}
								} catch (JsonSyntaxException e) {
									continue;
								}
							}
							// An empty msg leaves xb null, so such records are skipped as well.
							if (xb == null) {
								continue;
							}
							
							// scrq is in seconds and is converted to milliseconds for Date.
							msg.setTranstime(new Date(bean.scrq*1000L));
							if (xb != null) {
								msg.setMessage(xb.getMsg());
							}
							
							msg.setUserid(sb.getAccountName());
							msg.setUuid(bean.msg_id);
							msg.setMessageType(xb.getT());
							msg.setXmppBean(xb);
							if (ChatModel.TYPE_FILE == xb.getT()) {
								msg.setLength(xb.getSize());
							}
							
							msg.setUserName(bean.name);
							//解析系统消息 
							if (msg.getSys() == 2) {
								// A message with sys 2 is handled as a receipt: its text is split
								// on commas and passed to updateReceiptStatus, and the message is
								// not stored.
								XmppDbTool.getInstance(null).updateReceiptStatus(msg.getMessage().split(","));
								continue;
							}
							//是否群消息
							if (msg.getGroupId() != null) {
								// Group messages use the shared group friend id and are marked
								// SEND_TYPE when the current host sent them.
								msg.setFriendid(sb.getGroupFriendId());
								if (bean.fid == Long.valueOf(appContext.getHost().getId())) {
									msg.setType(ChatModel.SEND_TYPE);
								}
							} else { //私信
								// For a private message sent by the host, the friend is the
								// recipient tid. Otherwise the friend is the sender fid.
								if (bean.fid == Long.valueOf(appContext.getHost().getId())) {
									msg.setType(ChatModel.SEND_TYPE);
									msg.setFriendid(sb.buildFriendAccount(bean.tid));
								} else {
									msg.setType(ChatModel.RECEIVE_TYPE);
									msg.setFriendid(sb.buildFriendAccount("" + bean.fid));
								}
							}
							// Only messages with a sender name are saved.
							if (msg.getUserName() != null) {
								msgs.add(msg);
							}
						}
					}
					if (msgs.size() > 0) {
						flag = true;
						db.saveAll(msgs);
					}
				}
			}
			return flag;
		}
	}
	

	/**
	 * Defaults are a 30-second interval, no initial delay and 10 messages per run. Either
	 * setToUserId or setGroupId must be called for scheduleSynTask to schedule anything.
	 */
	public static class Builder {
		private long interval = 30;
		private long initialDelay;
		private String toUserId;
		private String groupId;
		private WeakReference<ChatView> mView;
		private int mesCount = 10;
		
		public Builder setGroupId(String groupId) {
			this.groupId = groupId;
			return this;
		}
		
		public Builder setInitialDelay(long initialDelay) {
			this.initialDelay = initialDelay;
			return this;
		}
		
		public Builder setInterval(long interval) {
			this.interval = interval;
			return this;
		}
		
		public Builder setView(ChatView view) {
			mView = new WeakReference<ChatView>(view);
			return this;
		}
		
		public Builder setToUserId(String toUserId) {
			this.toUserId = toUserId;
			return this;
		}
		
		public Builder setMesCount(int mesCount) {
			this.mesCount = mesCount;
			return this;
		}
		
		public ChatPresider build() {
			return new ChatPresider(this);
		}
	}
	
}
