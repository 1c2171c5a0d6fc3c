/*
 * Shows a contact's profile screen and hosts a chat-history fragment for one friend or one group.
 * The activity reads the contact's uid and name from its intent extras, loads the avatar and
 * profile, and pushes fragments for chat records, chat files and adding people. ChatListFragment
 * pages messages out of the local XMPP database by time and can pull a seven-day history from the
 * server, merging it into that database. It also reacts to download status callbacks for voice and
 * file messages. Status events from background work are posted as small integer codes to MHandler,
 * which acts on them on the main thread while the fragment is still attached.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.ChatAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.GroupAlbumExtra;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.AddfriendsView.ApplyResult;
import cn.com.belterix.clover.view.fragment.ChatFilesFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.view.fragment.SearchListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.xiaona.utils.ZipUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.OkRequest;
import http.request.PostRequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipException;

import okhttp3.Response;

/**
 * Registers with MsgObservable in onCreate and unregisters in onDestroy, so update only receives
 * broadcasts while the activity is alive.
 */
public class PersonalInfoActivity extends BaseActivity implements OnClickListener, Observer {

	private String name;
	@Bind(R.id.chatRecordTv)
	View chatRecordTv;
	@Bind(R.id.personalNameTv)
	TextView personalNameTv;
	@Bind(R.id.header_back)
	View vBack;
	@Bind(R.id.header_title)
	TextView titleTv;
	@Bind(R.id.userAvatarIv)
	ImageView userAvatarIv;
	@Bind(R.id.addFriendBtn)
	Button addFrBtn;
	@Bind(R.id.chatFilesTv)
	TextView chatFilesTv;
	@Bind(R.id.addPerson)
	ImageView addPersonV;
	@Bind(R.id.ll)
	View personalV;

