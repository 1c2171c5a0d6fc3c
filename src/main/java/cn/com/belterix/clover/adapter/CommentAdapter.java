/*
 * Renders a comment thread in a ListView with two view types. Adapter position 0 is the activity
 * header, and positions 1..n map to mList index position-1. Alongside mList the adapter keeps
 * mTweentList, one TweetItem per comment at the same index, which getCommentView reads by index.
 * The constructor registers mMediaplayerListener with the app-wide player. That listener stores
 * the playback state on the bound item and redraws the rows, which is how each comment's
 * play/pause icon follows playback. Clicks are forwarded to the CommentAdapterBack set by the
 * caller, and every forwarding site checks it for null first.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bean.BriefReplyBean;
import cn.com.belterix.clover.bean.CommentBean;
import cn.com.belterix.clover.bean.CommentListBean;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.RefreshListView;

import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity and its comments. Row 0 is the activity (cover, dates, place, publisher, counts,
 * the details and works buttons); each comment row shows its author, text, pictures, voice clip
 * and first replies. Every comment has a TweetItem (getmTweentList) that carries its voice clip
 * for the shared player; the detail screen plays the same item.
 */
public class CommentAdapter extends BaseAdapter {

	/** The list's own header (the pull-to-refresh row) and row 0 come before the comments. */
	private static final int LIST_HEADERS = 2;
	/**
	 * At most this many replies are drawn under a comment. The reply count label uses
	 * getCommentCount, not the size of the drawn list.
	 */
	private static final int SHOWN_REPLIES = 3;

	public interface CommentAdapterBack {
		/** replyId 0 answers the comment itself, any other id one of its replies. */
		void onReplyClick(int position, long moduleId, long replyId);

		void onIntoDetailClick();

		void onItemClick(int position);

		/** isResult opens the achievements, otherwise the works. */
		void onOpusClick(boolean isResult);
	}

	private Activity context;
	private List<CommentBean> mList;
	/**
	 * Parallel to mList: index i holds the voice item of comment i. setmList replaces it as a
	 * whole.
	 */
	private List<TweetItem> mTweentList = new ArrayList<TweetItem>();
	private String host;
	private HttpUtils httpUtils;
	private ActivityListItemBean mActivityBean;
	private CommentListBean mMainComment;
	/**
	 * Controls both the reply button's visibility and whether tapping a reply line answers it. It
	 * stays false until setCanReply is called.
	 */
	private boolean canReply;
	private CommentAdapterBack back;
	private BitmapManager bitmapManager;
	private ImageSpanUtils imageSpanUtils = new ImageSpanUtils();
	/**
	 * Current user's id, parsed from the host, used to skip reply lines the user wrote.
	 */
	private long myUid;

