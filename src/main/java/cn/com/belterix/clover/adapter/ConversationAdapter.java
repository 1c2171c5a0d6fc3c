/*
 * Turns each XmppMsg into a conversation row with a title, avatar, date, preview line and unread
 * badge. A row counts as a system row when it has no group id and sys is above 0. System rows take
 * their title and icon from the SysType resolved from the message's sysType name. Their badge
 * comes from the matching XmppMsgController counter when one exists, and otherwise from the
 * message's own notread.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rows of the recent conversations (XmppDbTool.selectConversations): a group chat, a private chat
 * or a kind of system message, with its latest message and unread count. System kinds that have a
 * counter of their own (letters, feed, homework…) show that counter.
 */
public class ConversationAdapter extends BaseAdapter {

	private final Context context;
	private final BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();
	private final ServiceBuilder serviceBuilder = new ServiceBuilder();
	private final ImageSpanUtils imageSpanUtils = new ImageSpanUtils();
	/**
	 * Null until init or setList is called. getCount treats null as empty, but getItem and remove
	 * need a list.
	 */
	private List<XmppMsg> list;

	public ConversationAdapter(Context context) {
		this.context = context;
	}

	/** Starts with no rows, before the first load. */
	public void init() {
		list = new ArrayList<XmppMsg>();
		notifyDataSetChanged();
	}

	public void setList(List<XmppMsg> list) {
		// A null argument becomes an empty list, so the later list calls always have a list to
		// work on.
		this.list = list != null ? list : new ArrayList<XmppMsg>();
		notifyDataSetChanged();
	}

	public List<XmppMsg> getList() {
		return list;
	}

