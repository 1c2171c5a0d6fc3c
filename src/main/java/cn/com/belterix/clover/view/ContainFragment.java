/*
 * Plays one lesson resource above a three-page ViewPager of details, related items and comments.
 * The resource can be a video in the custom VideoView, a "link" page in a WebView, or a "yoya"
 * item whose address is fetched first and then loaded in the same WebView. onCreate either fetches
 * the record in the background or takes it from the intent, and initWeiKeInfo builds the pages,
 * counts a view and picks the player from the suffix. mHandler runs the seek-bar refresh loop and
 * hides the control bar. On exit, the position goes back to the caller and onDestroy saves play
 * history before releasing the player and WebView.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.VpagerFragmentAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SingleToast;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.lidroid.xutils.util.LogUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 我可播放页面，ViewPager 容纳详情、相关、评论三个 fragment
 */
public class ContainFragment extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<Fragment> fragments;
	private TextView tv_details;
	private TextView tv_comment;
	private TextView tv_about;
    /**
     * Entry mode from the intent's "PubWeiKe" extra: 2 and 3 make onCreate fetch the record. 0, 1
     * and 3 also choose the module type sent with the view count.
     */
    private int weiKeFlag;;//"我可"资源标识
    private Resources resources;
	private HeaderView headerView;
	private ImageView headerBack;
	private String resourceName;
	
	
	private TextView timeTextView;//播放时间开始 00:00:00
	private TextView clockTextView;//系统当前时间，开始时显示00:00:00
    private CustomerVideoView videoView;// 视频
    private SeekBar skbProgress;//视频进度条
    private Button btnPlayer;// 播放暂停控件
    private ImageView dialogLoading;
    private AnimationDrawable anim;
    /**
     * Position in milliseconds that onPrepared seeks to. The refresh loop keeps it current, and it
     * is reset to 0 when a related lesson is picked.
     */
    private int currentPosition;//当前视频的进度
    private String url;//视频播放地址
    private String resourceId;
    private String suffix;
    private Button btnMiniPlay;
    private ImageView videoFrame;
    private String filepath;
    private BitmapManager bitmapManager;
    private String microId;
    private Timer timer;//控制继续播放控件
    private TimerTask timerTask;
    private WebView web_player;//视频播放器(网页视频播放)
    private RelativeLayout web_player_layout;
    private RelativeLayout video_player_layout;
    private RelativeLayout function_layout;
    
    private SimpleDateFormat dateFormat;//时间显示格式
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture<?> clockFuture;
    /**
     * List index from the intent's "Position" extra, returned unchanged to the caller by
     * setResultTimes.
     */
    private int pubPosition;
    /**
     * Arrives in seconds, and initWeiKeInfo turns it into milliseconds (90 becomes 90000). After
     * that the refresh loop overwrites it with the playback position in milliseconds, and
     * onDestroy passes it to saveVideoPlayHistory.
     */
    private int seconds;//当前播放位置
    private AppContext appContext;
    private ArrayList<WeiKeDTO> weiKeDTOList;
    private String weikeModuleType;
 	private HttpUtils httpUtils;
	private BaseTask<Void, Boolean> statisticsWeikeTimesTask;
	private BaseTask<Void, WeiKeDTO> requestWeikeInfoTask;
	private BaseTask<Void, YoyaUrl> requestYoyaUrlTask;
	private BaseTask<Void, Boolean> saveVideoPlayHistoryTask;
	private WeiKeDTO weiKeDTO;
	
	/**
	 * Wall-clock millisecond time when the web player began loading. Once it is above zero, saved
	 * history uses elapsed time instead of the passed position.
	 */
	private long webStart;
	
	/**
	 * what-codes for mHandler. REFRESH_TYPE_PALY_TIME is the result code handed to setResult.
	 */
	private static final int INVALIDATE_FUCTION_LAYOUT = 0;
	private static final int INVALIDATE_SEEKBAR= 1;
	private static final int FROM_EXAMMESSAGE_VIEW = 2;
	public static final int FROM_CLASS_APP_VIEW = 3;
	public static final int REFRESH_TYPE_PALY_TIME = 8;
    /**
     * Player kind chosen in initWeiKeInfo from the suffix. It decides whether history is saved on
     * destroy.
     */
    private static final int TYPE_MEDIA = 0;
    private static final int TYPE_YOYA = 1;
    private static final int TYPE_WEB = 2;
    /**
     * Same values as the MediaPlayer constants of these names, used by the info and error
     * listeners.
     */
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    private static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	/**
	 * Static, so the pause position is shared by every instance of this activity. It is read back
	 * by the play button before start.
	 */
	private static int playCache = 0;//记录暂停时的播放进度
	/**
	 * True while the loading indicator is shown. onError needs it before treating code -38 as
	 * unplayable.
	 */
	private boolean backFlag = true;	
    /**
     * Marks that the app wake lock was taken, so onPause only releases it after an acquire.
     */
    private boolean acquire;
    private boolean playerError = false;
	/**
	 * Cleared when the user leaves through back or the header arrow, so the "cannot play" toast is
	 * not shown during exit.
	 */
	private boolean isBackTrigger = true;
	private MediaPlayer mediaPlayer; //播放对象
	private MyHandler mHandler = new MyHandler(this);
	private boolean fromSelf = false;
	private int videoType = TYPE_MEDIA;
	private final static int hideTime = 3000;
	
	/**
	 * Gson target for the yoya address lookup: url plus the success flag and message inherited
	 * from MsgResult.
	 */
	private class YoyaUrl extends MsgResult{
		String url;
	}
	
	/**
	 * Holds the activity weakly, so a queued message does not keep it alive. Messages that arrive
	 * after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler{
		WeakReference<ContainFragment> reference;
		public MyHandler(ContainFragment activity) {
			super();
			reference = new WeakReference<ContainFragment>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ContainFragment activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				// Hides the control bar and drops its hide timer. Setting functionLayoutFlag lets
				// the next touch show the bar again.
				case INVALIDATE_FUCTION_LAYOUT:
					activity.function_layout.setVisibility(View.GONE);
					if (activity.timerTask != null) {
						activity.timerTask.cancel();
						activity.timerTask = null;
					}
					if (activity.timer != null) {
						activity.timer.cancel();
						activity.timer = null;
					}
					activity.functionLayoutFlag = true;
					break;
				// Self-reposting loop. While the video plays, each message refreshes the bar and
				// time text and sends the next one at once. The loop stops by itself once playback
				// pauses or ends, and onPrepared or the play button starts it again.
				case INVALIDATE_SEEKBAR:
					if (activity.mediaPlayer != null && activity.videoView.isPlaying()) {
						activity.currentPosition = activity.videoView.getCurrentPosition();
						activity.skbProgress.setProgress(activity.currentPosition);
						int position = activity.videoView.getCurrentPosition();
						activity.seconds = position;
						int duration = activity.videoView.getDuration();
						// Position 75000 and duration 3723000 display as "00:01:15 / 01:02:03".
						activity.timeTextView.setText(getTimeFormatValue(position) + " / " + getTimeFormatValue(duration));
						activity.mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR);
					}

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
		
	}
	
	private ClassRoomApiImpl service = new ClassRoomApiImpl();
    /**
     * Generated once per activity instance and sent with every history save, so those saves share
     * one id.
     */
    private String uuid = StringUtils.getUUID();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape runs full screen and hides the info area and header. Portrait shows both, and
		// both use the same layout.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.weike_player_layout);
			findViewById(R.id.videoInfo_layout).setVisibility(View.GONE);
			findViewById(R.id.header_layout).setVisibility(View.GONE);
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.weike_player_layout);
			findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		}
		appContext  = (AppContext) getApplication();
		resources =   getApplicationContext().getResources();
		initHeaderview(savedInstanceState);
		dateFormat = new SimpleDateFormat("HH:mm:ss");
		scheduledExecutorService = Executors.newScheduledThreadPool(2);
		initView();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitmapManager = appContext.getBitmapManager();
		// Reads the extras without a null check, so the starting intent must carry them.
		Bundle bundle = this.getIntent().getExtras();
		weiKeFlag = bundle.getInt("PubWeiKe");
		microId  = bundle.getString("MicroId");
		seconds = bundle.getInt("seconds");
		fromSelf = bundle.getBoolean("fromSelf");
		weikeModuleType = bundle.getString("moduleType");
        // Flag 2 loads through loadMicroInfo (method 0) and flag 3 through loadCourseMicroInfo
        // (method 1). Any other flag uses the DTO passed in, except a "link" with no filepath,
        // which is re-fetched by id.
        if(2 == weiKeFlag && microId != null){//主页面消息列表我可推送标识进入
        	requestWeikeInfo(microId, 0);
        }else if(3 == weiKeFlag && microId != null){//班级圈标识进入
        	requestWeikeInfo(microId, 1);
        }else{//我可栏标识
        	weiKeDTOList = bundle.getParcelableArrayList("WeiKeDTODatas");
        	weiKeDTO = bundle.getParcelable("WeiKeDTO");
        	pubPosition = bundle.getInt("Position");
        	suffix = weiKeDTO.getSuffix();
        	if(suffix!=null && "link".equals(suffix)&& StringUtils.isEmpty(weiKeDTO.getFilepath())){
        		requestWeikeInfo(weiKeDTO.getId(), 1);
        	}else{
        		initWeiKeInfo(weiKeDTO);
        	}
        }
	}

    /**
     * Runs for the first lesson and again for every related lesson picked on the pager, each time
     * resetting the pages, view count and player.
     */
    private void initWeiKeInfo(WeiKeDTO weiKe) {
    	// A related pick sets seconds to 0 first, so an earlier converted value is never
    	// multiplied again.
    	if(seconds>0){//秒转为毫秒
    		seconds = seconds * 1000;
    	}
    	weiKeDTO = weiKe;
		initViewPager(weiKe);
		headerView.setTitle(weiKe.getResourceName());
		suffix = weiKe.getSuffix();
		filepath = weiKe.getFilepath();
		resourceName = weiKe.getResourceName();
		resourceId = weiKe.getResourceId();
		ContactItem host = appContext.getHost();
		// Views are counted unless the host is a teacher whose id equals the uploader id.
		// initViewPager applies the same rule to the local click count.
		if(!host.isTeacher() || !host.getId().equals(weiKe.getUid())){//老师当前帐户发布的我可不添加浏览量
			statisticsWeikeTimes(weiKe.getId());//浏览量增加
		}
		if(suffix!=null && "link".equals(suffix)){ //网页播放
			web_player_layout.setVisibility(View.VISIBLE);//网页播放
			video_player_layout.setVisibility(View.GONE);//视频播放
			videoType = TYPE_WEB;
			if(filepath != null){
				preparedWebPlayer(filepath);
			}else{
				notCanPlayer();
			}
		}else if(suffix!=null && "yoya".equals(suffix)){ //又又播放
			// A yoya address is looked up by the resource module id when the flag is 1 and that id
			// is present, and by the lesson id otherwise.
			String requestUrlId = weiKeDTO.getId();
			if(weiKeFlag == 1 && !StringUtils.isEmpty(weiKeDTO.getResourceModuleId()))
				requestUrlId = weiKeDTO.getResourceModuleId();
			web_player_layout.setVisibility(View.VISIBLE);//网页播放
			video_player_layout.setVisibility(View.GONE);//视频播放
			videoType = TYPE_YOYA;
			requestYoyaUrl(requestUrlId);
		}else{
			web_player_layout.setVisibility(View.GONE);//网页播放
			video_player_layout.setVisibility(View.VISIBLE);//视频播放
			url = weiKe.getPlayUrl();//配置播放地址
			videoType = TYPE_MEDIA;
			// An empty play URL leaves mediaPlayer unset, so the play buttons later show the
			// "cannot play" toast.
			if(StringUtils.isEmpty(url)){
				SingleToast.show(this, R.string.not_play_def, Toast.LENGTH_SHORT);
			}else{
		        MediaController controller = new MediaController(this);  
		        videoView.setMediaController(controller);

		        Uri uri = Uri.parse(url);   
		        videoView.setOnPreparedListener(new mOnPreparedListener());//播放准备监听
		        videoView.setOnCompletionListener(new mOnCompletionListener());//播放完毕监听
		        videoView.setOnErrorListener(new mOnErrorListener());//播放错误监听 
		        videoView.setOnInfoListener(new mOnInfoListener());//缓冲监听
		        // The custom view returns its MediaPlayer. A non-null value is what marks the
		        // video as playable for onClick and onPause.
		        mediaPlayer = videoView.setVideoURI(uri);//得到播放对象
		        // Records the start of viewing with a zero position.
		        saveVideoPlayHistory(0);
		        videoView.setOnTouchListener(new mOnTouchListener());//显示操作界面控制
		        skbProgress.setOnSeekBarChangeListener(new mOnSeekBarChangeListener());//进度播放控制
		        // Seeks to the resume position in milliseconds passed by the caller.
		        if(seconds>0){//跳转到传入的播放位置
					videoView.seekTo(seconds);
				}
			}
			
		
		}
	}
    
     /**
      * Turns on JavaScript, wide viewport and plugins, loads the page and saves a history entry
      * except for yoya. webStart is taken after loading begins and drives the duration saved on
      * destroy.
      */
     private void preparedWebPlayer(String url){
		WebSettings settings = web_player.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true); 
		settings.setPluginState(WebSettings.PluginState.ON);
		web_player.setVisibility(View.VISIBLE);
		web_player.setWebChromeClient(new WebChromeClient());
		web_player.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if(videoType != TYPE_YOYA)//yoya暂不计历史记录
        	saveVideoPlayHistory(0);
        web_player.loadUrl(url);
        // Returning true after loading the new address in the same view keeps followed links
        // inside this WebView.
        web_player.setWebViewClient(new WebViewClient(){  
            @Override    
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
             view.loadUrl(url);  
             return true;  
            }    
        });
        webStart = System.currentTimeMillis();
	}

	/**
	 * The layout is not inflated again here. Only the header and info area are toggled, and the
	 * comment page gets orientationHide in landscape.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			findViewById(R.id.videoInfo_layout).setVisibility(View.GONE);
			findViewById(R.id.header_layout).setVisibility(View.GONE);
			if(weiKeCommentFragment!=null){
				((WeiKeCommentFragment)weiKeCommentFragment).orientationHide();
			}
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	// Pending handler messages are removed first, so the refresh loop cannot touch the player
    	// released below.
    	mHandler.removeCallbacksAndMessages(null);
    	scheduledExecutorService.shutdownNow();
    	// seconds holds milliseconds here. saveVideoPlayHistory divides it by 1000 unless webStart
    	// is set.
    	if(videoType != TYPE_YOYA)//yoya暂不计历史记录
    		saveVideoPlayHistory(seconds);
    	// The history task is never added to TaskManager, so cancelAll does not stop the save just
    	// started.
    	TaskManager.getInstance().cancelAll();
    	if(mediaPlayer != null){
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
        if (web_player != null) {
			web_player.stopLoading();
			// Detaches the WebView from its parent before destroy so the layout no longer holds
			// it.
			ViewParent vp = web_player.getParent();
	        if (vp != null && vp instanceof ViewGroup) {
	                ViewGroup viewGroup = (ViewGroup) vp;
	                viewGroup.removeView(web_player);
	        }
	        web_player.removeAllViews();
	        web_player.destroy();
	        web_player = null;
		} 
	    
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		LogUtils.d("【onPause()...】");
		// Stores the position in playCache so the play button resumes from there.
		if (mediaPlayer != null) {
			playCache = videoView.getCurrentPosition();
			videoView.pause();
			btnPlayer.setBackgroundResource(R.drawable.btn_play);
		}
		if (acquire) 
			((AppContext) getApplication()).getmWakeLock().release();
		webPlayerBack();//webplayer on pause
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The indicator stays until a prepare or info callback hides it. The wake lock is acquired
		// here and released in onPause.
		showLoading();
		((AppContext) getApplication()).getmWakeLock().acquire();
		acquire = true;
		if (web_player != null)
			web_player.onResume();
	}
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.vpager_fragment_content);
		tv_details = (TextView)findViewById(R.id.tv_details);
		tv_comment = (TextView)findViewById(R.id.tv_comment);
		tv_about = (TextView)findViewById(R.id.tv_about);
		videoView = (CustomerVideoView) this.findViewById(R.id.videoView);
		timeTextView = (TextView) this.findViewById(R.id.timeText);
		clockTextView = (TextView)this.findViewById(R.id.clockText);
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		btnPlayer = (Button) this.findViewById(R.id.btnPlayer);
		
		web_player_layout = (RelativeLayout) findViewById(R.id.web_player_layout);//网页播放
		web_player = (WebView) findViewById(R.id.web_player);//网页播放
		video_player_layout = (RelativeLayout) findViewById(R.id.video_player_layout);//视频播放
		
		// Both controls stay disabled until onPrepared reports a loaded video.
		btnPlayer.setEnabled(false);
		skbProgress.setEnabled(false);
		btnMiniPlay = (Button) this.findViewById(R.id.btnMiniPlay);
		videoFrame = (ImageView) this.findViewById(R.id.videoFrame);
		dialogLoading =(ImageView)findViewById(R.id.iv_dialog_loading);
		function_layout = (RelativeLayout) this.findViewById(R.id.function_layout);
		
    	tv_details.setOnClickListener(this);
    	tv_comment.setOnClickListener(this);
    	tv_about.setOnClickListener(this);
		btnPlayer.setOnClickListener(this);
		btnMiniPlay.setOnClickListener(this);
		showLoading();
	}
	/**
	 * 显示加载框
	 */
	private void showLoading() {
		if (dialogLoading != null) {
			backFlag = true;
			dialogLoading.setVisibility(View.VISIBLE);
			anim = (AnimationDrawable) dialogLoading.getBackground();
			anim.stop();
			anim.start();
		}
	}
	/**
	 * 隐藏加载框
	 */
	private void hideLoding() {
		// Only clears backFlag if the indicator is actually on screen.
		if (dialogLoading != null && dialogLoading.isShown()) {
			backFlag = false;
			dialogLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 顶部标题
	 * @param savedInstanceState
	 */
	private void initHeaderview(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		// resourceName is still null at this point. initWeiKeInfo sets the real title.
		headerView.setTitle(resourceName);
		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isBackTrigger = false;
				setResultTimes();
				ContainFragment.this.finish();
			}
		});
	}

	/**
	 * Kept as a field so onConfigurationChanged can reach the comment page.
	 */
	private Fragment weiKeCommentFragment;
	/**
	 * 初始化vpager容器
	 */
	private void initViewPager(WeiKeDTO wk) {
		// 对FragmentList进行初始化
		if(StringUtils.isEmpty(weiKeDTO.getClicks())){
			weiKeDTO.setClicks("0");
		}
		ContactItem host = appContext.getHost();
		long clicks = Long.parseLong(weiKeDTO.getClicks());
		if(!host.isTeacher() || !host.getId().equals(wk.getUid())){//老师当前帐户发布的我可不添加浏览量
			clicks += 1;
		}
		weiKeDTO.setClicks(clicks+"");
		if(weiKeDTOList != null){
			// The matching list entry, found through indexOf and so through WeiKeDTO equality,
			// gets the same count, which the related page shows.
			int index = weiKeDTOList.indexOf(weiKeDTO);
			if(-1 != index){
				weiKeDTOList.get(index).setClicks(clicks+"");
			}
		}
		fragments = new ArrayList<Fragment>();
		final Fragment weiKeDetailsFragment = WeiKeDetailsFragment.newInstance(wk, weiKeFlag);
		Fragment weiKeAboutFragment = WeiKeAboutFragment.newInstance(weiKeDTOList,weiKeDTO,weiKeFlag);
		weiKeCommentFragment = WeiKeCommentFragment.newInstance(wk, weiKeFlag);
		final Fragment commentFragment = weiKeCommentFragment;
		// A related lesson picked plays here. The pager keeps showing the pages it first made (it
		// finds them by their tags), so those are refreshed and stay the ones in use.
		((WeiKeAboutFragment) weiKeAboutFragment).setTrans(new WeiKeAboutFragment.transUrl() {
			@Override
			public void onTransUrl(String url, WeiKeDTO dto, int flag) {
				microId = dto.getId();
				weiKeFlag = flag;
				fromSelf = true;
				seconds = 0;
				currentPosition = 0;
				initWeiKeInfo(dto);
				weiKeCommentFragment = commentFragment;
				((WeiKeDetailsFragment) weiKeDetailsFragment).refresData(dto);
				((WeiKeCommentFragment) commentFragment).refreshData(dto, flag);
			}
		});
		fragments.add(weiKeDetailsFragment);
		fragments.add(weiKeAboutFragment);
		fragments.add(weiKeCommentFragment);
		//初始化Adapter
		viewPager.setAdapter(new VpagerFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// Opening from a related pick, or with fromSelf in the intent, lands on the related page
		// at index 1.
		if(fromSelf){//fromSelf 时直接定位到第二页
			viewPager.setCurrentItem(1);
		}else{
			viewPager.setCurrentItem(0);
		}
		
	}
	
	/**
	 * 监听滑动到的页
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) { }

	    @Override
	    public void onPageScrollStateChanged(int arg0) { }

	    /**
	     * Colours the tab of the selected page and turns the other two black.
	     */
	    @Override
	    public void onPageSelected(int arg0) {
	        switch (arg0) {
			case 0:
				tv_details.setTextColor(resources.getColor(R.color.view_header_bg_color));
				tv_about.setTextColor(resources.getColor(R.color.black));
				tv_comment.setTextColor(resources.getColor(R.color.black));
				break;
			case 1:
				tv_details.setTextColor(resources.getColor(R.color.black));
				tv_about.setTextColor(resources.getColor(R.color.view_header_bg_color));
				tv_comment.setTextColor(resources.getColor(R.color.black));
				break;
			case 2:
				tv_details.setTextColor(resources.getColor(R.color.black));
				tv_about.setTextColor(resources.getColor(R.color.black));
				tv_comment.setTextColor(resources.getColor(R.color.view_header_bg_color));
				break;

			default:
				break;
			}
	    }

	}
	
	/**
	 * 页签、返回及播放按钮的点击监听
	 * @param v
	 */
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.tv_details:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_about:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_comment:
			viewPager.setCurrentItem(2);
			break;
		case R.id.widget_header_back:
			videoView.pause();
			setResultTimes();
			finish();
			break;
		case R.id.btnMiniPlay:
		case R.id.btnPlayer:
			// When playing, pauses and stores playCache. Otherwise takes the wake lock, seeks to
			// playCache, starts, and restarts the refresh loop.
			videoFrame.setVisibility(View.GONE);
			if(mediaPlayer != null){
				if (videoView.isPlaying()) {
					videoView.pause();
					playCache = videoView.getCurrentPosition();
					btnPlayer.setBackgroundResource(R.drawable.btn_play);
					btnMiniPlay.setVisibility(View.VISIBLE);
	            }else{
					acquire = true;
					((AppContext) getApplication()).getmWakeLock().acquire();
					btnPlayer.setBackgroundResource(R.drawable.btn_pause);
					btnMiniPlay.setVisibility(View.GONE);
					videoView.seekTo(playCache);
					videoView.start();
					mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR);
				}
			}else{
				// Web and yoya items and videos with no URL have no mediaPlayer, so the buttons
				// only show the toast.
				notCanPlayer();
			}
			break;
		}
	}
	
	/**
     * 将毫秒数转换成时分秒格式 
     * @param time
     * @return
     */
    private static String getTimeFormatValue(long time) {
        // Hours are not wrapped, so 3723000 ms gives 1, 2 and 3, shown as "01:02:03".
        return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}", time/ 1000/ 60/ 60, time/ 1000/ 60 % 60, time/ 1000 % 60);
    }
	
	class mOnPreparedListener implements MediaPlayer.OnPreparedListener{
		public void onPrepared(MediaPlayer mp) {
			hideLoding();
			btnPlayer.setBackgroundResource(R.drawable.btn_pause);
			btnPlayer.setEnabled(true);
			skbProgress.setEnabled(true);
			timeTextView.setVisibility(View.VISIBLE);
			// The seek bar max is set to the duration, so progress values are milliseconds, the
			// same unit as seekTo.
			skbProgress.setMax(mp.getDuration());
			mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR);
			mp.seekTo(currentPosition);
			btnMiniPlay.setVisibility(View.GONE);
			mp.start();
			// Runs off the main thread, so the text update is posted to mHandler. The clock first
			// ticks after 1 s and then every 10 s, and a second prepare replaces the earlier
			// clock task.
			if (clockFuture != null) {
				clockFuture.cancel(false);
			}
			clockFuture = scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					 mHandler.post(new Runnable() {
				          public void run() {
				        	  clockTextView.setText(dateFormat.format(new Date()));
				          }
					 });
				}
			}, 1000, 10000, TimeUnit.MILLISECONDS);
		}
	}
	/**
	 * 注册视频播放完毕监听
	 *
	 */
	class mOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Shows the thumbnail and, unless an error occurred, the mini play button. Resetting
			// playCache makes the next play start at 0.
			videoFrame.setVisibility(View.VISIBLE);
			if (!playerError) {// 装载出错时无法设置
				btnMiniPlay.setVisibility(View.VISIBLE);
			}
			String url = Constants.buildVideoThumbnailUrl(httpUtils, resourceId);
			bitmapManager.displayImage(url, videoFrame);
			skbProgress.setProgress(0);
			playCache = 0;
			btnPlayer.setBackgroundResource(R.drawable.btn_play);
		}
	}
	
	class mOnInfoListener implements MediaPlayer.OnInfoListener{

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Only a buffering start shows the indicator. Every other code, known or not, hides
			// it, and false is returned for each.
			switch (what) {
			case MEDIA_INFO_VIDEO_RENDERING_START:
				hideLoding();
				break;
			case MEDIA_INFO_BUFFERING_START:
				showLoading();
				break;
			case MEDIA_INFO_BUFFERING_END:
				hideLoding();
				break;
			case MEDIA_INFO_VIDEO_TRACK_LAGGING:
				hideLoding();
			break;
			case 861:
				hideLoding();
				break;
			default:
				hideLoding();
				break;
			}
			return false;
		}
		
	}
	
	/**
	 * 注册拖拽进度条监听
	 *
	 */
	private class mOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * 手指拖动的时候更新视频播放的位置
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Seeks only on user drags, so setProgress from the refresh loop does not seek back
			// into the video.
			if (fromUser) {
				videoView.seekTo(progress);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The indicator shown after a drag is hidden again by the info or prepared callbacks.
			showLoading();
		}
	}
	
	/**
	 * 接触屏幕的时候处理操作界面的显示
	 *
	 */
	private class mOnTouchListener implements View.OnTouchListener {
		/**
		 * 用户触摸监听
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The first touch shows the bar and schedules a hide after hideTime ms. The Timer
			// thread only posts a message, since views change on the main thread. A second touch
			// hides the bar at once and cancels the timer.
			if (functionLayoutFlag) {// 如果控制按钮组没显示
				function_layout.setVisibility(View.VISIBLE);
				if (timerTask == null) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(INVALIDATE_FUCTION_LAYOUT);
						}
					};
				}// 创建定时器若需要隐藏
				if (timer == null) {
					timer = new Timer();
					timer.schedule(timerTask, hideTime);
				}
				functionLayoutFlag = false;
			} else {
				function_layout.setVisibility(View.GONE);
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;

				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				functionLayoutFlag = true;
			}

			// Returning false passes the touch on to the video view.
			return false;
		}
	}
	/**
	 * True while the control bar is hidden.
	 */
	boolean functionLayoutFlag = true;

	/**
	 * 注册视频播放出错的监听
	 *
	 */
	class mOnErrorListener implements MediaPlayer.OnErrorListener{

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
	    	// The toast path runs only for a playing player with code 1, or code -38 with extra 0
	    	// while loading shows. Every error still hides the frame and mini button and sets
	    	// playerError.
	    	if (mp != null && mp.isPlaying()
	    			&& (MEDIA_ERROR_UNKNOWN == what || -38 == what && extra == 0 && backFlag)) {
	    		btnPlayer.setEnabled(true);
	    		skbProgress.setEnabled(true);
	    		notCanPlayer();
	    		hideLoding();
	    	}
			videoFrame.setVisibility(View.GONE);
			btnMiniPlay.setVisibility(View.GONE);
			playerError = true;
			return false;
		}
		
	}
	
	/**
	 * 提示无法播放的提示.
	 */
	private void notCanPlayer() {
		// Silent while the user is leaving through back.
		if (isBackTrigger) {
			SingleToast.show(this,R.string.not_play,Toast.LENGTH_SHORT);
		}
	}
	
    /**
     * 通过反射暂停网页播放器
     */
    private void webPlayerBack() {
        try {
            // Calls WebView.onPause through reflection. Any reflection failure is printed and
            // otherwise ignored.
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(web_player, (Object[])null);
       } catch(IllegalAccessException e){
           e.printStackTrace();
       } catch (IllegalArgumentException e) {
           e.printStackTrace();
       } catch (InvocationTargetException e) {
        e.printStackTrace();
       } catch (NoSuchMethodException e) {
        e.printStackTrace();
       } catch (ClassNotFoundException e) {
        e.printStackTrace();
       }

    }
    
    private void setResultTimes(){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("position", pubPosition);
			if(videoView.getCurrentPosition()>0)
				bundle.putInt("seconds", videoView.getCurrentPosition());
			intent.putExtras(bundle);
			// The caller receives the list position and the current playback position in
			// milliseconds, and "seconds" is omitted when the position is 0.
			setResult(REFRESH_TYPE_PALY_TIME, intent);
    }
    
    /**
	 * 监听返回键返回视图界面
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pauses both players, reports the position and finishes. The key is still passed to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBackTrigger = false;
			videoView.pause();
			webPlayerBack();//webplayer on pause
			setResultTimes();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    
    private void requestWeikeInfo(final String microId, final int methodType) {
		// A task still running from an earlier call is cancelled, so only the latest request feeds
		// initWeiKeInfo.
		if(requestWeikeInfoTask != null && requestWeikeInfoTask.getStatus() == AsyncTask.Status.RUNNING){
    		requestWeikeInfoTask.cancel(true);
    	}
    	
    	requestWeikeInfoTask = new BaseTask<Void, WeiKeDTO>() {
			@Override
			protected WeiKeDTO doInBackground(Void... params) {
				WeiKeDTO data = null;
				try {
					String json ;
					if(methodType==0)
						json = service.loadMicroInfo(getApplicationContext(), microId);
					else
						json = service.loadCourseMicroInfo(getApplicationContext(), microId);
					data = new Gson().fromJson(json, WeiKeDTO.class);
				} catch (Exception e) {
					// On failure, data stays null and the error goes through publishProgress. A
					// null result then shows the network-error toast in onSucess.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
    	};
    	
    	requestWeikeInfoTask.setTaskListener(new BaseTask.TaskListener<WeiKeDTO>() {
			@Override
			public void onSucess(WeiKeDTO result) {
				if (result != null) {
					initWeiKeInfo(result);
				} else {
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
    	// Registered with TaskManager so onDestroy's cancelAll stops it.
    	TaskManager.getInstance().addObserver(requestWeikeInfoTask);
    	requestWeikeInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void statisticsWeikeTimes(final String id) {
    	if(statisticsWeikeTimesTask != null && statisticsWeikeTimesTask.getStatus() == AsyncTask.Status.RUNNING){
    		statisticsWeikeTimesTask.cancel(true);
    	}
    	statisticsWeikeTimesTask = new BaseTask<Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean data = true;
				try {
					String moduleType = null;
					// Module type: flags 0 and 3 send "course_video", 1 sends "global_micro", and
					// others send the intent's moduleType, which may be null.
					if(0==weiKeFlag||FROM_CLASS_APP_VIEW==weiKeFlag)
						 moduleType ="course_video";
					else if(1==weiKeFlag) moduleType ="global_micro";
					else if(weikeModuleType!=null) moduleType = weikeModuleType;
					service.statisWeikeTimes(getApplicationContext(), id, moduleType);
					// For flag 0, the current DTO with its raised click count is broadcast as what
					// 1024 to MsgObservable observers.
					if (weiKeFlag == 0) {
						Message msg = new Message();
						msg.obj = weiKeDTO;
						msg.what = 1024;
						MsgObservable.getInstance().notifyMsgObservers(msg);//数据监听 通知UI主界面更新视图
					} 
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
    	};
    	TaskManager.getInstance().addObserver(statisticsWeikeTimesTask);
    	statisticsWeikeTimesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void saveVideoPlayHistory(final int seconds) {
    	if(saveVideoPlayHistoryTask != null && saveVideoPlayHistoryTask.getStatus() == AsyncTask.Status.RUNNING){
    		saveVideoPlayHistoryTask.cancel(true);
    	}
    	saveVideoPlayHistoryTask = new BaseTask<Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					// The position arrives in milliseconds, so 95400 is sent as 95. Once a web
					// page has started, elapsed wall time is used instead: 120500 ms since
					// webStart sends 120.
					int duration = seconds/1000;
					if(webStart>0)
						duration = (int) ((System.currentTimeMillis()-webStart)/1000 );
					String json = service.saveVideoPlayHistory(mContext, uuid, microId, duration);

					if(json!=null){
						JSONObject j = new JSONObject(json);
						// The result only reflects the response's "success" field and no listener
						// is attached.
						result = j.optBoolean("success");
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return result;
			}
    	};
    	saveVideoPlayHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void requestYoyaUrl(final String id){
		if(requestYoyaUrlTask != null && requestYoyaUrlTask.getStatus() == AsyncTask.Status.RUNNING){
    		requestYoyaUrlTask.cancel(true);
    	}
    	
    	requestYoyaUrlTask = new BaseTask<Void, YoyaUrl>() {
			@Override
			protected YoyaUrl doInBackground(Void... params) {
				YoyaUrl data = null;
				try {
					String json = service.getYoyaUri(id);
					data = new Gson().fromJson(json, YoyaUrl.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
    	};
    	
    	requestYoyaUrlTask.setTaskListener(new BaseTask.TaskListener<YoyaUrl>() {
			@Override
			public void onSucess(YoyaUrl result) {
				// On success the returned address is loaded in the web player. Otherwise the
				// server message is shown if present, or else the network-error toast.
				if (result != null && result.isSuccess()) {
					preparedWebPlayer(result.url);
				} else {
					if(result != null && !StringUtils.isEmpty(result.getMsg())){
						FoxToast.showException(getApplicationContext(), result.getMsg(), 0);
					}else
						FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
    	TaskManager.getInstance().addObserver(requestYoyaUrlTask);
    	requestYoyaUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