	/**
	 * Contact id from the key_uid extra; a null or empty value disables the signature link, the
	 * avatar and the profile lookup.
	 */
	private String uid;
	private AppContext appContext = AppContext.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering before super.onCreate means a broadcast can arrive before the layout is set,
		// but update only finishes the activity and touches no views.
		MsgObservable.getInstance().addObserver(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		vBack.setOnClickListener(this);
		chatRecordTv.setOnClickListener(this);
		chatFilesTv.setOnClickListener(this);
		addPersonV.setOnClickListener(this);
		titleTv.setText(R.string.chat_setting);

		// Extras are optional; without them name and uid stay null and only the title is shown.
		Bundle extra = getIntent().getExtras();
		if(extra != null) {
			name = extra.getString("key_username");
			uid = extra.getString("key_uid");
		}
		if(!TextUtils.isEmpty(name)) {
			personalNameTv.setText(name);
		}
		if(!TextUtils.isEmpty(uid)) {
			personalV.setOnClickListener(this);
			AppContext.getInstance().getBitmapManager().displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), userAvatarIv,-1);
			loadStatus();
		}
	}

	/**
	 * Asks the profile task for the contact's data and shows the add-friend button when the result
	 * allows it; a null task or a failed lookup leaves the button in its layout state.
	 */
	private void loadStatus() {
		FindProfileTask task = (FindProfileTask) TaskFactory.getTaskInstance(this, 4);
		if(task != null) {
			task.setTaskListener(new BaseTask.TaskListener<ProfileModle>() {
				@Override
				public void onSucess(ProfileModle result) {
					// The button is shown only if all five checks pass: the host's role is not
					// "parent", the profile has no friend status, the app is not the notice
					// version, the contact's role is not "parent" and uid is not "10".
					if(!("parent".equals(appContext.getHostRole())) && result.getFriendStatus() == null && !appContext.isNoticeVersion()
							&& !"parent".equals(result.getRole()) && !"10".equals(uid)) {
						addFrBtn.setVisibility(View.VISIBLE);
						addFrBtn.setOnClickListener(PersonalInfoActivity.this);
					}
				}
				@Override
				public void onFailed(AlbumConnectException exception) {

				}
			});
			task.execute(uid);
		}

	}

	/**
	 * BACK with a fragment in fragment_container is handed to that fragment, and its return value
	 * is returned. Any other key, or BACK with no such fragment, finishes the activity with
	 * RESULT_OK and consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(f != null){
				return f.onKeyDown(keyCode, event);
			}
		}
		goBack();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgObservable.getInstance().deleteObserver(this);
	}

	/**
	 * Only ids that were given this listener reach here; the ll row is only clickable when a uid
	 * was present, and addFriendBtn only after loadStatus showed it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll://跳转：个人签名页面
				goToSignature();
				break;
			case R.id.chatFilesTv:
				gotoChatFiles();
				break;
			case R.id.addPerson://将好友添加到群聊 (跳转通讯录页面)
				addPerson();
				break;
			case R.id.chatRecordTv://跳转：聊天记录页面
				goToChatList();
				break;
			case R.id.addFriendBtn://添加好友
				popDialog();
				break;
			case R.id.header_back://返回
				goBack();
				break;
		}
	}

	//添加联系人
	private void addPerson() {
		ContactsFragment fragment = new ContactsFragment();
		Bundle args = new Bundle();
		args.putString("ViewFlag", "personal_info");
		args.putString("key_uid", uid);
		args.putString("key_name", name);
		fragment.setArguments(args);
		ArrayList<Long> uids = new ArrayList<>();
		uids.add(Long.valueOf(uid));
		fragment.setCacheHasMembers(uids);
		UIhelper.addFragmentToStack(this, fragment);
	}

	/**聊天文件*/
	private void gotoChatFiles() {
		ChatFilesFragment fragment = new ChatFilesFragment();
		Bundle bundle = new Bundle();
		bundle.putString("friendId", uid);
		fragment.setArguments(bundle);
		UIhelper.addFragmentToStack(this, fragment);
	}

	//添加好友弹窗
	private void popDialog() {
		// The dialog's edit field carries the optional request note sent with the friend request.
		final FoxConfirmDialog mDialog = new FoxConfirmDialog(this,R.string.confirmapplyTitle,R.string.confirmapplyMessage);
		final EditText et = mDialog.setEditTextVisbile();
		mDialog.setTextViewContentMinLines(2);
		mDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Notes longer than 20 characters after trimming are rejected with a warning and
				// the dialog is shown again, keeping the typed text; shorter ones hide it and send
				// the request.
				if(et.getText().toString().trim().length() > 20){
					FoxToast.showWarning(PersonalInfoActivity.this, getString(R.string.confirmapplyWarning), 1000);
					mDialog.show();
				}else {
					mDialog.hide();
					postAddFriend(et.getText().toString().trim());
				}
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDialog.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		mDialog.show();
	}

	//发送添加好友请求
	private void postAddFriend(final String script){
		// Posts the friend request in the background to services/lexin/{hostId}/friend/{uid}/apply
		// with the note as script, the host id as uid and the contact as fuid. Any exception
		// during the call or the JSON parse is swallowed, and the task then returns null.
		BaseTask<Void, ApplyResult> mTask = new BaseTask<Void, ApplyResult>() {
			@Override
			protected ApplyResult doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<>();
				map.put("script", script);
				map.put("uid", appContext.getHost().getId());
				map.put("fuid", uid);
				ApplyResult result = null;
				try {
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					String url = HttpUtils.formatUrl(httpUtils.getHost() + "services/lexin/" + appContext.getHost().getId() + "/friend/"+uid + "/apply", null);
					String data = httpUtils.httpPostForString(PersonalInfoActivity.this, url,map,null);
					Gson gson = new Gson();
					result = gson.fromJson(data, ApplyResult.class);
				}catch (Exception e){
				}
				return result;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(personalNameTv));
		mTask.setTaskListener(new BaseTask.TaskListener<ApplyResult>() {
			@Override
			public void onSucess(ApplyResult result) {
				// On a successful reply the server's message is toasted and the button is hidden
				// so the same request is not sent twice.
				if(result.isSuccess()){
					FoxToast.showToast(appContext, result.getMessage(), Toast.LENGTH_SHORT);
					addFrBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {

			}
		});
		mTask.execute();
	}

	//跳转:聊天记录页面
	private void goToChatList() {
		ChatListFragment f = new ChatListFragment();
		// Passing the whole intent extras lets ChatListFragment read key_uid, key_username and,
		// when present, the data parcel.
		f.setArguments(getIntent().getExtras());
		UIhelper.addFragmentToStack(this, f);
	}

	/**
	 * Also the path for the header back arrow, so callers always get RESULT_OK whichever way the
	 * user leaves.
	 */
	private void goBack() {
		setResult(RESULT_OK);
		finish();
	}

	//跳转：个人签名页面
	private void goToSignature() {
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra(SignatureActivity.CONTACT, true);
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.NAME, name);
		// FLAG_ACTIVITY_FORWARD_RESULT makes any result that SignatureActivity sets go to the
		// caller of this activity rather than to this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	/**
	 * Only a Message whose what is 32768 is acted on: the message is recycled and the activity
	 * finishes. Other data is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Message) {
			Message msg = (Message) data;
			if (msg.what == 32768) {
				msg.recycle();
				finish();
			}
		}
	}

	/**
	 * Row adapter for chat-search results, reusing each row's views through a ViewHolder stored in
	 * the row's tag.
	 */
	static class ChatSearchAdapter extends ArrayListAdapter<XmppMsg>{
		ServiceBuilder sb = new ServiceBuilder();
		BitmapManager bm = AppContext.getInstance().getBitmapManager();
		ImageSpanUtils is = new ImageSpanUtils();

		public ChatSearchAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interaction, null);
				holder.titleTv = (TextView)convertView.findViewById(R.id.item_conversation_title);
				holder.dataTv = (TextView)convertView.findViewById(R.id.item_conversation_date);
				holder.contentTv = (TextView)convertView.findViewById(R.id.item_conversation_content);
				holder.avatarImage = (ImageView)convertView.findViewById(R.id.item_conversation_photo);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			XmppMsg item = mList.get(position);
			// Type 1 marks the host's own messages, which get the "me" label and the host's
			// avatar; any other type shows the sender's name and the avatar for the friend id
			// after trimFriendId.
			if(item.getType()==1){
				holder.titleTv.setText(R.string.widget_footer_me);
				bm.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), AppContext.getInstance().getHost().getId()), holder.avatarImage,-1);
			}else{
				holder.titleTv.setText(item.getUserName());
				bm.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), sb.trimFriendId(item.getFriendid())), holder.avatarImage,-1);
			}
			holder.dataTv.setText(DateUtils.getDateToStr(item.getTranstime().getTime()));
			is.setImgTextView(holder.contentTv, item.getMessage());

			return convertView;
		}

		static class ViewHolder {
			TextView titleTv;
			TextView dataTv;
			TextView contentTv;
			ImageView avatarImage;
		}
	}

	//聊天记录
	public static class ChatListFragment extends ListFragment<ArrayList<XmppMsg>, XmppMsg> implements InputAcitonListener,
			DownLoaderProxy.DownloadObserver{

		private List<XmppMsg> searchList = new ArrayList<>();
		@Bind(R.id.et_search_keyword)
		EditText etSearch;
		/**
		 * Offset between adapter positions and ListView positions, used when mapping a message
		 * index to a visible row.
		 */
		private int headerCount = 1;//listView的头部数量
		/**
		 * True until the first load completes, and set again after a server sync so the next load
		 * acts as a first load.
		 */
		private boolean frist = true;//初次加载
		private String groupId;//群组id
		private ServiceBuilder sb = new ServiceBuilder();
		private long myId;
		private XmppMsg preVoice;
		private MediaPlayer mediaPlayer;
		private XmppDbTool db;
		private ChatAdapter mAdapter;
		private OkRequest<ChatListResult> request;
		private LoadingWindow mLoading;
		private WebCallback<ChatListResult> callback;
		private String userName;
		private ForumDTO forumDTO;
		private XmppMsg searchMsg;
		@Bind(R.id.searchV)
		View searchV;
		ChatSearchAdapter searchAdapter;
		public SearchListFragment<XmppMsg> fragment;
		private MHandler handler = new MHandler(this);
		/**
		 * Cached height of a visible time bar, measured lazily by getTimeTextHeight.
		 */
		private int timeVisHeight;//时间条空间高度
		/**
		 * Index of the message whose attachment download was last started, used when progress
		 * cannot be matched by id.
		 */
		private int downLoadindex;
		@Bind(R.id.simple_header)
		View headerV;
		@Bind(R.id.header_back)
		View backTv;
		@Bind(R.id.header_title)
		TextView titleTv;
		@Bind(R.id.header_operate)
		TextView operaTv;
		private String toId;
		private View root;

		/**
		 * Sends the text to MHandler as what -1 so the warning toast is shown on the main thread
		 * from any caller.
		 */
		private void sendErrorMessage(String errorMsg) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle extra = getArguments();
			if(extra != null){
				toId = extra.getString("key_uid");
				userName = extra.getString("key_username");
				forumDTO = extra.getParcelable("data");
				if(forumDTO != null){
					groupId = sb.getGroupId(forumDTO);
				}
				searchMsg = (XmppMsg) extra.getSerializable("search");
			}
			// Long.valueOf throws if the host id is not numeric; myId is compared with each server
			// sender id to mark own messages.
			myId = Long.valueOf(AppContext.getInstance().getHost().getId());
			sb.getAccountName();
		}

		@Override
		public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The root view is kept across view re-creation; when reused it is first detached from
			// its old parent, and the header, sync button and search setup run only the first time
			// it is inflated.
			DownLoaderProxy.getDownloader(getActivity()).registerDownloadObserver(this);
			if(root != null) {
				if (root.getParent() != null) {
					((ViewGroup) root.getParent()).removeAllViews();
				}
				DownLoaderProxy.getDownloader(getActivity()).registerDownloadObserver(this);
			} else {
				root = super.onCreateView(inflater, container, savedInstanceState);
				DownLoaderProxy.getDownloader(getActivity()).registerDownloadObserver(this);
				titleTv.setText(R.string.chat_record);
				operaTv.setText(R.string.sync);
				operaTv.setVisibility(View.VISIBLE);
				operaTv.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						roamingForSevenDays();
					}
				});
				backTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
				// Without a search message, pull-to-load-more is off and the search field is not
				// editable; tapping it opens the search list instead.
				if(searchMsg == null){
					mListView.disablePullLoad();
					etSearch.setFocusable(false);
					etSearch.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							FragmentActivity activity = getActivity();
							if (activity != null) {
								showDialog();
							}
						}
					});
				}else{
					searchV.setVisibility(View.GONE);
				}
			}
			return root;
		}

		/**拉取远程七天前的聊天记录*/
		private void roamingForSevenDays() {
			String type = groupId != null ? "group" : "friend";
			String groupId = this.groupId != null ? this.groupId : toId;
			String url = SettingManager.getBaseUrl() + "services/lexin/im/" + app.getHost().getId() + "/" + type + "/"
					+ groupId + "/seven/history";
			PostRequestBuilder<ChatListResult> builder = OkHttpUtils.post();
			long syncTime = app.getSettingManager().getLong(groupId + "syncTime");
			initCallback();
			if(mLoading == null) {
				mLoading = new LoadingWindow(getActivity(), mListView);
			}
			mLoading.show();
			Map<String, String> params = new HashMap<>();
			if(syncTime > 0) {
				params.put("syncTime", String.valueOf(syncTime));
			}
			params.put("uid", AppContext.getInstance().getHost().getId());
			params.put("type", type);
			params.put("toId", groupId);
			request = builder.url(url).addParams(params).callback(callback).build().asynExecute();
		}

		//实例化回调对象
		private void initCallback() {
			if(callback == null) {
				callback = new WebCallback<ChatListResult>() {
					@Override public ChatListResult parseNetworkResponse(Response response) throws Exception {
						// On success, stores the server's thisSyncTime and reconciles the returned
						// messages with the local conversation. Messages already stored, matched
						// by uuid against msg_id, get shield status 0 and are updated; the others
						// are built into new XmppMsg rows with shield status 3 and saved.
						String json = response.body().source().readUtf8();
						ChatListResult result = new Gson().fromJson(json, ChatListResult.class);
						if(result.isSuccess()){
							//记录这次同步时间戳
							String tId = groupId != null ? groupId : toId;
							app.getSettingManager().putConfig(tId+"syncTime", result.thisSyncTime);
							//获取本地消息数据
							List<XmppMsg> orgiMsgs = db.selectConversion(sb.buildFriendAccount(toId), groupId);
							List<XmppMsg> newMsgs = new ArrayList<>();
							List<XmppMsg> oldMsgs = new ArrayList<>();
							XmppBeanBuilder builder = new XmppBeanBuilder();
							ChatBeanContinue:
							for(ChatBean bean : result.list) {
								// Bodies containing this marker are dropped and never stored.
								if(null != bean.msg && bean.msg.contains("*r*e*m*o*t*e*c*o*n*t*r*o*l*")) {
									continue;
								}
								for(XmppMsg xmppMsg : orgiMsgs) {
									if(xmppMsg.getUuid().equals(bean.msg_id)) {
										xmppMsg.setShieldStatus(0);
										oldMsgs.add(xmppMsg);
										// The labelled continue leaves the inner loop and moves
										// straight on to the next server message, so a matched
										// message is not also built as a new one.
										continue ChatBeanContinue;
									}
								}
								XmppMsg msg = new XmppMsg();
								XmppBean xb = null;
								if(!TextUtils.isEmpty(bean.msg)) {
									String jsonMsg;
									// A body carrying "#$]true" has JSON before "[$#" and the
									// group name between "[#$#]" and "#$]". For
									// {"a":1}[$#x[#$#]Team#$]true, end+5 skips the five-character
									// "[#$#]", so the name is Team and the JSON is {"a":1}.
									if(bean.msg.contains("#$]true")) {
										msg.setGroupId(groupId);
										int start = bean.msg.indexOf("[$#");
										int end = bean.msg.indexOf("[#$#]");
										int gEnd = bean.msg.indexOf("#$]");
										msg.setGroupName(bean.msg.substring(end + 5, gEnd));
										jsonMsg = bean.msg.substring(0, start);
									}else {
										jsonMsg = bean.msg;
									}
									// Bodies that are not valid JSON are skipped. An empty body
									// leaves xb null, and that row is skipped below.
									try {
										xb = builder.build(jsonMsg);
									}catch (JsonSyntaxException e) {
										continue;
									}
								}
								if(xb == null) {
									continue;
								}
								// scrq is treated as seconds and multiplied by 1000 for Date; 1500
								// becomes 1,500,000 ms.
								msg.setTranstime(new Date(bean.scrq * 1000));
								msg.setMessage(xb.getMsg());
								msg.setUserid(sb.getAccountName());
								msg.setUuid(bean.msg_id);
								msg.setMessageType(xb.getT());
								msg.setXmppBean(xb);
								// Only for message type 3 is the size from the parsed bean copied
								// into the length field.
								if(3 == xb.getT()) {
									msg.setLength(xb.getSize());
								}//fid就是sender
								if(bean.fid == myId) {
									msg.setType(1);
								}else{
									msg.setType(0);
								}
								// In a group each sender's own name and id are stored; in a
								// one-to-one chat every row takes the contact's name and account.
								if(groupId != null) {
									msg.setUserName(bean.name);
									msg.setFriendid(sb.buildFriendAccount(String.valueOf(bean.fid)));
								}else {
									msg.setUserName(userName);
									msg.setFriendid(sb.buildFriendAccount(toId));
								}
								msg.setShieldStatus(3);
								newMsgs.add(msg);
							}
							if(newMsgs.size() > 0) {//新的消息存库
								DbManager.getChatDbUtils(app).saveAll(newMsgs);
							}
							if (oldMsgs.size() > 0){
								DbManager.getChatDbUtils(app).updateAll(oldMsgs, "shieldStatus");
							}
						}
						return result;
					}

					@Override public void onSuccess(ChatListResult result) {
						mLoading.dismiss();
						// Setting frist before startRefresh makes the reload that follows behave
						// as a first load.
						if(result.isSuccess()) {
							frist = true;
							mListView.startRefresh();
						}
					}

					@Override public boolean onProgress(long total, long current) {
						return true;
					}

					@Override public void onFailure(Exception e) {
						mLoading.dismiss();
					}
				};
			}
		}

		//弹出聊天记录搜索框
		public void showDialog() {
			searchAdapter = new ChatSearchAdapter(getActivity());
			fragment = new SearchListFragment<>();
			fragment.setAdapter(searchAdapter);
			fragment.setActionListener(new SearchListFragment.SearchActionListener() {
				@Override
				public void onDismiss() {
					headerV.setVisibility(View.VISIBLE);
				}

				@Override
				public void onQueryTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void onQuerySubmit(String search) {
					// Submitting runs a local search through loadMessages with the text and no
					// time bound; LOAD_MORE only chooses the ">" comparison.
					fragment.showNext();
					loadMessages(LOAD_MORE, search, null);
				}
			});
			fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				                        int position, long id) {
					XmppMsg msg = (XmppMsg) parent.getAdapter().getItem(position);
					FragmentActivity activity = getActivity();
					if (activity != null) {
						// Selecting a hit opens a new ChatListFragment with the hit as its
						// "search" argument, so the new list starts at that message.
						ChatListFragment fragment = new ChatListFragment();
						fragment.setTargetFragment(ChatListFragment.this, 1);
						Bundle extra = new Bundle(getArguments());
						extra.putSerializable("search", msg);
						if (forumDTO != null) {
							extra.putParcelable("data", forumDTO);
						}
						if(toId != null){
							extra.putString("key_uid", toId);
						}
						fragment.setArguments(extra);
						UIhelper.addFragmentToStack(activity, fragment);
					}
				}
			});
			fragment.setSync(false);
			headerV.setVisibility(View.GONE);
			UIhelper.addFragmentToStack(getActivity(), fragment);
		}

		/**
		 * Stops download callbacks and cancels any running sync, so neither reaches this fragment
		 * after its view is gone.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			DownLoaderProxy.getDownloader(getActivity()).deregisterDownloadObserver(this);
			if(request != null) {
				request.cancel();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Errors while stopping or releasing the player are ignored, since the fragment is
			// being destroyed anyway.
			if(mediaPlayer != null) {
				try{
					if(mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					mediaPlayer.release();
				}catch(Exception e) {}
			}
		}

		private BaseTask<Void, ArrayList<XmppMsg>> mTask;

		//查询聊天记录(type==LOAD_REFRESH向前<  type==LOAD_MORE向后>)
		private void loadMessages(final int type, final String search, final Date time) {
			if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
				mTask.cancel(true);
			}
			mTask = new BaseTask<Void, ArrayList<XmppMsg>>() {
				@Override
				protected ArrayList<XmppMsg> doInBackground(Void... params) {
					if(db == null){
						db = XmppDbTool.getInstance(app);
					}
					List<XmppMsg> msgs = null;
					try {
						String op = type == LOAD_REFRESH?"<":">";
						if(!TextUtils.isEmpty(groupId)) {
							msgs = db.selectMsgRecord(groupId, null, search, op, time);
						}else{
							msgs = db.selectMsgRecord(null, sb.buildFriendAccount(toId), search, op, time);
						}
					} catch (Exception  e) {
						// A query error is published as progress, and onFailed shows its message
						// and ends the matching loading state.
						publishProgress(new AlbumConnectException(e.getMessage()));
					}
					return (ArrayList) msgs;
				}
			};
			mTask.setTaskListener(new BaseTask.TaskListener<ArrayList<XmppMsg>>() {
				@Override
				public void onSucess(final ArrayList<XmppMsg> result) {

					// A search text means this call came from the search list, so results go to
					// that list and its empty state instead of the main list.
					if(!TextUtils.isEmpty(search)){
						searchList.clear();
						if(result.size()>0){
							searchList.addAll(result);
							fragment.updateEmptyStatus(false);
							fragment.setBackgroundColor(app.getResources().getColor(R.color.view_list_bg_color));
						}else {
							fragment.updateEmptyStatus(true);
						}
						searchAdapter.setList(searchList);
						fragment.showNext();
					}else{
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// A page shorter than pageLimit is taken as the end, so pull-load is
						// disabled. On the first page the search message is added ahead of the
						// messages that follow it.
						if(type == LOAD_MORE){
							if(result.size() < pageLimit) {
								mListView.disablePullLoad();
							}
							if(frist && searchMsg != null) {
								datas.add(searchMsg);
							}
							datas.addAll(result);
							mAdapter.notifyDataSetChanged();
						}else{
							// Older messages are inserted at the top. On the first plain load the
							// list jumps to the last item after 100 ms. On later loads it keeps
							// the previous top message in place by selecting row result.size()+1,
							// which allows for the header; with 20 new rows that is row 21.
							datas.addAll(0,result);
							mAdapter.notifyDataSetChanged();
							if(frist && searchMsg == null && result.size() > 0) {
								mListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										mListView.setSelection(result.size() - 1);
									}
								}, 100);
							}else if(result.size() > 0 && datas.size() > result.size()) {
								int tH = getTimeTextHeight();
								// When the adapter's adjustNeedUpdateTime returns true the offset
								// is the header height alone, otherwise header plus time-bar
								// height.
								if(mAdapter.adjustNeedUpdateTime(result.size())){
									mListView.setSelectionFromTop(result.size() + 1, mListView.getHeaderHeight());
								}else{
									mListView.setSelectionFromTop(result.size() + 1, mListView.getHeaderHeight() + tH);
								}
							}
						}
						frist = false;
					}
				}
				@Override
				public void onFailed(AlbumConnectException exception) {
					FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
					if(!TextUtils.isEmpty(search)){
						fragment.showNext();
					}else{
						mListView.stopRefresh();
						mListView.setLoadFailed();
					}
				}
			});
			mTask.execute();
		}

		/**获取时间条的高度,这个高度只有在时间条显示的时候才能获得*/
		private int getTimeTextHeight() {
			if(timeVisHeight > 0){
				return timeVisHeight;
			}
			for(int i=0; i<mListView.getChildCount(); i++){
				View timeV = mListView.getChildAt(i).findViewById(R.id.chat_time_mark);
				if(timeV != null && timeV.getVisibility() == View.VISIBLE){
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) timeV.getLayoutParams();
					timeVisHeight = timeV.getHeight()+params.bottomMargin+params.topMargin+timeV.getPaddingBottom()+timeV.getPaddingTop();
				}
			}
			return timeVisHeight;
		}


		@Override
		public void onRefresh() {
			updateEmptyStatus(false);
			if(searchMsg == null){
				if(datas.size()>0){
					loadMessages(LOAD_REFRESH, null, datas.get(0).getTranstime());
				}else {
					loadMessages(LOAD_REFRESH, null, null);
				}
			}else {
				if(datas.size()>0){
					loadMessages(LOAD_REFRESH, null, datas.get(0).getTranstime());
				}else {
					loadMessages(LOAD_MORE, null, searchMsg.getTranstime());
				}
			}
		}

		@Override
		public void onLoadMore() {
			// Nothing is loaded when the list is empty, since there is no last message time to
			// page from.
			if(datas.size()>0) {
				loadMessages(LOAD_MORE, null, datas.get(datas.size() - 1).getTranstime());
			}
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.view_chat_record;
		}

		@Override
		protected android.widget.BaseAdapter getAdapter() {
			// The adapter is created once over datas, so every change to datas must be followed by
			// notifyDataSetChanged.
			if(mAdapter == null){
				mAdapter = new ChatAdapter(getActivity(), datas);
				mAdapter.setOnInputListener(this);
				mAdapter.setChatRecord(true);
			}
			return mAdapter;
		}

		@Override
		public void onInputListener(InputAction action, Object... args) {
			switch (action) {
				case ACTION_1://播放语音
					// Voice events carry the message and its position; the position is passed on
					// but playVoice does not use it.
					XmppMsg item = (XmppMsg) args[0];
					int pos = (Integer) args[1];
					playVoice(item, pos);
					break;
				case ACTION_3://下载附件
					XmppMsg msgItme = (XmppMsg) args[0];
					// The index is recorded before any download starts so that progress without a
					// matching id still reaches a row.
					downLoadindex = datas.indexOf(msgItme);
					if(msgItme.getLocalPath() != null) {//直接打开文件
						if(msgItme.isDirectory()){//文件夹
							Intent intent = new Intent(getActivity(), FileExp.class);
							intent.putExtra("root_path", msgItme.getLocalPath());
							intent.putExtra("model", 2);
							startActivity(intent);
						}else{
							try {
								FileUtils.openFile(msgItme.getLocalPath(), getActivity());
							}catch (FileNotFoundException e) {//文件被删除了
								download(msgItme);
							}catch (Exception e){}
						}
					}else{//下载
						download(msgItme);
					}
					break;
				case ACTION_JUMP_GROUP_FILE:
					jumpToGroupFile();
					break;
				case ACTION_JUMP_GROUP_ALBUM:
					GroupAlbumExtra extra = (GroupAlbumExtra) args[0];
					GroupAlbumListModel album = new GroupAlbumListModel();
					// Long.parseLong throws on a non-numeric album id from the extra.
					album.setId(Long.parseLong(extra.getId()));
					album.setName(extra.getAlbumName());
					album.setUid(extra.getUid());
					jumpToGroupAlbum(album);
					break;
				case ACTION_JUMP_GROUP_NOTICE:
					jumpToGroupNotice();
					break;
			}
		}

		private void jumpToGroupNotice() {
			Intent intent = new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupNoticeActivity.class);
			startActivity(intent);
		}

		private void jumpToGroupAlbum(GroupAlbumListModel album) {
			Intent intent = new Intent();
			intent.putExtra("album", album);
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupPicActivity.class);
			startActivity(intent);
		}

		private void jumpToGroupFile() {
			Intent intent = new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupFileView.class);
			startActivity(intent);
		}

		//下载附件
		private void download(XmppMsg msgItme) {
			DownLoaderProxy.getDownloader(getActivity()).start(msgItme);
		}

		//更新上传下载进度
		private void uploadProgress(int index, int progress) {
			int vis = mListView.getFirstVisiblePosition();
			int viewIndex = index - vis + headerCount;
			View view = mListView.getChildAt(viewIndex);
			if (view != null) {
				ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
				if (pb != null) {
					if (progress < 100) {
						pb.setVisibility(View.VISIBLE);
						pb.setProgress(progress);
					} else {
						pb.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * Download events arrive here with the status first and the message or progress after it.
		 * UI work is posted to MHandler: 3 plays a voice, 9 updates a progress bar, 7 refreshes
		 * the list and -1 shows an error.
		 */
		@Override
		public void statusChanged(Object... args) {
			OperatingStatus status = (OperatingStatus) args[0];
			switch (status) {
				case PENDING:
					XmppMsg xMsg = (XmppMsg) args[1];
					// Message type 2 is the voice branch, as the existing comment marks; a voice
					// already in the list is played at once.
					if(2 == xMsg.getMessageType()) {//语音
						if(xMsg != null) {
							int index = datas.indexOf(xMsg);
							if(index != -1) {
								handler.obtainMessage(3, index,0).sendToTarget();
							}
						}
					} else {//附件
						if(xMsg.isDirectory() && xMsg.getLocalPath() != null) {//文件夹＝》用3rd方式打开
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(xMsg.getLocalPath()));
							startActivity(intent);
						}else{
							try {
								FileUtils.openFile(xMsg.getLocalPath(), FileUtils.getExt(xMsg.getName()), getActivity());
							}catch (Exception e) {
								sendErrorMessage(getString(R.string.ex_file_not_open));
							}
						}
					}
					break;
				case RUNNING:
					int progress = (Integer) args[1];
					// The progress is matched to the downloader's current id; when no loaded
					// message has that id, the saved downLoadindex is used, and the update is
					// posted only if that row is visible.
					String curId = DownLoaderProxy.getDownloader(getActivity()).getDownloadId();
					XmppMsg msg = getCurMsg(curId);
					int index;
					if(msg != null) {
						index = datas.indexOf(msg);
						msg.setProgress(progress);
					} else {
						index = downLoadindex;
					}
					if(needNotify(index)) {
						handler.obtainMessage(9, index, progress).sendToTarget();
					}
					break;
				case FINISHED:
					XmppMsg xmsg = (XmppMsg) args[1];
					if(2 == xmsg.getMessageType()) {//语音
						if(xmsg != null) {
							int aIndex = datas.indexOf(xmsg);
							if(aIndex != -1) {
								// The file path is built from the message name and must resolve
								// inside the file directory; otherwise the download is reported as
								// failed and nothing is stored.
								String voicePath = Constants.buildFilePath() + xmsg.getName();
								if(!isInBaseDir(Constants.buildFilePath(), new File(voicePath))) {
									sendErrorMessage(getString(R.string.ex_file_download_fail));
									break;
								}
								xmsg.setLocalPath(voicePath);
								XmppDbTool.getInstance(AppContext.getInstance())
										.updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), voicePath);
								handler.obtainMessage(3, aIndex, 0).sendToTarget();
								// After the path is saved and playback posted, MsgObservable
								// broadcasts 17 with the message to its observers.
								MsgObservable.getInstance().sendMessage(17, xmsg);
							}
						}
					} else {//附件
						if(xmsg != null){
							if(xmsg.isDirectory()){
								unZipFile(xmsg);
							}else{
								String localPath =  Constants.buildFilePath() + xmsg.getName();
								if(!isInBaseDir(Constants.buildFilePath(), new File(localPath))) {
									sendErrorMessage(getString(R.string.ex_file_download_fail));
									break;
								}
								xmsg.setProgress(100);
								xmsg.setLocalPath(localPath);
								db.updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), localPath);
								handler.sendEmptyMessage(7);
							}
						}
					}
					break;
				case ERRED:
					sendErrorMessage(getString(R.string.ex_file_download_fail));
					break;
			}
		}

		/**
		 * Runs on the app executor. The archive is the message name plus ".zip" in the file
		 * directory and is only extracted or deleted when it resolves inside that directory.
		 * Progress is saved as 0 first, then as 100 with the local path if extraction succeeded,
		 * and what 10 is posted either way.
		 */
		private void unZipFile(final XmppMsg msg) {
			app.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					ZipUtils zipUtil = new ZipUtils();
					String filePath = Constants.buildFilePath();
					String fileName = msg.getName() + ".zip";
					File temp = new File(filePath + fileName);
					String out = filePath;
					boolean inBase = isInBaseDir(filePath, temp);
					boolean flag = inBase;
					if(inBase) {
						try {
							zipUtil.upZipFile(temp, out);
						} catch (ZipException e) {
							flag = false;
						} catch (IOException e) {
							flag = false;
						}
					}
					if(inBase && temp.exists()) {
						FileUtils.deleteDir(temp);
					}
					msg.setProgress(0);
					try {
						db.updateMsg(msg,"progress");
					} catch (DbException e) {
					}
					if(flag) {
						msg.setProgress(100);
						msg.setLocalPath(Constants.buildFilePath() + msg.getName());
						try {
							db.updateMsg(msg,"progress", "localPath");
						} catch (DbException e) {
						}
					}
					handler.obtainMessage(10, msg).sendToTarget();
				}
			});
		}

		/**
		 * Compares canonical paths, so ".." and links are resolved before the check. The trailing
		 * separator stops a sibling such as /data/files2/a from matching the base /data/files; any
		 * IOException counts as outside.
		 */
		private static boolean isInBaseDir(String base, File file) {
			try {
				String basePath = new File(base).getCanonicalPath();
				String path = file.getCanonicalPath();
				String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				return path.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Linear scan returning the first loaded message whose uuid equals the id, or null if none
		 * does.
		 */
		private XmppMsg getCurMsg(String uuid) {
			XmppMsg msg = null;
			for(XmppMsg tmp : datas) {
				if(tmp.getUuid().equals(uuid)) {
					msg = tmp;
					break;
				}
			}
			return msg;
		}

		//播放语音
		private void playVoice(XmppMsg item, int pos) {
			// A voice that is not playing is sent to the downloader, whose PENDING or FINISHED
			// event then posts what 3 to play it; a playing voice is stopped.
			if(!item.isPlayAudio()){
				DownLoaderProxy.getDownloader(getActivity()).start(item);
			}else{
				stopAudio(item);
			}
		}

		//播放语音
		private void playAudio(int index) {
			// Stops any previous voice before creating a new player, so at most one player is
			// held; the completion listener stops this item again when playback ends.
			final XmppMsg chatMessageItem = datas.get(index);
			stopAudio(preVoice);
			preVoice = chatMessageItem;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio(chatMessageItem);
				}
			});
			try {
				// If playback throws, the error is swallowed and the item keeps its not-playing
				// flag and icon.
				PhoneUtils.playAudio(mediaPlayer, chatMessageItem.getLocalPath());
				chatMessageItem.setPlayAudio(true);
				reloadVoiceItem(index, chatMessageItem);
			} catch (Exception e) {
			}
		}

		/**判读当前消息是否在可视列表中*/
		private boolean needNotify(int index) {
			int lastVisPos = mListView.getLastVisiblePosition();
			int firstVisPos = mListView.getFirstVisiblePosition();
			return (headerCount + index) <= lastVisPos && (headerCount + index) >= firstVisPos;
		}

		//语音item
		private void reloadVoiceItem(int position, XmppMsg voice) {
			if(needNotify(position)){
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = position - vis + headerCount;
				View view = mListView.getChildAt(viewIndex);
				if(view != null){
					ImageView ivVoice = (ImageView) view.findViewById(R.id.item_chat_voice_icon);
					View newIcon = view.findViewById(R.id.image_new_voice);
					if (ivVoice != null) {
						// The voice icon's background must be an AnimationDrawable. Stopping
						// resets it to frame 0, and the new-voice marker is hidden whenever the
						// visible row is refreshed.
						AnimationDrawable ad = (AnimationDrawable) ivVoice.getBackground();
						if (voice.isPlayAudio()) {
							if (!ad.isRunning()) {
								ad.start();
							}
						} else {//是否在播放
							if (ad.isRunning()) {
								ad.stop();
								ad.selectDrawable(0);
							}
						}
						if(newIcon != null) {
							newIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		//停止播放语音
		private void stopAudio(XmppMsg voice){
			// The player is stopped if it is playing, then released and dropped.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					// Seeking to 0 before stop rewinds the track. Setting the field to null makes
					// playAudio build a new player next time.
					mediaPlayer.seekTo(0);
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if(voice != null){
				voice.setPlayAudio(false);
				int index = datas.indexOf(voice);
				// The index check skips the row refresh when the voice is no longer in datas.
				if(index >= 0 && index < datas.size()){
					reloadVoiceItem(index, voice);
				}
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// BACK pops this fragment off the back stack and is consumed; other keys return false.
			boolean z = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getActivity().getSupportFragmentManager().popBackStack();
				z = true;
			}
			return z;
		}

		/**
		 * Field names match the JSON keys of one server history entry, and Gson fills them by
		 * name: msg_id is compared with local uuids, scrq is the send time in seconds and fid is
		 * the sender id.
		 */
		public static class ChatBean {
			public long id;
			public String tid;
			public String msg_id;
			public String msg;
			public long scrq;
			public long fid;
			public String name;
		}


		public class ChatListResult extends MsgResult{
			public List<ChatBean> list;
			/**
			 * Saved per target after each successful sync and sent back as syncTime on the next
			 * one.
			 */
			long thisSyncTime;
		}

		/**
		 * Holds the fragment through a weak reference so queued messages do not keep it alive.
		 */
		private static class MHandler extends WeakReferenceHandler<ChatListFragment>{
			public MHandler(ChatListFragment fragment) {
				super(fragment);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ChatListFragment ref = get();
				// The fragment is held weakly. get() can return null after collection, and the
				// message is then ignored.
				if (ref == null) {
					return;
				}
				Activity activity = ref.getActivity();
				// Messages are dropped while the fragment is detached, so no UI is touched without
				// an activity.
				if (ref.getActivity() != null) {
					switch (msg.what) {
						case 9:
							ref.uploadProgress(msg.arg1, msg.arg2);
							break;
						case 7:
							ref.mAdapter.notifyDataSetChanged();
							break;
						case -1:
							FoxToast.showWarning(activity, msg.obj.toString(), Toast.LENGTH_SHORT);
							break;
						case 3://当前播放的语音
							ref.playAudio(msg.arg1);
							break;
						case 10://解压完成
							XmppMsg xmppMsg = (XmppMsg) msg.obj;
							// The success toast is shown only when extraction set a local path.
							if(xmppMsg.getLocalPath() != null){
								FoxToast.showToast(ref.app, ref.app.getString(R.string.file_download_success, xmppMsg.getName()), Toast.LENGTH_SHORT);
							}
							break;
					}
				}
			}
		}
	}
}