	public CommentAdapter(List<CommentBean> list, Activity context, String host, HttpUtils httpUtils,
			ActivityListItemBean activityBean, CommentListBean mainComment) {
		this.context = context;
		this.host = host;
		this.httpUtils = httpUtils;
		this.mMainComment = mainComment;
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
		this.myUid = StringUtils.parseLong(AppContext.getInstance().getHost().getId());
		setmList(list, activityBean);
		// The adapter receives player events from construction onward. The same listener instance
		// is returned by getmMediaplayerListener.
		AppContext.getInstance().bindPlayerListener(mMediaplayerListener);
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	/** Comment rows open their detail through the list's item clicks. */
	public void setmRlvList(RefreshListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the refresh header and the activity row, so comment i sits
				// at position i+2: for example, position 2 is comment 0. Taps on either header
				// give a negative index and are ignored.
				int index = position - LIST_HEADERS;
				if (back != null && index >= 0 && index < mList.size()) {
					back.onItemClick(index);
				}
			}
		});
	}

	public void setCommentAdapterBackListenner(CommentAdapterBack back) {
		this.back = back;
	}

	/** Takes the comments and builds the voice item of each, keeping the items already built. */
	public void setmList(List<CommentBean> list, ActivityListItemBean activityBean) {
		this.mList = list;
		this.mActivityBean = activityBean;
		// The player checks its bound item with ==. Reusing the existing item for a known comment
		// id keeps a playing clip matched and keeps its voice state across reloads. A new comment
		// gets a fresh item.
		List<TweetItem> items = new ArrayList<TweetItem>();
		for (CommentBean bean : list) {
			TweetItem item = findItem(String.valueOf(bean.getId()));
			items.add(item != null ? item : toTweetItem(bean));
		}
		// Unlike setmMainComment, this does not call notifyDataSetChanged.
		mTweentList = items;
	}

	public void setmMainComment(CommentListBean mainComment) {
		this.mMainComment = mainComment;
		notifyDataSetChanged();
	}

	public List<TweetItem> getmTweentList() {
		return mTweentList;
	}

	public MediaplayerListener<TweetItem> getmMediaplayerListener() {
		return mMediaplayerListener;
	}

	/**
	 * Linear search over the previous items. If ids are duplicated, the first match is returned,
	 * so both comments share one item.
	 */
	private TweetItem findItem(String id) {
		for (TweetItem item : mTweentList) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	/** The comment's first audio attachment becomes the item's voice (duration in milliseconds). */
	private TweetItem toTweetItem(CommentBean bean) {
		// A comment without attachments, or without an audio attachment, yields an item with no
		// voice, and showVoice then hides the clip row.
		TweetItem item = new TweetItem();
		item.setId(String.valueOf(bean.getId()));
		if (bean.getAttachments() != null) {
			for (FoxBitmap attach : bean.getAttachments()) {
				if ("audio".equals(attach.getType())) {
					FoxAudio voice = new FoxAudio();
					voice.setId(attach.getId());
					voice.obj = attach.getId();
					voice.setResPath(attach.getResPath());
					voice.setResName(attach.getResName());
					voice.setResSuffix(attach.getResSuffix());
					// A missing suffix falls back to amr: for example, attachment id abc gives the
					// local file name "abc.amr".
					String suffix = StringUtils.isEmpty(attach.getSuffix()) ? "amr" : attach.getSuffix();
					voice.setSuffix(suffix);
					voice.setFileName(attach.getId() + "." + suffix);
					voice.setUrl(Constants.buildAudioUrl(host, voice));
					voice.setFilePath(Constants.buildFilePath());
					voice.setUri(Constants.buildFilePath() + voice.getFileName());
					// The bean's duration is in seconds and is stored here in milliseconds: 12
					// becomes 12000. showVoice divides by 1000 again for the label.
					voice.setDuration(bean.getDuration() * 1000);
					item.setVoice(voice);
					break;
				}
			}
		}
		return item;
	}

	@Override
	public int getCount() {
		// One extra row for the activity header at position 0.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? mActivityBean : mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Separate view types stop header and comment rows from being recycled into each other.
		// Each branch of getView therefore gets a convertView of its own layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return getActivityView(convertView, parent);
		}
		return getCommentView(position - 1, convertView, parent);
	}

	private View getActivityView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The header looks up its views on every bind instead of using a holder; there is only
			// one such row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_comment_head, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_comment_head_cover);
		TextView title = (TextView) convertView.findViewById(R.id.tv_comment_head_title);
		TextView time = (TextView) convertView.findViewById(R.id.tv_comment_head_time);
		TextView location = (TextView) convertView.findViewById(R.id.tv_comment_head_location);
		TextView publisher = (TextView) convertView.findViewById(R.id.tv_comment_head_publisher);
		TextView counts = (TextView) convertView.findViewById(R.id.tv_comment_head_counts);
		TextView discuss = (TextView) convertView.findViewById(R.id.tv_comment_head_discuss);
		if (mActivityBean.getCover() != null) {
			bitmapManager.displayImage(Constants.buildPictureUrl(host, mActivityBean.getCover()), cover);
		} else {
			cover.setImageResource(R.drawable.activity_no_picture_thumb);
		}
		title.setText(mActivityBean.getTitle());
		time.setText(context.getString(R.string.activity_time_range, mActivityBean.getStart(), mActivityBean.getEnd()));
		location.setText(mActivityBean.getLocation());
		// Counts prefer mMainComment once it is set. Before that, attends comes from the activity
		// bean, and results and discuss show 0.
		int attends = mMainComment != null ? mMainComment.getAttends() : mActivityBean.getAttends();
		int results = mMainComment != null ? mMainComment.getResults() : 0;
		counts.setText(context.getString(R.string.activity_counts, attends, results));
		if (mMainComment != null && !StringUtils.isEmpty(mMainComment.getPublisher())) {
			publisher.setVisibility(View.VISIBLE);
			publisher.setText(context.getString(R.string.activity_publisher, mMainComment.getPublisher()));
		} else {
			publisher.setVisibility(View.GONE);
		}
		discuss.setText(context.getString(R.string.activity_discuss_count, mMainComment != null ? mMainComment.getDiscuss() : 0));
		// The three click listeners are reset on every bind. Each reads back when clicked, so a
		// callback set after binding still receives the click.
		convertView.findViewById(R.id.tv_comment_head_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (back != null) {
					back.onIntoDetailClick();
				}
			}
		});
		convertView.findViewById(R.id.tv_comment_head_opus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (back != null) {
					back.onOpusClick(false);
				}
			}
		});
		convertView.findViewById(R.id.tv_comment_head_result).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (back != null) {
					back.onOpusClick(true);
				}
			}
		});
		return convertView;
	}

	private View getCommentView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_comment, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_comment_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.pictures = (LinearLayout) convertView.findViewById(R.id.ll_comment_pictures);
			holder.voice = convertView.findViewById(R.id.ll_comment_voice);
			holder.voicePlay = (ImageView) convertView.findViewById(R.id.iv_comment_voice_play);
			holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_comment_voice_time);
			holder.replies = (LinearLayout) convertView.findViewById(R.id.ll_comment_replies);
			holder.replyCount = (TextView) convertView.findViewById(R.id.tv_comment_reply_count);
			holder.reply = convertView.findViewById(R.id.tv_comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean and index are final because the reply button's listener captures them.
		final CommentBean bean = mList.get(index);
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(host, String.valueOf(bean.getUid())), holder.avatar);
		holder.name.setText(bean.getName());
		// Dateline is in seconds. The 1000L factor makes the product a long, so the millisecond
		// value cannot overflow an int.
		holder.time.setText(DateUtils.getDateToStr(bean.getDateline() * 1000L));
		if (StringUtils.isEmpty(bean.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			imageSpanUtils.setImgTextView(holder.content, bean.getContent());
		}
		showPictures(holder.pictures, bean);
		// Relies on mTweentList having the same order and size as mList, which setmList
		// guarantees.
		showVoice(holder, mTweentList.get(index));
		showReplies(holder.replies, index, bean);
		holder.replyCount.setText(context.getString(R.string.activity_reply_count, bean.getCommentCount()));
		holder.reply.setVisibility(canReply ? View.VISIBLE : View.GONE);
		holder.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (back != null) {
					back.onReplyClick(index, bean.getId(), 0);
				}
			}
		});
		return convertView;
	}

	private void showPictures(LinearLayout layout, CommentBean bean) {
		final List<FoxBitmap> pictures = new ArrayList<FoxBitmap>();
		if (bean.getAttachments() != null) {
			for (FoxBitmap attach : bean.getAttachments()) {
				if ("image".equals(attach.getType())) {
					pictures.add(attach);
				}
			}
		}
		// The layout has a fixed set of ImageView children, and pictures beyond that count get no
		// thumbnail. The gallery still receives the full picture list.
		layout.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
		for (int i = 0; i < layout.getChildCount(); i++) {
			ImageView image = (ImageView) layout.getChildAt(i);
			if (i < pictures.size()) {
				final int pictureIndex = i;
				image.setVisibility(View.VISIBLE);
				bitmapManager.displayImage(Constants.buildThumbPictureUrl(host, pictures.get(i)), image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// pictureIndex is copied per child, so each tap opens the gallery at its
						// own picture.
						UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(), pictureIndex, pictures);
					}
				});
			} else {
				image.setVisibility(View.GONE);
			}
		}
	}

	private void showVoice(ViewHolder holder, final TweetItem item) {
		if (item.getVoice() == null) {
			holder.voice.setVisibility(View.GONE);
			return;
		}
		holder.voice.setVisibility(View.VISIBLE);
		holder.voiceTime.setText(StringUtils.secondsToString((int) (item.getVoice().getDuration() / 1000)));
		// Only the PLAYING state shows the pause icon; PREPARING, PAUSED and READY show the play
		// icon.
		holder.voicePlay.setImageResource(item.getVoiceState() == MediaState.PLAYING ? R.drawable.pause_icon : R.drawable.play_icon);
		holder.voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.IntentMediaPlayer player = AppContext.getInstance().getOpenMediaPlayer();
				// Tapping the clip that is playing pauses it. Any other tap binds this item and
				// plays it, switching the shared player away from another comment's clip.
				if (player.isPlaying() && player.getBindedAudioSource() == item) {
					player.pause();
				} else {
					player.bindAudioSource(item);
					player.play();
				}
			}
		});
	}

	private void showReplies(LinearLayout layout, final int index, final CommentBean bean) {
		// Reply lines are rebuilt on every bind, because a recycled row may still hold another
		// comment's lines.
		layout.removeAllViews();
		List<BriefReplyBean> replies = bean.getComments();
		if (replies == null || replies.isEmpty()) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		for (int i = 0; i < replies.size() && i < SHOWN_REPLIES; i++) {
			final BriefReplyBean reply = replies.get(i);
			TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_activity_reply_line, layout, false);
			// With a replyName, the line names both users through the format string; otherwise it
			// shows only the author.
			String who = StringUtils.isEmpty(reply.getReplyName()) ? reply.getName()
					: context.getString(R.string.activity_reply_to, reply.getName(), reply.getReplyName());
			imageSpanUtils.setImgTextView(tv, who + ": " + reply.getContent());
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Answering another user's reply; one's own replies are not answered.
					if (canReply && back != null && reply.getUid() != myUid) {
						back.onReplyClick(index, bean.getId(), reply.getId());
					}
				}
			});
			layout.addView(tv);
		}
	}

	/** Keeps the voice items' state and redraws the rows when the shared player changes. */
	private MediaplayerListener<TweetItem> mMediaplayerListener = new MediaplayerListener<TweetItem>() {
		// Only items belonging to this adapter are touched. A player bound to an item from another
		// screen yields null here.
		private TweetItem current() {
			TweetItem item = AppContext.getInstance().getOpenMediaPlayer().getBindedAudioSource();
			return mTweentList.contains(item) ? item : null;
		}

		@Override
		public boolean onVoicePrepare() {
			TweetItem item = current();
			if (item != null) {
				// Preparing changes the state without a redraw, so the icon switches only when
				// playback starts.
				item.setVoiceState(MediaState.PREPARING);
			}
			return true;
		}

		@Override
		public boolean onVoiceStart() {
			TweetItem item = current();
			if (item != null) {
				item.setVoiceState(MediaState.PLAYING);
				notifyDataSetChanged();
			}
			return true;
		}

		@Override
		public void onVoiceChanged() {
		}

		@Override
		public void onVoiceProgress(int seconds) {
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			// Stop receives the item directly, so this checks membership instead of asking the
			// player what it is bound to.
			if (t != null && mTweentList.contains(t)) {
				t.setVoiceState(MediaState.READY);
				notifyDataSetChanged();
			}
		}

		@Override
		public void onVoicePause() {
			TweetItem item = current();
			if (item != null) {
				item.setVoiceState(MediaState.PAUSED);
				notifyDataSetChanged();
			}
		}

		@Override
		public void onVoiceStreamError() {
		}
	};

	static class ViewHolder {
		ImageView avatar, voicePlay;
		TextView name, time, content, voiceTime, replyCount;
		LinearLayout pictures, replies;
		View voice, reply;
	}
}