	/**
	 * Removes from the backing list without redrawing.
	 */
	public XmppMsg remove(int position) {
		return list.remove(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_interaction, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_conversation_title);
			holder.dateTv = (TextView) convertView.findViewById(R.id.item_conversation_date);
			holder.contentTv = (TextView) convertView.findViewById(R.id.item_conversation_content);
			holder.photoIv = (ImageView) convertView.findViewById(R.id.item_conversation_photo);
			holder.countTv = (TextView) convertView.findViewById(R.id.item_conversation_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmppMsg msg = list.get(position);
		// titleRes and iconRes both accept a null type.
		SysType sysType = SysType.getByName(msg.getSysType());
		boolean system = msg.getGroupId() == null && msg.getSys() > 0;

		// Title order: the system title, then the group name, then the user name, then the friend
		// id trimmed by ServiceBuilder.
		holder.titleTv.setText(system ? systemTitle(msg, sysType) : msg.getGroupId() != null ? msg.getGroupName()
				: msg.getUserName() != null ? msg.getUserName() : serviceBuilder.trimFriendId(msg.getFriendid()));
		showPhoto(holder.photoIv, msg, system, sysType);
		holder.dateTv.setText(msg.getTranstime() == null ? "" : DateUtils.getDateToStr(msg.getTranstime().getTime()));

		String content = content(msg);
		// Send status 4 shows the preview inside the draft string in red. Other rows are gray.
		if (msg.getSendStatus() == 4) {
			holder.contentTv.setText(context.getString(R.string.conversation_draft, content));
			holder.contentTv.setTextColor(Color.RED);
		} else {
			String sender = null;
			// Letters use the message's name field as the sender. Ordinary group messages (sys 0,
			// type 0) use the user name. All other rows get no sender prefix.
			if (system && sysType == SysType.LETTER) {
				sender = msg.getName();
			} else if (msg.getGroupId() != null && msg.getSys() == 0 && msg.getType() == 0) {
				sender = msg.getUserName();
			}
			imageSpanUtils.setImgTextView(holder.contentTv, sender != null ? sender + ": " + content : content);
			holder.contentTv.setTextColor(Color.GRAY);
		}

		// When no counter exists for the kind, and for every non-system row, the message's notread
		// is used.
		AtomicInteger counter = system ? XmppMsgController.counterOf(sysType) : null;
		int unread = counter != null ? counter.get() : msg.getNotread();
		holder.countTv.setText(String.valueOf(unread));
		// Zero or a negative count hides the badge.
		holder.countTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private String content(XmppMsg msg) {
		// Media types get a placeholder label. For example, types 3 and 4 both show the file label
		// followed by the file name, or the label alone when the name is null. Any other type
		// shows the message text, or an empty string.
		switch (msg.getMessageType()) {
		case 1:
			return context.getString(R.string.picture);
		case 2:
			return context.getString(R.string.voice);
		case 3:
		case 4:
			return context.getString(R.string.file_) + (msg.getName() != null ? msg.getName() : "");
		case 99:
			return context.getString(R.string.video);
		default:
			return msg.getMessage() != null ? msg.getMessage() : "";
		}
	}

	/**
	 * Known kinds use a fixed string. Unknown kinds fall back to the user name, then to the
	 * generic system label.
	 */
	private String systemTitle(XmppMsg msg, SysType type) {
		int res = titleRes(type);
		if (res != 0) {
			return context.getString(res);
		}
		return msg.getUserName() != null ? msg.getUserName() : context.getString(R.string.conversation_system);
	}

	private static int titleRes(SysType type) {
		if (type == null) {
			return 0;
		}
		switch (type) {
		case LETTER:
			return R.string.conversation_letter;
		case APP_MSG:
			return R.string.app_notice;
		case NEW_FEED:
			return R.string.view_title_class_ring;
		case NEW_NOTICE:
			return R.string.notification;
		case NEW_HOMEWORK:
		case HOMEWORK_REMIND:
		case HOMEWORK_CORRECTED:
			return R.string.appliction_homework;
		case NEW_EXAM:
		case EXAM_REMIND:
			return R.string.titile_exam_header;
		case SCORE_PUBLISH:
			return R.string.school_Report;
		case NEW_MICRO:
			return R.string.view_weike_title;
		case NEW_CLASS_FILE:
			return R.string.conversation_class_file;
		case NEW_CLASS_ALBUM:
			return R.string.conversation_class_album;
		case NEW_APPLY:
		case NEW_GROUP_APPLY:
			return R.string.conversation_new_friend;
		default:
			return 0;
		}
	}

	private void showPhoto(ImageView iv, XmppMsg msg, boolean system, SysType type) {
		String groupId = msg.getGroupId();
		if (groupId != null) {
			// "id:1" is a class group, "id:2" a parents' group, a plain id a chat group
			if (groupId.endsWith(":1")) {
				iv.setImageResource(R.drawable.ic_class_group);
			} else if (groupId.endsWith(":2")) {
				iv.setImageResource(R.drawable.ic_parent_group);
			} else {
				bitmapManager.displayForumAvatarImage(Constants.buildGroupAvatarUrl(SettingManager.getBaseUrl(), groupId), iv);
			}
		} else if (system) {
			iv.setImageResource(iconRes(type));
		} else {
			bitmapManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),
					serviceBuilder.trimFriendId(msg.getFriendid())), iv, -1);
		}
	}

	/**
	 * A null type and unlisted kinds, including LETTER and the apply kinds, get the generic group
	 * icon.
	 */
	private static int iconRes(SysType type) {
		if (type == null) {
			return R.drawable.interaction_group;
		}
		switch (type) {
		case APP_MSG:
			return R.drawable.ic_app_c;
		case NEW_FEED:
			return R.drawable.ic_activity;
		case NEW_HOMEWORK:
		case HOMEWORK_REMIND:
		case HOMEWORK_CORRECTED:
			return R.drawable.ic_homework;
		case NEW_EXAM:
		case EXAM_REMIND:
		case SCORE_PUBLISH:
			return R.drawable.ic_school_report;
		case NEW_MICRO:
			return R.drawable.ic_micro;
		case NEW_CLASS_FILE:
			return R.drawable.ic_onlinedisk_folder;
		case NEW_CLASS_ALBUM:
			return R.drawable.ic_class_group;
		default:
			return R.drawable.interaction_group;
		}
	}

	static class ViewHolder {
		TextView titleTv;
		TextView dateTv;
		TextView contentTv;
		ImageView photoIv;
		TextView countTv;
	}
}
