/*
 * Turns a list of XmppMsg into rows of three kinds, each with its own layout and ViewHolder:
 * system, received and sent. getView adds a time mark when enough time has passed since the
 * message before, then binds a system notice or a message bubble. bindMessage hides every bubble
 * kind and shows the one for the message type, then adds the send state for sent rows. Taps become
 * InputAction events through fire, and long presses on bubbles are passed on to the list's item
 * long-click listener. chatRecord turns off the send state, the read receipts and the avatar taps.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.GroupAlbumExtra;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.google.gson.Gson;
import com.tools.FileUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of a chat (and of the chat history): system notices in the middle, received messages on
 * the left, sent ones on the right. A row shows text, a picture, a voice clip, a file or folder, or
 * a recorded video, with the send state (sending, failed: tap to resend) and, in a private chat,
 * whether the receiver has read it. Taps go to the screen through the InputAcitonListener:
 * ACTION_1 voice (message, index), ACTION_2 resend, ACTION_3 open or download, ACTION_AT_OTHER a
 * group member's avatar (name), and the jumps to the group's files, album and notices.
 */
public class ChatAdapter extends BaseAdapter {

	/** A time mark is shown above a message sent this long after the one before it. */
	private static final long TIME_MARK_GAP = 5 * 60 * 1000;
	private static final int TYPE_SYSTEM = 0;
	private static final int TYPE_RECEIVED = 1;
	private static final int TYPE_SENT = 2;

	private final Activity context;
	private final BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();
	private final ServiceBuilder serviceBuilder = new ServiceBuilder();
	private final ImageSpanUtils imageSpanUtils = new ImageSpanUtils();
	private List<XmppMsg> list;
	private InputAcitonListener inputListener;
	/**
	 * True in the chat history: the send state, receipts and avatar taps are all left out.
	 */
	private boolean chatRecord;

	public ChatAdapter(Activity context) {
		this(context, new ArrayList<XmppMsg>());
	}

	/** The list is shown as it is, not copied: the screen changes it and notifies. */
	public ChatAdapter(Activity context, List<XmppMsg> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<XmppMsg> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnInputListener(InputAcitonListener listener) {
		this.inputListener = listener;
	}

	/** In the chat history no send state, receipt or "@" on the avatars is offered. */
	public void setChatRecord(boolean chatRecord) {
		this.chatRecord = chatRecord;
	}

	/**
	 * After count older messages were put in front, tells whether the message that was first
	 * before still shows its time mark.
	 */
	public boolean adjustNeedUpdateTime(int count) {
		// The old first message is now at index count, and it is compared with index count - 1.
		// With 10 prepended to a list of 25, index 10 is checked against index 9. When count
		// reaches the size, the result is false.
		return count < list.size() && needTimeMark(count);
	}

	/**
	 * The first row always gets a mark, and so does a missing time on either side. Otherwise the
	 * gap must be more than TIME_MARK_GAP: 10:00 then 10:06 gets a mark, 10:00 then 10:05 doesn't.
	 */
	private boolean needTimeMark(int position) {
		if (position == 0) {
			return true;
		}
		Date time = list.get(position).getTranstime();
		Date before = list.get(position - 1).getTranstime();
		return time == null || before == null || time.getTime() - before.getTime() > TIME_MARK_GAP;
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
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		XmppMsg msg = list.get(position);
		// A nonzero sys or a type above 1 makes a system row. Otherwise type 0 is received and
		// type 1 is sent.
		if (msg.getSys() != 0 || msg.getType() > 1) {
			return TYPE_SYSTEM;
		}
		return msg.getType() == 0 ? TYPE_RECEIVED : TYPE_SENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			// A recycled view always has the matching layout, because getViewTypeCount returns 3
			// and the list only recycles within a view type.
			int layout = type == TYPE_SYSTEM ? R.layout.item_chat_system
					: type == TYPE_RECEIVED ? R.layout.item_chat_left : R.layout.item_chat_right;
			convertView = View.inflate(context, layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmppMsg msg = list.get(position);
		// Position 0 asks for a mark even with no time, but the mark only shows when there is a
		// time to print.
		if (needTimeMark(position) && msg.getTranstime() != null) {
			holder.timeMark.setVisibility(View.VISIBLE);
			holder.timeMark.setText(DateUtils.getDateToStr(msg.getTranstime().getTime()));
		} else {
			holder.timeMark.setVisibility(View.GONE);
		}
		if (type == TYPE_SYSTEM) {
			bindSystem(holder, msg);
		} else {
			bindMessage(holder, msg, position, type == TYPE_SENT);
			// The parent is taken to be the AdapterView that holds these rows.
			passLongClick(holder, convertView, (AdapterView<?>) parent);
		}
		return convertView;
	}

	/** A long press on a message's bubble is a long press on its row of the list. */
	private void passLongClick(ViewHolder holder, final View row, final AdapterView<?> list) {
		View.OnLongClickListener longClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener and the position are read at press time, so a recycled row reports
				// its current position.
				AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
				int position = list.getPositionForView(row);
				return l != null && l.onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
			}
		};
		// Set on all five bubble views, hidden ones included, because which one shows changes as
		// rows are recycled.
		for (View bubble : new View[] {holder.text, holder.picture, holder.voice, holder.file, holder.video}) {
			bubble.setOnLongClickListener(longClick);
		}
	}

