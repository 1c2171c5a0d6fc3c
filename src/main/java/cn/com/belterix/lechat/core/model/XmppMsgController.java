package cn.com.belterix.lechat.core.model;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unread counters of received messages, and the badge controllers that show them. The receive path
 * adds to the counters, XmppDbTool.selectNotReadMessageCount recounts them from the store, and the
 * screens lower or reset them when they show the messages.
 * <p>
 * Factory.create(n) gives one shared controller per badge: 0 the message tab (MessageTabBadgeController),
 * 1 the apps, 2 the contacts, 3 the Me page. refresh() writes the count into the attached views: a
 * TextView tagged "tag2" shows it as its text, an AdapterView tagged "tag2" and an attached adapter
 * redraw their rows (which read the counters), and any other view shows it in its badge TextView.
 */
public class XmppMsgController {

	/** Chat messages and the system messages that have no counter of their own. */
	public static final AtomicInteger msgCounter = new AtomicInteger();
	public static final AtomicInteger letterCounter = new AtomicInteger();
	public static final AtomicInteger tweetCounter = new AtomicInteger();
	public static final AtomicInteger noticeCounter = new AtomicInteger();
	public static final AtomicInteger zuoyCounter = new AtomicInteger();
	public static final AtomicInteger ceyCounter = new AtomicInteger();
	public static final AtomicInteger chengjdCounter = new AtomicInteger();
	public static final AtomicInteger weikCounter = new AtomicInteger();
	public static final AtomicInteger classAlbumCounter = new AtomicInteger();
	public static final AtomicInteger classfileCounter = new AtomicInteger();
	public static final AtomicInteger relativeCounter = new AtomicInteger();
	public static final AtomicInteger appMsgCounter = new AtomicInteger();
	/** Friend and group applications; they also count in msgCounter. */
	public static final AtomicInteger newFriendCounter = new AtomicInteger();

	private static final AtomicInteger[] ALL = {msgCounter, letterCounter, tweetCounter, noticeCounter,
			zuoyCounter, ceyCounter, chengjdCounter, weikCounter, classAlbumCounter, classfileCounter,
			relativeCounter, appMsgCounter, newFriendCounter};

	private final int index;
	private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
	private WeakReference<Object> data;

	XmppMsgController(int index) {
		this.index = index;
	}

	public static class Factory {
		private static final XmppMsgController[] controllers = new XmppMsgController[4];

		public static synchronized XmppMsgController create(int index) {
			if (controllers[index] == null) {
				controllers[index] = index == 0 ? new MessageTabBadgeController() : new XmppMsgController(index);
			}
			return controllers[index];
		}
	}

	/**
	 * The counter of a system message type, or null for the types counted in msgCounter (and for
	 * the JXT types, which are counted by their own screens).
	 */
	public static AtomicInteger counterOf(SysType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case LETTER:
			return letterCounter;
		case APP_MSG:
			return appMsgCounter;
		case NEW_FEED:
			return tweetCounter;
		case NEW_NOTICE:
			return noticeCounter;
		case NEW_HOMEWORK:
		case HOMEWORK_REMIND:
		case HOMEWORK_CORRECTED:
			return zuoyCounter;
		case NEW_EXAM:
		case EXAM_REMIND:
			return ceyCounter;
		case SCORE_PUBLISH:
			return chengjdCounter;
		case NEW_MICRO:
			return weikCounter;
		case NEW_CLASS_ALBUM:
			return classAlbumCounter;
		case NEW_CLASS_FILE:
			return classfileCounter;
		case NEW_COMMENT:
		case NEW_LIKE:
		case NEW_CALL_ME:
		case NEW_REPLY:
		case NEW_RELATIVE:
			return relativeCounter;
		default:
			return null;
		}
	}

	/** Adds count unread messages of the given kind (sys 0 is chat) to their counters. */
	public static void addUnread(int sys, String sysType, int count) {
		SysType type = sys > 0 ? SysType.getByName(sysType) : null;
		AtomicInteger counter = counterOf(type);
		if (counter != null) {
			counter.addAndGet(count);
		} else if (!Arrays.asList(Constants.JX_MSG_SET).contains(sysType)) {
			msgCounter.addAndGet(count);
			if (type == SysType.NEW_APPLY || type == SysType.NEW_GROUP_APPLY) {
				newFriendCounter.addAndGet(count);
			}
		}
	}

	/** Sets every counter to 0, before a recount. */
	public static void clearCounters() {
		for (AtomicInteger counter : ALL) {
			counter.set(0);
		}
	}

	public void attachView(View view) {
		views.add(new WeakReference<View>(view));
	}

	/** A list adapter, or the list an adapter shows, redrawn on refresh. */
	public void attachData(Object data) {
		this.data = new WeakReference<Object>(data);
	}

	/**
	 * Zeroes the counter of the type and marks the stored messages of every type sharing it read;
	 * a type counted in msgCounter only has its own messages marked read.
	 */
	public void resert(SysType type) {
		if (type == null) {
			return;
		}
		AtomicInteger counter = counterOf(type);
		XmppDbTool db = XmppDbTool.getInstance(null);
		try {
			if (counter == null) {
				db.updateReadStatus(type.getSysTypeValue());
			} else {
				counter.set(0);
				for (SysType t : SysType.values()) {
					if (counterOf(t) == counter) {
						db.updateReadStatus(t.getSysTypeValue());
					}
				}
			}
		} catch (DbException e) {
			LogUtils.e("resert " + type + ": " + e.getMessage());
		}
	}

	/** The number this controller's badge shows. */
	protected int count() {
		switch (index) {
		case 0:
			return msgCounter.get() + letterCounter.get() + appMsgCounter.get() + tweetCounter.get()
					+ noticeCounter.get() + zuoyCounter.get() + ceyCounter.get() + chengjdCounter.get()
					+ weikCounter.get() + classAlbumCounter.get() + classfileCounter.get();
		case 1:
			return zuoyCounter.get() + ceyCounter.get() + chengjdCounter.get() + weikCounter.get();
		case 2:
			return newFriendCounter.get();
		default:
			return relativeCounter.get();
		}
	}

	/** The badge TextView inside an attached layout: the message tab's and the Me page's. */
	private int badgeId() {
		return index == 0 ? R.id.tweet_new_msg_count : index == 3 ? R.id.relatede_me_new_msg_count : 0;
	}

	/** Runs on the main thread. */
	public void refresh() {
		int count = Math.max(count(), 0);
		String text = count > 0 ? String.valueOf(count) : "";
		for (Iterator<WeakReference<View>> it = views.iterator(); it.hasNext();) {
			View view = it.next().get();
			if (view == null) {
				it.remove();
			} else if ("tag2".equals(view.getTag()) && view instanceof TextView) {
				((TextView) view).setText(text);
			} else if ("tag2".equals(view.getTag()) && view instanceof AdapterView) {
				notifyAdapter(((AdapterView<?>) view).getAdapter());
			} else if (badgeId() != 0) {
				View badge = view.findViewById(badgeId());
				if (badge instanceof TextView) {
					((TextView) badge).setText(text);
					badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				}
			}
		}
		Object d = data == null ? null : data.get();
		if (d instanceof Adapter) {
			notifyAdapter((Adapter) d);
		}
	}

	private static void notifyAdapter(Adapter adapter) {
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
