/*
 * Runs one XMPP chat screen, either a private chat or a group chat; the group mode is chosen when
 * a ForumDTO extra is present. History is read from XmppDbTool by background tasks into listMsg,
 * which backs ChatAdapter and the IXListView. Live changes arrive from several sources: a
 * broadcast receiver (new messages, send results, read receipts), MessageObserver upload
 * callbacks, DownloadObserver download callbacks and MsgObservable notifications. Much of the
 * resulting view work is posted to ChatHandler. Outgoing text, voice, picture, file and video
 * messages are built by createXmppMsg, stored by insertMessage and sent through ChatModel or the
 * message manager. Voice playback uses MediaPlayer, and the proximity sensor switches the audio
 * between speaker and earpiece.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ChatAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.chat.ChatModel;
import cn.com.belterix.clover.chat.ChatPresider;
import cn.com.belterix.clover.chat.ChatView;
import cn.com.belterix.clover.chat.MessageObserver;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.GroupAlbumExtra;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.Members;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.lechat.core.model.MessageTabBadgeController;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.JsonSyntaxException;
import com.iflytek.eclass.views.ClassCenterView;
import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.ImageItem;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import com.tools.SharedPreferenceUtils;
import com.tools.ZipUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.utils.VoiceRecorder;
import com.widget.ChatMsgLinearLayout;
import com.widget.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the sink for input-box actions, adapter actions, upload progress, download progress,
 * pull-to-refresh, proximity readings and ChatPresider reload requests. All of these read and
 * write the shared listMsg, so list order and indexes must stay consistent across them.
 */
