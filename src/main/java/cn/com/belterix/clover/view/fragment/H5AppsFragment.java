/*
 * Shows the user's app launcher as a grid and opens the screen, web page or external app behind
 * each tile. The tile list is built from fixed default entries plus server-supplied apps. It is
 * drawn first from a per-user disk cache and then replaced by a background fetch that also records
 * the server hosts. Tapping a tile branches on the app's terminal type and id. External apps that
 * are not installed can be downloaded through the RemoteManager queue under model id 7. A
 * registered observer and a weak-reference handler carry download progress back to the grid and
 * start installation once a download completes.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ClassAppAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.calendar.MonthFragment;
import cn.com.belterix.clover.calendar.WeekFragment;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.AnnouncementMainActivity;
import cn.com.belterix.clover.view.AppStoreActivity;
import cn.com.belterix.clover.view.ChannelActivity;
import cn.com.belterix.clover.view.DiscoverActivityActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.HomeWorkListActivity;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.OnlineDiskActivity;
import cn.com.belterix.clover.view.ParentCourseActivity;
import cn.com.belterix.clover.view.RssListView;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.courseelective.CourseElectiveGuideActivity;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.xiaona.BookListFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.CaptureActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.tools.CacheUtils;
import com.tools.FileUtils;
import com.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class H5AppsFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    
	/**
	 * Type value marking an app as district-level. Such apps get the district host instead of the
	 * school host, and some screens get an "isCloud" or "isDistrict" flag.
	 */
	private static final String CLOUD_APP = "cloud";
	
	/**
	 * Terminal-type values from the server that choose the branch in onItemClick. Default entries
	 * built by createApp have no terminal type, so they fall to the final branch.
	 */
	private static final String APP_TERMINAL_TYPE_H5 = "h5";
	private static final String APP_TERMINAL_TYPE_NATIVE = "android";
	private BaseActivity mainActivity;
	
	private GridView mGrid;
    private ClassAppAdapter mGridAdapter;
    private List<ClassApp> appItems = new ArrayList<ClassApp>();
    
    private AppContext appContext;
    private BaseTask<Void, H5AppResult> mAppTask;
    private CacheUtils cacheUtils;
    private SettingManager setting;
    private ContactItem contact;
    /**
     * Cache key for the server app list, made per user in onCreate by appending the host's id.
     * Different accounts on one device therefore never read each other's cached apps.
     */
    private String APP_CACHE_NAME = "";
    /**
     * Built once in onCreate from the host's app keys and role. Every later grid rebuild starts
     * from this list, so role or key changes only show after the fragment is recreated.
     */
    private ArrayList<ClassApp> defaultList = new ArrayList<ClassApp>();
    /**
     * Kept in a field so the handler can hide it when a download reaches 100 while it is still
     * open.
     */
    private FoxConfirmDialog cancleDilaog;
    private XmppMsgController msgController;
    /**
     * Set only by a successful app fetch and null before then. onItemClick copies one of them into
     * Constants.leXueHost for native apps, and the course-selection entry copies schoolXkHost into
     * Constants.xkHost.
     */
    public static String schoolhost;
    public static String districthost; 
    public static String schoolJwHost; 
    public static String schoolXkHost;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mainActivity = (BaseActivity)getActivity();
    	appContext = AppContext.getInstance();
    	// Reads the host id before contact is assigned on the next line, so the key depends only
    	// on AppContext.
    	APP_CACHE_NAME = "app_cache" + AppContext.getInstance().getHost().getId();
    	contact = appContext.getHost();
    	setting = appContext.getSettingManager();
    	cacheUtils = appContext.getCacheUtils();
    	// Paired with the deregistration in onDestroy, so progress callbacks are only received
    	// while the fragment exists.
    	appContext.getRemoteManager().registerRemoteObserver(observer);
    	defaultList.addAll(loadDefaultApp());
    	msgController = XmppMsgController.Factory.create(1);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	appContext.getRemoteManager().deregisterRemoteObserver(observer);
    }
    
    /**
     * Each native feature gets a default tile only when its key is absent from
     * appContext.getApps(). This keeps a feature from appearing twice when the server already
     * supplies it. Role checks narrow this further. For example, a parent whose key set lacks
     * "zuoye" gets the homework tile "1000", while a teacher never gets it.
     */
    private ArrayList<ClassApp> loadDefaultApp() {
    	ArrayList<ClassApp> defaultList = new ArrayList<ClassApp>();
    	
    	if (!appContext.getApps().contains("zuoye")){
    		if(contact.isParent()){
    			defaultList.add(createApp(appContext.getString(R.string.appliction_homework),"1000", R.drawable.ic_homework));
    		}
    	}
    	
    	// The parent course tile needs both "ceyan" and "weike" to be absent from the key set.
    	if (!appContext.getApps().contains("ceyan")){
    		if (!appContext.getApps().contains("weike")){
    			if(contact.isParent()){
    				defaultList.add(createApp(appContext.getString(R.string.header_course_student),"1027", R.drawable.ic_course));
    			}
    		}
    	}
    	
    	if (!appContext.getApps().contains("weike")){
    		defaultList.add(createApp(appContext.getString(R.string.view_weike_title),"10012", R.drawable.ic_weik));
    	}
    	if (!appContext.getApps().contains("huodong")){
    		defaultList.add(createApp(appContext.getString(R.string.view_action_title),"1026", R.drawable.ic_activity));
    	}
    	if (Constants.SCHOOL_TYPE.equals(CustomVersion.HUAYANGSHIYAN)) {
    		defaultList.add(createApp(appContext.getString(R.string.chaoxing),"1015", R.drawable.ic_chaoxing));
		}
    	// The report tile and the three voice tiles below are always added, whatever the key set
    	// or role.
    	defaultList.add(createApp(appContext.getString(R.string.school_Report),"1022", R.drawable.ic_school_report));
    	if (!appContext.getApps().contains("kebiao")){
    		defaultList.add(createApp(appContext.getString(R.string.time_table),"1009", R.drawable.ic_table));
    	}
    	if(!appContext.getHost().isTeacher()){
    		defaultList.add(createApp(appContext.getString(R.string.Growth_record),"1021", R.drawable.ic_growth_record));
    	}
    	if(!appContext.getApps().contains("xiaoyuanzixun")){
    		defaultList.add(createApp(appContext.getString(R.string.application_rss),"1004", R.drawable.ic_rss));
    	}
    	// Teacher channel: the key must be absent, the role must be neither parent nor student,
    	// and the build must not be MMJY. The parent channel below only excludes students.
    	if (!appContext.getApps().contains("jiaoshipindao") && !"parent".equals(appContext.getHostRole()) && !"student".equals(appContext.getHostRole()) && Constants.SCHOOL_TYPE != CustomVersion.MMJY){
    		defaultList.add(createApp(appContext.getString(R.string.channel_teacher_title),"1007", R.drawable.ic_teacher_channel));
    	}
    	if (!appContext.getApps().contains("jiazhangpindao") && !"student".equals(appContext.getHostRole()) && Constants.SCHOOL_TYPE != CustomVersion.MMJY){
    		defaultList.add(createApp(appContext.getString(R.string.channel_parent_title),"1008", R.drawable.ic_parent_channel));
    	}
    	
    	//语音合成
		defaultList.add(createApp(appContext.getString(R.string.iflytek_zao_wan_ting),"1023", R.drawable.ic_iflytek_zao_wan_ting));//讯飞听伴
		defaultList.add(createApp(appContext.getString(R.string.iflytek_chiness_stroke),"1024", R.drawable.ic_iflytek_chiness_stroke));//语音写字板
		defaultList.add(createApp(appContext.getString(R.string.iflytek_composition),"1025", R.drawable.ic_iflytek_composition));//语音作文
		
    	return defaultList;
    }
    
    private ClassApp createTempTestApp(String name, String id, String type, int resId, String appProperty) {
    	ClassApp app = new ClassApp();
    	app.setName(name);
    	app.setId(id);
    	app.setType(type);
    	app.setResId(resId);
    	app.setAppProperty(appProperty);
    	app.setAppTerminalType(APP_TERMINAL_TYPE_NATIVE);
    	return app;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the app view is the current view type. When it does, the cached list
		// renders immediately and the network fetch then overwrites it.
		if (appContext.currViewType == ViewType.APP){
			loadCacheApps();
			loadApps();
		}
	}

    /**
     * The tile order is defaults, cached server apps, then the optional store tile, padded with
     * blank ClassApp objects. The padding loop re-reads size on every pass and stops once the
     * count is a multiple of 4. For example, with 9 tiles: 9%4=1 adds one (10), then 10%4=2 adds
     * one (11), then 11%4=3 adds one (12), then 12%4=0 stops.
     */
    private void loadCacheApps() {
        ArrayList<ClassApp> list = new ArrayList<ClassApp>();
        
        list.addAll(defaultList);
        
        List<ClassApp> cacheApps = (ArrayList<ClassApp>) cacheUtils.readObject(APP_CACHE_NAME);
        if (!CollectionUtils.isEmpty(cacheApps)) {
        	list.addAll(cacheApps);
        }
        ClassApp appStore = createAppStoreIfNeed();
        if (appStore != null) {
        	list.add(appStore);
        }
        for (int i = 0; i < list.size() % 4; i++) {
            list.add(new ClassApp());
        }
        
        // appItems is filled in place rather than replaced, because the badge controller in
        // onCreateView and the adapter hold this same list instance.
        appItems.clear();
        appItems.addAll(list);
        // mGridAdapter exists only after onCreateView, which runs before onResume calls this.
        mGridAdapter.setList(appItems);
    }
    
	private void loadApps() {
		// Only a running task is cancelled before a new one starts, so repeated resumes do not
		// leave two fetches racing to fill the grid.
		if (mAppTask != null && mAppTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAppTask.cancel(true);
		}
		
		mAppTask = new BaseTask<Void, H5AppResult>() {

		    @Override
		    protected H5AppResult doInBackground(Void... params) {
		        CourseApi service = new CourseApiImpl();

		        H5AppResult result = null;
		        
		        // Any network or parse exception is swallowed and yields a null result for the
		        // listener.
		        try {
		            String json = service.getApps();

		            result = new Gson().fromJson(json, new TypeToken<H5AppResult>() {
		            }.getType());
		        } catch (Exception e) {
		        }

		        return result;
		    }
		};

		mAppTask.setTaskListener(new BaseTask.TaskListener<H5AppResult>() {
		    @Override
			public void onSucess(H5AppResult data) {
		        Constants.leXueToken = "Bearer " + data.getToken();
		        schoolhost = "http://" + data.getSchoolhost() + "/lexueserver";
		        districthost = "http://" + data.getDistricthost() + "/cloudlexueserver";
		        schoolJwHost = "http://" + data.getSchoolhost() + "/jw";	
		        schoolXkHost = "http://" + data.getSchoolhost() + "/xk";

		        ArrayList<ClassApp> list = new ArrayList<ClassApp>();
		        list.addAll(defaultList);
		        ArrayList<ClassApp> result = data.getList();
		        
		        // A non-empty server list replaces the cache. An empty or null list deletes it, so
		        // the next cached render shows defaults only.
		        if (!CollectionUtils.isEmpty(result)) {
		        	list.addAll(result);
		        	cacheUtils.saveObject(result, APP_CACHE_NAME);
		        } else {
		        	cacheUtils.deleteCache(APP_CACHE_NAME);
		        }
		        
		        ClassApp appStore = createAppStoreIfNeed();
		        if(appStore != null) {
		        	list.add(appStore);
		        }
		        
		        // The same multiple-of-4 padding as in loadCacheApps keeps the grid's last row
		        // full.
		        for (int i = 0; i < list.size() % 4; i++) {
		            list.add(new ClassApp());
		        }
		        
		        appItems.clear();
		        appItems.addAll(list);
		        mGridAdapter.setList(appItems);
		    }

		    @Override
			public void onFailed(AlbumConnectException exception) {
		    }
		});

		mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.h5_apps, null);
    	initGridView(view);
    	HeaderView headerView = new HeaderView(view);
    	headerView.onCreate(null);
    	headerView.setTitle(R.string.widget_apps);
    	headerView.getRivBack().setVisibility(View.GONE);
    	
    	// 应用角标
    	msgController.attachData(appItems);
    	mGrid.setTag("tag2");
    	msgController.attachView(mGrid);
    	msgController.refresh();
    	
    	return view;
    }
    
    private void initGridView(View v) {
    	mGridAdapter = new ClassAppAdapter(getActivity());
        mGridAdapter.setBgResid(R.drawable.bg_h5_app_item);
        mGridAdapter.setImageSize(getResources().getDimensionPixelSize(R.dimen.chat_file_image_size));
        mGrid = (GridView) v.findViewById(R.id.view_application_apps_list);
        mGrid.setAdapter(mGridAdapter);
        mGrid.setOnItemClickListener(this);
    }
    
    /**
     * Returns the "-1" store tile only for cloud schools, and null otherwise, which callers must
     * check.
     */
    private ClassApp createAppStoreIfNeed() {
    	return setting.isCloudSchool() ? createApp(appContext.getString(R.string.opmore), "-1", R.drawable.ic_addapp) : null;
    }
    
    private ClassApp createApp(String appName, String id, int resId) {
    	ClassApp app = new ClassApp();
        app.setName(appName);
        app.setId(id);
        app.setResId(resId);
        return app;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ClassApp item = appItems.get(position);
        // Padding tiles have no id or name, so they skip tracking. They also match no branch below
        // and have no URL, so tapping one does nothing.
        if (item != null && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getName())) {
        	// Analytics failures are swallowed so that tracking never stops the app from opening.
        	try {
            	HashMap<String, String> props = new HashMap<String, String>();
            	String schoolName = appContext.getSettingManager().getString("key_school_name");
            	props.put("schoolName", schoolName);
            	props.put("app_name", item.getName());
            	FlowerCollector.onEvent(appContext, "event_app_click_mta", props);
        	} catch (Exception e) {
    			
        	}
        }
        
        // Native server apps are matched by fixed server ids. The leXueHost is set first so the
        // opened screen talks to the district host for "cloud" apps and the school host otherwise.
        if (APP_TERMINAL_TYPE_NATIVE.equals(item.getAppTerminalType())) {
        	if (CLOUD_APP.equals(item.getType())) {
        		Constants.leXueHost = districthost;
        	} else {
        		Constants.leXueHost = schoolhost;
        	}
        	
	    	if ("cc8df4a31af140fdb0168ba682faa67e".equals(item.getId()) || 
	    			"61c0ebcb685f45cd82f8d7c2bae86e50".equals(item.getId())) {// 课程表
	        	BaseFragment fragment = null;
	        	// The user's calendar setting chooses between a week view and a month view of the
	        	// timetable.
	        	if (setting.isWeekCalendar()) {
	            	fragment = new WeekFragment();
	            } else {
	            	fragment = new MonthFragment();
	            }
	        	UIhelper.addFragmentToStack(getActivity(), fragment);
	    	} else if ("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(item.getId()) || "00dd286646df4307977e728fb61cbe4f".equals(item.getId())) {//网盘
	    		Intent intent = new Intent();
				intent.setClass(getActivity(), OnlineDiskActivity.class);
				intent.putExtra("isCloud", CLOUD_APP.equals(item.getType()));
				startActivity(intent);
			} else if ("cf2a632f5a9e48088bb6419159ba1f60".equals(item.getId())) {//选课
    			Constants.xkHost = H5AppsFragment.schoolXkHost;
    			Intent intent = new Intent();
				intent.setClass(getActivity(), CourseElectiveGuideActivity.class);
				startActivity(intent);
    		} else if ("56bd366e279947a8aa2288f381a55b44".equals(item.getId())) {//扫一扫
    			Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				intent.putExtra("key_page_type", 1);
				startActivity(intent);
    		} else if ("3a388f0ed6c7456188866e4eedfe6fa8".equals(item.getId())) {//公告
    			Intent intent = new Intent();
				intent.setClass(getActivity(), AnnouncementMainActivity.class);
				intent.putExtra("isCloud", CLOUD_APP.equals(item.getType()));
				startActivity(intent);
    		} else if ("79977098440f4bf4bff9d0978efb522c".equals(item.getId())) {//报修
    			Intent intent = new Intent();
				intent.setClass(getActivity(), FleafWebView.class);
				intent.putExtra("key_url", "file:///android_asset/repair/index.html");
				startActivity(intent);
    		} else if("ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId()) || 
    				"9f24993a1401400f8302e857189b0b7d".equals(item.getId())) {//邮箱
    			Intent intent = new Intent(getActivity(), MailMainActivity.class);
				intent.putExtra("isDistrict", CLOUD_APP.equals(item.getType()));
				startActivity(intent);
    		}
        } else if (APP_TERMINAL_TYPE_H5.equals(item.getAppTerminalType())) {
        	if(!TextUtils.isEmpty(item.getUrl())) {
				UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false);
			}
        } else {
        	// Reached by default tiles, which have no terminal type, and by any other terminal
        	// type. Dispatch is by the local ids given in loadDefaultApp, and unmatched entries
        	// with a URL fall back to the web view.
        	if ("1009".equals(item.getId())) {// 课程表
        		Intent intent = new Intent();
				intent.setClass(getActivity(), NewTimeTableView.class);
				startActivity(intent);
        	} else if("1002".equals(item.getId())) {// 图书角
        		BookListFragment fragment = new BookListFragment();
			    UIhelper.addFragmentToStack(getActivity(), fragment);
			} else if ("1022".equals(item.getId())) { //成绩报告
				ExamResultsFragment f = new ExamResultsFragment();
				f.setTarget(this);
				UIhelper.toAddFragmentToStack(mainActivity, f);
			} else if ("1021".equals(item.getId())) { //成长档案
				Intent intent = new Intent(getActivity(), GrowthRecordActivity.class);
				startActivity(intent);
			} else if ("1023".equals(item.getId())) {// 讯飞听伴
				String url = "http://yun.changyan.com/ejx/ZaoWanTing.apk" ;
				// The download URL is written onto the item before the launch attempt, because the
				// download dialog reads item.getUrl() if the app is missing.
				item.setUrl(url);
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.iflytek.zaowanting","com.iflytek.zaowanting.views.SplashActivity"));
				i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
				i.putExtra("token", "YOUR_TOKEN");
				Bundle b = new Bundle();
				b.putString("uid", appContext.getHost().getUid());
				i.putExtras(b);
				tryToOpenThirdPartyAPP(item, i);
			} else if ("1024".equals(item.getId())) {// 语音写字板
				String url = "http://yun.changyan.com/ejx/ChineseStroke.apk" ;
				item.setUrl(url);
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.iflytek.ChineseStroke","com.iflytek.ChineseStroke.MainActivity"));
				i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
				i.putExtra("token", "YOUR_TOKEN");
				Bundle b = new Bundle();
				b.putString("uid", appContext.getHost().getUid());
				// classIds is sent even when empty. It holds the host's class id only when that id
				// is non-empty.
				ArrayList<String> classIds = new ArrayList<String>();
				String classId = appContext.getHost().getClassId();
				if(!TextUtils.isEmpty(classId)){
					classIds.add(classId);
				}
				b.putStringArrayList("classIds", classIds);
				i.putExtras(b);
				tryToOpenThirdPartyAPP(item, i);
			}else if ("1025".equals(item.getId())) {// 语音作文
				String url = "http://d.changyan.com/jxt/composition.apk" ;
				item.setUrl(url);
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.iflytek.composition","com.iflytek.composition.views.HomepageView"));
				i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
				i.putExtra("token", "YOUR_TOKEN");
				Bundle b = new Bundle();
				b.putString("uid", appContext.getHost().getUid());
				i.putExtras(b);
				tryToOpenThirdPartyAPP(item, i);
			}else if ("10012".equals(item.getId())) {
        		Intent intent = new Intent(getActivity(), TweetWeiKeFragmentActivity.class);
				intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
				startActivity(intent);
				// Clears the NEW_MICRO badge count and redraws badges after opening this screen.
				msgController.resert(SysType.NEW_MICRO);
				msgController.refresh();
        	} else if ("1026".equals(item.getId())) {
        		Intent intent = new Intent(getActivity(), DiscoverActivityActivity.class);
				startActivity(intent);
        	} else if ("1004".equals(item.getId())) {
        		Intent intent = new Intent(getActivity(), RssListView.class);
				startActivity(intent);
        	} else if ("1007".equals(item.getId())) {
				Intent intent = new Intent(getActivity(), ChannelActivity.class);
				intent.putExtra("channel_type", "teacher");
				startActivity(intent);
        	} else if ("1008".equals(item.getId())) {
				Intent intent = new Intent(getActivity(), ChannelActivity.class);
				intent.putExtra("channel_type", "parent");
				startActivity(intent);
        	} else if ("1015".equals(item.getId())) {
				// Opens an external app through a custom URI scheme. If no activity handles it,
				// the user sees an install prompt instead of a crash.
				Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse("mlopen://"));
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            try {
	                startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	            	FoxToast.showToast(appContext, R.string.please_install_chaoxing, Toast.LENGTH_SHORT);
	            }
			} else if ("-1".equals(item.getId())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AppStoreActivity.class);
				startActivity(intent);
			} else if("1027".equals(item.getId())) {//家长课程
				Intent intent = new Intent();
				intent.setClass(getActivity(), ParentCourseActivity.class);
				startActivity(intent);
			} else if ("1000".equals(item.getId())) {
				Intent intent = new Intent(getActivity(), HomeWorkListActivity.class);
				intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
				// Opened with request code 3 so a result can come back to this fragment.
				startActivityForResult(intent, 3);
			}else if(!TextUtils.isEmpty(item.getUrl())) {
				UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false);
			}
        }
    }
    
    /**
     * A missing target activity decides which dialog appears. Status 1, set when a download is
     * queued, offers cancellation. Any other status, including 0 and 2, offers a new download.
     */
    private void tryToOpenThirdPartyAPP(ClassApp item, Intent i) {
    	try {  
    		startActivity(i); 
    	} catch (ActivityNotFoundException e) { 
        	if(item.getStatus() == 1){
        		showCancleDownloadAPKDialog(item);
        	} else {
        		showDownloadAPKDialog(item);
        	}
        	
    	}
    }
    
    private void showDownloadAPKDialog(ClassApp item) {
		FoxConfirmDialog foxDialog= new FoxConfirmDialog(getActivity(), R.string.sys_exit_title,R.string.app_not_install_tip);
		foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    		// Marks the tile as downloading before queueing, so a second tap while
                    		// the app is missing shows the cancel dialog instead.
                    		item.setStatus(1);
                    		ClassFileDTO classFileDTO = new ClassFileDTO();
                    		classFileDTO.setId(item.getId());
                    		classFileDTO.setSuffix("apk");
                    		classFileDTO.setNotityStatus(2);
                    		classFileDTO.setUrl(item.getUrl());
                    		classFileDTO.setSavePath(Constants.buildFilePath());
                    		// The save name is id + ".apk" in Constants.buildFilePath(). The
                    		// handler rebuilds this exact path to install, so the two must stay in
                    		// step.
                    		classFileDTO.setSaveName(classFileDTO.getId()+"."+classFileDTO.getSuffix());

                    		classFileDTO.setAction("download");
                			// Model id 7 is the same id the observer and the cancel dialog use to
                			// query the queue. Changing it here alone would hide these downloads
                			// from both.
                			classFileDTO.setModelId(7);
                    		appContext.getRemoteManager().remoteLoad(classFileDTO);
                        }
                });
        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();

    }
 
    
    private void showCancleDownloadAPKDialog(final ClassApp item) {
		cancleDilaog= new FoxConfirmDialog(getActivity(), R.string.sys_exit_title,R.string.app_download_cancle);
		cancleDilaog.setCanceledOnTouchOutside(true);
		cancleDilaog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(7);
                    		RemoteJob needToCancleJob = null;
                    		// Only the first queued job whose class-file id equals the tile id is
                    		// removed. The tile status is reset to 0 even when no job matched.
                    		for (RemoteJob job : queued) {
                    			if(item.getId().equals(job.getClassFile().getId())){
                    				needToCancleJob = job;
                    				break;
                    			}
                    		}
                    		if(needToCancleJob != null){
                    			appContext.getRemoteManager().deleteRemote(needToCancleJob);
                    		}
                    		item.setStatus(0);
                        	mGridAdapter.notifyDataSetChanged();
                        }
                });
		cancleDilaog.setOnNegativeButtonClickListener(null);
		cancleDilaog.show();
		
    }
    
    /**
     * Progress changes may be reported off the UI thread, so the observer only posts messages to
     * mHandler and never touches views itself. It does nothing when no model-7 jobs are queued.
     */
    private RemotoObserver observer = new RemotoObserver() {
    	@Override
    	public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
    		ArrayList<RemoteJob> queued = manager.getQueuedRemotes(7);
    		if(queued.size() != 0){    		
    			Message message = mHandler.obtainMessage();
	    		if(OperatingStatus.ERRED == type){
	    			// Walks a copy so that deleteRemote cannot change the list being iterated.
	    			// Every queued model-7 job is dropped after a single error.
	    			List<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
		    		for(RemoteJob job :queued){
		    			queuedCopy.add(job);
		    		}
		    		for(RemoteJob job :queuedCopy){
		    			manager.deleteRemote(job);
		    		}
	    			message.what = MSG_NOTIFY_NET_ERROR;
	    			
	    		} else {
			    	// Passes lightweight snapshots holding only id and progress, so the handler
			    	// never reads RemoteJob objects that the manager may still be changing.
			    	ArrayList<ClassApp> queuedCopy = new ArrayList<ClassApp>();
			    	for(RemoteJob job : queued) {
			    		ClassApp tmp = new ClassApp();
			    		tmp.setProgress(job.getProgress());
			    		tmp.setId(job.getClassFile().getId());
			    		queuedCopy.add(tmp);
			    	}
			    	message.obj = queuedCopy;
	    			message.what = MSG_NOTIFY_PROGRESSBAR;
	    		}
	    		mHandler.sendMessage(message);
    		}
	    }
    };
	
	public static final int MSG_NOTIFY_PROGRESSBAR = 5;
	public static final int MSG_INSTALL_APK = 7;
	public static final int MSG_NOTIFY_NET_ERROR = 8;
	
	/**
	 * Handler created with the fragment, so messages run on that thread's looper. The weak
	 * reference lets the fragment be collected while messages are still pending.
	 */
	private Handler mHandler = new MHandler(this);
	private static class MHandler extends Handler {
		WeakReference<H5AppsFragment> ref;
		
		public MHandler(H5AppsFragment a) {
			ref = new WeakReference<H5AppsFragment>(a);
		}
		
		@Override
        public void handleMessage(Message msg) {
			H5AppsFragment activity = ref.get();
			if(activity != null) {
				switch (msg.what) {
				case MSG_NOTIFY_PROGRESSBAR:
					ArrayList<ClassApp> queuedCopy = (ArrayList<ClassApp>) msg.obj;
					for(ClassApp job : queuedCopy){
		    			// Each snapshot is compared against every grid tile by id. Tiles with an
		    			// empty id, such as padding, are skipped.
		    			for (int i = 0; i < activity.appItems.size(); i++) {
		    				ClassApp item = activity.appItems.get(i);
		    				if(!TextUtils.isEmpty(item.getId()) && item.getId().equals(job.getId())){
		    					int progress = job.getProgress();
		    					// At 100 the cancel dialog is hidden and installation is scheduled
		    					// 500 ms later as a separate message. The tile is marked status 2,
		    					// while every lower progress keeps it at status 1.
		    					if(progress == 100){
		    						if(activity.cancleDilaog != null && activity.cancleDilaog.isShowing()){
		    							activity.cancleDilaog.hide();
		    						}
		    						Message ss = obtainMessage();
		    						String apkPath = Constants.buildFilePath() +job.getId() + ".apk";
		    						ss.obj = apkPath;
		    						ss.what = MSG_INSTALL_APK;
		    						sendMessageDelayed(ss,500);
		    						item.setStatus(2);
		    					} else {
		    						item.setStatus(1);
		    					}
		    					item.setProgress(progress);
		    				}
		    			}
						
					}
					activity.mGridAdapter.notifyDataSetChanged();
					break;
				case MSG_NOTIFY_NET_ERROR:
					// Network errors reset status and progress on every tile, including tiles that
					// had no download, to match the observer having deleted every queued job.
					for (int i = 0; i < activity.appItems.size(); i++) {
	    				ClassApp item = activity.appItems.get(i);
	    				item.setStatus(0);
	    				item.setProgress(0);
	    			}
    				activity.mGridAdapter.notifyDataSetChanged();
					FoxToast.showWarning(activity.getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
					break;
				case MSG_INSTALL_APK:
					// Opens the APK path that was built when the download reached 100.
					String apkPath = (String)msg.obj;
					FileUtils.openLocalFile(apkPath, null, activity.getActivity());
				}
				
			}
		}
	}  
	
}
