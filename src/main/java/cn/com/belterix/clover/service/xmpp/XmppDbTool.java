/*
 * Reads and writes t_message for the signed-in account. The ORM handles whole messages and
 * selectors; raw SQL handles bulk updates, deletes and counts. Raw conditions go through Where,
 * which always starts with userid and binds every value as a string argument. page() turns a
 * newest-first limited query into an oldest-first list for chat screens. The unread tallies are
 * derived here and pushed into XmppMsgController.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.belterix.clover.chat.ChatModel;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries on the chat messages (t_message in DbManager.getChatDbUtils) of the signed-in account.
 * <p>
 * A conversation is a group (groupId), a friend (friendid, no groupId, sys 0) or, for system
 * messages, their sysType. type 0 is received, 1 sent; isread 0 is unread. sendStatus -1 is sending,
 * 1 failed, 4 an unsent draft; shieldStatus 3 marks history fetched from the server (shown only in
 * the chat record) and 5 a deleted conversation.
 */
public class XmppDbTool {

	/**
	 * Raw SQL uses this name, so it must match the table that the XmppMsg entity maps to.
	 */
	private static final String TABLE = "t_message";
	/** Messages per page of a chat or chat record. */
	private static final int PAGE_SIZE = 15;

	private static XmppDbTool instance;

	private final Context context;

	private XmppDbTool(Context context) {
		this.context = context;
	}

	/** A null context means the application's. */
	public static synchronized XmppDbTool getInstance(Context context) {
		if (instance == null) {
			// A null context is stored as null and passed on to DbManager and NativeUtils.
			instance = new XmppDbTool(context == null ? null : context.getApplicationContext());
		}
		return instance;
	}

	private DbUtils db() {
		// Looked up on every call, not cached, so each query uses the chat database DbManager
		// returns at that moment.
		return DbManager.getChatDbUtils(context);
	}

	private SQLiteDatabase database() {
		return db().getDatabase();
	}

	private String account() {
		return NativeUtils.getInstance(context).getXmppAccountId();
	}

	/** A condition with its bound values. */
	private static class Where {
		/**
		 * Every raw condition is scoped to one account, because it starts with userid.
		 */
		final StringBuilder sql = new StringBuilder("userid = ?");
		final List<String> args = new ArrayList<String>();

		Where(String userid) {
			args.add(userid);
		}

		/**
		 * Values are appended in call order, so they must follow the order of the "?" in the
		 * conditions. and("a = ? AND b = ?", 1, "x") adds "1" and "x".
		 */
		Where and(String condition, Object... values) {
			sql.append(" AND ").append(condition);
			for (Object value : values) {
				args.add(String.valueOf(value));
			}
			return this;
		}

		/** The conversation of the message: its group, its system type, or its friend. */
		Where conversation(String friendId, String groupId, int sys, String sysType) {
			if (groupId != null) {
				return and("groupId = ?", groupId);
			}
			// Example: no group and sys 1 with sysType null gives "userid = ? AND groupId IS NULL
			// AND sys > 0 AND sysType IS NULL".
			and("groupId IS NULL");
			if (sys > 0) {
				return sysType == null ? and("sys > 0 AND sysType IS NULL") : and("sys > 0 AND sysType = ?", sysType);
			}
			// Only sys 0 rows belong to a friend's conversation, so that friend's system messages
			// are excluded.
			return and("sys = 0 AND friendid = ?", friendId);
		}

		String[] argArray() {
			return args.toArray(new String[args.size()]);
		}
	}

	private int update(ContentValues values, Where where) {
		return database().update(TABLE, values, where.sql.toString(), where.argArray());
	}

	private int delete(Where where) {
		return database().delete(TABLE, where.sql.toString(), where.argArray());
	}

	private int count(Where where) {
		// Only the condition text is concatenated into the query; the values stay bound.
		return (int) DatabaseUtils.longForQuery(database(), "SELECT COUNT(*) FROM " + TABLE + " WHERE " + where.sql,
				where.argArray());
	}

	/** The rows of a chat (or of a group) of userid, for the ORM. */
	private static Selector conversation(String userid, String friendId, String groupId) {
		Selector selector = Selector.from(XmppMsg.class).where(WhereBuilder.b("userid", "=", userid));
		if (groupId != null) {
			return selector.and("groupId", "=", groupId);
		}
		// A friend's chat also requires groupId to be null, so group messages from the same friend
		// are excluded.
		return selector.and("friendid", "=", friendId).and("groupId", "=", null);
	}

