/*
 * Shows one micro-lesson and plays it in one of three ways, chosen from its suffix: a native video
 * player for ordinary media, or a WebView for a "link" lesson or for a "yoya" lesson whose page
 * address is first fetched from the server. onCreate either takes the lesson from the intent
 * extras or fetches it by id. Both routes end in initWeiKeInfo, which builds a three-page
 * ViewPager (details, related, comments), reports a view and starts playback. Each network call
 * runs in a background task that first cancels a still-running task of the same kind. The info,
 * count and yoya tasks are also registered with TaskManager, so onDestroy can cancel them
 * together. Play history is saved when playback starts and again in onDestroy, except for yoya
 * lessons; the back key and the header back icon both set a result holding the list position
 * before finishing.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SingleToast;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayer;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayerStandard;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.lidroid.xutils.util.LogUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An Activity, despite its name; it is itself the click listener for the three tab labels.
 */
public class WeikeContainFragment extends BaseActivity implements View.OnClickListener {

	private List<Fragment> fragments;
	private Fragment weiKeDetailsFragment;
	private Fragment weiKeCommentFragment;
	private Fragment weiKeAboutFragment;
	private TextView tv_details;
	private TextView tv_comment;
	private TextView tv_about;
	private FleafVideoPlayerStandard video_player;

	private ViewPager viewPager;
	private HeaderView headerView;
	private Resources resources;

	/**
	 * With a MicroId extra, this mode fetches the lesson through loadCourseMicroInfo, and the view
	 * count reports it as "course_video".
	 */
	public static final int FROM_CLASS_APP_VIEW = 3;

	/**
	 * With a MicroId extra, this mode fetches the lesson through loadMicroInfo (methodType 0).
	 */
	private static final int FROM_EXAMMESSAGE_VIEW = 2;
	/**
	 * 默认值,0,填充的是问卷,消息页面或者微课App的资源模块传来的数据
	 */
	private int weiKeFlag;

	private WeiKeDTO weiKeDTO;
	private String microId;
	private int seconds;

	private boolean backFlag = true;
	/**
	 * 文件来自别的地方，需要请求接口接收谁获取具体的微课信息
	 */
	private BaseTask<Void, WeiKeDTO> requestWeikeInfoTask;

	private BaseTask<Void, Boolean> statisticsWeikeTimesTask;
	private BaseTask<Void, Boolean> saveVideoPlayHistoryTask;
	private BaseTask<Void, YoyaUrl> requestYoyaUrlTask;

	private String suffix;
	private String filepath;

	private ClassRoomApiImpl service;
	private AppContext appContext;
	private RelativeLayout web_player_layout;
	private WebView web_player;
	private RelativeLayout video_player_layout;

	public static final int REFRESH_TYPE_PALY_TIME = 8;

	private int currentPosition;
	private String resourceName;
	private String resourceId;
	private int pubPosition;

	private static int playCache = 0;
	private boolean playerError = false;
	/**
	 * Cleared by the back key and the header back icon, so notCanPlayer shows no toast while the
	 * screen is closing.
	 */
	private boolean isBackTrigger = true;
	/**
	 * When true, initViewPager opens the related page (index 1) instead of the details page.
	 */
	private boolean fromSelf = false;
	private ArrayList<WeiKeDTO> weiKeDTOList;
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private String weikeModuleType;

	SensorManager sensorManager;
	FleafVideoPlayer.JCAutoFullscreenListener listener;
	/**
	 * Generated once per screen and sent with every play-history save, so all saves from this
	 * screen share one id.
	 */
	private String uuid = StringUtils.getUUID();

	/**
	 * Controls whether play history is saved: TYPE_YOYA skips the saves in preparedWebPlayer and
	 * onDestroy.
	 */
	private int videoType = TYPE_MEDIA;
	/**
	 * Zero until a web page starts loading; once set, saveVideoPlayHistory reports the wall-clock
	 * seconds since then instead of its argument.
	 */
	private long webStart;
	private static final int TYPE_MEDIA = 0;//普通微课
	private static final int TYPE_YOYA = 1;//悠悠微课
	private static final int TYPE_WEB = 2;//网页微课

	private String url;

