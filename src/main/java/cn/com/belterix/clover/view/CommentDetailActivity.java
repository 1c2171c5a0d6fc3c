/*
 * Shows one comment with a paged list of its replies, plays the comment's voice clip, and lets the
 * user reply to the comment or to a reply, or delete the comment or their own replies. onCreate
 * reads the comment, the reply permission and the tweet item from the intent and a shared static,
 * builds the dialogs, attaches the adapter and requests the first page. Each network call runs as
 * a BaseTask on the thread pool, and its listener updates mReplyList, the comment count and the
 * list on success. Adapter row 0 is one reused header view whose child views are copied into
 * activity fields each time it is drawn, so counters and media callbacks only touch them after
 * that row exists. On leaving through the header button or the back key, the result code and
 * ActivityConstant.tempList tell the caller whether replies changed; deleting the comment gives
 * result 2.
 */
package cn.com.belterix.clover.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.BriefReplyBean;
import cn.com.belterix.clover.bean.CheckSucceedBean;
import cn.com.belterix.clover.bean.CommentBean;
import cn.com.belterix.clover.bean.ReplyBackBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with AppContext in onCreate as the send-message listener, so delivered text
 * reaches onSend and becomes a reply.
 */
public class CommentDetailActivity extends BaseActivity implements 
	OnClickListener, OnSendMessageListener{

	/**
	 * Index into mReplyList of the reply to delete; set by the long-click handler or the
	 * item-click popup before deleteReply reads it on a background thread.
	 */
	private int mCurrentDeletePosition;
	
	/**
	 * Index into mReplyList of the reply being answered, or -1 to answer the comment itself;
	 * showSoftKeybroad sets it and repleyComment reads it.
	 */
	private int mCurrentReplyPosition = -1;
	@Bind(R.id.rl_reply_bottom)
	RelativeLayout rl_reply_bottom;
	
	@Bind(R.id.rlv_comment_detail)
	RefreshListView rlv_comment_detail;
	
	@Bind(R.id.rl_comment_detail)
	RelativeLayout rl_comment_detail;
	
	//加载最后一页的信息
	private RelativeLayout rl_play_record_box;
	private TextView tv_remain;
	private TextView tv_past;
	private SeekBar sb_play_seekbar;
	private ImageView iv_play_fast_backword;
	private ImageView iv_play;
	public AnimationDrawable animVoiceLoading;
	private ImageView iv_voice_loading;
	private ImageView iv_play_fast_forward;
	private GoogleGallery gg_reply_detais_pictures;
	private LinearLayout ll_reply_detais_reply;
	private TextView tv_reply_detais_reply;
	private TextView tv_reply_detais_delete;
	private LinkTextView tv_reply_detais_content;
	private TextView tv_reply_detais_time;
	private TextView tv_reply_detais_name;
	private ImageView iv_reply_detais_icon;
	/**
	 * Header row view, inflated once by the adapter and reused; null until row 0 is first drawn,
	 * which the media callbacks check before touching header views.
	 */
	private View firstView;
	
	
	private Context mContext;
	private HttpUtils httpUtils;
	private AppContext mApplication;
	private HeaderView mHeaderView;
	private FoxConfirmDialog mDialogDeleteWarning;
	private MyCommentDetailAdapter mAdapter;
	
	/**
	 * Logged-in user's id as text; parsed to long where it is compared with comment and reply
	 * authors.
	 */
	private String mUid;
	private long activityId;
	
	/**
	 * Taken from the intent; gates the bottom reply bar, the reply counter tap and answering
	 * another user's reply.
	 */
	private boolean canReply;
	
	//评论ID（用于获取回复列表）
	private CommentBean mLastCommentBean;
	/**
	 * Loaded replies in display order; adapter row n (n ≥ 1) shows element n-1. Replaced on page 1
	 * and by changeReplyUI, appended on later pages.
	 */
	private List<BriefReplyBean> mReplyList;
	
	private BitmapManager bitmapManager;
	/**
	 * Image attachments of the comment only; stays null when the comment has no attachments.
	 */
	private List<FoxBitmap> mListBitmap;
	
	/**
	 * 1-based page number sent to the server; reset to 1 on pull-to-refresh and incremented before
	 * each load-more request.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page size sent with each request; a page shorter than this ends paging.
	 */
	private int REPLY_LIMIT = 10;
	
	private BaseTask<Void, List<BriefReplyBean>> requestReplyListTask;
	private BaseTask<Void, CheckSucceedBean> deleteCommentTask;
	private BaseTask<Void, ReplyBackBean> replyCommentTask;
	private BaseTask<Void, CheckSucceedBean> deleteReplyTask;
	
	private ActivityApiImpl api = new ActivityApiImpl();
	private FoxListViewDialog mOperateDialog;
	private List<TagItem> mOperationsList;
	private TagItem deleteTag;
	private LoadingDialog mLoadingDialog;
	
	private ImageSpanUtils imageSpanUtils;
	/**
	 * Set as soon as a reply is sent or a reply deletion starts; decides between result codes 1
	 * and 0 on exit.
	 */
	private boolean hadChanged;

	private TweetItem mTweetItem;
	/**
	 * Seek bar value in seconds when the user starts dragging; -1 until the first drag.
	 */
	private int mTrackProgress = -1;
	/**
	 * Skip step in seconds for the fast forward and backward buttons.
	 */
	private static final int FAST_CHANGE_PROGRESS = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reply_details_main);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		initView(savedInstanceState);
		mApplication = (AppContext) this.getApplication();
		mContext = this;
		// The tweet item is handed over through a static and cleared again in onDestroy; it
		// supplies the voice clip and its play state.
		mTweetItem = ActivityConstant.tempTweetItem;
		bitmapManager = AppContext.getInstance().getBitmapManager();
		mUid = mApplication.getHost().getId();
		// Defaults to 0 when the extra is missing; only the comment delete request uses it.
		activityId = getIntent().getLongExtra(
				"ativityId", 0);
		canReply = getIntent().getBooleanExtra("canReply", false);
		// The comment must be present: initMedia, the header row and every request read it.
		mLastCommentBean = (CommentBean) getIntent().getSerializableExtra("activity_bean_comment_detail");
		imageSpanUtils = new ImageSpanUtils();
		mReplyList = new ArrayList<BriefReplyBean>();
		
		// Unbound in onDestroy; until then player events update mTweetItem and, when the header
		// row is visible, its views.
		mApplication.bindPlayerListener(mMediaplayerListener);
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		
		initWarningDialog();
		
		AppContext.getInstance().setOnSendMessageListener(this);
		initMedia();
		initDeleteDialog();
		// The bottom bar gets its click listener only when replying is allowed, which is why
		// onClick does not check canReply for it.
		if(canReply){
			rl_reply_bottom.setVisibility(View.VISIBLE);
			rl_reply_bottom.setOnClickListener(this);
		}else{
			rl_reply_bottom.setVisibility(View.GONE);
		}
		
		rlv_comment_detail.setOnTaskDoingListener(new MyTaskDoingListener());
		rlv_comment_detail.setOnItemClickListener(new MyItemClickListener());
		rlv_comment_detail.setOnItemLongClickListener(new MyItemLongClickListener());
		
		// On this first call changeUI only attaches the adapter; with the empty list it shows the
		// comment row plus an empty-state row until the first page arrives.
		changeUI();
		requestReplyList();
	}

	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.REQLY_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.discuss_detail));
		// The header button and the back key report the same way: with changes, the current reply
		// list goes out through ActivityConstant.tempList with result 1; without, result 0.
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				if(hadChanged){
					ActivityConstant.tempList = mReplyList;
					CommentDetailActivity.this.setResult(1);
				}else{
					CommentDetailActivity.this.setResult(0);
				}
				CommentDetailActivity.this.finish();
				return false;
			}
		});
	}
	
	/**
	 * Confirmation for deleting the whole comment; the positive button starts deleteComment, the
	 * negative one only hides the dialog.
	 */
	private void initWarningDialog() {
		mDialogDeleteWarning = new FoxConfirmDialog(this, 
				R.string.sys_exit_title, R.string.delete_this_comment);
		mDialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteComment();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mDialogDeleteWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(
				R.string.sys_continue_edit);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static hand-over and unbinds the player listener so player events no longer
		// reach this activity.
		ActivityConstant.tempTweetItem = null;
		AppContext.getInstance().unbindPlayerListener(mMediaplayerListener);
	}
	
	/**
	 * Builds the one-entry operation dialog opened by long-clicking one's own reply; choosing the
	 * entry deletes the reply at mCurrentDeletePosition.
	 */
	private void initDeleteDialog() {
		mOperationsList = new ArrayList<TagItem>();
		
		deleteTag = new TagItem(getString(R.string.delete));
		mOperationsList.add(deleteTag);
		
		ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false, this, false);
		mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
		
		mOperateDialog.setOnDialogDisplayListener(
				new FoxListViewDialog.OnDialogDisplayListener() {
					@Override
					public void onDialogShow() {
						mOperateDialog.flush();
					}
					@Override
					public void onDialogHide() {
						
					}
				}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						
						TagItem operationItem = mOperationsList.get(position);
						
						mOperateDialog.dismiss();
						// Matched by equals against the single delete tag; any other entry only
						// closes the dialog.
						if (deleteTag.equals(operationItem)) {
							deleteReply();
						}
					}
				});
	}
	
	/**
	 * Puts a newly posted reply at the top: builds a new list with it first and the old entries
	 * after, then shows the comment count the caller has already raised by one. Example: replies
	 * [a, b] and new reply c give [c, a, b].
	 */
	private void changeReplyUI(ReplyBackBean replyBack){
		List<BriefReplyBean> newList = new ArrayList<BriefReplyBean>();
		newList.add(replyBack.getComment());
		if(mReplyList != null){
			for (BriefReplyBean bean : mReplyList) {
				newList.add(bean);
			}
		}
		mReplyList = newList;
		tv_reply_detais_reply.setText(String.valueOf(mLastCommentBean.getCommentCount()));
		mAdapter.notifyDataSetChanged();
	}

	private void showSoftKeybroad() {
		showSoftKeybroad(-1);
	}
	
	/**
	 * Remembers which reply is being answered (-1 for the comment) and opens ViewSoftInput;
	 * repleyComment reads this index when onSend delivers text.
	 */
	private void showSoftKeybroad(int position) {
		mCurrentReplyPosition = position;
		Intent intent = new Intent(this, ViewSoftInput.class);
		intent.putExtra("id", 0);
		intent.putExtra("sendType", 1);
		intent.putExtra("isPublishButton", true);
		startActivity(intent);
	}
	
	/**
	 * The first call only creates and attaches the adapter. Later calls refresh the rows and set
	 * the counter to the number of loaded replies. That number can differ from the server's
	 * comment count once more than one page exists. Replies may arrive before row 0 was ever
	 * drawn; its counter is then set when it is.
	 */
	private void changeUI(){
		if(mAdapter == null){
			mAdapter = new MyCommentDetailAdapter();
			rlv_comment_detail.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
			if(tv_reply_detais_reply != null){
				tv_reply_detais_reply.setText(""+mReplyList.size());
			}
		}
	}
	
	/**
	 * Keeps only attachments whose type is "image" for the header gallery; returns early, leaving
	 * mListBitmap null, when there are none.
	 */
	private void initMedia(){
		List<FoxBitmap> attachments = mLastCommentBean.getAttachments();
		if(attachments == null || attachments.isEmpty()){return;}
		mListBitmap = new ArrayList<FoxBitmap>();
		for (FoxBitmap fox : attachments) {
			String type = fox.getType();
			if("image".equals(type)){
				mListBitmap.add(fox);
			}
		}
	}
	/**
	 * Fills the header row from mLastCommentBean and mTweetItem and wires its listeners. It runs
	 * on every draw of row 0, so each step sets texts, visibilities and listeners outright instead
	 * of adding to them.
	 */
	private void initLastPagerData() {
		tv_reply_detais_name.setText(mLastCommentBean.getName());
		// The dateline is in seconds; multiplying by 1000L makes the product a long in
		// milliseconds.
		tv_reply_detais_time.setText(DateUtils.getDateToStr(mLastCommentBean.getDateline() * 1000L));
		tv_reply_detais_content.setLinkText(imageSpanUtils, mLastCommentBean.getContent());
		tv_reply_detais_content.setOnLongClickListener(mCopyLongClickListener);
		final long uid = mLastCommentBean.getUid();
		long parseLong = Long.parseLong(mUid);
		// Only the comment's author sees the delete link.
		if(uid==parseLong){
			tv_reply_detais_delete.setVisibility(View.VISIBLE);
			tv_reply_detais_delete.setOnClickListener(this);
		}else{
			tv_reply_detais_delete.setVisibility(View.GONE);
		}
		
		if(mReplyList == null){
			tv_reply_detais_reply.setText("0");
		}else{
			tv_reply_detais_reply.setText(mLastCommentBean.getCommentCount()+"");
		}
		
		ll_reply_detais_reply.setOnClickListener(this);
		
		//加载用户头像
        final  String name = mLastCommentBean.getName();
		// The avatar URL is built from the server host and the author's uid.
		String url = Constants.buildAvatarUrl(httpUtils.getHost(), uid + "");
		bitmapManager.displayAvatarImage(url, iv_reply_detais_icon);
		iv_reply_detais_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("key_user_center_id", uid + "");
                intent.putExtra(SignatureActivity.NAME, name);
				intent.setClass(CommentDetailActivity.this, SignatureActivity.class);
				startActivity(intent);
			}
		});
		
		// 语音播放
		if (mTweetItem.getVoice() == null) {
			// Hidden without a voice clip; otherwise the bar and buttons are restored from the
			// stored state and progress, so a redraw during playback shows the current state.
			rl_play_record_box.setVisibility(View.GONE);
		} else {
			rl_play_record_box.setVisibility(View.VISIBLE);
			// The duration is kept in milliseconds, the progress in whole seconds. The seek bar runs
			// from 0 to the duration in seconds.
			int duration = (int) (mTweetItem.getVoice().getDuration() / 1000);
			
			// Example: a duration of 95400 ms truncates to 95 s, shown as the remaining time and
			// used as the bar's maximum.
			tv_remain.setText(StringUtils.secondsToString(duration));
			sb_play_seekbar.setMax(duration);
			int progress = mTweetItem.getVoice().getProgress();
			
			tv_past.setText(StringUtils.secondsToString(progress));
			sb_play_seekbar.setProgress(progress);
			
			// PREPARING swaps the play button for the loading animation and disables skipping;
			// PLAYING shows the pause icon and enables skipping; READY disables skipping. Other
			// states leave the views as they are.
			if (mTweetItem.getVoiceState() == MediaState.PREPARING) { 
				
				iv_voice_loading.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.GONE);
				
				
				animVoiceLoading = (AnimationDrawable) iv_voice_loading.getBackground();
				if(animVoiceLoading != null){
					if (!animVoiceLoading.isRunning()) {
						
						animVoiceLoading.start();
					}
				}
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
			} else if(mTweetItem.getVoiceState() == MediaState.PLAYING){
				iv_play.setImageResource(R.drawable.pause_icon);
				iv_play_fast_backword.setEnabled(true);
				iv_play_fast_forward.setEnabled(true);
			}else if(mTweetItem.getVoiceState() == MediaState.READY){
				
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
				
			}
			
			sb_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
					// Seeks only when a drag began and audio is playing; the move is the change in
					// seconds times 1000. Example: a drag from 20 to 35 forwards 15000 ms.
					if (mTrackProgress != -1
							&& mTweetItem.getVoiceState() == MediaState.PLAYING) {
						int distance = seekBar.getProgress() - mTrackProgress;
						if (distance > 0) {
							
							getMediaPlayerInstance().forward(distance * 1000);
						} else if (distance < 0) {
							
							// distance is negative in this branch; rewind takes the positive
							// number of milliseconds.
							getMediaPlayerInstance().rewind(-distance * 1000);
						}
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mTrackProgress = seekBar.getProgress();
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
			
			iv_play_fast_backword.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Rewinds 15 s, or only back to the start when fewer have played: at progress
					// 10 it rewinds 10000 ms.
					if(mTweetItem.getVoiceState() == MediaState.PLAYING){
						
						int curProgress = mTweetItem.getVoice().getProgress();
						if (curProgress - FAST_CHANGE_PROGRESS < 0) {
							
							getMediaPlayerInstance().rewind(curProgress * 1000);
						} else {
							
							getMediaPlayerInstance().rewind(FAST_CHANGE_PROGRESS * 1000);
						}
					}
				}
			});
			
			iv_play_fast_forward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Forwards 15 s, or only up to the end: with 60 s total and progress 50 it
					// forwards 10000 ms.
					if(mTweetItem.getVoiceState() == MediaState.PLAYING){
						
						int curProgress = mTweetItem.getVoice().getProgress();
						int totalLength = (int) (mTweetItem.getVoice().getDuration() / 1000);
						if (curProgress + FAST_CHANGE_PROGRESS > totalLength) {
							
							getMediaPlayerInstance().forward((totalLength - curProgress) * 1000);
						} else {
							
							getMediaPlayerInstance().forward(FAST_CHANGE_PROGRESS * 1000);
						}
					}
				}
			});
			iv_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Taps while the clip is preparing are ignored.
					if (mTweetItem.getVoiceState() != MediaState.PREPARING) {
						playAudio();
					}
				}
			});
		}
		//加载图片
		if(mListBitmap == null || mListBitmap.isEmpty()){
			gg_reply_detais_pictures.setVisibility(View.GONE);
		}else{
			gg_reply_detais_pictures.setVisibility(View.VISIBLE);
				// Each child ImageView of the gallery shows the image with the same index;
				// children beyond the image count are hidden. Example: with four children and two
				// images, children 2 and 3 are hidden.
				for(int i =0,l=gg_reply_detais_pictures.getChildCount();i<l;i++){
				ImageView view = (ImageView) gg_reply_detais_pictures.getChildAt(i);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Captured per child so a tap opens the full image list at that index.
				final int pictureIndex = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						UIhelper.showPicInGallery(CommentDetailActivity.this,
								GalleryType.tweetImages.getType(), pictureIndex, mListBitmap);
					}
				});
				if(i < mListBitmap.size()){
					view.setVisibility(View.VISIBLE);
					FoxBitmap foxBitmap = mListBitmap.get(i);
					String buildThumbPictureUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap);
					bitmapManager.displayImage(buildThumbPictureUrl, view);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return mApplication.getOpenMediaPlayer();
	}
	
	/**
	 * Toggles playback: if another item is playing, switches the shared player to this item and
	 * plays; if this item or nothing bound is playing, pauses; if the player is idle, binds this
	 * item and plays.
	 */
	public void playAudio(){
		if(getMediaPlayerInstance().isPlaying()){
			if(getMediaPlayerInstance().getBindedAudioSource() != null 
					&& getMediaPlayerInstance().getBindedAudioSource() != mTweetItem){
				getMediaPlayerInstance().bindAudioSource(mTweetItem);
				getMediaPlayerInstance().play();
			}else{
				getMediaPlayerInstance().pause();
			}
			
		}else{
			getMediaPlayerInstance().bindAudioSource(mTweetItem);
			getMediaPlayerInstance().play();
		}
	}
	
	/**
	 * Keeps mTweetItem's state and progress in step with the shared player and mirrors them in the
	 * header row only when that row is on screen, since its views are null before the first draw.
	 */
	private MediaplayerListener<TweetItem> mMediaplayerListener = new MediaplayerListener<TweetItem>() {
		@Override
		public boolean onVoicePrepare() {
			mTweetItem.setVoiceState(MediaState.PREPARING);
			if (checkVisible() && firstView != null) {
				
				iv_play.setVisibility(View.GONE);
				iv_voice_loading.setVisibility(View.VISIBLE);
				
				if (animVoiceLoading == null) {
					
					animVoiceLoading = (AnimationDrawable) iv_voice_loading.getBackground();
				}
				
				if (animVoiceLoading != null) {
					if (!animVoiceLoading.isRunning()) {
						
						animVoiceLoading.start();
					}
				}
			}
			return true;
		}
		@Override
		public boolean onVoiceStart() {
			mTweetItem.setVoiceState(MediaState.PLAYING);
			if (checkVisible() && firstView != null) {
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.pause_icon);
				if (iv_voice_loading.getVisibility() == View.VISIBLE) {
					if (animVoiceLoading.isRunning()) {
						
						animVoiceLoading.stop();
					}
					iv_voice_loading.setVisibility(View.GONE);
				}
				
				// 播放界面快进列表存在
				iv_play_fast_backword.setEnabled(true);
				iv_play_fast_forward.setEnabled(true);
			}
			return true;
		}
		@Override
		public void onVoiceChanged() {
		}
		@Override
		public void onVoiceProgress(int seconds) {
			// Stores the played seconds, which the seek bar and the skip buttons read back.
			mTweetItem.getVoice().setProgress(seconds);
			if (checkVisible() && firstView != null) {
				sb_play_seekbar.setProgress(seconds);
				tv_past.setText(StringUtils.secondsToString(seconds));
			}
		}
		@Override
		public void onVoiceStop(TweetItem t) {
			// Stop returns the item to READY and, if the row is visible, resets the bar and time
			// to zero and shows the play icon again.
			mTweetItem.setVoiceState(MediaState.READY);
			if (checkVisible()) {
				// 回复复原进度条为0
				sb_play_seekbar.setProgress(0);
				// 回复复原开始时间0:00
				tv_past.setText("0:00");
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.play_icon);
				if (iv_voice_loading.getVisibility() == View.VISIBLE) {
					if (animVoiceLoading.isRunning()) {
						
						animVoiceLoading.stop();
					}
					iv_voice_loading.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void onVoicePause() {
			// Pausing disables skipping, as the skip buttons act only while PLAYING.
			mTweetItem.setVoiceState(MediaState.PAUSED);
			if (checkVisible()) {
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.play_icon);
			}
		}
		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(mContext, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * 加载数据时 listview列表状态可见（界面可见） && 包含索引位置（有头部，首个为0）
	 */
	private boolean checkVisible() {
		boolean check = false;
		
		// True when list position 1, where this check expects the comment row, lies within the
		// visible range. Example: first 0 and last 5 give true; first 3 gives false.
		if (1 <= rlv_comment_detail.getLastVisiblePosition() && 
				rlv_comment_detail.getFirstVisiblePosition() <= 1) {
			
			check = true;
		}
		return check;
	}
	
	/**
	 * Row 0 is the comment, followed by either one empty-state row or one row per reply.
	 */
	private class MyCommentDetailAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// A null list gives 1 row, an empty list 2 (comment plus empty-state), n replies n+1;
			// e.g. 3 replies give 4 rows.
			return (mReplyList == null ? 1 : (mReplyList.size() == 0 ? 2 : mReplyList.size()+1));
		}

		@Override
		public Object getItem(int position) {
			return position > 0 ? mReplyList.get(position) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			View view = null;
			
			if(position == 0){//第一条
				
				// The header view is inflated once and kept, so its child fields and the media
				// callbacks always refer to the same views.
				if(firstView == null){
					firstView = View.inflate(mContext, R.layout.comment_detail_first_item, null);
				}
				iv_reply_detais_icon = ViewHolderUtil.get(firstView, R.id.iv_reply_detais_icon);
				tv_reply_detais_name = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_name);
				tv_reply_detais_time = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_time);
				tv_reply_detais_content = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_content);
				gg_reply_detais_pictures = ViewHolderUtil.get(firstView, R.id.gg_reply_detais_pictures);
				ll_reply_detais_reply = ViewHolderUtil.get(firstView, R.id.ll_reply_detais_reply);
				tv_reply_detais_reply = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_reply);
				tv_reply_detais_delete = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_delete);
				rl_play_record_box = ViewHolderUtil.get(firstView, R.id.rl_play_record_box);
				tv_past = ViewHolderUtil.get(firstView, R.id.tv_past);
				tv_remain = ViewHolderUtil.get(firstView, R.id.tv_remain);
				sb_play_seekbar = ViewHolderUtil.get(firstView, R.id.sb_play_seekbar);
				iv_play_fast_backword = ViewHolderUtil.get(firstView, R.id.iv_play_fast_backword);
				iv_play = ViewHolderUtil.get(firstView, R.id.iv_play);
				iv_voice_loading = ViewHolderUtil.get(firstView, R.id.iv_voice_loading);
				iv_play_fast_forward = ViewHolderUtil.get(firstView, R.id.iv_play_fast_forward);
				// Reapplies the comment data each time the row is drawn.
				initLastPagerData();
				
				view = firstView;
				
			}else if(mReplyList.size() == 0){
				
				// The empty-state row is inflated fresh on each call and does not reuse
				// converView.
				view = View.inflate(mContext, R.layout.item_no_content, null);
				TextView tvNo = ViewHolderUtil.get(view, R.id.tv_no_content);
				tvNo.setText(getString(R.string.no_comment_new));
				
			}else{
				
				if(converView == null){
					converView = View.inflate(mContext, R.layout.reply_detail_item, null);
				}
				
				// With a single declared view type the recycled view may come from another layout;
				// a missing content text view means a fresh reply row is inflated instead.
				TextView tvContent = ViewHolderUtil.get(converView, R.id.tv_reply_detail_item_content);
				if(tvContent == null){
					converView = View.inflate(mContext, R.layout.reply_detail_item, null);
					tvContent = ViewHolderUtil.get(converView, R.id.tv_reply_detail_item_content);
				}
				ImageView ivIcon = ViewHolderUtil.get(converView, R.id.iv_reply_detail_icon);
				TextView tvName = ViewHolderUtil.get(converView, R.id.tv_reply_detail_name);
				TextView tvTime = ViewHolderUtil.get(converView, R.id.tv_reply_detais_item_time);
				
				// Row n shows reply n-1, because row 0 is the comment.
				BriefReplyBean bean = mReplyList.get(position - 1);
				final long uid = bean.getUid();
                final String name = bean.getName();
                String url = Constants.buildAvatarUrl(httpUtils.getHost(), uid + "");
				bitmapManager.displayAvatarImage(url, ivIcon);
				ivIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("key_user_center_id", uid+"");
                        intent.putExtra(SignatureActivity.NAME, name);
						intent.setClass(mContext, SignatureActivity.class);
						mContext.startActivity(intent);
					}
				});
				tvName.setText(bean.getName());
				// Creation date is in seconds; the long product gives milliseconds.
				tvTime.setText(DateUtils.getDateToStr(bean.getCreateDate() * 1000L));
				
				String replyContent = bean.getContent();
				// A reply to another reply is formatted with that user's name through a string
				// resource; a plain reply shows its content alone.
				if(!StringUtils.isEmpty(bean.getReplyName())){
					replyContent = getString(R.string.item_tweet_comment_reply_content, bean.getReplyName(), replyContent);
				}
				imageSpanUtils.setImgTextView(tvContent, replyContent);
				tvContent.setOnLongClickListener(mCopyLongClickListener);
				view = converView;
			}
			return view;
		}
		
	}
	
	@Override
	public void onSend(Map<String, Object> datas) {
		String words = (String) datas.get("words");
		boolean sendFlag = (Boolean) datas.get("sendFlag");
		if (sendFlag) {
			repleyComment(words);
		}
		
	}
	
	// 删除评论
	private void deleteComment() {
		// The loading dialog stays up until the task listener runs, on either outcome.
		showLoadingDialog();
		// An earlier request still running is cancelled before a new one starts; the same pattern
		// guards every task here.
		if (deleteCommentTask != null && deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteCommentTask.cancel(true);
		}
		deleteCommentTask = new BaseTask<Void, CheckSucceedBean>() {
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					tempDatas = api.deleteComment(activityId, mLastCommentBean.getId());
				} catch (Exception e) {
					// Errors are published as progress and null is returned; a null result without
					// an error shows the generic delete failure below.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		deleteCommentTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {
			@Override
			public void onSucess(CheckSucceedBean result) {
				hideLoadingDialog();
				if (result != null && result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), 
							R.string.delete_success, Toast.LENGTH_SHORT);
					
					// Result 2 tells the caller the whole comment is gone.
					CommentDetailActivity.this.setResult(2);
					CommentDetailActivity.this.finish();
				} else if (result != null) {
					FoxToast.showToast(getApplicationContext(), 
							result.getMsg(), Toast.LENGTH_SHORT);
				} else {
					FoxToast.showToast(getApplicationContext(), 
							R.string.delete_fail, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), 
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// 回复评论
	private void repleyComment(final String words) {
		// Set before the request, so the exit result reports a change even if the reply fails.
		hadChanged = true;
		long tmpReplyId = -1;
		// Answers a specific reply when one was chosen; replyId stays -1 otherwise.
		if(mCurrentReplyPosition != -1){
			BriefReplyBean bean = mReplyList.get(mCurrentReplyPosition);
			tmpReplyId = bean.getId();
		}
		
		final long replyId = tmpReplyId;
		
		if (replyCommentTask != null && replyCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			replyCommentTask.cancel(true);
		}
		replyCommentTask = new BaseTask<Void, ReplyBackBean>() {
			@Override
			protected ReplyBackBean doInBackground(Void... params) {
				ReplyBackBean tempDatas = null;
				try {
					tempDatas = api.replyComment(mLastCommentBean.getId(), words, replyId);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		replyCommentTask.setTaskListener(new BaseTask.TaskListener<ReplyBackBean>() {
			@Override
			public void onSucess(ReplyBackBean result) {

				if (result != null && result.isSuccess()) {
					
					FoxToast.showToast(getApplicationContext(), 
							R.string.reply_success, Toast.LENGTH_SHORT);
					
					// Raised before changeReplyUI, which displays this count.
					mLastCommentBean.setCommentCount(mLastCommentBean.getCommentCount() + 1);
					changeReplyUI(result);
					
				} else if(result != null && !StringUtils.isEmpty(result.getMessage())){
					FoxToast.showToast(getApplicationContext(), 
							result.getMessage(), Toast.LENGTH_SHORT);
				}else{
					FoxToast.showToast(getApplicationContext(), 
							R.string.reply_fail, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), 
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		replyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	//请求回复列表
	private void requestReplyList() {
		if (requestReplyListTask != null && requestReplyListTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestReplyListTask.cancel(true);
		}
		requestReplyListTask = new BaseTask<Void, List<BriefReplyBean>>() {
			@Override
			protected List<BriefReplyBean> doInBackground(Void... params) {
				List<BriefReplyBean> tempDatas = null;
				try {
					tempDatas = api.requestReplyList(mLastCommentBean.getId(), mCurrentPage, REPLY_LIMIT);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		requestReplyListTask.setTaskListener(new BaseTask.TaskListener<List<BriefReplyBean>>() {
			@Override
			public void onSucess(List<BriefReplyBean> result) {
				
				// Ends the pull-to-refresh state on any result.
				rlv_comment_detail.refreshingDataComplete();
				
				List<BriefReplyBean> list = result;
				if (list != null && !list.isEmpty()) {
					
					// Page 1 replaces the list, later pages append to it.
					if (mCurrentPage == 1) {
						
						mReplyList = list;
					} else {
						
						mReplyList.addAll(list);
					}
					changeUI();
					// 刷新正常完成
					rlv_comment_detail.loadMoreDataComplete();
					// A short page ends paging: with a limit of 10, a page of 7 means no more
					// data.
					if (list.size() < REPLY_LIMIT) {
						
						rlv_comment_detail.noMoreDataToBeLoaded();
					}
					
				} else {
					
					// An empty or null page also ends paging and leaves the list as it was.
					rlv_comment_detail.loadMoreDataComplete();
					rlv_comment_detail.noMoreDataToBeLoaded();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				rlv_comment_detail.refreshingDataComplete();
				FoxToast.showException(getApplicationContext(), 
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		requestReplyListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Refresh restarts at page 1 and re-enables loading more; load-more asks for the next page.
	 */
	private class MyTaskDoingListener implements RefreshListView.OnTaskDoingListener{
		@Override
		public void refreshingData(RefreshListView view) {
			mCurrentPage = 1;
			rlv_comment_detail.setExistMoreData(true);
			requestReplyList();
		}
		@Override
		public void loadMoreData(RefreshListView view) {
			mCurrentPage++;
			requestReplyList();
		}
		
	}
	
	private class MyItemLongClickListener implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			// Positions 0 and 1 are skipped and the rest map to mReplyList index position-2; only
			// the user's own replies open the delete dialog. Example: position 4 is index 2.
			if(position != 1 && position != 0 && position - 2 < mReplyList.size()){
				
				BriefReplyBean bean = mReplyList.get(position - 2);
				long uid = bean.getUid();
				long createUid = Long.parseLong(mUid);
				if(uid == createUid) {
					mCurrentDeletePosition = position - 2;
					mOperateDialog.show();
				}
			}
			
			// Always consumes the long click.
			return true;
		}
	}
	
	private class MyItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, final int position,
				long arg3) {

			// Skips positions 0, 1 and mReplyList.size()+2; any other position maps to mReplyList
			// index position-2.
			if(position != 1 && position != 0 && position != mReplyList.size()+2){
				// Tapping your own reply offers delete. Tapping another user's reply opens input
				// to answer it when replying is allowed.
				if(mApplication.getHost().getId().equals(String.valueOf(mReplyList.get(position - 2).getUid()))){
					final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(CommentDetailActivity.this, rl_comment_detail);
					List<String> list = new ArrayList<String>();
					list.add(getString(R.string.delete));
					bottomPopuWindow.setInitAdapter(list);
					bottomPopuWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int pos, long id) {
							switch (pos) {
							case 0:

								// The captured position is converted only when the popup entry is
								// chosen; the popup closes after the deletion starts.
								mCurrentDeletePosition = position - 2;
								deleteReply();
								bottomPopuWindow.dismiss();
								
								break;
							}
						}
					});
					bottomPopuWindow.show();
				}else if(canReply){
					showSoftKeybroad(position - 2);
				}
			}
		}
	}
	
	// 删除回复
	private void deleteReply() {
		// Set before the request, so a failed deletion still yields result 1 on exit.
		hadChanged = true;
		if (deleteReplyTask != null && deleteReplyTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteReplyTask.cancel(true);
		}
		deleteReplyTask = new BaseTask<Void, CheckSucceedBean>() {
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					// Reads mCurrentDeletePosition on the background thread when the task runs.
					tempDatas = api.deleteReply(mReplyList.get(mCurrentDeletePosition).getId());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		deleteReplyTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {
			@Override
			public void onSucess(CheckSucceedBean result) {
				if (result != null && result.isSuccess()) {
					
					FoxToast.showToast(getApplicationContext(), 
							R.string.delete_success, Toast.LENGTH_SHORT);
					// Guards against the list having shrunk or been replaced since the index was
					// chosen.
					if (mCurrentDeletePosition < mReplyList.size()) {
						
						mReplyList.remove(mCurrentDeletePosition);
					}
					mLastCommentBean.setCommentCount(mLastCommentBean.getCommentCount() - 1);
					// changeUI then shows the list size as the reply counter.
					changeUI();
				} else {
					FoxToast.showToast(getApplicationContext(), 
							R.string.delete_fail, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {

				FoxToast.showException(getApplicationContext(), 
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteReplyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Both dialog helpers do nothing while mLoadingDialog is null.
	 */
	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			
			mLoadingDialog.show();
		}
	}
	
	private void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			
			mLoadingDialog.hide();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the reply counter answers the comment itself.
		case R.id.ll_reply_detais_reply:
			if(canReply){
				showSoftKeybroad();
			}
			break;
		case R.id.tv_reply_detais_delete:
			// Opens the confirmation; deleteComment runs only from its positive button.
			mDialogDeleteWarning.show();
			break;
		case R.id.rl_reply_bottom:

			showSoftKeybroad();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shared by the comment text and each reply text: a long press opens a copy popup that puts
	 * the text produced by imageSpanUtils.getImageSpan for that view on the clipboard.
	 */
	private View.OnLongClickListener mCopyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View tv) {
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(mContext, tv);
			copyPopuWindow.setTvOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = 
							(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboardManager.setText(imageSpanUtils.getImageSpan(((TextView)tv), false));
					
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports the result and reply list the same way as the header button before
		// finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(hadChanged){
				ActivityConstant.tempList = mReplyList;
				CommentDetailActivity.this.setResult(1);
			}else{
				CommentDetailActivity.this.setResult(0);
			}
			CommentDetailActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