	/** The newest limit (or a page of) messages before time (or the newest), oldest first (those of one time as stored). */
	private List<XmppMsg> page(Selector selector, int limit, Date time) throws DbException {
		if (time != null) {
			selector.and("transtime", "<", time);
		}
		// Newest first by time, then id, limited. With limit -1 the limit is 15, so the 15 newest
		// before time are fetched and then reversed.
		selector.orderBy("transtime", true).orderBy("id", true).limit(limit > 0 ? limit : PAGE_SIZE);
		List<XmppMsg> list = db().findAll(selector);
		Collections.reverse(list);
		return list;
	}

	/** Stores a message made on this device (sent, draft or local notice). */
	public void insertInnerMessage(XmppMsg msg) {
		try {
			db().save(msg);
		} catch (DbException e) {
			LogUtils.e("insertInnerMessage: " + e.getMessage());
		}
	}

	/** Writes the content and attachment fields of a message about to be sent. */
	public void updateMediaMessage(XmppMsg msg) {
		ContentValues values = new ContentValues();
		values.put("message", msg.getMessage());
		values.put("messageType", msg.getMessageType());
		values.put("source", msg.getSource());
		values.put("thumb", msg.getThumb());
		values.put("name", msg.getName());
		values.put("length", msg.getLength());
		values.put("w", msg.getW());
		values.put("h", msg.getH());
		values.put("r", msg.getR());
		values.put("isTrans", msg.isTrans());
		values.put("isDirectory", msg.isDirectory());
		// Matched by the message's own userid, not the current account.
		update(values, new Where(msg.getUserid()).and("uuid = ?", msg.getUuid()));
	}

	/** Sets the send status; a timeStamp ("yyyy-MM-dd HH:mm:ss") also becomes the message time. */
	public void updateSendMessageStatus(String uuid, String timeStamp, int status) {
		ContentValues values = new ContentValues();
		values.put("sendStatus", status);
		// An unparsable timeStamp leaves transtime unchanged and still sets the status.
		Date time = timeStamp == null ? null : DateUtils.parse(timeStamp);
		if (time != null) {
			values.put("transtime", time.getTime());
		}
		update(values, new Where(account()).and("uuid = ?", uuid));
	}

	/** Marks the sent messages with these uuids as read by the receiver. */
	public void updateReceiptStatus(String[] uuids) {
		ContentValues values = new ContentValues();
		values.put("r", 1);
		for (String uuid : uuids) {
			// One update per uuid; an empty array changes nothing.
			update(values, new Where(account()).and("uuid = ?", uuid));
		}
	}

	/**
	 * Stores the message, or overwrites the stored one with the same uuid.
	 *
	 * @return true when the message was new
	 */
	public boolean updateXmppMsg(XmppMsg msg) throws DbException {
		// Duplicates are matched by account and uuid, not by row id.
		XmppMsg old = db().findFirst(XmppMsg.class,
				WhereBuilder.b("userid", "=", msg.getUserid()).and("uuid", "=", msg.getUuid()));
		if (old == null) {
			db().save(msg);
			return true;
		}
		// The stored row id is copied onto msg, so update overwrites that row instead of inserting
		// another.
		msg.setId(old.getId());
		db().update(msg);
		return false;
	}

	/** All stored messages of a friend's or a group's chat, for matching with the server's. */
	public List<XmppMsg> selectConversion(String friendAccount, String groupId) throws DbException {
		return db().findAll(conversation(account(), friendAccount, groupId));
	}

	/**
	 * A page of the chat record: the chat messages (drafts aside) before time for op "<", or after
	 * it for op ">", oldest first. With a search text: every chat message containing it, newest
	 * first.
	 */
	public List<XmppMsg> selectMsgRecord(String groupId, String friendAccount, String search, String op, Date time)
			throws DbException {
		// Only chat messages (sys 0) that are not drafts appear in the record.
		Selector selector = conversation(account(), friendAccount, groupId).and("sys", "=", 0).and("sendStatus", "<>", 4);
		if (!TextUtils.isEmpty(search)) {
			// A search ignores op and time and returns every match, unpaged.
			return db().findAll(selector.and("message", "LIKE", "%" + search + "%").orderBy("transtime", true));
		}
		// Any op other than ">" pages backwards from time.
		if (!">".equals(op)) {
			return page(selector, PAGE_SIZE, time);
		}
		if (time != null) {
			selector.and("transtime", ">", time);
		}
		// Ascending from time, so these are the 15 messages right after it, already oldest first.
		return db().findAll(selector.orderBy("transtime", false).limit(PAGE_SIZE));
	}