	/** A notice; those about the group's notices, files and album open them. */
	private void bindSystem(ViewHolder holder, final XmppMsg msg) {
		holder.text.setText(msg.getMessage());
		final SysType type = SysType.getByName(msg.getSysType());
		// Only notices about new group notices, files or album are clickable.
		if (type == SysType.NEW_GROUP_NOTICE || type == SysType.NEW_GROUP_FILE || type == SysType.NEW_GROUP_ALBUM) {
			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == SysType.NEW_GROUP_NOTICE) {
						fire(InputAction.ACTION_JUMP_GROUP_NOTICE);
					} else if (type == SysType.NEW_GROUP_FILE) {
						fire(InputAction.ACTION_JUMP_GROUP_FILE);
					} else {
						jumpToAlbum(msg);
					}
				}
			});
		} else {
			// Cleared so a recycled row doesn't keep an old notice's click.
			holder.text.setOnClickListener(null);
		}
	}

	private void bindMessage(ViewHolder holder, final XmppMsg msg, final int position, boolean sent) {
		// A sent message shows the logged-in user's avatar, and a received one shows the sender's,
		// from the trimmed friend id.
		String uid = sent ? AppContext.getInstance().getHost().getId() : serviceBuilder.trimFriendId(msg.getFriendid());
		bitmapManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), holder.avatar, -1);
		if (!sent) {
			// A message with a group id counts as a group message: only then does the sender's
			// name show.
			boolean group = msg.getGroupId() != null;
			holder.name.setVisibility(group ? View.VISIBLE : View.GONE);
			holder.name.setText(msg.getUserName());
			if (group && !chatRecord) {
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fire(InputAction.ACTION_AT_OTHER, msg.getUserName());
					}
				});
			} else {
				// Cleared so a recycled row doesn't keep the "@" tap.
				holder.avatar.setOnClickListener(null);
			}
		}

		// All bubbles are hidden first, because a recycled row may still show another kind.
		holder.text.setVisibility(View.GONE);
		holder.picture.setVisibility(View.GONE);
		holder.voice.setVisibility(View.GONE);
		holder.file.setVisibility(View.GONE);
		holder.video.setVisibility(View.GONE);
		// messageType 1 is a picture, 2 a voice clip, 3 and 4 a file or folder, and 99 a video.
		// Any other value shows the message as text through ImageSpanUtils.
		switch (msg.getMessageType()) {
		case 1:
			bindPicture(holder, msg);
			break;
		case 2:
			bindVoice(holder, msg, position, sent);
			break;
		case 3:
		case 4:
			bindFile(holder, msg);
			break;
		case 99:
			bindVideo(holder, msg);
			break;
		default:
			holder.text.setVisibility(View.VISIBLE);
			imageSpanUtils.setImgTextView(holder.text, msg.getMessage());
			break;
		}

		if (sent) {
			bindSendState(holder, msg);
		}
	}

	private void bindPicture(ViewHolder holder, final XmppMsg msg) {
		holder.picture.setVisibility(View.VISIBLE);
		// Default side of 120 dp, used when the message gives no width or height.
		int side = UIhelper.dpToPx(120);
		ViewGroup.LayoutParams params = holder.picture.getLayoutParams();
		// A positive width or height from the message is used directly as the size in pixels.
		params.width = msg.getW() > 0 ? msg.getW() : side;
		params.height = msg.getH() > 0 ? msg.getH() : side;
		holder.picture.setLayoutParams(params);
		if (!TextUtils.isEmpty(msg.getThumbPath()) && FileUtils.isFileExist(msg.getThumbPath())) {
			bitmapManager.displayImage("file://" + msg.getThumbPath(), holder.picture);
		} else {
			bitmapManager.displayImage(msg.getThumb(), holder.picture);
		}
		holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery gets the local path, the thumbnail and the source URL, so it can
				// show whichever it has.
				GalleryParam param = new GalleryParam();
				param.setFilePath(msg.getLocalPath());
				param.setThumbUrl(msg.getThumb());
				param.setUrl(msg.getSource());
				param.setWidth(msg.getW());
				param.setHeight(msg.getH());
				UIhelper.showPicInGallery(context, GalleryType.chatImages.getType(), 0, param);
			}
		});
	}

	private void bindVoice(ViewHolder holder, final XmppMsg msg, final int position, boolean sent) {
		holder.voice.setVisibility(View.VISIBLE);
		// A length of 12 shows as 12''.
		holder.voiceLength.setText(msg.getLength() + "''");
		if (holder.newVoice != null) {
			// The "new" mark shows only on received clips that have no local path yet.
			holder.newVoice.setVisibility(!sent && TextUtils.isEmpty(msg.getLocalPath()) ? View.VISIBLE : View.GONE);
		}
		AnimationDrawable anim = (AnimationDrawable) holder.voiceIcon.getBackground();
		// A row that isn't playing is stopped and reset to frame 0, so a recycled row doesn't keep
		// animating.
		if (msg.isPlayAudio()) {
			anim.start();
		} else {
			anim.stop();
			anim.selectDrawable(0);
		}
		holder.voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is passed along with the message.
				fire(InputAction.ACTION_1, msg, position);
			}
		});
	}

	/**
	 * A file or folder; the files and pictures a member saved to the group (sysType document,
	 * video, picture) open the group's files or album.
	 */
	private void bindFile(ViewHolder holder, final XmppMsg msg) {
		holder.file.setVisibility(View.VISIBLE);
		// A directory flag or message type 4 gets the folder icon. Other files get an icon chosen
		// by the extension of their name.
		if (msg.isDirectory() || msg.getMessageType() == 4) {
			holder.fileIcon.setImageResource(R.drawable.icon_file_folder);
		} else {
			holder.fileIcon.setImageBitmap(UIhelper.getFileBm(context, FileUtils.getExt(msg.getName())));
		}
		holder.fileName.setText(msg.getName());
		// A length of 0 or less leaves the size empty.
		holder.fileSize.setText(msg.getLength() > 0 ? FileUtils.formatFileSize(msg.getLength()) : "");
		int progress = msg.getProgress();
		// The bar shows only for 0 to 99: 40 shows the bar at 40, while -1 or 100 hide it.
		// Negative values are set as 0.
		holder.progress.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);
		holder.progress.setProgress(Math.max(progress, 0));
		final String sysType = msg.getSysType();
		holder.file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Group pictures open the album, and group documents and videos open the group's
				// files. Anything else becomes ACTION_3 with the message.
				if (SysType.PICTURE.getSysTypeValue().equals(sysType)) {
					jumpToAlbum(msg);
				} else if (SysType.DOCUMENT.getSysTypeValue().equals(sysType)
						|| SysType.VIDEO.getSysTypeValue().equals(sysType)) {
					fire(InputAction.ACTION_JUMP_GROUP_FILE);
				} else {
					fire(InputAction.ACTION_3, msg);
				}
			}
		});
	}

	private void bindVideo(ViewHolder holder, final XmppMsg msg) {
		holder.video.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(msg.getThumbPath()) && FileUtils.isFileExist(msg.getThumbPath())) {
			bitmapManager.displayImage("file://" + msg.getThumbPath(), holder.videoThumb);
		} else {
			bitmapManager.displayImage(msg.getThumb(), holder.videoThumb);
		}
		holder.video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fire(InputAction.ACTION_3, msg);
			}
		});
	}

	private void bindSendState(ViewHolder holder, final XmppMsg msg) {
		// A send status of -1 shows the sending indicator, and 1 shows the failed mark that
		// resends on tap.
		holder.sending.setVisibility(!chatRecord && msg.getSendStatus() == -1 ? View.VISIBLE : View.GONE);
		if (!chatRecord && msg.getSendStatus() == 1) {
			holder.sendFail.setVisibility(View.VISIBLE);
			holder.sendFail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fire(InputAction.ACTION_2, msg);
				}
			});
		} else {
			holder.sendFail.setVisibility(View.GONE);
		}
		// receipts are asked for in private chats (r -1) and come back as r 1
		if (!chatRecord && msg.getGroupId() == null && msg.getR() != 0) {
			holder.readStatus.setVisibility(View.VISIBLE);
			// An r of 1 shows "read" in gray, and any other nonzero value shows "unread" in blue.
			if (msg.getR() == 1) {
				holder.readStatus.setText(R.string.item_chat_message_read);
				holder.readStatus.setTextColor(Color.GRAY);
			} else {
				holder.readStatus.setText(R.string.item_chat_message_unread);
				holder.readStatus.setTextColor(context.getResources().getColor(R.color.blue));
			}
		} else {
			holder.readStatus.setVisibility(View.GONE);
		}
	}

	private void jumpToAlbum(XmppMsg msg) {
		// With empty extras there is no album to open, so the tap does nothing.
		if (!TextUtils.isEmpty(msg.getExtras())) {
			fire(InputAction.ACTION_JUMP_GROUP_ALBUM, new AlbumExtraBuilder().build(msg.getExtras()));
		}
	}

	/**
	 * Events are dropped while no listener is set.
	 */
	private void fire(InputAction action, Object... args) {
		if (inputListener != null) {
			inputListener.onInputListener(action, args);
		}
	}

	/** The album a group picture message points at, from its extras JSON. */
	public static class AlbumExtraBuilder {
		public GroupAlbumExtra build(String json) {
			return new Gson().fromJson(json, GroupAlbumExtra.class);
		}
	}

	static class ViewHolder {
		TextView timeMark;
		TextView text;
		ImageView avatar;
		TextView name;
		ImageView picture;
		View voice;
		ImageView voiceIcon;
		TextView voiceLength;
		View newVoice;
		View file;
		ImageView fileIcon;
		TextView fileName;
		TextView fileSize;
		ProgressBar progress;
		View video;
		ImageView videoThumb;
		View sending;
		View sendFail;
		TextView readStatus;

		/**
		 * The same lookups run for all three layouts.
		 */
		ViewHolder(View view) {
			timeMark = (TextView) view.findViewById(R.id.chat_time_mark);
			text = (TextView) view.findViewById(R.id.chat_text);
			avatar = (ImageView) view.findViewById(R.id.chat_avatar);
			name = (TextView) view.findViewById(R.id.chat_name);
			picture = (ImageView) view.findViewById(R.id.chat_picture);
			voice = view.findViewById(R.id.chat_voice);
			voiceIcon = (ImageView) view.findViewById(R.id.item_chat_voice_icon);
			voiceLength = (TextView) view.findViewById(R.id.chat_voice_length);
			newVoice = view.findViewById(R.id.image_new_voice);
			file = view.findViewById(R.id.chat_file);
			fileIcon = (ImageView) view.findViewById(R.id.chat_file_icon);
			fileName = (TextView) view.findViewById(R.id.chat_file_name);
			fileSize = (TextView) view.findViewById(R.id.chat_file_size);
			progress = (ProgressBar) view.findViewById(R.id.progress);
			video = view.findViewById(R.id.chat_video);
			videoThumb = (ImageView) view.findViewById(R.id.chat_video_thumb);
			sending = view.findViewById(R.id.chat_sending);
			sendFail = view.findViewById(R.id.chat_send_fail);
			readStatus = (TextView) view.findViewById(R.id.chat_read_status);
		}
	}
}