public class FleafChatView extends BaseActivity implements MsgEditView.OnActionListener,
		                                                    MessageObserver<XmppMsg>, IXListViewRefreshListener,
		                                                    InputAcitonListener, DownLoaderProxy.DownloadObserver, Observer, SensorEventListener, ChatView {
	
	/**
	 * Handler code that re-selects the bottom row after the root layout shrinks, for example when
	 * the soft keyboard opens.
	 */
	private static final int ROOT_LAYOUT_CHANGED = 8;
	/**
	 * The VIEW_STATE_* values, UN_ZIP, RELOAD_LIST and REFRESH_LIST are Message.what codes
	 * dispatched by ChatHandler.handleMessage.
	 */
	public static final int VIEW_STATE_ADD_MESSAGES_BOTTOM = 0;
	public static final int VIEW_STATE_FILE_DOWNLOAD_END = 7;
	public static final int VIEW_STATE_FILE_DOWNLOAD_PROGRESS = 9;
	public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 3;
	public static final int VIEW_STATE_EARLY_MESSAGE_LOAD_SUCCESS = 5;
	public static final int VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE = 6;
	public static final int VIEW_STATE_ERROR = -1;
	/**
	 * Activity request code, a separate number space from the handler codes, so sharing the value
	 * 6 with VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE causes no clash.
	 */
	private static final int REQUEST_FOR_SHOOT = 6;
	public static final int UN_ZIP = 10;
	/**
	 * Request code for the group member picker opened by gotoGroupMembers; onActivityResult
	 * inserts the chosen name after the '@'.
	 */
	private static final int REQUEST_MEMBER = 0;
	public static final String PICTURES_ACTION = "pictures_action";
	/**
	 * REFRESH_LIST also serves as a row count in resetList, which asks the database for
	 * listMsg.size() + 12 rows.
	 */
	public static final int RELOAD_LIST = 11;
    public static final int REFRESH_LIST = 12;
    
    /**
     * These broadcast actions are the ones msgReceiver handles and registMsgReceiver subscribes
     * to.
     */
    public static final String MESSAGE_NOTIFIY="cn.com.belterix.clover.xm.newMessage";
	public static final String SEND_MESSAGE_FAIL="cn.com.belterix.clover.xm.send.fail";
	/**
	 * When the activity was started with this action, leaving via the back key sets RESULT_OK
	 * before finishing.
	 */
	public static final String NOTICEF_ACTION="notice_action";
	public static final String SEND_MESSAGE_SUCCESS="cn.com.belterix.clover.xm.send.success";
	
	
	/**
	 * When this equals "forward_view", forwardContent is sent and appended once, after the first
	 * history load.
	 */
	private String viewFlag;
	private XmppMsg forwardContent;
	
	/**
	 * groupId stays null in a private chat, and several branches test that null to pick private
	 * behaviour. fId is the friend account, or the group friend id in group mode. uId is this
	 * user's XMPP account. Drafts are stored under groupId+uId or fId+uId.
	 */
	private String groupId;
	private String groupName;
	private String fName;
	private String fId;
	private String uId;
	
	private boolean isClassGroup;
	
	private ServiceBuilder builder;
	
	/**
	 * Set in onCreate from the screen density: 360 dp for stored pictures and 120 dp for
	 * thumbnails. At density 2.0 that gives 720 px and 240 px.
	 */
	private int normalWidth=0,thumbWidth=0;


	ForumDTO forumDTO;
	
	private HeaderView headerView;
	
	private RotateImageView tvRightText;
	@Bind(R.id.fragment_container)
	ChatMsgLinearLayout chatPanel;

	List<TagItem> operationsList=new ArrayList<TagItem>();

	ListDialogAdapter adtReceiver;

	/**
	 * Makes the first onResume load history from the database; later resumes skip it.
	 */
	private boolean needLoadFromDb = true;

	
	/**消息输入控件*/
	private MsgEditView msgEditView;
	
	private XmppDbTool db;
	private ChatAdapter adtChatMessage;
	private SharedPreferenceUtils prefer;
	private ChatModel chatModel;
	
	/**输入框布局*/
	@Bind(R.id.widget_chat_layout)
	View chatInput;

	
	String localMsg;
	private MediaPlayer mediaPlayer;
	
	/**
	 * Only the task held here is cancelled by loadRecentMsg; resetList uses its own local task.
	 */
	private BaseTask<Void, List<XmppMsg>> loadMsgTask;
	
	/**录音控件*/
	@Bind(R.id.view_chat_recorder_box)
	LinearLayout llRecorderBox;
	@Bind(R.id.view_chat_recorder_bmp)
	ImageView ivRecorderBmp;
	@Bind(R.id.view_chat_recorder_tips)
	TextView tvRecorderTip;

	@Bind(R.id.view_chat_content_listview)
	IXListView lvMessages;

	private String currentContactId;
	
	/**
	 * Set when a voice download is started by playVoice. The completion listener reads it to
	 * decide whether to continue with the next queued voice in voices.
	 */
	private boolean continuePlay;
	private AudioManager audioManager;
	public boolean isSpeakOn;
	private SensorManager sensorManager;
	private Sensor mProximiny;
	/**
	 * The last proximity reading, stored only while audio is playing.
	 */
	float f_proximiny;
	/**
	 * When true, onSensorChanged leaves the audio route untouched.
	 */
	public boolean disableSwitchSpeak;
	
	private ChatPresider chatPresider;
	private GroupAlbumListModel albumItem;
	private String pictureId;
	/**
	 * Receipts queued by sendReceipt while getStatus() returns 6 or more; onResume flushes them.
	 */
	private List<String> rpsList;
	private List<String> pm=Arrays.asList(Constants.pm);
	/**
	 * Notification ids cancelled on entering a private chat, and again when a MESSAGE_RECEIVED
	 * broadcast carries a listed sysType; groupNoticeIds is cancelled on entering a group chat.
	 */
	private int[] noticeIds={22,23,1};
	private int[] groupNoticeIds={10,11,12,27,28};
	private AppContext appContext;
	private NativeUtils nativeUtils;

	/**
	 * List index of the last file tapped. statusChanged falls back to it for progress when the
	 * downloader's current id matches no loaded message.
	 */
	int downLoadindex;
	
	private SparseIntArray atIndexs=new SparseIntArray();
	
	/**
	 * Fires only when the height shrinks. Pending ROOT_LAYOUT_CHANGED messages are removed first,
	 * so a burst of resizes scrolls only once.
	 */
	private ChatMsgLinearLayout.OnResizeListener resizeListener = new ChatMsgLinearLayout.OnResizeListener() {
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if(h < oldh){
				handler.removeMessages(ROOT_LAYOUT_CHANGED);
				handler.sendEmptyMessage(ROOT_LAYOUT_CHANGED);
			}
		}
	};
	
	private boolean isNotif=false;
	
	/**
	 * 加载消息数据库监听事件
	 */
	private TaskListener<List<XmppMsg>> loadMsgListener=new TaskListener<List<XmppMsg>>(){

		@Override
		public void onSucess(List<XmppMsg> result) {
			lvMessages.stopRefresh();
			listMsg.clear();
			listMsg.addAll(result);
			String rps=filterReceiptMsg(listMsg);
			if(rps!=null){
				sendReceipt(rps);
			}
			if(viewFlag != null && "forward_view".equals(viewFlag)) {
				if(forwardContent != null) {
					XmppMsg message = createXmppMsg(forwardContent);
					listMsg.add(message);
					forwardContent = null;
				}
			}
			if(listMsg.size()>0) {
				refreshListView();
				lvMessages.setSelection(lvMessages.getBottom());
				// Runs after the current layout pass and selects the bottom again if the last
				// visible position still differs from listMsg.size().
				handler.post(new Runnable(){
					public void run(){
						if(lvMessages.getLastVisiblePosition()!=listMsg.size()){
							lvMessages.setSelection(lvMessages.getBottom());
						}
						handler.removeCallbacks(this);
					}
				});
				// Presider start delay: 30 when history exists, 0 for an empty conversation; only
				// the first call has any effect.
				initChatPresider(30);
			}else{
				initChatPresider(0);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			lvMessages.stopRefresh();
		}
		
	};

	
	/**
	 * Builds and schedules ChatPresider once; later calls do nothing while it exists. The target
	 * user id is passed only in a private chat, and 10 is passed as the message count.
	 */
	private void initChatPresider(long delay){
		if(chatPresider==null){
			chatPresider=new ChatPresider.Builder()
			                              .setGroupId(groupId)
			                              .setToUserId(forumDTO == null ? currentContactId : null)
			                              .setInitialDelay(delay)
			                              .setMesCount(10)
			                              .setView(this)
			                              .build();
			chatPresider.scheduleSynTask();
		}

	}
	/**
	 * 消息广播事件
	 */
	private BroadcastReceiver msgReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, final Intent intent) {
			if(MESSAGE_NOTIFIY.equals(intent.getAction())){
				handler.post(new Runnable(){
					@Override
					public void run() {
						final XmppMsg xmppMsg=(XmppMsg) intent.getSerializableExtra("message");
						// A sys 2 message carries comma-separated uuids of read messages. If
						// updateR finds two or more of them loaded, the whole list is refreshed.
						// If it finds exactly one, only that row's status label is changed.
						// Example: hit at list index 4 with first visible position 2 gives child 4
						// - 2 + 1 = 3.
						if(xmppMsg.getSys()==2){
							String[] ids=xmppMsg.getMessage().split(",");
							int[] index=updateR(ids);
							if(index[1]>-1){
								adtChatMessage.notifyDataSetChanged();
							}else if(index[0]>-1){
								int vis=lvMessages.getFirstVisiblePosition();
								int viewIndex=index[0]-vis+headerCount;
								View view = lvMessages.getChildAt(viewIndex);
								if(view != null){
									TextView tvReadStatus = (TextView)view.findViewById(R.id.chat_read_status);
									if(tvReadStatus != null){
										tvReadStatus.setText(R.string.item_chat_message_read);
										tvReadStatus.setTextColor(Color.GRAY);
									}
								}
							}
							
						}else{
							// The first filter matches the conversation: group chats by groupId,
							// private chats by the sender's user name against fName. Matching
							// messages still flagged R -1 are acknowledged at once.
							boolean flag=groupId!=null?groupId.equals(xmppMsg.getGroupId()):
								fName!=null&&fName.equals(xmppMsg.getUserName());
							if(flag){
								if(-1==xmppMsg.getR()){
									sendReceipt(xmppMsg.getUuid());
								}
								// The second filter requires a private message from fId in private
								// mode, or the same group id in group mode, and skips messages
								// listMsg.contains already reports.
								flag=forumDTO!=null||StringUtils.isEmpty(xmppMsg.getGroupId())&&xmppMsg.getFriendid().equals(fId);
								flag=flag&&(forumDTO==null||
										!StringUtils.isEmpty(xmppMsg.getGroupId())&&xmppMsg.getGroupId().equals(forumDTO.getGroupId()))&&
										!listMsg.contains(xmppMsg);
								if(flag){
									listMsg.add(xmppMsg);
									// Every accepted message clears the unread state again and
									// moves the list to the bottom. It may also change the header
									// or close the screen through doGroupRemoveAction.
									updateAllHistoryReadState(fId,groupId);
									translationListView();
									doGroupRemoveAction(xmppMsg);
									// Received voice messages join the continuous-play queue.
									if(xmppMsg.getMessageType()==2)
									    voices.add(xmppMsg);
								}
							}
							
						}
					}
					
				});
			}else if(SEND_MESSAGE_FAIL.equals(intent.getAction())){
				handler.post(new Runnable(){
					@Override
					public void run() {
						// All list entries with this uuid get send status 1.
						String uuid=intent.getStringExtra("uuid");
						for(int i=0;i<listMsg.size();i++){
							if(uuid.equals(listMsg.get(i).getUuid())){
								listMsg.get(i).setSendStatus(1);
							}
						}
						adtChatMessage.notifyDataSetChanged();
					}
					
				});
			}else if(SEND_MESSAGE_SUCCESS.equals(intent.getAction())){
				handler.post(new Runnable(){
					@Override
					public void run() {
						String uuid=intent.getStringExtra("uuid");
						String timeStamp=intent.getStringExtra("timeStamp");
						// Only the first entry with this uuid is updated, taking the timestamp
						// extra parsed by DateUtils as its transfer time.
						for(int i=0;i<listMsg.size();i++){
							if(uuid.equals(listMsg.get(i).getUuid())){
								listMsg.get(i).setSendStatus(-2);
								listMsg.get(i).setTranstime(DateUtils.parse(timeStamp));
								adtChatMessage.notifyDataSetChanged();
								break;
							}
						}
					}
				});
			}else if ("cn.com.belterix.Message.MESSAGE_RECEIVED".equals(intent.getAction())) {
				// Handled directly on the receiver call, without the handler, since it only
				// cancels notifications.
				String sysType=intent.getStringExtra("sysType");
				if(sysType!=null && pm.contains(sysType)){
					NotificationUtils.cancel(noticeIds);
				}
			}
		}
		
	};
	
	/*
	 * 将回执中的消息标记为已读，返回首个和最后一个命中的位置
	 */
	private int[] updateR(String[] ids){
		// Sets R to 1 on every loaded message whose uuid is listed and returns {first hit, last
		// later hit}, with -1 where there is none. Positions are listMsg indexes because cursor
		// restarts for each id. Order follows ids, not list position: "b,a" with b at 7 and a at 3
		// gives {7,3}.
		int[] index={-1,-1};
		for (String id : ids) {
			int cursor=0;
			for (XmppMsg msg : listMsg) {
				if(id.equals(msg.getUuid())){
					msg.setR(1);
					if(index[0]==-1){
						index[0]=cursor;
					}else{
						index[1]=cursor;
					}
				}
				cursor++;
			}
		}
		return index;
		
	}
	
	
   /**
    * Recording and attachment state shared by several flows. attachmentPath, thumbPath and
    * mediaLength must be set before createXmppMsg reads them, for example by initVoiceRecorder,
    * createImage or buildCameraShootBean.
    */
   private VoiceRecorder voiceRecorder;
   private MediaRecorder mediaRecorder;
   private String attachmentId;
   // file related attributes
	private String attachmentPath;
	private String photoName;
	private String thumbPath;

	private int mediaLength;
	
    /**
     * Offsets of the '@' and of the character after the inserted mention name; set by ACTION_AT
     * and ACTION_AT_OTHER and read in onActivityResult.
     */
    private int atStart=-1;
    private int atEnd=-1;
	private Handler handler=new ChatHandler(this);
	/**消息列表
	 * */
	private List<XmppMsg> listMsg = new ArrayList<XmppMsg>();
	
	/**语音列表
	 * */
	private List<XmppMsg> voices=new ArrayList<XmppMsg>();
	
	/**
	 * Holds the activity only weakly; once it has been collected, handleMessage silently drops
	 * every message.
	 */
	static class ChatHandler extends Handler{
		WeakReference<FleafChatView> reference;
		public ChatHandler(FleafChatView activity){
			reference=new WeakReference<FleafChatView>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final FleafChatView activity=reference.get();
			if(activity!=null){
				switch (msg.what) {
				     case VIEW_STATE_ERROR:
					     String errorMsg = (String) msg.obj;
	                     activity.showErrorMessage(errorMsg);
				         break;
				     // With a message object, appends it and re-sends the same code without an
				     // object 200 ms later. That second pass selects the bottom after the new row
				     // is laid out.
				     case VIEW_STATE_ADD_MESSAGES_BOTTOM:
					      if(msg.obj != null){
						    XmppMsg xMsg = (XmppMsg) msg.obj;
					      	activity.listMsg.add(xMsg);
					      	activity.adtChatMessage.setList(activity.listMsg);
						    sendEmptyMessageDelayed(msg.what, 200);
					      }else{
					        activity.lvMessages.setSelection(activity.lvMessages.getBottom());
					      }
					      activity.translationListView();
					      break;
				     case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
					       activity.playAudio(msg.arg1);
				           break;
				     case VIEW_STATE_FILE_DOWNLOAD_END:
				    	   activity.adtChatMessage.notifyDataSetChanged();
				    	   break;
				    case VIEW_STATE_FILE_DOWNLOAD_PROGRESS:
				    	   activity.uploadProgress(msg.arg1, msg.arg2);
				    	   break;
				    // Expects msg.obj to be an Integer count of prepended messages.
				    case VIEW_STATE_EARLY_MESSAGE_LOAD_SUCCESS:
				    	   int count = (Integer) msg.obj;
					       activity.onEarlyChatMessageLoadSuccess(count);
					       break;
				    case VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE:
					       activity.lvMessages.stopRefresh();
					       break;
				    case RELOAD_LIST:
					       activity.resetList();
					       break;
				    case REFRESH_LIST:
					       // Reloads the full history and replaces listMsg, as on first load.
					       activity.loadRecentMsg(null,activity.loadMsgListener);
					       break;
					case ROOT_LAYOUT_CHANGED:
						activity.translationListView();
						break;
					// Shows the success toast only if the message has a local path, which
					// unZipFile sets when extraction succeeds.
					case UN_ZIP:
						 XmppMsg xmppMsg=(XmppMsg) msg.obj;
						 if(xmppMsg.getLocalPath()!= null){
							 FoxToast.showToast(activity.appContext, activity.appContext.getString(R.string.file_download_success,xmppMsg.getName()),0);
						 }
						 break;
					default:
						break;
						
				}
			}
		}
		
	};
	
	/**
	 * Reloads the newest part of history while keeping the list in place. It runs only when the
	 * first visible row maps to a list index, after subtracting the one header row. It requests
	 * listMsg.size() + 12 rows, so 20 loaded messages ask for 32. The local loadMsgTask shadows
	 * the field, so loadRecentMsg cannot cancel it.
	 */
	private void resetList(){
			int position = lvMessages.getFirstVisiblePosition()-headerCount;
			if (position >= 0 && position <= listMsg.size()){
				BaseTask<Void, List<XmppMsg>> loadMsgTask=new BaseTask<Void,List<XmppMsg>>(){
					@Override
					protected List<XmppMsg> doInBackground(Void... params) {
						  if(db==null) db=XmppDbTool.getInstance(FleafChatView.this);
					      List<XmppMsg> msgs=null;
						  try {
							if(groupId!=null){
								msgs=db.selectHistoryMessage(uId, null, groupId, null, -1, listMsg.size()+REFRESH_LIST,null);
							}else{
								msgs=db.selectSCMsg(uId,fId,listMsg.size()+REFRESH_LIST,null);
							}
						} catch (DbException e) {
							 this.publishProgress(new AlbumConnectException(e.getMessage()));
						}
						return msgs;
					}
				};
				loadMsgTask.setTaskListener(new TaskListener<List<XmppMsg>>(){
					@Override
					public void onSucess(List<XmppMsg> result) {
						lvMessages.stopRefresh();
						listMsg.clear();
						listMsg.addAll(result);
						String rps=filterReceiptMsg(listMsg);
						if(rps!=null){
							sendReceipt(rps);
						}
						if(viewFlag != null && "forward_view".equals(viewFlag)) {
							if(forwardContent != null) {
								XmppMsg message = createXmppMsg(forwardContent);
								listMsg.add(message);
								forwardContent = null;
							}
						}
						if(listMsg.size()>0) {
							refreshListView();
							handler.post(new Runnable(){
								public void run(){
									// Here the comparison is against the last list index, size() -
									// 1.
									if(lvMessages.getLastVisiblePosition()!=listMsg.size()-1){
										lvMessages.setSelection(lvMessages.getBottom());
									}
									handler.removeCallbacks(this);
								}
							});
						}
						
					}
					@Override
					public void onFailed(AlbumConnectException exception) {
						lvMessages.stopRefresh();
					}
					
				});
				loadMsgTask.execute();
			}

	}
	/**输入框初始化*/
	private void inputFilter(Bundle savedInstanceState) {
		if(!"10".equals(builder.trimFriendId(currentContactId)) && appContext.isNoticeVersion()){
			if((appContext.hasPersonReply()&&groupId==null)||(appContext.hasGroupReply()&&groupId!=null)){
				initMsgEditView(savedInstanceState);
			}else{
				chatInput.setVisibility(View.GONE);
			}
		}else{
			initMsgEditView(savedInstanceState);
		}
	}

	//消息输入框
	private void initMsgEditView(Bundle savedInstanceState){
		if(msgEditView==null){
			msgEditView=new MsgEditView(this);
			msgEditView.onCreate(savedInstanceState);
			msgEditView.setOnActionListener(this);
			msgEditView.setOnInputListener(this);
		}
	}
	
	/**
	 * Restores the saved draft for this conversation. Focus and the cursor, placed at the end of
	 * the text, are applied 500 ms later.
	 */
	private void initEditContent(){
		if(msgEditView!=null){
			if(groupId != null){
				localMsg = prefer.getString(groupId+uId);
			}else{
				localMsg = prefer.getString(fId+uId);
			}
			if(localMsg!=null){
				msgEditView.getEtContent().setText(localMsg);
				handler.postDelayed(new Runnable(){
					 public  void run(){
						 msgEditView.getEtContent().requestFocus();
						 msgEditView.getEtContent().setSelection(localMsg.length());
					 }
				},500);
			}
		}
		
	}
	
	
	/**
	 * Back key: clears the message cache, marks history read and saves the draft before finishing.
	 * The event is still passed to super afterwards.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			nativeUtils.clearMsgCache();
			if (!CollectionUtils.isEmpty(listMsg))
				updateAllHistoryReadState(fId, groupId);
			updateLocalMsg();
			//点击通知消息进入时设置返回值
			if(NOTICEF_ACTION.equals(getIntent().getAction()))
				setResult(Activity.RESULT_OK);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A valid draft is saved to preferences and stored as a local message with send status 4.
	 * createXmppMsg is called with update false, so the draft never enters listMsg. An invalid or
	 * empty draft removes both the preference and the stored local message.
	 */
	private void updateLocalMsg() {
		if (msgEditView != null) {
			String content = msgEditView.getEtContent().getText().toString();
			if(StringUtils.isValidInput(content)){
				if (groupId != null) {
					prefer.put(groupId + uId, content);
				} else {
					prefer.put(fId + uId, content);
				}
				XmppMsg msg = createXmppMsg(content, 0, false);
				msg.setSendStatus(4);
				db.insertInnerMessage(msg);
			}else{
				if (groupId != null) {
					prefer.remove(groupId + uId, content);
				} else {
					prefer.remove(fId + uId, content);
				}
				db.deleleLocalMsg(fId, groupId);
			}
		}
	}

	
	/**
	 * Setup order matters here. Bound views are used only after setContentView, account ids come
	 * from NativeUtils before the intent is read, and fId and groupId are fixed by the group or
	 * private branch before the message cache, input box and read state use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 音频获取服务
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		setContentView(R.layout.view_chat);
		// On API 19 and above, InputHelper is attached with the message edit box as its focus
		// view.
		if(Build.VERSION.SDK_INT >= 19){
			InputHelper bugWork = InputHelper.assistActivity(this);
			bugWork.setTarget(new InputHelper.FocusTarget() {
				@Override
				public View getFocusView() {
					return msgEditView.getEtContent();
				}
			});
		}
		prefer=AppContext.getSharedPreferenceUtils();
		
		chatModel=new ChatModel(this);
		appContext=AppContext.getInstance();
		nativeUtils=NativeUtils.getInstance(appContext);
		builder=nativeUtils.getServiceBuilder();
		uId=nativeUtils.getXmppAccountId();
		Bundle bundle=getIntent().getExtras();
		forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");
		currentContactId = bundle.getString("key_contact_id");
		fName=bundle.getString("key_contact_name");
		adtChatMessage = new ChatAdapter(this);
		adtChatMessage.setOnInputListener(this);
		lvMessages.setPullRefreshEnable(this);
		lvMessages.setAdapter(adtChatMessage);
		registMsgReceiver();
		headerView=new HeaderView(this,ViewType.CHAT);
		headerView.onCreate(savedInstanceState);
		TextView backView= headerView.getTvBack();
		backView.setVisibility(View.VISIBLE);
		backView.setTag("tag2");
		// Attaches the unread badge controller to the back button and refreshes the header
		// whenever the badge changes.
		XmppMsgController.Factory.create(0).attachView(backView);
		((MessageTabBadgeController) XmppMsgController.Factory.create(0)).setCallBack(new MessageTabBadgeController.MessageTabCallBack() {
			@Override
			public void onRefresh() {
				headerView.refresh();
			}
		});
		headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				nativeUtils.clearMsgCache();
				if (!CollectionUtils.isEmpty(listMsg))
					updateAllHistoryReadState(fId, groupId);
				updateLocalMsg();
				finish();
				return true;
			}
		});
		// Group mode. The header icon opens GroupInfoActivity and finishes this screen.
		if( forumDTO != null){
			tvRightText = headerView.getRivPlus();
			tvRightText.setImageResource(R.drawable.ic_white_group);
			tvRightText.setVisibility(View.VISIBLE);
			tvRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nativeUtils.clearMsgCache();
					Intent intent = new Intent(FleafChatView.this,
							GroupInfoActivity.class);
					Bundle b = new Bundle();
					b.putParcelable("key_forum_dto", forumDTO);
					intent.putExtras(b);
					startActivity(intent);
					overridePendingTransition(0,0);
					finish();
				}
			});
			// Both ids come from ServiceBuilder, and the computed groupId is written back into
			// forumDTO so later comparisons, such as in msgReceiver, match it.
			fId=builder.getGroupFriendId();
			groupId=builder.getGroupId(forumDTO);
			forumDTO.setGroupId(groupId);
			groupName=forumDTO.getName();
			// Class groups (fieldId 1) in the JXT build get a class-center button and a different
			// settings icon.
			if(forumDTO.getFieldId()==1&&Constants.SCHOOL_TYPE==CustomVersion.JXT){
				ImageView classCenterBtn=headerView.getRivSift();
				classCenterBtn.setImageResource(R.drawable.ic_home);
				classCenterBtn.setVisibility(View.VISIBLE);
				classCenterBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FleafChatView.this, ClassCenterView.class);
                        intent.putExtra("classid", forumDTO.getId());
                        startActivity(intent);   
                    }
                    
                });
				tvRightText.setImageResource(R.drawable.ic_class_group_setting);
            }
			// Shows the member count in the title only when the total is positive.
			int total=forumDTO.getTotal();
			if(total>0){
				headerView.setTitle(getString(R.string.format_group_name,groupName,total));
			}else{
				headerView.setTitle(groupName);
			}
			isClassGroup=forumDTO.getFieldId()==1?true:false;
		}else{
			// Private mode: the friend account is built from the contact id, and the header icon
			// opens the profile with request code 4, whose result reloads history.
			fId=builder.buildFriendAccount(currentContactId);
			tvRightText = headerView.getRivPlus();
			tvRightText.setImageResource(R.drawable.ic_white_avatar);
			tvRightText.setVisibility(View.VISIBLE);
			headerView.setTitle(fName);
			tvRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FleafChatView.this,PersonalInfoActivity.class);
					intent.putExtra("key_uid", builder.trimFriendId(currentContactId));
					intent.putExtra("key_username", fName);
					startActivityForResult(intent, 4);
				}
			});
			
		}
		// Registers this conversation in the message cache; every exit path calls clearMsgCache.
		nativeUtils.addMsgCache(fId,groupId);
		headerView.getTitleTv().setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// Passes a bundle holding groupId as the input box's saved state, not the activity's own
		// savedInstanceState.
		Bundle extra=new Bundle();
		extra.putString("groupId", groupId);
		inputFilter(extra);
		chatPanel.setOnResizeListener(resizeListener);
		float density=UIhelper.getDensity();
		normalWidth=(int)(360*density);
		thumbWidth=(int)(120*density);
		viewFlag = bundle.getString("ViewFlag");
		if(viewFlag != null && "forward_view".equals(viewFlag)) {
			forwardContent = (XmppMsg) bundle.getSerializable("ForwardContent");
		}
		// Unread state is cleared before history loads, and the matching notification ids are
		// cancelled.
		updateAllHistoryReadState(fId, groupId);
		if (groupId == null) {
			NotificationUtils.cancel(noticeIds);
		} else {
			NotificationUtils.cancel(groupNoticeIds);
		}
		initEditContent();
		// Only messages with sys 0 offer the operations dialog; other rows, including the header,
		// let the event fall through.
		lvMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof XmppMsg && ((XmppMsg) item).getSys() == 0) {
					showOperations((XmppMsg) item);
					return true;
				}
				return false;
			}
		});
		lvMessages.NotRefreshAtBegin();
		// Image loading pauses while the user drags or flings and resumes when the list is idle.
		// Any scroll-state change hides the soft keyboard.
		lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指拖动
					ImageLoader.getInstance().pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING://视图在做惯性滚动（手指离开屏幕之后，手指拖动时速度过大）
					ImageLoader.getInstance().pause();
					break;
				default:
					break;
				}
				if(msgEditView!=null) msgEditView.hideSoftInput();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** A message's operations (long press): forward it to a contact picked in ShareToContactsActivity. */
	private void showOperations(final XmppMsg msg) {
		// The adapter and its single forward item are created on the first long press only, so
		// repeated presses do not add duplicate entries.
		if (adtReceiver == null) {
			operationsList.add(new TagItem(getString(R.string.chat_operate_transmit)));
			adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
		}
		final FoxListViewDialog dialog = new FoxListViewDialog(this, R.string.chat_operate, adtReceiver);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.hide();
				Intent intent = new Intent(FleafChatView.this, ShareToContactsActivity.class);
				intent.putExtra("ViewFlag", Constants.FROM_FORWARD_VIEW);
				intent.putExtra("ForwardContent", msg);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Marks the stored history read and lowers the global unread counter by the number of rows
	 * changed, never below zero. Example: counter 5 with 3 rows gives 2; counter 5 with 8 rows
	 * gives 0. Private chats pass 0 as the last argument and groups pass -1.
	 */
	private void updateAllHistoryReadState(String friendId,String groupId){
		if(db==null){
			db=XmppDbTool.getInstance(appContext);
		}
		int count=0;
		if(groupId==null){
			count=db.updateAllHistoryReadState(friendId, null, null, 0);
		}else{
			count=db.updateAllHistoryReadState(friendId, groupId, null, -1);
		}
		if(count>0){
			if(count>XmppMsgController.msgCounter.get()){
				XmppMsgController.msgCounter.set(0);
			}else{
				XmppMsgController.msgCounter.getAndAdd(-count);
			}
			XmppMsgController.Factory.create(0).refresh();
		}
	}

	/**
	 * Converts a list index to a child view: index - first visible + headerCount. Index 10 with
	 * first visible 8 gives child 3. Off-screen rows are skipped, and progress of 100 or more
	 * hides the bar.
	 */
	private void uploadProgress(int index,int progress){
		 int vis=lvMessages.getFirstVisiblePosition();
		 int viewIndex=index-vis+headerCount;
	     View view=lvMessages.getChildAt(viewIndex);
	     if(view!=null){
	         ProgressBar pb=(ProgressBar) view.findViewById(R.id.progress);
			 if(pb!=null){
				 if(progress<100){
					 pb.setVisibility(View.VISIBLE);
					 pb.setProgress(progress);
				 }else{
					 pb.setVisibility(View.GONE);
				 }
			 }
		 }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		appContext.getMessageManager().registerMessageObserver(this);
		DownLoaderProxy.getDownloader(this).registerDownloadObserver(this);
		MsgObservable.getInstance().addObserver(this);
		// The queue is detached before sending, so any receipt that sendReceipt queues again lands
		// in a new list instead of the one being iterated.
		if(!CollectionUtils.isEmpty(rpsList)){
			List<String> queued = rpsList;
			rpsList = null;
			for (String rps : queued) {
				sendReceipt(rps);
			}
		}
		if (needLoadFromDb) {
			loadRecentMsg(null,loadMsgListener);
			needLoadFromDb = false;
		}
		// The sensor listener is registered on every resume and removed in onPause.
		sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	/**距离传感器：语音播放时在听筒与扬声器之间切换*/
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Reacts only while audio is playing. A reading at or above the sensor's maximum range
		// switches to the speaker; anything closer switches to the earpiece.
		if(!disableSwitchSpeak&&mediaPlayer!=null&&mediaPlayer.isPlaying()){
			f_proximiny=event.values[0];
			if(f_proximiny>=mProximiny.getMaximumRange()){
				setSpeakerphoneOn(true);
			}else{
				setSpeakerphoneOn(false);
			}
		}
	}

	/**
	 * Also shows a toast on every switch. The earpiece route uses MODE_IN_COMMUNICATION on
	 * Honeycomb and later, and MODE_IN_CALL before it.
	 */
	public void setSpeakerphoneOn(boolean on){
		isSpeakOn=on;
		if(on){
			FoxToast.showToast(this, R.string.speak_on, 0);
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}else{
			FoxToast.showToast(this, R.string.speak_off, 0);
			audioManager.setSpeakerphoneOn(false);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}else{
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * ChatView callback. It only posts RELOAD_LIST, so resetList runs on the handler's thread.
	 */
	@Override
	public void reloadList() {
		handler.sendEmptyMessage(RELOAD_LIST);
	}

	/**
	 * Removes all pending handler work before unregistering, so no queued message touches the list
	 * after teardown. The download observer is kept while download tasks remain.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(chatPresider!=null){
			chatPresider.stopSynTask();
			chatPresider=null;
		}
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(msgReceiver);
	    MsgObservable.getInstance().deleteObserver(this);
		if(DownLoaderProxy.getDownloader(this).getAllTask().size()==0)
		   DownLoaderProxy.getDownloader(this).deregisterDownloadObserver(this);
		stopAudio(null);
	}
	
	/**
	 * Cancels the previous tracked load if it is still running, then queries the group or private
	 * history. time is passed to the query as given: null for a full load, the oldest loaded
	 * transtime when fetching earlier messages.
	 */
	private void loadRecentMsg(final Date time, TaskListener<List<XmppMsg>> listener){
		if(loadMsgTask!=null&&loadMsgTask.getStatus()==AsyncTask.Status.RUNNING){
			loadMsgTask.cancel(true);
		}
	    loadMsgTask=new BaseTask<Void,List<XmppMsg>>() {
			@Override
			protected List<XmppMsg> doInBackground(Void... params) {
				if(db==null){
					db=XmppDbTool.getInstance(FleafChatView.this);
				}
				List<XmppMsg> msgs=null;
					try {
						if(groupId!=null){
							msgs = db.selectHistoryMessage(uId, null,groupId, null, -1,-1,time);
						}else{
							msgs=db.selectSCMsg(uId, fId,-1,time);
						}
					} catch (DbException e) {
						this.publishProgress(new AlbumConnectException(e.getMessage()));
					}
				return msgs;
			}
		};
		loadMsgTask.setTaskListener(listener);
		loadMsgTask.asynExecute();
	}
	
	/**
	 * rps is one uuid or a comma-joined list. While getStatus() returns 6 or more it is queued for
	 * onResume; otherwise XmppChatService is started with action send_receipt_msg and the current
	 * fId.
	 */
	private void sendReceipt(String rps){
		if(getStatus()>=6){
			if(rpsList==null){
				rpsList=new ArrayList<String>();
			}
			rpsList.add(rps);
		}else{
			Intent intent = new Intent(this,XmppChatService.class);
	        intent.putExtra("message", rps);
	        intent.putExtra("fid", fId);
	        intent.setAction("send_receipt_msg");
	        startService(intent);
		}
		
	}
	
 	  /**
	  * 构造发送消息对象
	  */
	 private XmppMsg createXmppMsg(XmppMsg forwardContent){
		 String uuid = StringUtils.getUUID();
		 XmppMsg xMsg = new XmppMsg(uuid, uId, groupId,
				 						groupName, fId,
				 						forwardContent.getMessage(),
				 						new Date(), 1, 0, -1,
				 						forwardContent.getMessageType());
		 xMsg.setXmppBean(forwardContent.getXmppBean());
		 xMsg.setUserName(fName);
		 insertMessage(xMsg);
		 sendMessage(xMsg,fId,0);
		
		 return xMsg;
	}
	 private void sendMessage(XmppMsg xMsg,String fid,int sendType){
		 // Passes the fId field to ChatModel together with sendType: 0 for new messages, 1 for
		 // text resends in doResendMsg.
		 chatModel.sendMessage(xMsg, fId, sendType);
	 }
	/**消息持久化到数据库*/
	private void insertMessage(XmppMsg xMsg){
		// The row is written first; afterwards, for a teacher in a private chat, the in-memory
		// message gets R -1.
		db.insertInnerMessage(xMsg);
		if(appContext.getHost().isTeacher()&&groupId==null){
			xMsg.setR(-1);
		}
		
	}


	/**
	 * Joins the uuids of received messages still at R -1 with commas and drops the trailing comma,
	 * for example "a,b". It returns null when nothing matched; the == test holds only while uuids
	 * still refers to the initial literal, because nothing was appended.
	 */
	private String filterReceiptMsg(List<XmppMsg> msgs) {
        String uuids="";
		for (XmppMsg xmppMsg : msgs) {
			if(-1==xmppMsg.getR()&&xmppMsg.getType()==ChatModel.RECEIVE_TYPE){
				uuids+=xmppMsg.getUuid()+",";
			}
		}
		if(uuids==""){
			uuids=null;
		}else{
			uuids=uuids.substring(0,uuids.length()-1);
		}
	
		return uuids;
	}

	/**
	 * Called once from onCreate; onDestroy unregisters the receiver.
	 */
	private void registMsgReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(SEND_MESSAGE_FAIL);
		filter.addAction(SEND_MESSAGE_SUCCESS);
		filter.addAction(MESSAGE_NOTIFIY);
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		// Not exported from API 33 (TIRAMISU), so only broadcasts from this app reach it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(msgReceiver, filter);
		}
	}
	

	/**
	 * Opens the database lazily. A DbException is caught and ignored, so the stored columns stay
	 * as they were.
	 */
	private void updateMsg(XmppMsg msg,String ...columnName){
		if(db==null){
			db=XmppDbTool.getInstance(this);
		}
		try {
			db.updateMsg(msg, columnName);
		} catch (DbException e) {
		}
	}

	/**
	 * Upload progress for outgoing attachments. A finished message that has content, that is a
	 * grouped album, document or video message, is simply marked sent. Otherwise the uploaded
	 * source and thumb are copied onto the list entry and the message is sent as chat text through
	 * ChatModel.
	 */
	@Override
	public void msgSendStatusChanged(OperatingStatus status,
			XmppMsg msg,Object...obj) {
		if(status==OperatingStatus.FINISHED){
			if(msg.getContent()!=null){
				int index=listMsg.indexOf(msg);
				if(index!=-1){
					listMsg.get(index).setSendStatus(-2);
					listMsg.get(index).setTranstime(new Date());
					listMsg.get(index).setName(msg.getName());
					handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
				}
			}else{
				int index=listMsg.indexOf(msg);
				if(index!=-1){
					XmppMsg xmsg=listMsg.get(index);
					xmsg.setProgress(100);
					// Copies the list entry's stored width and height onto the outgoing message
					// before it is sent.
					msg.setW(xmsg.getW());
					msg.setH(xmsg.getH());
					if(StringUtils.isNotBlank(msg.getSource())){
						xmsg.setSource(msg.getSource());
					}
					if(StringUtils.isNotBlank(msg.getThumb())) 
					    xmsg.setThumb(msg.getThumb());
					sendMessage(msg,fId,0);
				}
			}
		}else if(status==OperatingStatus.RUNNING){
			if(obj!=null&&obj.length>=1){
				int index=listMsg.indexOf(msg);
				// Progress is only posted for rows currently on screen; off-screen entries still
				// get the value for when they are bound again.
				if(index!=-1&&needNotify(index)){
					int progress=(Integer) obj[0];
					listMsg.get(index).setProgress(progress);
					handler.obtainMessage(VIEW_STATE_FILE_DOWNLOAD_PROGRESS,index, progress).sendToTarget();
				}
			}
			
		}else if(status==OperatingStatus.ERRED){
			int index=listMsg.indexOf(msg);
			if(index!=-1){
				XmppMsg item=listMsg.get(index);
				item.setSendStatus(1);
				item.setProgress(-1);
				// A failed item whose name has no file extension has its name replaced by the
				// upload-failed text.
				if(TextUtils.isEmpty(FileUtils.getExt(item.getName()))){	
					item.setName(getString(R.string.class_pictures_upload_fail));
				}
				handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
			}
		}
	}
	
	@Override
	public void onMessageChanged(CharSequence s, int start, int before,
			int count) {
		// Deleting at a recorded mention end removes the whole mention. For example, "hi @Ann "
		// records {7: 3}; deleting the trailing space at offset 7 cuts the text to "hi ". A
		// mention starting at 0 clears the box.
		for(int i=0;i<atIndexs.size();i++){
			if(atIndexs.keyAt(i)==start){
				String content=msgEditView.getEtContent().getText().toString();
				if(atIndexs.get(start)==0){
					msgEditView.getEtContent().setText("");
				}else{
					content=content.substring(0,atIndexs.get(start));
					msgEditView.getEtContent().setText(content);
					msgEditView.getEtContent().setSelection(content.length());	
				}
				atIndexs.removeAt(i);
			}
		}
	}

	@Override
	public void onMessageInputBoxSelected() {
		// Scrolls to the bottom 400 ms after the input box is selected, replacing any pending
		// scroll.
		handler.removeMessages(ROOT_LAYOUT_CHANGED);
		handler.sendEmptyMessageDelayed(ROOT_LAYOUT_CHANGED,400);
	}

	@Override
	public void onVoiceRecordingStart() {
		try{
			// Any playing voice is stopped before recording; if any step fails, the partial
			// recording file is deleted.
			stopAudio(preVoice);
	        llRecorderBox.setVisibility(View.VISIBLE);
	        initVoiceRecorder();
	        voiceRecorder.startRecording();
        }catch(Exception e){
          onRecorderError();
        }
	}

	/**
	 * Deletes whatever attachmentPath currently names, so attachmentPath must point at the
	 * recording file.
	 */
	private void onRecorderError() {
		llRecorderBox.setVisibility(View.GONE);
        File file=new File(attachmentPath);
        	FileUtils.deleteFile(file);
    	
	}

	private void initVoiceRecorder() {
		   // Each recording gets a new uuid and an .amr file under the file directory. A recorder
		   // build failure is only printed.
		   attachmentId=StringUtils.getUUID();
		   attachmentPath=StringUtils.concat(Constants.buildFilePath(),attachmentId,".amr");
			try {
				mediaRecorder=Constants.buildMediaRecorder(attachmentPath);
			} catch(Exception e){
				e.printStackTrace();
			}
			voiceRecorder=new VoiceRecorder(mediaRecorder,ivRecorderBmp,FleafMediaRecorder.recorderEffectPicResources);
	}

	@Override
	public void onVoiceRecordingCancle() {
		// After stopping, the file is always deleted, whether or not stopping threw.
		llRecorderBox.setVisibility(View.GONE);
		try{
		   voiceRecorder.stopRecording();
		}catch(IllegalStateException e){
		  onRecorderError();
		}catch(Exception e){
		  onRecorderError();
		 }
		onRecorderError();
	}

	@Override
	public void onVoiceRecordingComplete() {
        llRecorderBox.setVisibility(View.GONE);
        try{
		    voiceRecorder.stopRecording();
		    mediaLength=voiceRecorder.getRecordDuration();
		    // Recordings shorter than 1 are deleted and reported through the handler. Longer ones
		    // are built as type 2 from mediaLength and attachmentPath, stored, and sent through
		    // the message manager.
		    if(mediaLength>=1){
		    	XmppMsg item = createXmppMsg(null, 2);
		    	//发送语音
		    	msgEditView.setMessageClassify(2);
				insertMessage(item);
			    appContext.getMessageManager().sendMessage(item);
		    }else{
		    	onRecorderError();
		    	sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
		    }
        }catch(IllegalStateException e){
          onRecorderError();
        }catch(Exception e){
          onRecorderError();
        }
	}

	/**
	 * Routes the warning through the handler so callers on other threads, such as download
	 * callbacks, can report errors.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = VIEW_STATE_ERROR;
		msg.obj = errorMsg;
		handler.sendMessage(msg);
		
	}

	private void showErrorMessage(String errorMsg) {
		  FoxToast.showWarning(this,errorMsg, 0);	
	}


	/**
	 * In a group, the part of the group id before the first ':' is parsed as a long, so "123:x"
	 * gives 123. Long.parseLong throws if that part is not numeric.
	 */
	@Override
	public void onPictureAttachmentClick() {
		if (isAuth()==false){
        	   UIhelper.showJoinClassDialog(this, null);
        	} 
        else{
        	if(forumDTO != null && forumDTO.getGroupId() != null){
        		String groupId= forumDTO.getGroupId();
        		if(groupId.contains(":")){
        			groupId= groupId.split(":")[0];
        		}
        		long gId = Long.parseLong(groupId);
        		UIhelper.startTakePicture(this, "start_from_chat",gId, forumDTO.getFieldId());
        	} else {
        		UIhelper.startTakePicture(this, "start_from_chat");
        	}
        }
	}

	private boolean isAuth() {
		return (appContext.OperAuthorVerify()||appContext.isAuthTeacherAccount());
	}

	@Override
	public void onCameraAttachmentClick() {
		if (isAuth()==false) { 
			UIhelper.showJoinClassDialog(this, null);
		} else {
			// The returned path is kept for the camera result, request code 1.
			photoName = UIhelper.startActionCamera(this,"start_from_chat");
		}
	}
	@Override
	public void onCommentsClick() {
		Intent  intent = new Intent();
		intent.setClass(FleafChatView.this, CommonsActivity.class);
		// Request code 9; its result text replaces the input box content.
		startActivityForResult(intent, 9);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.REQUEST_TYPE_SELECT_FILE:
				buildDocumentBean(data);
				break;

			case 1:// 从照相机回来
				// A new pictureId must be chosen before createImage, because the saved file is
				// named after it. imageSize is null when the photo cannot be decoded, and then
				// nothing is sent.
				pictureId = StringUtils.getUUID();
				File photo = new File(photoName);
				int[] imageSize = createImage(photo.getPath());
				if (imageSize != null) {
					XmppMsg item = createXmppMsg(null, 1);
					item.setW(imageSize[0]);
					item.setH(imageSize[1]);
					insertMessage(item);
					appContext.getMessageManager().sendMessage(item);
				}
				break;
			case REQUEST_MEMBER:
				Members member = (Members) data.getSerializableExtra("member");
				String content = msgEditView.getEtContent().getText().toString();
				String atName = member.getName() + " ";
				// If the '@' is not at the end, the name is inserted right after it with no
				// trailing space and the cursor is placed after the name. Otherwise name plus a
				// space is appended. Example: "hi @" with atStart 3 and name "Ann" gives "hi @Ann
				// " and atEnd 7.
				if (atStart + 1 < content.length()) {
					String pref = content.substring(0, atStart + 1)+ member.getName();
					String stuff = content.substring(atStart + 1);
					content = pref + stuff;
					msgEditView.getEtContent().setText(content);
					msgEditView.getEtContent().setSelection(pref.length());
				} else {
					content = content + atName;
					msgEditView.getEtContent().setText(content);
					msgEditView.getEtContent().setSelection(content.length());
				}
				atEnd = atStart + atName.length();
				atIndexs.put(atEnd, atStart);
				break;
			case 4:
				loadRecentMsg(null,loadMsgListener);
				break;
			case 9:
				// Falls through into default, which only breaks.
				String msg = data.getStringExtra("key_chat_commons");
				msgEditView.getEtContent().setText(msg);
			default:
				break;
			}
		} else if(ShootingView.FROM_SHOOTING == resultCode){
			buildCameraShootBean(data);
		}
	}

	/**
	 * 构建摄像机录制视频Bean
	 * 
	 * @param data
	 */
	private void buildCameraShootBean(Intent data) {
		// The thumbnail path swaps the last four characters of the video path for ".png", so
		// ".../a.mp4" gives ".../a.png". A missing duration extra gives 0.
		attachmentPath = data.getStringExtra("videoUrl");
		thumbPath = attachmentPath.substring(0,attachmentPath.length()-4)+".png";
		mediaLength =data.getIntExtra("time",0);
		XmppMsg msg = createXmppMsg(null, 99);
		File file = new File(attachmentPath);
		msg.setName(file.getName());
		insertMessage(msg);
		appContext.getMessageManager().sendMessage(msg);
	}

	@Override
	public void onVideoAttachmentClick() {
		
	}

	@Override
	public void onCameraShootingAttachmentClick() {
		Intent intent1 = new Intent(this, ShootingView.class);
		startActivityForResult(intent1, REQUEST_FOR_SHOOT);
		
	}

	@Override
	public void onLocationAttachmentClick() {
		
	}

	@Override
	public void onBusinessCardAttachmentClick() {
		
	}

	@Override
	public void onFacetimeAttachmentClick() {
		
	}

	@Override
	public void onSendMessageClick(String words,int messageClassify) {
		 // Rejects invalid input. Apart from the contact whose trimmed id is "10", it also
		 // requires isAuth(), else it shows the join-class dialog.
		 if(!StringUtils.isValidInput(words)){
			FoxToast.showWarning(this,R.string.warn_invalid_input, 1000);
			return;
		 }
		 if(!"10".equals(builder.trimFriendId(currentContactId)) && !isAuth()){
			UIhelper.showJoinClassDialog(this,null);
			return;
		  }
		// createXmppMsg posts the message to the list asynchronously; here it is stored and then
		// sent through ChatModel with sendType 0.
		XmppMsg xMsg=createXmppMsg(words,messageClassify);
		insertMessage(xMsg);
		if(xMsg != null) {
			sendMessage(xMsg,fId,0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Picture selection uploads on the app executor only when Bimp.drr holds paths. The
		// albumItem extra selects album mode.
		if (PICTURES_ACTION.equals(intent.getAction())) {
			if (!CollectionUtils.isEmpty(Bimp.drr)) {
				albumItem = (GroupAlbumListModel) intent.getSerializableExtra("albumItem");
				appContext.getExecutor().execute(uploadPicture);
			}
		}else if("show_video".equals(intent.getAction())){
			buildVideoBean(intent);
		}else if (tvRightText != null) {
			listMsg.clear();
			adtChatMessage.notifyDataSetChanged();
			fName = intent.getStringExtra("key_contact_name");
			currentContactId = intent.getStringExtra("key_contact_id");
			fId = builder.buildFriendAccount(currentContactId);
			tvRightText.setVisibility(View.GONE);
			groupId = null;
			forumDTO = null;
			groupName = null;
			headerView.setTitle(fName);
			nativeUtils.addMsgCache(fId, groupId);
			loadRecentMsg(null, loadMsgListener);
			msgEditView = null;
			inputFilter(new Bundle());
		}
	}
	private XmppMsg createXmppMsg(String words,int messageClassify){
		return createXmppMsg(words, messageClassify, true);
	}

	/**
	 * Fills type-specific fields from the shared attachment state: type 1 gets local and thumb
	 * paths, type 2 length and local path, type 99 all three. Other types get none of these.
	 * Mention offsets are cleared. With update true, the message is appended by the handler later,
	 * so it is not yet in listMsg when this returns.
	 */
	private XmppMsg createXmppMsg(String words,int messageClassify,boolean update){
		String uuid = StringUtils.getUUID();
		XmppMsg xmsg = new XmppMsg(uuid,uId, groupId, groupName,fId, words,new Date(), 1, 0,-1,messageClassify);
		xmsg.setUserName(fName);
		switch (messageClassify) {
		case 1:
			xmsg.setLocalPath(attachmentPath);
			xmsg.setThumbPath(thumbPath);
			break;
		case 2:
			xmsg.setLength(mediaLength);
			xmsg.setLocalPath(attachmentPath);
			break;
		case 99:
			     xmsg.setLocalPath(attachmentPath);
			     xmsg.setThumbPath(thumbPath);
			     xmsg.setLength(mediaLength);
			break;
		}
		if(atIndexs.size()>0) atIndexs.clear();
		if(update){
			Message msg=handler.obtainMessage(VIEW_STATE_ADD_MESSAGES_BOTTOM, xmsg);
			msg.sendToTarget();
		}

		return xmsg;
	}
	/*************************************AUDIO RELATED**************************************/
	 
	private void playVoice(XmppMsg item,int pos) {
		// Starting a voice downloads it first; the downloader's callbacks in statusChanged lead to
		// playAudio. Tapping a playing voice stops it and ends continuous play.
		if (item.isPlayAudio()==false){
			continuePlay = true;
			DownLoaderProxy.getDownloader(FleafChatView.this).start(item);
		} else {
			stopAudio(item);
			continuePlay = false;
		}
		
	}

	/**
	 * 播放语音
	 * 
	 * @param index
	 */
	private void playAudio(int index) {
		// A new MediaPlayer is created per clip after stopping the previous one. When playback
		// completes and continuePlay is set, the next voice is taken from the front of voices. A
		// playback exception leaves the message unmarked.
		if(index!=-1){
			final XmppMsg chatMessageItem = listMsg.get(index);
			stopAudio(preVoice);
			preVoice = chatMessageItem;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio(chatMessageItem);
					if (continuePlay&&voices.size()>0) {
						XmppMsg xMsg=voices.remove(0);
						int pos = listMsg.indexOf(xMsg);
						playVoice(xMsg, pos);
					}
				}
			});
			try {
				PhoneUtils.playAudio(mediaPlayer, chatMessageItem.getLocalPath());
				chatMessageItem.setPlayAudio(true);
				reloadVoiceItem(index, chatMessageItem);
			} catch (Exception e1) {}
		}
		
	}
	
	private void reloadVoiceItem(int position,XmppMsg voice){
		// Only on-screen rows are touched. Playing starts the icon animation; stopping halts it
		// and resets it to frame 0. The new-voice badge is hidden either way.
		if(needNotify(position)){
			int vis=lvMessages.getFirstVisiblePosition();
			 int viewIndex=position-vis+headerCount;
		     View view=lvMessages.getChildAt(viewIndex);
		     if(view!=null){
		    	ImageView ivVoice=(ImageView) view.findViewById(R.id.item_chat_voice_icon);
		    	View newIcon=view.findViewById(R.id.image_new_voice);
		     	if(ivVoice!=null){
		    		 AnimationDrawable ad=(AnimationDrawable) ivVoice.getBackground();
			     	if(voice.isPlayAudio()){
			     		if(!ad.isRunning()) ad.start();
			     	}else{
			     		if(ad.isRunning()){
			     			ad.stop();
			     			ad.selectDrawable(0);
			     		}
			     	}
			     	if(newIcon!=null) newIcon.setVisibility(View.GONE);
		    	 }
		     }
		}
	}
	/**
	 * 停止播放语音
	 */
	private void stopAudio(XmppMsg voice) {
		// The player is only stopped and released while it is playing. A non-null voice is marked
		// stopped and its row redrawn if it is still in the list.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		if (voice != null) {
			voice.setPlayAudio(false);
			int index = listMsg.indexOf(voice);
			if(index>=0 && index<listMsg.size())
		        reloadVoiceItem(index, voice);
		}
	}

	public void translationListView() {
		refreshListView();
		lvMessages.setSelection(lvMessages.getBottom());
	}

	public void refreshListView(){
		// An empty list is not pushed to the adapter here.
		int index = listMsg.size() - 1;
		if (index >= 0) {
			if (adtChatMessage != null) {
				adtChatMessage.setList(listMsg);
			}
		}
	}
	

	/**
	 * 根据图片路径创建一个重新调整过尺寸的图片
	 * @param originalPath
	 * @return
	 */
	private int[] createImage(String originalPath) {
		// Decodes the file, rotates it by its stored degree and scales it down to normalWidth when
		// wider. It saves it as pictureId plus the source extension, then saves a thumbnail scaled
		// to thumbWidth. A 2000 px photo at density 2.0 is stored at 720 px with a 240 px
		// thumbnail. It sets attachmentPath and thumbPath, adds to localPaths, and returns the
		// thumbnail's width and height, or null if decoding fails.
		Bitmap originPic=BitmapFactory.decodeFile(originalPath);
		if(originPic==null) return null;
		int degree=PhoneUtils.readPictureDegree(originalPath);
		if(degree!=0) originPic=BitmapUtils.rotateBitmap(originPic, degree);
		Bitmap picture;
		if(originPic.getWidth()>normalWidth){
			picture=BitmapUtils.zoomByWidth(originPic, normalWidth);
			originPic.recycle();
		}else{
			picture=originPic;
		}
		String imagePath = Constants.buildPicturePath();
		String imageName = pictureId + "." + FileUtils.getExt(originalPath);
		attachmentPath = imagePath + imageName;
		localPaths.add(attachmentPath);
		BitmapUtils.persistImageToSdCard(imagePath,imageName, picture);
		// 缩略图
		imagePath = Constants.buildThumbPicturePath();
		Bitmap thumbPicture = BitmapUtils.zoomByWidth(picture, thumbWidth);
		thumbPath = imagePath + imageName;
		BitmapUtils.persistImageToSdCard(imagePath, imageName, thumbPicture);
		int[] is={thumbPicture.getWidth(),thumbPicture.getHeight()};
		picture.recycle();
		thumbPicture.recycle();
		return is;
	}

	/**
	 * Runs on the executor thread. Without an album, each decodable path becomes its own type 1
	 * message. With an album, file sizes are summed and a single type 3 PICTURE message is built
	 * at the last path, carrying localPaths and the album data. Bimp.drr is cleared at the end.
	 */
	private Runnable uploadPicture=new Runnable(){
		@Override
		public void run() {
			localPaths.clear();
			int curIndex = 0;
			long sizeCounter = 0;
			while (curIndex != Bimp.drr.size()) {
				String path = Bimp.drr.get(curIndex++);
				if (path == null) continue;
				pictureId = StringUtils.getUUID();
				int[] imageSize = null;
				imageSize=createImage(path);
				if (imageSize==null) continue;
				if (albumItem != null) {
					XmppMsg item = null;
					File file=new File(attachmentPath);
					sizeCounter += file.length();
					// 最后一次统一发送
					if (curIndex == Bimp.drr.size()) {
						item = createXmppMsg(null, 3);
						item.setSysType(SysType.PICTURE.getSysTypeValue());
						if (isClassGroup)
							item.setName(getString(R.string.is_saving_class_album));
						else
							item.setName(getString(R.string.is_saving_album));
						HashMap<String, Object> values = new HashMap<String, Object>();
						values.put("forumId", forumDTO.getId());
						values.put("fieldId", forumDTO.getFieldId());
						values.put("albumId", albumItem.getId());
						values.put("name", albumItem.getName());
						values.put("description",albumItem.getDescription());
						values.put("localPaths", new ArrayList<String>(localPaths));
						// These album fields travel as the message's extras; checkAndSend later
						// reads the id and album name back from them.
						JSONObject jsonBuilder=new JSONObject();
						try {
							jsonBuilder.put("albumName",albumItem.getName());
							jsonBuilder.put("id", albumItem.getId());
							jsonBuilder.put("uid", albumItem.getUid());
							jsonBuilder.put("ismanager", albumItem.getIsmanager());
						} catch (JSONException e) {}
						item.setExtras(jsonBuilder.toString());
						item.setContent(values);
						item.setLength(sizeCounter);
						item.setMessageType(3);
						insertMessage(item);
						appContext.getMessageManager().sendMessage(item);
						albumItem = null;
					}
				} else {
					if (albumItem == null){
						XmppMsg item = createXmppMsg(null, 1);
						item.setW(imageSize[0]);
						item.setH(imageSize[1]);
						insertMessage(item);
						appContext.getMessageManager().sendMessage(item);
					}
				}
			}
			Bimp.drr.clear();
			msgEditView.setMessageClassify(3);
		}
		
	};
	
	@Override
	public void onRefresh() { 
		// Pull-to-refresh: an empty list loads everything; otherwise the oldest loaded message's
		// time is used to fetch earlier ones.
		if (listMsg.size() == 0) {
			loadRecentMsg(null,loadMsgListener);
		} else {
			loadRecentMsg(listMsg.get(0).getTranstime(),loadEarlyMsgListener);
		}
	}
	
 private TaskListener<List<XmppMsg>> loadEarlyMsgListener=new TaskListener<List<XmppMsg>>(){

	@Override
	public void onSucess(List<XmppMsg> result) {
		// Earlier messages are inserted at the front, shifting every list index by result.size().
		if (result.size() == 0) {
			lvMessages.stopRefresh();
		} else {
			listMsg.addAll(0, result);
			onEarlyChatMessageLoadSuccess(result.size());
		}
	}

	@Override
	public void onFailed(AlbumConnectException exception) {
	}
		
};
	
	/**
	 * Keeps the previously first message in view after prepending. Position count + 1 skips the
	 * header row, so 20 new messages select position 21. The time-label height is added to the
	 * offset only when adjustNeedUpdateTime returns false.
	 */
	private void onEarlyChatMessageLoadSuccess(int count){
		lvMessages.stopRefresh();
		adtChatMessage.notifyDataSetChanged();
		int tH=getTimeTextHeight();
		if(adtChatMessage.adjustNeedUpdateTime(count)){
			lvMessages.setSelectionFromTop(count + 1, lvMessages.getHeaderHeight());
		}else{
			lvMessages.setSelectionFromTop(count + 1, lvMessages.getHeaderHeight()+tH); 
		}
 	}

	
	private int timeVisHeight;
	/**
	 * The first measured value is cached. The scan sums height, vertical margins and padding of
	 * visible time labels, and the last visible one wins. If none is visible it returns 0 and the
	 * next call scans again.
	 */
	private int getTimeTextHeight() {
		int timeVisHeight;
		if(this.timeVisHeight>0){
			timeVisHeight=this.timeVisHeight;
		}else{
			for(int i=0;i<lvMessages.getChildCount();i++){
				View timeV=lvMessages.getChildAt(i).findViewById(R.id.chat_time_mark);
				if(timeV!=null&&timeV.getVisibility()==View.VISIBLE){
					ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams) timeV.getLayoutParams();
					this.timeVisHeight=timeV.getHeight()+params.bottomMargin+params.topMargin+
							timeV.getPaddingBottom()+timeV.getPaddingTop();
				}
			}
			timeVisHeight=this.timeVisHeight;
		}
		
		return timeVisHeight;
	}
	
	/**
	 * 重新发送消息
	 * @param item
	 */
	private void doResendMsg(XmppMsg item){
		// Resets send status to -1 and picks the resend path. Document, video and picture batches
		// go through checkAndSend. Media types 1, 2, 3 and 99 with no uploaded source go back to
		// the message manager. Everything else is resent through ChatModel with sendType 1.
		if(item!=null){
			item.setSendStatus(-1);
			if(SysType.DOCUMENT.getSysTypeValue().equals(item.getSysType())||
				   SysType.VIDEO.getSysTypeValue().equals(item.getSysType())){
				item.setName(getString(R.string.is_saving_file));
				checkAndSend(item);
		    }else if(SysType.PICTURE.getSysTypeValue().equals(item.getSysType())){
		    	item.setName(getString(R.string.is_saving_album));
		    	checkAndSend(item);
		    }else if((item.getMessageType()==3||item.getMessageType()==2||
	   			item.getMessageType()==99||item.getMessageType()==1)
	   			&&StringUtils.isEmpty(item.getSource())){
				appContext.getMessageManager().sendMessage(item);
				updateMsg(item, "sendStatus");
			}else{
			  updateMsg(item, "sendStatus");
			  if(appContext.getHost().isTeacher()&&groupId==null){
					item.setR(-1);
				}
			  sendMessage(item,fId,1);
			}
			adtChatMessage.notifyDataSetChanged();
		}
	}


	/**
	 * 校验字段，存在则直接发送，不存在，先补充字段
	 * @param item
	 */

	@SuppressWarnings("unchecked")
	private void checkAndSend(XmppMsg item) {
		// Rebuilds the content map when it is missing, as for a reloaded row. Local paths are
		// split on commas ("a.jpg,b.jpg" gives two entries), and the album id and name are taken
		// from the extras JSON. Needs forumDTO, so it only applies in group mode.
		if(item.getContent()==null){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("forumId", forumDTO.getId());
			map.put("fieldId", forumDTO.getFieldId());
			if(item.getLocalPath()!=null){
				String[] paths=item.getLocalPath().split(",");
				ArrayList<String> datas=new ArrayList<String>();
				for(int i=0;i<paths.length;i++){
					datas.add(paths[i]);
				}
				map.put("localPaths", datas);
			}
			if(item.getExtras()!=null){
				GroupAlbumExtra extra=null;
				try {
					extra=new ChatAdapter.AlbumExtraBuilder().build(item.getExtras());
					if(extra!=null){
						map.put("albumId", Long.valueOf(extra.getId()));
						map.put("name", extra.getAlbumName());
					}
				} catch (JsonSyntaxException e) { 
				}
			}
			item.setContent(map);
		}
		appContext.getMessageManager().sendMessage(item);
		updateMsg(item, "sendStatus");
		
	}
	
	
	/**
	 * 通知界面删除群操作
	 * @param xmppMsg
	 */
	private void doGroupRemoveAction(XmppMsg xmppMsg) {
		
		// Only sys 1 messages are handled, by sysType. Removal of the group shows the text and
		// closes the screen when extras are present. Member add and remove take the new total from
		// the "forumSize" extra, or adjust it by one when there are no extras. Removal of the
		// current user closes the screen.
		if(xmppMsg.getSys()==1){
			if(SysType.GROUP_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())){
				FoxToast.showToast(null, xmppMsg.getMessage(), 0);
				if(!TextUtils.isEmpty(xmppMsg.getExtras())){
					finish();
				}
			}else if(SysType.GROUP_NAME_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())){
				if((headerView!=null&&!StringUtils.isEmpty(xmppMsg.getGroupName()))){
					if(forumDTO!=null && forumDTO.getTotal() > 0){
						headerView.setTitle(getString(R.string.format_group_name,xmppMsg.getGroupName(),forumDTO.getTotal()));
					}else{
						headerView.setTitle(xmppMsg.getGroupName());
					}
				}
			}else if(SysType.GROUP_MEN_ADD.getSysTypeValue().equals(xmppMsg.getSysType())){
				if((headerView!=null&&forumDTO!=null)){
					if(!TextUtils.isEmpty(xmppMsg.getExtras())){
						try {
							JSONObject extra=new JSONObject(xmppMsg.getExtras());
							int total= extra.getInt("forumSize");
							forumDTO.setTotal(total);
						} catch (Exception e) {
						}
					}else{
						forumDTO.setTotal(forumDTO.getTotal()+1);
					}
					
					String groupName;
					if(!StringUtils.isEmpty(xmppMsg.getGroupName())){
						groupName=xmppMsg.getGroupName();
					}else{
						groupName=forumDTO.getName();
					}
					headerView.setTitle(getString(R.string.format_group_name,groupName,forumDTO.getTotal()));
				}
			}else if(SysType.GROUP_MEM_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())){
				if(!TextUtils.isEmpty(xmppMsg.getExtras())){
					try {
						JSONObject extra=new JSONObject(xmppMsg.getExtras());
						String curUid=appContext.getHost().getId();
						String removeUid=extra.getString("uid");
						if(!StringUtils.isEmpty(removeUid)&&removeUid.equals(curUid)){
							FoxToast.showToast(null, xmppMsg.getMessage(), 0);
							finish();
							return;
						}
						int total= extra.getInt("forumSize");
						forumDTO.setTotal(total);
					} catch (Exception e) {
					}
				}else{
					forumDTO.setTotal(forumDTO.getTotal()-1);
				}
				if(headerView!=null&&forumDTO!=null){
					String s;
					if(!StringUtils.isEmpty(xmppMsg.getGroupName())){
						s=xmppMsg.getGroupName();
					}else{
						s=forumDTO.getName();
					}
					headerView.setTitle(getString(R.string.format_group_name,s,forumDTO.getTotal()));
				}
			}
		}
	}

	/**
	 * Paths saved by createImage during one uploadPicture run; a copy goes into the album
	 * message's content.
	 */
	private ArrayList<String> localPaths=new ArrayList<String>();
	
	
	/**
	 * 文件消息
	 */
	private void buildDocumentBean(Intent data) {
		// Without the "syn" extra, each file becomes its own type 3 message. With it, all files
		// form one DOCUMENT message built at the last file, with comma-joined paths and summed
		// sizes: files of 10, 20 and 30 bytes give length 60. The local builder shadows the
		// ServiceBuilder field.
		ArrayList<String> files = data.getStringArrayListExtra("list_data");
		int index=0;
		long sizeConter=0;
		XmppMsg xMsg = null;
		StringBuilder builder=new StringBuilder();
		if (!CollectionUtils.isEmpty(files)) {
			for (String originalPath : files) {
				index++;
				if(!data.getBooleanExtra("syn", false)){
					File file=new File(originalPath);
					String name=file.getName();
					long size=file.length();
					xMsg=createXmppMsg(null,3);
					xMsg.setLength(size);
					xMsg.setLocalPath(originalPath);
					xMsg.setProgress(0);
					xMsg.setName(name);
					insertMessage(xMsg);
					appContext.getMessageManager().sendMessage(xMsg);
				}else{
					if(sizeConter==0) builder.append(originalPath);
					else builder.append(","+originalPath);
				    File file=new File(originalPath);
					long size=file.length();
					sizeConter+=size;
					if (index == files.size()) {
						xMsg = createXmppMsg(null, 3);
						xMsg.setSysType(SysType.DOCUMENT.getSysTypeValue());
						xMsg.setLength(sizeConter);
						if(isClassGroup){
							xMsg.setName(getString(R.string.is_saving_class_file));
						}else{
							xMsg.setName(getString(R.string.is_saving_file));	
						}
				    	HashMap<String,Object> map = new HashMap<String, Object>();
				    	map.put("forumId", forumDTO.getId());
				    	map.put("fieldId", forumDTO.getFieldId());
				    	map.put("localPaths", files);
				    	xMsg.setContent(map);
				    	xMsg.setLocalPath(builder.toString());
				    	insertMessage(xMsg);
						appContext.getMessageManager().sendMessage(xMsg);
					}
				}
				
			}
		}
	}

	/**
	 * 视频模块
	 */
	private void buildVideoBean(Intent data) {
		// Same grouping rule as documents, over Bimp.videoItems, whose sizes are parsed from
		// strings. Names are the text after the last '/', or null without one. The shared list is
		// cleared afterwards.
		int index=0;
		long sizeCouter = 0;
		ArrayList<String> paths=new ArrayList<String>();
		StringBuilder builder=new StringBuilder();
		for (ImageItem item : Bimp.videoItems) {
			index++;
			if(!data.getBooleanExtra("syn", false)){
				String filePath = item.imagePath;
				String name = null;
				if(filePath != null && filePath.lastIndexOf("/") > -1){
					name = filePath.substring(filePath.lastIndexOf("/") + 1);
				}
				XmppMsg xMsg = createXmppMsg(null, 3);
				long size=StringUtils.parseLong(item.imageSize);
				xMsg.setLength(size);
				xMsg.setLocalPath(filePath);
				xMsg.setName(name);
				insertMessage(xMsg);
				appContext.getMessageManager().sendMessage(xMsg);
			}else{
				paths.add(item.imagePath);
				if(sizeCouter==0)
					builder.append(item.imagePath);
				else
					builder.append(","+item.imagePath);
				long size=StringUtils.parseLong(item.imageSize);
				sizeCouter+=size;
				if (index == Bimp.videoItems.size()) {
					XmppMsg xMsg = createXmppMsg(null, 3);
					if(isClassGroup){
						xMsg.setName(getString(R.string.is_saving_class_file));
					}else{
						xMsg.setName(getString(R.string.is_saving_file));	
					}
					xMsg.setSysType(SysType.VIDEO.getSysTypeValue());
			    	HashMap<String,Object> map = new HashMap<String, Object>();
			    	map.put("forumId", forumDTO.getId());
			    	map.put("fieldId", forumDTO.getFieldId());
			    	map.put("localPaths", paths);
			    	xMsg.setLocalPath(builder.toString());
			    	xMsg.setContent(map);
			    	xMsg.setLength(sizeCouter);
			    	insertMessage(xMsg);
					appContext.getMessageManager().sendMessage(xMsg);
				}
		}
		}
		Bimp.videoItems.clear();
	}

	/**
	 * actions
	 */
	private void gotoGroupMembers() {
		// Opens the member picker with the ACTION_AT action; ForumFlag is true unless the field id
		// is 3.
		Intent intent = new Intent(this,GroupMemberActivity.class);
		Bundle b = new Bundle();
		b.putLong("Id", forumDTO.getId());
		b.putLong("FieldId", forumDTO.getFieldId());
		b.putString("ForumRole", forumDTO.getMemberType());
		b.putBoolean("ForumFlag", forumDTO.getFieldId() != 3 ? true : false);
		b.putString("groupName", forumDTO.getName());
		intent.putExtras(b);
		intent.setAction(InputAction.ACTION_AT.getActionValue());
		startActivityForResult(intent, REQUEST_MEMBER);
	}

	/**获取选择文件*/
	private void getFiles() {
		// Opens the file picker; the result is handled by buildDocumentBean under
		// REQUEST_TYPE_SELECT_FILE.
		Intent intent = new Intent();
		intent.setClass(FleafChatView.this, FileExp.class);
		intent.putExtra("type_suff", "type_suff");
		intent.putExtra("count", 0);
		intent.putExtra("isClassGroup", isClassGroup);
		intent.setAction("syn");
		startActivityForResult(intent, Constants.REQUEST_TYPE_SELECT_FILE);
	}

	@Override
	public void onInputListener(InputAction action, Object... args) {
		switch (action) {
		case ACTION_AT:
			if (forumDTO != null) {
				// Only group chats open the member picker; args[0] is the '@' offset.
				atStart = (Integer) args[0];
				gotoGroupMembers();
			}
			break;
		case ACTION_UPLOAD_VIDEO:
			UIhelper.startTakeVideo(this, "chat_video", forumDTO != null ? forumDTO.getFieldId():-1);
			break;
		case ACTION_UPLOAD_DOC:
			getFiles();
			break;
		 case ACTION_1:
			     XmppMsg item = (XmppMsg) args[0];
			     int pos=(int) args[1];
			     // Tapping a received voice with no local file queues the following undownloaded
			     // voices for continuous play; any other voice clears the queue.
			     if(item.getType()==0&& item.getLocalPath()==null){
		         	initPlayList(pos+1);
		         }else{
		        	voices.clear();
		         }
			     playVoice(item,pos);
				break;
		 case ACTION_2:
				XmppMsg msg = (XmppMsg) args[0];
				doResendMsg(msg);
			 break;
		 case ACTION_3:
			 XmppMsg msgItme = (XmppMsg) args[0];
			 downLoadindex=listMsg.indexOf(msgItme);
			 // A local file is opened directly, and a FileNotFoundException falls back to
			 // downloading it. Folders open in the folder preview.
			 if(msgItme.getLocalPath()!=null){
				 if(msgItme.isDirectory()){
					 UIhelper.startFolderPreview(this, msgItme.getLocalPath());
				 }else{
					 try {
					    	FileUtils.openFile(msgItme.getLocalPath(),this);
					 } catch (FileNotFoundException e) {
						 	download(msgItme);
					 }catch (Exception e){
				     }
				 }
			 }else{
						download(msgItme);
	         }
			 break;
		case ACTION_AT_OTHER:
			if(msgEditView==null) break;
			String content = msgEditView.getEtContent().getText().toString() + "@";
			String atName = args[0] + " ";
			// The '@' was just appended, so its offset is the new length minus one, clamped at 0.
			atStart = content.length() - 1 >= 0 ? content.length() - 1:0;
			content = content + atName;
			msgEditView.getEtContent().setText(content);
			msgEditView.getEtContent().setSelection(content.length());
			atEnd = atStart + atName.length();
			atIndexs.put(atEnd, atStart);
			msgEditView.hideVoiceShowInput();
			
			break;
		case ACTION_JUMP_GROUP_FILE:
			jumpToGroupFile();
			break;
		case ACTION_JUMP_GROUP_ALBUM:
			GroupAlbumExtra extra = (GroupAlbumExtra) args[0];
			GroupAlbumListModel album = new GroupAlbumListModel();
			album.setId(Long.parseLong(extra.getId()));
			album.setName(extra.getAlbumName());
			album.setUid(extra.getUid());
			jumpToGroupAlbum(album);
			break;
		case ACTION_JUMP_GROUP_NOTICE:
			jumpToGroupNotice();
			break;
		// Swaps the tip text and background depending on whether the finger is in the cancel zone.
		case ACTION_RECORD_MOVE:
			/**录音过程中手指滑动方法*/
			boolean isCancel = (Boolean) args[0];
			if(isCancel){
				tvRecorderTip.setBackgroundResource(R.drawable.bg_record_cancel_tips);
				tvRecorderTip.setText(R.string.cancel_record_tips);
			}else{
				tvRecorderTip.setBackgroundDrawable(null);
				tvRecorderTip.setText(R.string.widget_chat_input_recorder_cancel);
			}
			break;
		}
	}

	/**
	 * Collects received voice messages after start, stopping at the first one that already has a
	 * local path. Voices without a path at 5 and 6 and one with a path at 7 queue only 5 and 6.
	 */
	private void initPlayList(int start){
		voices.clear();
		if(start<listMsg.size()){
			for(int i=start;i<listMsg.size();i++){
				XmppMsg xMsg=listMsg.get(i);
				if(2==xMsg.getMessageType()&&xMsg.getType()==0){
					if(!TextUtils.isEmpty(xMsg.getLocalPath())) return;
					voices.add(xMsg);
				}
			}
		}
	}
	
	private void jumpToGroupFile(){
		Intent intent = new Intent();
		// Class groups open the class center on page 1; other groups open the group file view.
		if(isClassGroup){	
			intent.putExtra("classid", forumDTO.getId());
			intent.putExtra("defPage", 1);
			intent.setClass(FleafChatView.this, ClassCenterView.class);
		}else{
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(FleafChatView.this, GroupFileView.class);
		}
		startActivity(intent);
	}
	
	private void jumpToGroupNotice(){
		Intent intent = new Intent();
		intent.putExtra("key_forum_dto", forumDTO);
		intent.setClass(FleafChatView.this, GroupNoticeActivity.class);
		startActivity(intent);
	}
	
	private void jumpToGroupAlbum(GroupAlbumListModel album){
		Intent intent = new Intent();
		// Class groups need the album copied into an AlbumModel for PictureAlbumView.
		if(isClassGroup){
			AlbumModel am=new AlbumModel();
			am.setDescription(album.getDescription());
			am.setId(album.getId());
			am.setIsmanager(album.getIsmanager());
			am.setName(album.getName());
			am.setUid(album.getUid());
			intent.putExtra("album", am);
			intent.setClass(FleafChatView.this, PictureAlbumView.class);
		}else{
			intent.putExtra("album", album);
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(FleafChatView.this, GroupPicActivity.class);
		}
		
		startActivity(intent);
	}
	
	
	private void download(XmppMsg item) {
		DownLoaderProxy.getDownloader(FleafChatView.this).start(item);
		// A shield status of 4 is what statusChanged sets on a failed download; retrying clears it
		// to 0 and stores the change.
		if(item.getShieldStatus()==4){
			item.setShieldStatus(0);
			updateMsg(item, "shieldStatus");
			adtChatMessage.notifyDataSetChanged();
		}
	}

	private boolean needNotify(int index){
		int lastVisPos=lvMessages.getLastVisiblePosition();
		int firstVisPos=lvMessages.getFirstVisiblePosition();
		// True when the row, shifted by the header, is on screen: first visible 3 and last visible
		// 9 accept index 5, since 6 is in range.
		return (headerCount+index<=lastVisPos&&index+headerCount>=firstVisPos);
	}
	
	
	@Override
	public void statusChanged(Object... args) {
		OperatingStatus status=(OperatingStatus) args[0];
		// PENDING plays a voice, or opens the file or folder, at once. FINISHED records the
		// downloaded path inside the file directory and stores it in the database, unzips folders,
		// and then starts playback for voices. RUNNING reports progress for the downloader's
		// current message, falling back to downLoadindex.
		switch (status) {
		case PENDING:
			final XmppMsg xMsg=(XmppMsg) args[1];
			if(2==xMsg.getMessageType()){
				int index=listMsg.indexOf(xMsg);
				if(index!=-1){
					handler.obtainMessage(VIEW_STATE_VOICE_DOWNLOAD_SUCCESS, index, 0).sendToTarget();
				}
			}else{
				if(xMsg.isDirectory()&&xMsg.getLocalPath()!=null){
					UIhelper.startFolderPreview(this, xMsg.getLocalPath());
				}else{
					try {
				    	FileUtils.openFile(xMsg.getLocalPath(),this);
					} catch(Exception e){
						sendErrorMessage(getString(R.string.ex_file_not_open));
					}
				}
				
			}
			break;
		case ERRED:
			 XmppMsg item=(XmppMsg) args[1];
			  item.setShieldStatus(4);
			 if(item.getProgress()!=-1){
				 item.setProgress(-1);
				 updateMsg(item, "progress");
			 }
			 item.setSendStatus(4);
			 handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
			 sendErrorMessage(getString(R.string.ex_file_download_fail));
			break;
		case FINISHED:
			XmppMsg xmsg=(XmppMsg) args[1];
			if(2==xmsg.getMessageType()){
				if(xmsg!=null){
					int aIndex=listMsg.indexOf(xmsg);
					if(aIndex!=-1){
						String voicePath=Constants.buildFilePath()+xmsg.getName();
						// A voice name that resolves outside the file directory is rejected with a
						// download error and no path is stored.
						if(!isInFolder(Constants.buildFilePath(), voicePath)){
							sendErrorMessage(getString(R.string.ex_file_download_fail));
							break;
						}
						xmsg.setLocalPath(voicePath);
						db.updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), voicePath);
						handler.obtainMessage(VIEW_STATE_VOICE_DOWNLOAD_SUCCESS, aIndex, 0).sendToTarget();
					}
				}
				break;
			}
			if(xmsg!=null){	
				if(xmsg.isDirectory()){
					unZipFile(xmsg);
				}else{
					String localPath=Constants.buildFilePath()+xmsg.getName();
					if(!isInFolder(Constants.buildFilePath(), localPath)){
						handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
						sendErrorMessage(getString(R.string.ex_file_download_fail));
						break;
					}
					xmsg.setProgress(100);
					xmsg.setLocalPath(localPath);
					db.updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), localPath);
					handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
				}
			}
			break;
		case RUNNING:
			int progress=(Integer) args[1];
			String curId=DownLoaderProxy.getDownloader(this).getDownloadId();
			int index;
			XmppMsg msg=getCurMsg(curId);
			if(msg!=null){
				 index=listMsg.indexOf(msg);
				 msg.setProgress(progress);
			}else{
				index=downLoadindex;
			}
			
			if(needNotify(index)){
				handler.obtainMessage(VIEW_STATE_FILE_DOWNLOAD_PROGRESS,index, progress).sendToTarget();
			}
			break;
		}
	}

	/**
	 * Compares canonical paths and requires the folder plus a separator as prefix, so "/files2/x"
	 * is not accepted inside "/files" and ".." segments are resolved first. Any IOException yields
	 * false.
	 */
	private static boolean isInFolder(String folder, String path){
		try {
			String base=new File(folder).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator)?base:base+File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Linear search by uuid; returns null when the message is not loaded.
	 */
	private XmppMsg getCurMsg(String uuid){
		for(XmppMsg msg:listMsg){
			if(msg.getUuid().equals(uuid)) return msg;
		}
		return null;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// MsgObservable notifications. Message code 17 copies a local path onto the loaded entry.
		// Code 2048 merges newly stored messages. Code 32768 deletes this friend's messages,
		// removes the user from the first contact group unless refresh tag bit 2 is set, and
		// finishes. The Integer 136 finishes the screen. A String id equal to this conversation
		// reloads the list after 500 ms.
		if(data instanceof Message){
			Message msg=(Message) data;
			switch (msg.what) {
			case 17:
				XmppMsg xm=(XmppMsg) msg.obj;
				int index=listMsg.indexOf(xm);
				if(index!=-1){
					listMsg.get(index).setLocalPath(xm.getLocalPath());
				}
				msg.recycle();
				break;
			case 2048:
				loadRecentMsg(null,loadGroupInfoListener);
				msg.recycle();
				break;
			case 32768:
				nativeUtils.clearMsgCache();
				db.deleteFriendMessage(fId);
				int tag=appContext.getSettingManager().getRefreshTag();
				if((tag&2)==0){
					List<ContactGroup> groups=appContext.getGroupList();
					long userId=Long.valueOf(msg.obj.toString());
					if(!CollectionUtils.isEmpty(groups)){
						ContactGroup group=groups.get(0);
						if(group.getList()!=null){
							for(User user:group.getList()){
								if(user.getUserId()==userId){
									group.resetCount();
									group.getList().remove(user);
									break;
								}
							}
						}
					}
				}
				finish();
				break;
			}	
		}else if(data instanceof Integer){
			if((Integer)data==136){
				finish();
			}
		}else if(data instanceof String){
			String id=data.toString();
			if(groupId!=null){
				if(groupId.equals(id)) handler.sendEmptyMessageDelayed(REFRESH_LIST, 500);
			}else{
				if(fId.equals(id)) handler.sendEmptyMessageDelayed(REFRESH_LIST, 500);
			}
			
		}
	}
	
	/**
	 * Appends only messages not already in listMsg, keeping the existing order, then selects the
	 * last position.
	 */
	private TaskListener<List<XmppMsg>> loadGroupInfoListener=new TaskListener<List<XmppMsg>>(){
		@Override
		public void onSucess(List<XmppMsg> result) {
			for (XmppMsg xmppMsg : result) {
				if(!listMsg.contains(xmppMsg)){
					listMsg.add(xmppMsg);
				}
			}
			refreshListView();
			lvMessages.setSelection(listMsg.size());
		}
		
		@Override
		public void onFailed(AlbumConnectException exception) {
		}		 
	};


	/**
	 * Number of list header rows before the messages; every conversion between a list index and a
	 * list position adds it.
	 */
	private int headerCount=1;
	/**
	 * The voice played last; it is stopped before a new clip plays or recording starts.
	 */
	private XmppMsg preVoice;

	/** 解压已下载的文件夹压缩包*/
	private void unZipFile(final XmppMsg msg){
		appContext.getExecutor().execute(new Runnable(){
			@Override
			public void run() {
				String filePath = Constants.buildFilePath();
				String srcFileFullPath = filePath + msg.getName()+".zip";
				String desFileFullPath = filePath + msg.getName();
				if(isInFolder(filePath, srcFileFullPath)&&isInFolder(filePath, desFileFullPath)
						&&ZipUtils.unZip(srcFileFullPath, desFileFullPath)){
					FileUtils.deleteFile(srcFileFullPath);
					msg.setProgress(100);
					msg.setLocalPath(Constants.buildFilePath()+msg.getName());
					updateMsg(msg, "progress","localPath");
				}
				handler.obtainMessage(UN_ZIP, msg).sendToTarget();
			}
		});
	}
}