	public void updateLocalPath(String userid, String uuid, String localPath) {
		ContentValues values = new ContentValues();
		values.put("localPath", localPath);
		update(values, new Where(userid).and("uuid = ?", uuid));
	}

	/** Writes the named fields of the stored message with the same uuid. */
	public void updateMsg(XmppMsg msg, String... columnNames) throws DbException {
		// An id of 0 means the message was not loaded from the database. Its row is looked up by
		// uuid, and a missing row makes this a no-op.
		if (msg.getId() == 0) {
			XmppMsg old = db().findFirst(XmppMsg.class,
					WhereBuilder.b("userid", "=", msg.getUserid()).and("uuid", "=", msg.getUuid()));
			if (old == null) {
				return;
			}
			msg.setId(old.getId());
		}
		db().update(msg, columnNames);
	}

	/** Adds a notice about members of a group (joined, left) to the group's chat. */
	public void groupOperateMembers(String groupId, String groupName, String text, SysType type, long dateline) {
		// dateline is in seconds; 60 becomes 60000 ms. The sender is the group's own friend id.
		XmppMsg msg = new XmppMsg(StringUtils.getUUID(), account(), groupId, groupName,
				new ServiceBuilder().getGroupFriendId(), text, new Date(dateline * 1000L), ChatModel.SEND_TYPE, 0, 3,
				ChatModel.TYPE_TEXT);
		msg.setSys(1);
		msg.setSysType(type.getSysTypeValue());
		insertInnerMessage(msg);
	}

