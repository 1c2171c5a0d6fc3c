/*
 * Hosts the main screen: five footer tabs of fragments, an overlay container with its own back
 * stack, an update-download strip and a full-screen advert panel. onCreate sets up in a fixed
 * order: it marks login as pending and attaches the message controllers, then builds the tabs and
 * registers the broadcast receiver. After that it starts the update check, config loading, unread
 * counting and the daemon service, and finally schedules a login poll. Work that needs the
 * activity later is routed through MyHandler by message code. The receiver and the relogin helpers
 * tear the session down and hand over to a login screen, while chat sync fetches server history
 * and stores only the messages missing locally.
 */
package cn.com.belterix.clover.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.FragmentTabAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.api.ChatApiImpl;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.LoadConfigsTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.action.Action;
import cn.com.belterix.clover.dialog.BoundRelationDialog;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.service.DaemonService;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.MapUtils;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.fragment.ClassAppFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.clover.view.fragment.LetterListFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;
import cn.com.belterix.clover.view.fragment.ScoreResultFragment;
import cn.com.belterix.clover.view.fragment.SignInFragment;
import cn.com.belterix.clover.view.fragment.StudyFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.sunflower.FlowerCollector;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.tools.SdCardUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.StatisticsWebView;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseActivity implements Action{

	public static final String TAG = "Clover-Main";
	/**
	 * Handler code for the login poll; it and the other codes below must stay distinct from every
	 * case in MyHandler, including the literal 999.
	 */
	protected static final int CHECK_LOGIN_STATUS = 9;
	
	/**
	 * Footer container that FragmentTabAdapter turns into the tab buttons; it is filled by the
	 * view binder, so it is null until binding has run.
	 */
	@Bind(R.id.widget_footer_tabs)
	LinearLayout llMenus;
	@Bind(R.id.tweet_new_msg_count)
	TextView tvTweetNewCount;
	
	/**
	 * The three download-strip views are handed to VersionManager only when an update exists;
	 * onKeyDown checks whether vDownload is shown to decide that Back offers to cancel the
	 * download.
	 */
	@Bind(R.id.widget_download)
	View vDownload;
	@Bind(R.id.widget_download_value)
	TextView tvDownloadValue;
	@Bind(R.id.widget_download_pb)
	ProgressBar pbDownload;
	
	/**
	 * adPages becomes visible only after an advert bitmap has been displayed into adImage; adClose
	 * or a tap on the image hides it again.
	 */
	@Bind(R.id.big_ad_pages)
	View adPages;
	@Bind(R.id.ad_page_image)
	ImageView adImage;
	@Bind(R.id.ad_page_close)
	View adClose;

	
	/**
	 * Set in onStop to whether this package still owns the top task, and back to true in onResume;
	 * a false value seen on resume means the user came back from outside the app, which triggers a
	 * chat sync.
	 */
	private boolean isActive;
	/**
	 * Created lazily and only when an update was flagged, so it may stay null; onKeyDown and
	 * onDestroy both check for that.
	 */
	private VersionManager vm;
	private StudyFragment studyView;
	private MeView meView;
	/**
	 * execute and showTapPage switch tabs by index, relying on the order built in initTabs.
	 */
	public FragmentTabAdapter fragmentTabAdapter;
	private AppContext appContext;
	private XmppDbTool xmppDbTool;
	private MessageBroadcast messageBroadcast;
	protected static final int SYN_CHAT_RECORD = 8;
	
	private RecentMessageFragment recentMsgFragment;
	
	/**
	 * MyHandler codes; SHOW_SCORE expects msg.obj to carry the exam id and SHOW_TAB_PAGE expects
	 * the tab index in arg1.
	 */
	private static final int SHOW_SCORE = 2;
	private static final int SHOW_RECENT_MSG = 3;
	private static final int SHOW_TAB_PAGE = 4;
	private static final int SHOW_LETTER_PAGE = 5;
	protected static final int ACTIVENESS_RANK = 6;
	/**
	 * Built with the field initialisers, so it uses the looper of the thread that constructs the
	 * activity, normally the main thread.
	 */
	private MyHandler handler = new MyHandler(this);
	
	private ClassAppFragment classFragment;
	private HttpUtils httpUtils;
	private SharedPreferenceUtils sharedPreferenceUtils;
	private SettingManager setting;
	
	/**
	 * Goes to tab 1 and its first page; this needs a non-parent host, because initTabs creates
	 * studyView only when StudyFragment takes slot 1.
	 */
	@Override
	public void execute(Object args){
		fragmentTabAdapter.toPage(1);
		studyView.setCurrentItem(0);
	}
	
	/**
	 * Reaches the activity only through a weak reference, so queued or delayed messages do not
	 * keep a finished Main alive; every message is dropped once the activity has been collected.
	 */
	static class MyHandler extends Handler{
		WeakReference<Main> reference;
		public MyHandler(Main activity){
			reference = new WeakReference<Main>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			Main main = reference.get();
			if(null == main){
				return;
			}
            super.handleMessage(msg);
            switch (msg.what){
            case SHOW_SCORE:
            	// msg.obj must be non-null here, since its toString is used as the exam id.
            	main.showScore(msg.obj.toString());
            	break;
            case SHOW_RECENT_MSG:
            	main.showRecentMsgFragment();
            	break;
            case SHOW_TAB_PAGE:
            	main.showTapPage(msg.arg1);
            	break;
            case SHOW_LETTER_PAGE:{
            	LetterListFragment fragment = new LetterListFragment();
					// A fresh letter list is pushed on each request, with status updating switched
					// on.
					fragment.setNeedUpdateStatus(true);
					main.addFragmentToStack(fragment);
            	break;
            }
            case ACTIVENESS_RANK:{
            	ActivenessRankPopupView rankPop = new ActivenessRankPopupView(main, main.getWindow().getDecorView());
            	rankPop.show();
            	break;
            }
            case SYN_CHAT_RECORD:
            	// Sync runs only when login status is SUCCESS; otherwise the message is dropped
            	// and this case does not reschedule it.
            	if(LoginObservable.LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
            		main.synChatRecord();
            	}
            	break;
            case 999:
            	// Dismisses the loading window if one was ever created, then performs the same
            	// login-gated sync as SYN_CHAT_RECORD.
            	if(null != main.mLoading) {
            		main.mLoading.dismiss();
            	}
            	if(LoginObservable.LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
            		main.synChatRecord();
            	}
            	break;
            case CHECK_LOGIN_STATUS:
            	// Login poll: once logged in, a sync follows 2 s later, else the check repeats 20
            	// s later until login succeeds. Example: login succeeds 45 s after onCreate; polls
            	// at 20 s and 40 s fail, the one at 60 s succeeds and the sync runs at 62 s.
            	if(LoginObservable.LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
            		sendEmptyMessageDelayed(SYN_CHAT_RECORD, 2000);
            	}else {
            		sendEmptyMessageDelayed(CHECK_LOGIN_STATUS, 20000);
            	}
            	break;
            }
        }
    }
	/**
	 * Keeps the first onResume after creation from starting a sync; that first sync comes from the
	 * login poll onCreate schedules.
	 */
	private boolean fristRun = true;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Drops the support library's saved fragment state, so a recreated activity rebuilds its
		// tabs through initTabs instead of restoring the old fragments.
		outState.remove("android:support:fragments");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// True when another activity of this app covers this one, false when the user left the
		// app; onResume uses it to detect a return from the background.
		isActive = isForeground();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!isActive && !fristRun){
			handler.sendEmptyMessage(SYN_CHAT_RECORD);
		}
		fristRun = false;
		isActive = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 // Login status starts as PENDING on each creation, so the handler's sync codes do nothing
		 // until SUCCESS is reported elsewhere.
		 LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.PENDING);
        View root = getLayoutInflater().inflate(R.layout.view_main, null);
		setContentView(root);
		
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// The controllers are attached to the tagged root here; initMainTabs and showScore later
		// reach them through the same factory indices 0 to 3.
		initXmppMsgController(root);
        appContext = (AppContext)getApplication();
        appContext.currViewType= ViewType.TWEET;
        appContext.setBaseActivity(this);
        setting = appContext.getSettingManager();
        
        if(null == xmppDbTool){
        	xmppDbTool = XmppDbTool.getInstance(appContext);
        }
        
        // Without a school id the join screen opens and finish is called, but finish does not
        // return early, so the rest of onCreate still runs.
        if(StringUtils.isEmpty(appContext.getHost().getSchoolId())){
        	   UIhelper.toJoinClassOrSchool(this);
        	   finish();
        }
        // 统计学校名
        try {
            HashMap<String, String> props = new HashMap<>();
			props.put("schoolName", setting.getString("key_school_name"));
            // A failure to report this event is ignored so that it cannot abort startup.
            FlowerCollector.onEvent(this, "event_school_mta", props);
        }catch (Exception e){

        }
		
		sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
		appContext.getHost().isTeacher();
		if(!SdCardUtils.isSdCardExist()){
			FoxToast.showWarning(this, R.string.ex_sdcard_not_found, Toast.LENGTH_SHORT);
		}
		
		// Tabs are built before the receiver and the tasks start, because their callbacks reach
		// recentMsgFragment and the tab adapter.
		initTabs(savedInstanceState);
		
		messageBroadcast = new MessageBroadcast();
		registReceiver();
		// The download views are wired and checkUpdate is started only when an update was flagged;
		// vm is kept for onKeyDown and onDestroy.
		if(AppContext.isUpdateExist){
			if(null == vm){
				vm = VersionManager.getInstance(Main.this);
			}
			vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
			vm.initDownloadData(this);
			vm.setShowVersionToast(false);
			vm.checkUpdate();
		}
		preloadConfigs();
		
		countUnreadMsg();
		Intent msgIntent = new Intent(this, DaemonService.class);
		msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(msgIntent);
		
		// Asks for the relation when validation fails; the dialog subclass stores the chosen value
		// under key_relation.
		if(!setting.validateRelation()) {
			boundRelation();
		}
		poscessExtraData();
		// First login poll fires 20 s after creation; the loop itself lives in MyHandler's
		// CHECK_LOGIN_STATUS case.
		handler.sendEmptyMessageDelayed(CHECK_LOGIN_STATUS, 20000);
		checkStaticsStatus();
	}
	
	private void boundRelation() {
		BoundRelationDialog dialog = new BoundRelationDialog(this) {
			@Override
			protected void boundRelation(String relation) {
				super.boundRelation(relation);
				setting.putConfig("key_relation", relation);
			}
		};
		dialog.show();
	}
	
	
	/**
	 * Empties the overlay stack first so the chosen tab is not hidden behind a pushed fragment.
	 */
	public void showTapPage(int which) {
		clearFragment();
		fragmentTabAdapter.toPage(which);
	}
	
	/**
	 * With two or more entries it pops inclusively back to the first entry at once, which removes
	 * all of them, then also queues a plain pop; with exactly one entry a single queued pop is
	 * used. Example: three pushed fragments are all removed by the immediate inclusive pop to
	 * entry 0.
	 */
	public void clearFragment() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count > 1) {
			fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.popBackStack();
		}else if(1 == count) {
			fm.popBackStack();
		}
	}
	
	private void initXmppMsgController(View root){
		 root.setTag("tag1");
		 XmppMsgController.Factory.create(0).attachView(root);
		 XmppMsgController.Factory.create(1).attachView(root);
		 XmppMsgController.Factory.create(2).attachView(root);
		 XmppMsgController.Factory.create(3).attachView(root);
	}
	
	/**
	 * Every action here needs a branch in MessageBroadcast.onReceive to have an effect; on API 33
	 * and above the receiver is registered as not exported, while older releases use the plain
	 * overload.
	 */
	private void registReceiver(){
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		 filter.addAction("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
		 filter.addAction("cn.com.belterix.Message.TWEET_REFRESHED");
		 filter.addAction("cn.com.belterix.Message.CONVERSATION_REFRESHED");
		 filter.addAction("cn.com.belterix.clover.xm.newMessage");
		 filter.addAction("cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
		 filter.addAction("action.main.logout");
		 filter.addAction("action.main.relogin");
		 filter.addAction("action_mail_change");
		 filter.addAction("cn.com.belterix.Settings.USER_REMOVED");
		 filter.addAction("cn.com.belterix.ACCOUNT_TRANS");
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			 registerReceiver(messageBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		 }else{
			 registerReceiver(messageBroadcast,filter);
		 }
	}
	
	/**
	 * Splits the loaded adverts: those of NORM_PIC_SIZE allowed for the host's role go to
	 * MsgObservable observers as message what=1, and any other allowed size feeds the full-screen
	 * panel. The weekly rank popup shows only if its last showing fell in another week and no
	 * mobile-client advert of another size is present.
	 */
	private BaseTask.TaskListener<List<Advertisement>> configListener = new BaseTask.TaskListener<List<Advertisement>>() {
		
		@Override
		public void onSucess(List<Advertisement> result) {
			// The last-shown time is stored per host id, so each account keeps its own weekly
			// rhythm.
			String key_mark_time = "key_last_show_rank_time:" + appContext.getHost().getId();
			long lastShowRankTime = sharedPreferenceUtils.getLong(key_mark_time);
			Date curDate = new Date();
			boolean isShowActivenessRank = !DateUtils.isSameWeekDates(new Date(lastShowRankTime), curDate);
			if(0 != result.size()) {
				List<Advertisement> temp = new ArrayList<>();
				for(Advertisement advertisement: result) {
					// This check runs before the role filter, so a big mobile advert suppresses
					// the rank popup even when this host would not see that advert.
					if(advertisement.getIsMobileClient() == 1 && advertisement.getPicSize() != NORM_PIC_SIZE) {
						isShowActivenessRank = false;
					}
					if(!validateRole(advertisement.getRole()))
						continue;
					if(advertisement.getPicSize() == NORM_PIC_SIZE) {
						temp.add(advertisement);
					}else {
						// All big adverts share one image view, and the click listeners end up
						// bound to the last one processed.
						createBigAdPages(advertisement);
					}
				}
				if(!CollectionUtils.isEmpty(temp)) {
					Message msg = new Message();
					msg.obj = temp;
					msg.what = 1;
					MsgObservable.getInstance().notifyMsgObservers(msg);
				}
			
			}
			if(isShowActivenessRank) {
				handler.sendEmptyMessage(ACTIVENESS_RANK);
				// The time is written when the popup message is sent, which starts the one-week
				// wait again.
				sharedPreferenceUtils.put(key_mark_time, curDate.getTime());
			}
		}
		
		// Size code for adverts handed to observers instead of the big panel.
		private final int NORM_PIC_SIZE = 1;
		
		@Override
		public void onFailed(AlbumConnectException exception) {
			
		}
	};
	
	/**
	 * The task is registered with TaskManager, whose cancelAll runs in onDestroy, before it
	 * starts.
	 */
	private void preloadConfigs(){
		LoadConfigsTask mTask = new LoadConfigsTask();
		mTask.setTaskListener(configListener);
		TaskManager.getInstance().addObserver(mTask);
		mTask.asynExecute();
	}
	
	private void createBigAdPages(Advertisement result) {
		BitmapManager bitManager = appContext.getBitmapManager();
		// The image URL is built from the HTTP host and the advert's resource module id; the panel
		// becomes visible only in the displayer, once the bitmap has arrived.
		String url  = Constants.buildFileUrl(httpUtils.getHost(), result.getResourceModuleId() + "");
		bitManager.displayAdPic(adImage, url, new BitmapDisplayer() {
			
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				float desniy = getResources().getDisplayMetrics().density;
				int screenWidth = UIhelper.getScreenWidth();
				int screenHeight = UIhelper.getScreenHeight();
				
				// The image is capped at 20 dp less than the screen and at its bitmap size times
				// density, keeping the aspect ratio. Example: density 2, screen 1080x1920, bitmap
				// 400x600: caps 1040x1880; 800 < 1040 gives width 800; height
				// min(600*800/400=1200, 1880)=1200.
				int width = (int) (screenWidth - 20 * desniy);
				int height = (int) (screenHeight - 20 * desniy);
				width = bitmap.getWidth() * desniy < width ? (int) (bitmap.getWidth() * desniy): width;
				height = Math.min(bitmap.getHeight() * width / bitmap.getWidth(), height);
				imageAware.getWrappedView().setLayoutParams(new FrameLayout.LayoutParams(width, height));
				
				// 14 dp margin on top, right and bottom and two thirds of it on the left, in
				// integer maths; density 2 gives 28 px and 56/3=18 px.
				int margin = (int) (14 * desniy);
				((ViewGroup.MarginLayoutParams)imageAware.getWrappedView().getLayoutParams()).setMargins(margin * 2 / 3, margin, margin, margin);
				imageAware.setImageBitmap(bitmap);
				adPages.setVisibility(View.VISIBLE);
			}
		});
		registAdListener(result);
	}
	
	/**
	 * Tapping the image opens the activeness screen when the settings match the advert to the
	 * rank, else opens its url in a web page if one is set; both listeners hide the panel first.
	 */
	private void registAdListener(Advertisement ad) {
		adClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
				
			}
		});
		
		adImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
				if(setting.isActivenessRank(ad.getIsMobileClient(), ad.getUrl())) {
					Intent intent = new Intent();
					intent.setClass(Main.this, ActivenessMainView.class);
					startActivity(intent);
				}else if(!StringUtils.isEmpty(ad.getUrl()) ) {
					UIhelper.loadDateWithUrl(Main.this, ad.getUrl(), ad.getTitle());
				}
			}
		});
	}
	
	/***
	 * 0-所有人 1-老师 2-家长 3-除学生 4-学生 5-除家长 6-除老师
	 * @param role 广告面向的角色
	 * @return boolean
	 */
	private boolean validateRole(int role) {
		ContactItem host = appContext.getHost();
		boolean pass = false;
		switch (role) {
		case 0:
			pass = true;
			break;
		case 1:
			pass = host.isTeacher();
			break;
		case 2:
			pass = host.isParent();
			break;
		case 3:
			pass = !(host.isStudent());
			break;
		case 4:
			pass = host.isStudent();
			break;
		case 5:
			pass = !(host.isParent());
			break;
		case 6:
			pass = !(host.isTeacher());
			break;
		// Unknown role codes fail, so such adverts are skipped.
		default:
			break;
		}
		return pass;
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current; afterwards an empty stored user id forces a relogin.
        setIntent(intent);
        doNotificationCallback();
    }
	
	private void doNotificationCallback(){
		String userId = sharedPreferenceUtils.getString("key_user_id", "");
		if(StringUtils.isEmpty(userId)){
			doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
		}
	}
	
	private void poscessExtraData(){
		// An empty host id forces a relogin; otherwise the recent message fragment is given the
		// chance to hide its window.
		if(TextUtils.isEmpty(appContext.getHost().getId())){
			doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
		}else if(null!=recentMsgFragment){
			recentMsgFragment.hideWindowIfNecessary();
		}
	}
	
	private void showRecentMsgFragment() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// If the overlay container already shows a RecentMessageFragment it is only reloaded, so
		// repeated requests do not stack copies.
		if(null == f || !(f instanceof RecentMessageFragment)) {
			addFragmentToStack(new RecentMessageFragment());
		}else if(f instanceof RecentMessageFragment){
			((RecentMessageFragment) f).loadRecentMsg();
		}
	}
	
	/**
	 * List order fixes the tab indices: 0 recent messages, 1 class apps for parents or study
	 * otherwise, 2 H5 apps, 3 contacts, 4 me.
	 */
	private List<Fragment> fragments;
	public void initTabs(Bundle savedInstanceState){
		fragments = new ArrayList<>();
		recentMsgFragment = new RecentMessageFragment();
		meView = new MeView();
		
		fragments.add(recentMsgFragment);
		
		if(AppContext.getInstance().getHost().isParent()){
			classFragment = new ClassAppFragment();
			fragments.add(classFragment);
		}else{
			studyView = new StudyFragment();
			fragments.add(studyView);
		}
		fragments.add(new H5AppsFragment());
		ContactsFragment contact = new ContactsFragment();
			Bundle args = new Bundle();
			// Contacts is told not to draw its own title since it sits inside the tab host.
			args.putBoolean("hasTitle", false);
			contact.setArguments(args);
		fragments.add(contact);
		fragments.add(meView);
		initFragmentTabAdapter();
	}
	
	public void initFragmentTabAdapter(){
		// Tabs live in view_main_real_tab_content, switched by the buttons inside llMenus; pushed
		// overlays use fragment_container instead.
		fragmentTabAdapter=new FragmentTabAdapter(this,fragments,R.id.view_main_real_tab_content , llMenus);
		fragmentTabAdapter.setDoubleClickListener(new FragmentTabAdapter.OnDoubleClickLister() {
			@Override
			public void onDoubleClick(View v, int index) {
				// Only the first tab, recent messages, reacts to a double tap.
				if(0 == index){
					recentMsgFragment.doubleClick(v);
				}
			}
		});
		fragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(LinearLayout ll, int checkedId,int index) {

			}

			@Override
			public void onPreChecked(int checkedId) {
				// Sets the view type before the tab changes; both applications and discover map to
				// APP, and an unknown id leaves the value as it was.
				switch (checkedId){
                    case R.id.widget_footer_conversation:
                        appContext.currViewType = ViewType.TWEET;
                        break;
                    case R.id.widget_footer_classroom:
                        appContext.currViewType = ViewType.CLASS_APP;
                        break;
                    case R.id.widget_footer_applications:
                        appContext.currViewType = ViewType.APP;
                        break;
                    case R.id.widget_footer_discover:
                        appContext.currViewType = ViewType.APP;
                        break;
                    case R.id.widget_footer_me:
                        appContext.currViewType = ViewType.ME;
                        break;
                }
			}
		});
	}
	
	private void showScore(String examId){
		// Clears the score-publish state on controller 1, then refreshes an already visible
		// ScoreResultFragment with the new exam id, or pushes a new one for the host's class.
		XmppMsgController.Factory.create(1).resert(SysType.SCORE_PUBLISH);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		String classId = appContext.getHost().getClassId();
		if(null == f || !(f instanceof ScoreResultFragment)) {
			addFragmentToStack(ScoreResultFragment.newInstance(classId, examId, null));
		}else if(f instanceof ScoreResultFragment){
			ScoreResultFragment fragment = (ScoreResultFragment) f;
			fragment.refresh(examId);
		}
	}
	
	/**
	 * Finishes and unregisters at once; the second unregister from onDestroy does not fail the
	 * call, because unregistReceiver catches and logs the exception.
	 */
	public void onFinish(){
		finish();
		unregistReceiver();
	}
	
	private void unregistReceiver(){
		 try{
	        	unregisterReceiver(messageBroadcast);
	        }catch(Exception e){
	        	LogUtils.e("tweetView: unregisterReceiver" + e.getMessage());
	        }
	}
	
	@Override
	protected void onDestroy(){
		// The web view exists only if checkStaticsStatus got a non-empty reply.
		if(webView != null) {
			webView.setInterrupt(true);
		}
		MsgObservable.getInstance().destory();
		setting.removeConfig("key_ad_is_show");
		getSupportFragmentManager().getFragments().clear();
		// fragments is null from here on, so no tab code can run again on this instance.
		fragments.clear();
		fragments = null;
		if(null != vm){
			vm.OnDestory();
		}
		TaskManager.getInstance().cancelAll();
		unregistReceiver();
		super.onDestroy();
	}
	
	/**
	 * Refreshes controllers 0, 2 and 3 after new messages arrive or unread ones are found.
	 */
	public void initMainTabs(){
		XmppMsgController.Factory.create(0).refresh();
		XmppMsgController.Factory.create(2).refresh();
		XmppMsgController.Factory.create(3).refresh();
	}
	
	/**
	 * Counts unread messages on a background thread and refreshes the tab controllers only when
	 * the query returns true.
	 */
	private void countUnreadMsg(){
    	BaseTask<Void, Boolean> countTask = new BaseTask<Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				XmppDbTool.getInstance(Main.this).setInterruptStatus();
				return xmppDbTool.selectNotReadMessageCount(NativeUtils.getInstance(appContext).getXmppAccountId());
			}
		};
		countTask.setTaskListener(new BaseTask.TaskListener<Boolean>(){
			@Override
			public void onSucess(Boolean result) {
				if(result){
					initMainTabs();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
		});
		countTask.asynExecute();
	}
	
	/**
	 * Dispatches on the intent action; actions without a branch are received and ignored, and
	 * every path that leaves the session ends in onFinish, which also unregisters this receiver.
	 */
	class MessageBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("cn.com.belterix.Message.MESSAGE_RECEIVED".equals(intent.getAction())){
				initMainTabs();
			}else if("cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(intent.getAction()) ||
					"cn.com.belterix.ACCOUNT_TRANS".equals(intent.getAction())){
			      	// Relogin and account transfer both restart through AppStart with the same
			      	// action, then this activity ends.
			      	Intent i =new Intent(Main.this,AppStart.class);
			    	i.setAction(intent.getAction());
			    	startActivity(i);
			    	onFinish();
			}else if("cn.com.belterix.ACTION_ACCOUNT_CONFLICT".equals(intent.getAction())){
				doAccountConfict();
			}else if("action.main.logout".equals(intent.getAction())){
				// A non-empty msg extra starts the teardown with the passcode-reset text, while
				// onFinish ends this activity right away.
				if(!TextUtils.isEmpty(intent.getStringExtra("msg"))){
					doUserRemovedRelogin(getString(R.string.dialog_passcode_reset_success));
				}
				onFinish();
			}else if("action.main.relogin".equals(intent.getAction())){
				String msg;
				// Parent, teacher and other hosts each get their own removal message.
				if(appContext.getHost().isParent()) {
					msg = getString(R.string.warm_remove_child_account);
				}else if(appContext.getHost().isTeacher()) {
					msg = getString(R.string.warm_teacher_class_remove);
				}else {
					msg = getString(R.string.warm_been_removed);
				}
				doUserRemovedRelogin(msg);
			}else if("action_mail_change".equals(intent.getAction())){
				// If the username is an email the login itself changed, so the session is torn
				// down; otherwise the confirmed email is copied into key_email and the pending
				// value cleared.
				String userName = sharedPreferenceUtils.getString("key_username", "");
				if(StringUtils.isEmail(userName))
					doMailChangeRelogin();
				else {
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					String confirmEmail = prefer.getString("confirmEmail");
					prefer.put("key_email", confirmEmail);
					prefer.put("confirmEmail", "");
				}
			}else if("cn.com.belterix.Settings.USER_REMOVED".equals(intent.getAction())){
				// This action must carry extras; the msg extra is passed to the relogin screen.
				doUserRemovedRelogin(intent.getExtras().getString("msg"));
			}
		}
	}
	
	/**
	 * Back order: an active download asks to cancel; an overlay BaseFragment may consume the key,
	 * else the overlay stack pops; with no such fragment the home screen opens, so Back never
	 * finishes Main.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handle;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (vm!=null && vDownload.isShown()){
				vm.showCancelDialog();
			}else {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if(f != null && f instanceof BaseFragment) {
					BaseFragment fragment = (BaseFragment) f;
					if(!fragment.onKeyDown(keyCode, event)) {
						getSupportFragmentManager().popBackStack();
					}
				}else {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}
			handle=true;
		}else{
			handle=super.onKeyDown(keyCode, event);
		}
		return handle;
    }
	
    public void doAccountConfict() {
		// Opens login with the conflict flag over a cleared task, then finishes.
		Intent intent = new Intent(this, LoginView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("xmpp-conflict", true);
		startActivity(intent);
		onFinish();
	}
    
	/**
	 * Stops the chat service on the calling thread, then on the app executor closes the
	 * connection, clears the user's stored records and default account, wipes context data and
	 * opens login; a failure while clearing is only printed, so login still opens.
	 */
	private void doMailChangeRelogin(){
		Intent msgIntent=new Intent(this,XmppChatService.class);
        appContext.stopService(msgIntent);
      	appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
      			try {
      				DbManager.clearCurUserRecord(appContext,appContext.getHost().getId());
      				appContext.removeDefaultAccount();
      			} catch (Exception e) {
      				e.printStackTrace();
      			}
      			appContext.clearAllContextData();
                Intent intent = new Intent(Main.this, LoginView.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		intent.putExtra("xmpp-mail-change", true);
        		startActivity(intent);
        		onFinish();
			}
      	});		
	}
    
    /**
     * Same teardown as doMailChangeRelogin, but flags the login screen as user-removed and passes
     * msg along as an extra.
     */
    private void doUserRemovedRelogin(String msg){
    	Intent msgIntent=new Intent(this,XmppChatService.class);
        appContext.stopService(msgIntent);
      	appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
      			try {
      				DbManager.clearCurUserRecord(appContext,appContext.getHost().getId());
      				appContext.removeDefaultAccount();
      			} catch (Exception e) {
      				e.printStackTrace();
      			}
      			appContext.clearAllContextData();
                Intent intent = new Intent(Main.this, LoginView.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		intent.putExtra("xmpp-user-removed", true);
        		intent.putExtra("msg", msg);
        		startActivity(intent);
        		onFinish();
			}
      	});	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 4) {
				Bundle bd = data.getExtras();
				String result = bd.getString("result");
				if(result.contains("param=")){
					// Example: for text ending in param=AB12, the 6 characters of param= are
					// skipped, leaving AB12 as the class code.
					result = result.substring(result.indexOf("param=") + 6);
					Intent intent = new Intent();
					intent.setClass(this, QRClassActivity.class);
					intent.putExtra("classCode", result);
					startActivity(intent);
				}else if(StringUtils.isJson(result) && result.contains("classCode")){
		    		   Gson gson = new Gson();
		    		   GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
		    		   if(!StringUtils.isEmpty(groupQRModel.getId())){
		    			   // Verified students get a rejoin hint, parents get the parent_add
		    			   // toast, and everyone else opens the class screen with the id.
		    			   if(appContext.OperAuthorVerify() && "student".equals(appContext.getHostRole())){
		    				   FoxToast.showToast(appContext, R.string.re_join_hint, Toast.LENGTH_SHORT);   
		    			   }else if("parent".equals(appContext.getHostRole())){
		    				   FoxToast.showToast(this, R.string.parent_add, 100);
		    			   }else{
		    				   Intent intent = new Intent();
		    				   intent.setClass(this, QRClassActivity.class);
		    				   intent.putExtra("classCode", groupQRModel.getId());
		    				   startActivity(intent);
		    			   }
		    		   }else{
		    			   toQrScan(result);
		    		   }
		    	   }else if(StringUtils.isJson(result) && result.contains("groupCode")){
		    		   Gson gson = new Gson();
		    		   GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
		    		   if(!StringUtils.isEmpty(groupQRModel.getId())){
		    			   // Without verification the join-class dialog shows; otherwise the whole
		    			   // model is passed to the group screen.
		    			   if(!appContext.OperAuthorVerify()){
		    				   UIhelper.showJoinClassDialog(this,null);  
		    			   }else{
		    				   Intent intent = new Intent();
		    				   intent.setClass(this, QRGroupActivity.class);
		    				   intent.putExtra("groupCode", groupQRModel);
		    				   startActivity(intent);
		    			   }
		    		   }else{
		    			   toQrScan(result);
		    		   }
		    	   }else if(StringUtils.isJson(result) && result.contains("career_qiandao")) {
		    		   // Malformed JSON or a missing activityId is swallowed, so the scan then
		    		   // does nothing.
		    		   try {
						JSONObject jsonObject = new JSONObject(result);
						String activityId = jsonObject.getString("activityId");
						signIn(activityId);
					} catch (JSONException e) {
					}
		    	   }else{
		    		   toQrScan(result);
		    	   }
			}
		}
	}
	
	
	/**
	 * Created on first use and reused afterwards; handler code 999 also dismisses it.
	 */
	private LoadingWindow mLoading;

	
	private void showLoadingWindow() {
		if(null == mLoading) {
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}
	
	private void hideLoadingWindow() {
		if(null != mLoading) {
			mLoading.dismiss();
		}
	}
	
	/**
	 * Shows the loading window and calls the API on the thread pool; a SignInFragment is pushed
	 * only for a non-null successful result. An exception is reported through publishProgress and
	 * leaves the result null.
	 */
	private void signIn(final String activityId) {
		showLoadingWindow();
		BaseTask<Void, MsgResult> signInTask = new BaseTask<Void, MsgResult>() {

			@Override
			protected MsgResult doInBackground(Void... params) {
				ActivityApiImpl api = new ActivityApiImpl();
				MsgResult result = null;
				try {
					result = api.signIn(activityId);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return result;
			}
		};
		
		signInTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

			@Override
			public void onSucess(MsgResult result) {
				hideLoadingWindow();
				if (null != result && result.isSuccess()) {
					SignInFragment signFragment = new SignInFragment();
					signFragment.setMsgResult(result);
					Main.this.addFragmentToStack(signFragment);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingWindow();
			}
			
		});
		signInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * URLs open in the web view with sharing off and SCAN as the source; any other text goes to
	 * the scan-result screen.
	 */
	private void toQrScan(String text) {
		if(StringUtils.isUrl(text)) {
			UIhelper.goToWebView(this, MapUtils.toMap("key_url", text, 
					"key_share_able", Boolean.FALSE, "key_web_from", ViewType.SCAN.toString()));
		}else {
			Intent intent = new Intent();
			intent.setClass(this, QRScanActivity.class);
			intent.putExtra("text", text);
			startActivity(intent);
		}
	}
	
	/**
	 * Replaces the overlay content and records a back-stack entry so Back or clearFragment can
	 * remove it; commitAllowingStateLoss lets callbacks push fragments after state was saved,
	 * though such a change is lost if the activity is restored.
	 */
	public void addFragmentToStack(Fragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, f);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	/**
	 * Supplies the account name and friend ids used by the sync query and by the rows the callback
	 * builds.
	 */
	private ServiceBuilder sb = new ServiceBuilder();
	private WebCallback<Boolean> callback;
	/**
	 * Builds the sync callback once and reuses it for every synChatRecord call.
	 */
	private void initCallback() {
		if(null == callback) {
			callback = new WebCallback.SimpleCallback<Boolean>() {

				@Override
				public Boolean parseNetworkResponse(Response response) throws Exception {
					// Parses the server chat list and returns true only when new rows were saved,
					// which makes onSuccess reload the recent list.
					String json = response.body().source().readUtf8();
					PersonalInfoActivity.ChatListFragment.ChatListResult result = new Gson().fromJson(json, PersonalInfoActivity.ChatListFragment.ChatListResult.class);
					if(!CollectionUtils.isEmpty(result.list)) {
						List<String> uuids = new ArrayList<>();
						try {
							// Collects the uuids of this account's stored non-system messages so
							// server messages already held locally are skipped.
							String sql = "select uuid from t_message where userid = '" + sb.getAccountName() + "' and sys = '0';";
							Cursor cursor = DbManager.getChatDbUtils(appContext).execQuery(sql);
							if(null != cursor && cursor.moveToFirst()) {
								do {
									String uuid = cursor.getString(0);
									uuids.add(uuid);
								}while(cursor.moveToNext());
							}
							if(null != cursor) {
								cursor.close();
							}
						} catch (DbException e) {
						}
						
						List<XmppMsg> msgs =  new ArrayList<>();
						XmppBeanBuilder builder = new XmppBeanBuilder();
						for(PersonalInfoActivity.ChatListFragment.ChatBean bean: result.list) {
							if(!uuids.contains(bean.msg_id)) {
								XmppMsg msg = new XmppMsg();
								XmppBean xb = null;
								if(!TextUtils.isEmpty(bean.msg)) {
									String jsonMsg;
									// Group messages append [$#groupId[#$#]groupName#$]true after
									// the JSON. Example: {..}[$#g1[#$#]Class A#$]true yields group
									// id g1 (after the 3-char opener), name Class A (after the
									// 5-char separator) and JSON {..}.
									if(bean.msg.contains("#$]true")) {
										int start = bean.msg.indexOf("[$#"), end = bean.msg.indexOf("[#$#]");
				    					msg.setGroupId(bean.msg.substring(start + 3, end));
				    					int gEnd = bean.msg.indexOf("#$]");
				    					msg.setGroupName(bean.msg.substring(end + 5, gEnd));
				    					jsonMsg = bean.msg.substring(0, start);
									}else {
										jsonMsg = bean.msg;
									}
									try {
                                        // A body that fails to parse skips only this message.
                                        xb = builder.build(jsonMsg);
                                    }catch (JsonSyntaxException e) {
                                        continue;
                                    }
								}
								if(null == xb) {
									continue;
								}
								// scrq is in seconds and Date needs milliseconds; 90 becomes
								// 90,000.
								msg.setTranstime(new Date(bean.scrq * 1000L));
				    			msg.setMessage(xb.getMsg());
				    			msg.setUserid(sb.getAccountName());
				    			msg.setUuid(bean.msg_id);
				    			msg.setMessageType(xb.getT());
				    			msg.setXmppBean(xb);
				    			// Length is copied only for type 3 messages.
				    			if(3 == xb.getT())
				    				msg.setLength(xb.getSize());
				    			msg.setUserName(bean.name);
				    			// Type 1 when the sender fid equals the host id, else 0; group
				    			// messages then use the group friend id for own messages and the
				    			// sender's account otherwise, direct messages use the receiver tid
				    			// or the sender fid.
				    			if(null != msg.getGroupId()) {
				    				if(bean.fid == Long.valueOf(appContext.getHost().getId())){
				    					msg.setType(1);
				    					msg.setFriendid(sb.getGroupFriendId());
									}else{
										msg.setType(0);
										msg.setFriendid(sb.buildFriendAccount(bean.fid + ""));
									}
				    			}else {
				    				if(bean.fid == Long.valueOf(appContext.getHost().getId())) {
				    					msg.setType(1);
				    					msg.setFriendid(sb.buildFriendAccount(bean.tid));
				    				}else {
				    					msg.setType(0);
				    					msg.setFriendid(sb.buildFriendAccount(bean.fid + ""));
				    				}
				    			}
				    			// Rows without a user name are not saved.
				    			if(null != msg.getUserName()) {
				    				msgs.add(msg);
				    			}
							}
						}
						if(msgs.size() > 0) {
							DbManager.getChatDbUtils(appContext).saveAll(msgs);
							return true;
						}
					}
					return false;
				}

				@Override
				public void onSuccess(Boolean result) {
					if(result)  {
						recentMsgFragment.loadRecentMsg();
					}
				}

				@Override
				public void onFailure(Exception e) {
				}
			};
		}
	}
	
	/**
	 * Reads this account's ten newest non-system messages whose send status is not 5 (true asks
	 * xUtils for descending transtime) and drops those whose sys type is in Constants.filters. It
	 * then asks the server for history between the oldest (last) and newest (first) remaining
	 * uuids.
	 */
	private void synChatRecord() {
		ChatApiImpl api = new ChatApiImpl();
		initCallback();
		DbUtils chatDb = DbManager.getChatDbUtils(this);
    	Selector selector = Selector
				.from(XmppMsg.class)
				.where(WhereBuilder.b())
				.and("userid", "=", sb.getAccountName())
				.and("sys", "=", 0)
				.and("sendStatus", "<>",5)
				.orderBy("transtime", true)
				.limit(10);
    	List<XmppMsg> msgList;
		try {
			msgList = chatDb.findAll(selector);
			// A null result or a db error ends the sync silently.
			if(null == msgList)
				return;
			List<XmppMsg> tmp = new ArrayList<>();
			for(XmppMsg msgItem: msgList) {
				if(Constants.filters.contains(msgItem.getSysType()))
					tmp.add(msgItem);
			}
			msgList.removeAll(tmp);
			
		} catch (DbException e) {
			return;
		}
    	
    	if(!CollectionUtils.isEmpty(msgList)) {
    		LogUtils.d("synChatRecord");
    		api.synChatRecord(msgList.get(msgList.size() - 1).getUuid(), 
    				msgList.get(0).getUuid(), msgList.size(), callback);
    		// Only with ten messages left after filtering and clearing enabled, this account's
    		// older rows with shieldStatus 5 are deleted, using the oldest fetched transtime as
    		// the cut-off.
    		if(msgList.size() == 10 && setting.needClearMsg()) {
    			try {
					DbManager.getChatDbUtils(this).delete(XmppMsg.class, 
						WhereBuilder.b("transtime", "<", msgList.get(msgList.size() - 1).getTranstime())
						.and("shieldStatus", "=", 5)
						.and("userid", "=", sb.getAccountName()));
				} catch (DbException e) {
				}
    		}
    	}
		
	}
	
	/**
	 * True when the top activity of the most recent running task belongs to this package.
	 */
	private boolean isForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
		if (!tasks.isEmpty()) {  
			ComponentName topActivity = tasks.get(0).topActivity;  
			if (topActivity.getPackageName().equals(getPackageName())) {  
				return true;  
			}  
		}  
		return false;  
	}
	
	/**
	 * Asks the footer config for the user's school; any non-empty reply adds a hidden
	 * StatisticsWebView to the decor view, which onDestroy later interrupts.
	 */
	private void checkStaticsStatus() {
		GetRequestBuilder<Boolean> builder = OkHttpUtils.get();
		
		String url = SettingManager.getBaseUrl() + "services/lexin/config/xx-footer-html?schoolId=" + setting.getString("key_user_school_id");
		builder.url(url).callback(new WebCallback.SimpleCallback<Boolean>() {

			@Override
			public Boolean parseNetworkResponse(Response response) throws Exception {
				String result = response.body().source().readUtf8();
				return !TextUtils.isEmpty(result);
			}

			@Override
			public void onSuccess(Boolean result) {
				if(result) {
					webView = new StatisticsWebView(Main.this);
					webView.setVisibility(View.GONE);
					((ViewGroup)getWindow().getDecorView()).addView(webView);
				}
			}
		}).build().asynExecute();
	}
	
	/**
	 * Stays null unless checkStaticsStatus got a non-empty reply.
	 */
	StatisticsWebView webView;

}