	private ImageView headerBack;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weike_contain_fragment);
		findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		listener = new FleafVideoPlayer.JCAutoFullscreenListener();
		appContext = (AppContext) getApplication();
		resources = getApplicationContext().getResources();

		initHeaderview(savedInstanceState);
		initView();
		service = new ClassRoomApiImpl();
		httpUtils = (HttpUtils) BeanFactoryProxy
				.getBean("httpUtils");
		bitmapManager = appContext.getBitmapManager();

		// The launching intent must carry extras, because they are read without a null check.
		Bundle b = getIntent().getExtras();
		weiKeFlag = b.getInt("PubWeiKe"); // 获取值表示进入的模式
		microId = b.getString("MicroId");

		seconds = b.getInt("seconds");
		fromSelf = b.getBoolean("fromSelf");//课堂默认为 false ，如果true ,则为点击界面上微课播放进入
		weikeModuleType = b.getString("moduleType");
		// Example: PubWeiKe 2 with a MicroId uses loadMicroInfo, and 3 with a MicroId uses
		// loadCourseMicroInfo. Any other flag, or a null MicroId, takes the parcelled WeiKeDTO,
		// which must then be present.
		if (weiKeFlag == FROM_EXAMMESSAGE_VIEW && microId != null) {
			requestWeikeInfo(microId, 0);
		} else if (weiKeFlag == FROM_CLASS_APP_VIEW && microId != null) {
			requestWeikeInfo(microId, 1);
		} else {
			//从APP进入播放，微课app,问卷，消息传过来
			weiKeDTOList = b.getParcelableArrayList("WeiKeDTODatas");
			weiKeDTO = b.getParcelable("WeiKeDTO");
			pubPosition = b.getInt("Position");
			suffix = weiKeDTO.getSuffix();
			// A link with an empty file path is fetched again by its id through the course
			// endpoint, so that the fetched copy can supply the address.
			if (suffix != null && "link".equals(suffix)) { // 表示为链接
				if (StringUtils.isEmpty(weiKeDTO.getFilepath())) {
					requestWeikeInfo(weiKeDTO.getId(), 1);
				} else {
					initWeiKeInfo(weiKeDTO);
				}
			} else {
				initWeiKeInfo(weiKeDTO);
			}
		}
	}

	/**
	 * Common end point for the intent route, the fetch route and a lesson picked from the related
	 * page. Pages are built before the player is chosen, so they exist even when playback cannot
	 * start.
	 */
	private void initWeiKeInfo(WeiKeDTO weiKe) {
		weiKeDTO = weiKe;
		initViewPager(weiKe);
		headerView.setTitle(weiKe.getResourceName());
		suffix = weiKe.getSuffix();
		filepath = weiKe.getFilepath();
		resourceName = weiKe.getResourceName();
		resourceId = weiKe.getResourceId();

		ContactItem host = appContext.getHost();
		// The view is reported only when the user is not a teacher, or is a teacher who did not
		// upload this lesson. This is the same test initViewPager uses before raising the local
		// click count.
		if(!host.isTeacher() || !host.getId().equals(weiKe.getUid()))
		statisticsWeikeTimes(weiKe.getId());

		if (suffix != null && "link".equals(suffix)) {
			web_player_layout.setVisibility(View.VISIBLE);
			video_player_layout.setVisibility(View.GONE);
			videoType = TYPE_WEB;
			if (filepath != null) {//链接播放
				preparedWebPlayer(filepath);
			} else {
				notCanPlayer();
			}
		} else if (suffix != null && "yoya".equals(suffix)) {
			String id = weiKeDTO.getId();

			// In mode 1, a non-empty resource module id replaces the lesson id when asking for the
			// yoya address.
			if (weiKeFlag == 1 && !StringUtils.isEmpty(weiKeDTO.getResourceModuleId())) {
				id = weiKeDTO.getResourceModuleId();
			}
			web_player_layout.setVisibility(View.VISIBLE);
			video_player_layout.setVisibility(View.GONE);
			videoType = TYPE_YOYA;
			requestYoyaUrl(id);
		} else {
			web_player_layout.setVisibility(View.GONE);
			video_player_layout.setVisibility(View.VISIBLE);
			url = weiKe.getPlayUrl();
			//普通视频
			videoType = TYPE_MEDIA;
			// An empty play URL only shows a toast, so neither playback nor a history save
			// happens.
			if(StringUtils.isEmpty(url)) {
				SingleToast.show(this, R.string.not_play_def, 0);
			}else {
				// A start record with zero seconds; onDestroy later saves again with the player
				// position.
				saveVideoPlayHistory(0);
				video_player.autoSetupAndPlay(url, "这是标题");
			}
		}
	}

	/**
	 * Enables JavaScript, file access, wide viewport and plugins, then loads the address in the
	 * visible WebView.
	 */
	private void preparedWebPlayer(String url) {
		WebSettings setting = web_player.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setAllowFileAccess(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setPluginState(WebSettings.PluginState.ON);//支持插件
		web_player.setVisibility(View.VISIBLE);
		web_player.setWebChromeClient(new WebChromeClient());
		web_player.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Yoya lessons skip this start record, as they also skip the save in onDestroy.
		if (videoType != TYPE_YOYA) {
			saveVideoPlayHistory(0);
		}
		web_player.loadUrl(url);

		// Loading each requested URL in the same view and returning true keeps all navigation
		// inside this WebView.
		web_player.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// From here on, every play-history save measures the time elapsed since this moment.
		webStart = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The value is divided by 1000 in saveVideoPlayHistory, so a reading of 90000 is sent as
		// 90 unless webStart is set.
		seconds = video_player.getCurrentSeconds();
		if (videoType != TYPE_YOYA) {
			saveVideoPlayHistory(seconds);
		}
		TaskManager.getInstance().cancelAll();

		// The WebView is detached from its parent and emptied before destroy(), and the field is
		// then nulled so it cannot be reused.
		if (web_player != null) {
			web_player.stopLoading();

			ViewParent viewParent = web_player.getParent();
			if (viewParent != null && viewParent instanceof ViewGroup) {
				ViewGroup vpGroup = (ViewGroup) viewParent;
				vpGroup.removeView(web_player);
			}
			web_player.removeAllViews();
			web_player.destroy();
			web_player = null;
		}
	}

	@Override
	protected void onPause() {
		// Stops all videos, removes the accelerometer listener that onResume registered, and
		// pauses the WebView.
		super.onPause();
		LogUtils.d("【onPause()...】");
		FleafVideoPlayerStandard.releaseAllVideos();
		sensorManager.unregisterListener(listener);
		webPlayerBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The accelerometer feeds the player's auto-fullscreen listener; onPause removes this
		// registration.
		Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void initView() {
		video_player = (FleafVideoPlayerStandard) findViewById(R.id.video_player);
		viewPager = (ViewPager) findViewById(R.id.vpager_fragment_content);
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_about = (TextView) findViewById(R.id.tv_about);
		web_player_layout = (RelativeLayout) findViewById(R.id.web_player_layout);
		web_player = (WebView) findViewById(R.id.web_player);
		video_player_layout = (RelativeLayout) findViewById(R.id.video_player_layout);
		tv_details.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_about.setOnClickListener(this);

	}

	/**
	 * The back icon clears isBackTrigger and sets the position result before finishing, like the
	 * back key.
	 */
	private void initHeaderview(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		// resourceName is still null here; initWeiKeInfo sets the real title later.
		headerView.setTitle(this.resourceName);

		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isBackTrigger = false;
				setResultTimes();
				WeikeContainFragment.this.finish();
			}
		});
	}

	/**
	 * Bumps the local click count, then builds the pages. Example: empty clicks becomes "0",
	 * parses to 0 and is stored as "1" for a viewer who is not the uploading teacher.
	 */
	private void initViewPager(WeiKeDTO wk) {

		if (StringUtils.isEmpty(weiKeDTO.getClicks())) {
			weiKeDTO.setClicks("0");
		}

		ContactItem host = appContext.getHost();

		// Long.parseLong throws NumberFormatException if the stored count is not plain digits.
		long clicks = Long.parseLong(weiKeDTO.getClicks());

		// 非本人上传的老师用户自增
		if(!host.isTeacher() || !host.getId().equals(wk.getUid())) {
			clicks ++;
		}

		weiKeDTO.setClicks(""+clicks);
		if(weiKeDTOList != null) {
			// indexOf uses equals, so the list entry is updated only if it equals the current
			// lesson object.
			int index = weiKeDTOList.indexOf(weiKeDTO);
			if(-1 != index) {
				WeiKeDTO dto = weiKeDTOList.get(index);
				dto.setClicks(""+clicks);
			}

		}

		// The three fragments are created once and reused on later calls; only the list and
		// adapter are rebuilt each time.
		fragments = new ArrayList<Fragment>();
		if (weiKeDetailsFragment == null) {
			weiKeDetailsFragment = WeiKeDetailsFragment.newInstance(wk,
					weiKeFlag);

		}
		if (weiKeAboutFragment == null) {
			weiKeAboutFragment = WeiKeAboutFragment.newInstance(weiKeDTOList, weiKeDTO, weiKeFlag);
		}

		if (weiKeCommentFragment == null) {
			weiKeCommentFragment = WeiKeCommentFragment.newInstance(wk,
					weiKeFlag);
		}
		((WeiKeAboutFragment) weiKeAboutFragment)

				.setTrans(new WeiKeAboutFragment.transUrl() {

					// Picking a related lesson replaces the current lesson and mode and restarts
					// playback through initWeiKeInfo. fromSelf keeps the pager on the related
					// page, and the existing details and comment fragments are refreshed instead
					// of recreated.
					@Override
					public void onTransUrl(String url, WeiKeDTO dto, int flag) {
						weiKeDTO = dto;
						microId = dto.getId();

						weiKeFlag = flag;
						fromSelf = true;//相成点击微课列表项进入
						initWeiKeInfo(weiKeDTO);
						((WeiKeDetailsFragment) weiKeDetailsFragment).refresData(weiKeDTO);
						((WeiKeCommentFragment) weiKeCommentFragment).refreshData(weiKeDTO, flag);
					}
				});
		// This order fixes page indexes 0, 1 and 2, which onClick and onPageSelected rely on.
		fragments.add(weiKeDetailsFragment);
		fragments.add(weiKeAboutFragment);
		fragments.add(weiKeCommentFragment);
		viewPager.setAdapter(new VpagerFragmentAdapter(getSupportFragmentManager(),
				fragments));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		if(fromSelf) {
			viewPager.setCurrentItem(1);
		}else {
			viewPager.setCurrentItem(0);
		}


	}

	@Override
	public void onClick(View v) {
		// Each tab label jumps to its page, in the order the fragments were added.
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
                setResultTimes();
                finish();
                break;
        }
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected page's label takes the header colour and the other two turn black.
			switch (arg0) {
				case 0:
					tv_details.setTextColor(resources
							.getColor(R.color.view_header_bg_color));
					tv_about.setTextColor(resources.getColor(R.color.black));
					tv_comment.setTextColor(resources.getColor(R.color.black));
					break;
				case 1:
					tv_details.setTextColor(resources.getColor(R.color.black));
					tv_about.setTextColor(resources
							.getColor(R.color.view_header_bg_color));
					tv_comment.setTextColor(resources.getColor(R.color.black));
					break;
				case 2:
					tv_details.setTextColor(resources.getColor(R.color.black));
					tv_about.setTextColor(resources.getColor(R.color.black));
					tv_comment.setTextColor(resources
							.getColor(R.color.view_header_bg_color));
					break;
			}

		}
	}

	/**
	 * Shows the cannot-play toast only if the user is not already leaving.
	 */
	private void notCanPlayer() {

		if (isBackTrigger) {
			SingleToast.show(this, R.string.not_play, 0);
		}

	}

	/**
	 * Calls WebView.onPause through reflection; any reflective failure is printed and ignored.
	 */
	private void webPlayerBack() {
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause").invoke(web_player, (Object[]) null);
		} catch (IllegalAccessException e) {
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


	/**
	 * Returns REFRESH_TYPE_PALY_TIME with the list position taken from the intent, so the caller
	 * knows which row to refresh.
	 */
	private void setResultTimes() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("position", pubPosition);
		intent.putExtras(b);
		setResult(REFRESH_TYPE_PALY_TIME, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBackTrigger = false;
			webPlayerBack();
			setResultTimes();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 微课info
	 *
	 * @param microId
	 */
	private void requestWeikeInfo(final String microId, final int methodType) {
		if (requestWeikeInfoTask != null
				&& requestWeikeInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestWeikeInfoTask.cancel(true);
		}
		requestWeikeInfoTask = new BaseTask<Void, WeiKeDTO>() {
			@Override
			protected WeiKeDTO doInBackground(Void... params) {
				WeiKeDTO data = null;
				try {
					String json = null;
					if (methodType == 0) {
						json = service.loadMicroInfo(
								getApplicationContext(), microId);
					} else {
						json = service.loadCourseMicroInfo(
								getApplicationContext(), microId);
					}
					// Gson returns null for null input, and onSucess then treats that as a network
					// error.
					data = new Gson().fromJson(json, WeiKeDTO.class);
				} catch (Exception e) {
					// Errors are sent through publishProgress wrapped as AlbumConnectException
					// rather than thrown, and the task still returns its result.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestWeikeInfoTask
				.setTaskListener(new BaseTask.TaskListener<WeiKeDTO>() {
					@Override
					public void onSucess(WeiKeDTO result) {
						if (result != null) {
							initWeiKeInfo(result);
						} else {
							FoxToast.showException(getApplicationContext(),
									R.string.ex_network_error, 0);
						}
					}

					@Override
					public void onFailed(AlbumConnectException exception) {
						FoxToast.showException(getApplicationContext(),
								R.string.ex_network_error, 0);
					}
				});
		TaskManager.getInstance().addObserver(requestWeikeInfoTask);
		requestWeikeInfoTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//统计次数
	private void statisticsWeikeTimes(final String id) {
		// Reports one view without a listener, and always returns true, even after an error.
		if (statisticsWeikeTimesTask != null
				&& statisticsWeikeTimesTask.getStatus() == AsyncTask.Status.RUNNING) {
			statisticsWeikeTimesTask.cancel(true);
		}
		statisticsWeikeTimesTask = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean data = true;
				try {
					String moduleType = null;
					// Example: flag 0 or 3 sends "course_video" and flag 1 sends "global_micro".
					// Any other flag uses the intent's moduleType, which may be null.
					if (weiKeFlag == 0 || FROM_CLASS_APP_VIEW == weiKeFlag) {
						moduleType = "course_video";
					} else if (1 == weiKeFlag) {
						moduleType = "global_micro";
					} else if (weikeModuleType != null) {
						moduleType = weikeModuleType;
					}

					service.statisWeikeTimes(getApplicationContext(), id, moduleType);
					//通知微课App
					if(weiKeFlag == 0){
						Message msg = new Message();
						msg.obj = weiKeDTO;
						msg.what = 1024;
						MsgObservable.getInstance().notifyMsgObservers(msg);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};

		TaskManager.getInstance().addObserver(statisticsWeikeTimesTask);
		statisticsWeikeTimesTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Sends the uuid, the microId field and a duration in seconds, and returns the server's
	 * "success" flag. Its result is not observed here.
	 */
	private void saveVideoPlayHistory(final int seconds) {
		if (saveVideoPlayHistoryTask != null
				&& saveVideoPlayHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
			saveVideoPlayHistoryTask.cancel(true);
		}
		saveVideoPlayHistoryTask = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					int s = seconds/1000;
					// Example: if the web page started 45 s ago, 45 is sent whatever seconds was
					// passed.
					if (webStart > 0l) {
						s = (int) ((System.currentTimeMillis() - webStart) / 1000);
					}
					String s1 = service.saveVideoPlayHistory(mContext, uuid, microId, s);
					if (s1 != null) {
						JSONObject jo = new JSONObject(s1);
						return jo.optBoolean("success");
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return result;
			}
		};
		saveVideoPlayHistoryTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * On success the returned address is loaded in the WebView. Otherwise the server's message is
	 * shown if present, or a generic network-error toast.
	 */
	private void requestYoyaUrl(final String id) {
		if (requestYoyaUrlTask != null
				&& requestYoyaUrlTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestYoyaUrlTask.cancel(true);
		}
		requestYoyaUrlTask = new BaseTask<Void, YoyaUrl>() {
			@Override
			protected YoyaUrl doInBackground(Void... params) {
				YoyaUrl data = null;
				try {
					String s1 = service.getYoyaUri(id);
					data = new Gson().fromJson(s1, YoyaUrl.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};

		requestYoyaUrlTask.setTaskListener(new BaseTask.TaskListener<YoyaUrl>() {
			@Override
			public void onSucess(YoyaUrl result) {

				if (result != null && result.isSuccess()) {
					preparedWebPlayer(result.url);
				} else if (result != null && !StringUtils.isEmpty(result.getMsg())) {
					FoxToast.showException(getApplicationContext(),
							result.getMsg(), 0);
				} else {
					FoxToast.showException(getApplicationContext(),
							R.string.ex_network_error, 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(),
						R.string.ex_network_error, 0);
			}
		});

		TaskManager.getInstance().addObserver(requestYoyaUrlTask);
		requestYoyaUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Gson fills url along with the success and message fields inherited from MsgResult.
	 */
	private class YoyaUrl extends MsgResult {
		String url;
	}
}