	/** Marks every message of a system type read. */
	public void updateReadStatus(String sysType) throws DbException {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		try {
			// Raw SQL errors are rethrown as DbException, matching the ORM methods.
			update(values, new Where(account()).and("sysType = ? AND isread = 0", sysType));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Hides the conversation of the message from the list and the chat, and marks it read. */
	public void deleteOneConversation(XmppMsg msg) {
		ContentValues values = new ContentValues();
		values.put("shieldStatus", 5);
		values.put("isread", 1);
		// The conversation is chosen by group, system type or friend, as in Where.conversation.
		update(values, new Where(account()).conversation(msg.getFriendid(), msg.getGroupId(), msg.getSys(),
				msg.getSysType()));
	}

	/**
	 * The recent conversations, newest first: the latest shown message of each, with its count of
	 * unread received messages as notread. The related-to-me kinds (Constants.relatedMe) are not
	 * conversations: Me → Related to me lists them.
	 */
	public List<XmppMsg> selectConversations(String account) throws DbException {
		// Rows come newest first, so the first row met for a key is that conversation's latest.
		List<XmppMsg> rows = db().findAll(Selector.from(XmppMsg.class).where(WhereBuilder.b("userid", "=", account))
				.and("shieldStatus", "<>", 3).and("shieldStatus", "<>", 5).orderBy("transtime", true));
		List<String> relatedMe = Arrays.asList(Constants.relatedMe);
		Map<String, XmppMsg> latest = new LinkedHashMap<String, XmppMsg>();
		for (XmppMsg row : rows) {
			// Related-to-me system messages are neither listed nor counted as unread here.
			if (row.getSys() > 0 && relatedMe.contains(row.getSysType())) {
				continue;
			}
			// The prefixes keep keys from colliding: group 42 is "g42", while a friend with the id
			// 42 would be "f42".
			String key = row.getGroupId() != null ? "g" + row.getGroupId()
					: row.getSys() > 0 ? "s" + row.getSysType() : "f" + row.getFriendid();
			XmppMsg first = latest.get(key);
			if (first == null) {
				latest.put(key, row);
				first = row;
			}
			// Each unread received row adds one to the kept row's notread. A latest message
			// followed by two older unread ones gives notread 2, plus the latest if it is unread
			// too.
			if (row.getType() == ChatModel.RECEIVE_TYPE && row.getIsread() == 0) {
				first.setNotread(first.getNotread() + 1);
			}
		}
		// LinkedHashMap keeps insertion order, so the list stays newest first.
		return new ArrayList<XmppMsg>(latest.values());
	}

	/**
	 * Messages of a group chat (friendId unused) or of a friend's chat, drafts and hidden ones aside,
	 * optionally of one sysType and one sys value (-1: any): the newest limit (-1: a page) before
	 * time (null: the newest), oldest first.
	 */
	public List<XmppMsg> selectHistoryMessage(String userid, String friendId, String groupId, String sysType, int sys,
			int limit, Date time) throws DbException {
		Selector selector = conversation(userid, friendId, groupId).and("sendStatus", "<>", 4)
				.and("shieldStatus", "<>", 3).and("shieldStatus", "<>", 5);
		if (sysType != null) {
			selector.and("sysType", "=", sysType);
		}
		// -1 skips the sys filter, so system messages in a friend's rows are included.
		if (sys >= 0) {
			selector.and("sys", "=", sys);
		}
		return page(selector, limit, time);
	}

	/** The chat messages with a friend, as selectHistoryMessage. */
	public List<XmppMsg> selectSCMsg(String userid, String friendId, int limit, Date time) throws DbException {
		// sys 0 limits the result to chat messages.
		return selectHistoryMessage(userid, friendId, null, null, 0, limit, time);
	}

	/** Removes the drafts of a friend's or a group's chat. */
	public void deleleLocalMsg(String friendId, String groupId) {
		// sys 0 and a null sysType select the friend branch of conversation when there is no
		// group.
		delete(new Where(account()).and("sendStatus = 4").conversation(friendId, groupId, 0, null));
	}

	/**
	 * Marks the received messages of a group chat (friendId unused), or of a friend's chat, read;
	 * sysType null and sys -1 mean any.
	 *
	 * @return how many were unread
	 */
	public int updateAllHistoryReadState(String friendId, String groupId, String sysType, int sys) {
		Where where = new Where(account()).and("type = ? AND isread = 0", ChatModel.RECEIVE_TYPE);
		// Unlike Where.conversation, the friend branch has no sys condition, so system messages
		// with that friend are also marked read.
		if (groupId != null) {
			where.and("groupId = ?", groupId);
		} else {
			where.and("groupId IS NULL AND friendid = ?", friendId);
		}
		if (sysType != null) {
			where.and("sysType = ?", sysType);
		}
		if (sys >= 0) {
			where.and("sys = ?", sys);
		}
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		// The number of rows changed equals the number of rows that were unread.
		return update(values, where);
	}

	/** Removes the chat with a friend. */
	public void deleteFriendMessage(String friendId) {
		// Every message with that friend outside groups is removed, whatever its sys.
		delete(new Where(account()).and("groupId IS NULL AND friendid = ?", friendId));
	}

	/** Messages still sending when the app stopped are marked failed. */
	public void setInterruptStatus() {
		ContentValues values = new ContentValues();
		values.put("sendStatus", 1);
		// Without this, rows left at -1 after a crash would show as sending forever.
		update(values, new Where(account()).and("sendStatus = -1"));
	}

	/**
	 * Sets the XmppMsgController counters to the stored unread received messages.
	 *
	 * @return whether there are any
	 */
	public Boolean selectNotReadMessageCount(String account) {
		// Hidden history (3) and deleted conversations (5) are not counted.
		Where where = new Where(account).and("type = ? AND isread = 0 AND shieldStatus <> 3 AND shieldStatus <> 5",
				ChatModel.RECEIVE_TYPE);
		Cursor cursor = database().rawQuery("SELECT sys, sysType, COUNT(*) FROM " + TABLE + " WHERE " + where.sql
				+ " GROUP BY sys, sysType", where.argArray());
		int total = 0;
		try {
			// The counters are cleared first, so they are replaced rather than added to.
			XmppMsgController.clearCounters();
			while (cursor.moveToNext()) {
				XmppMsgController.addUnread(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				// Example: groups (0, null, 3) and (1, "x", 2) add 3 and 2 to the counters, giving
				// a total of 5.
				total += cursor.getInt(2);
			}
		} finally {
			cursor.close();
		}
		return total > 0;
	}

	/** Removes every message of a group. */
	public void deleteGroupById(String groupId) {
		delete(new Where(account()).and("groupId = ?", groupId));
	}

	public void groupNamesChange(String groupId, String groupName) {
		ContentValues values = new ContentValues();
		values.put("groupName", groupName);
		update(values, new Where(account()).and("groupId = ?", groupId));
	}

	/** Unread chat messages from a sender, in a group or (groupId null) in private. */
	public int countUnreadMsgByName(String userName, String groupId) {
		Where where = new Where(account()).and("type = ? AND isread = 0 AND sys = 0 AND userName = ?",
				ChatModel.RECEIVE_TYPE, userName);
		// A null groupId restricts the count to private messages from that sender.
		return count(groupId != null ? where.and("groupId = ?", groupId) : where.and("groupId IS NULL"));
	}

	/** Unread received chat messages of all conversations. */
	public int getRecentMessageCount() {
		// Only chat messages in undeleted conversations are counted; history rows (shieldStatus 3)
		// are included.
		return count(new Where(account()).and("type = ? AND isread = 0 AND sys = 0 AND shieldStatus <> 5",
				ChatModel.RECEIVE_TYPE));
	}
}
