/*
 * Shows a paged list of app notification messages from the course API, with a popup on the header
 * title that filters the list by app category. onRefresh and onLoadMore set the page and call
 * loadMsgList, whose background task parses the JSON reply into AppMsgList. The result then passes
 * through filter, which drops rows repeated at a page boundary, and afterExec, which stores the
 * newest message locally after a refresh. Tapping a row marks it read, reports that to the server,
 * and then opens a built-in screen through isLocalApp or the message's URL. Choosing a child
 * category in MenuListWindow sets appid and restarts the refresh, so later requests are limited to
 * that app.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.AppMsg;
import cn.com.belterix.clover.calendar.MonthFragment;
import cn.com.belterix.clover.calendar.WeekFragment;
import cn.com.belterix.clover.common.CircleBitmapDisplayer;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.view.AnnouncementMainActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.OnlineDiskActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.google.zxing.CaptureActivity;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AppListFragment extends ListFragment<ArrayList<AppMsg>, AppMsg> implements View.OnClickListener{
	
	@Bind(R.id.tv_back) TextView backTv;
	@Bind(R.id.header_title) TextView titleTv;
	@Bind(R.id.header_back) View backV;
	/**
	 * Created on the first successful category load that returns a list, and reused for every
	 * later showing.
	 */
	private MenuListWindow mMenu;
	private DisplayImageOptions options;
	private QuickAdapter<AppMsg> mAdapter;
	private XmppMsgController mc = XmppMsgController.Factory.create(0);
	private int type;
	private CourseApi service = new CourseApiImpl();
	/**
	 * Today's date as formatted by DateUtils.formatDay, taken once in onCreate; a row whose send
	 * time contains this text is labelled as today in the adapter.
	 */
	private String curDate;
	private BitmapManager bmManager;
	/**
	 * Flipped on each tap of the header title and copied to that view's selected state.
	 */
	private boolean isSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curDate = DateUtils.formatDay(new Date());
	}

	@Override
	protected void onCreateView(BaseLayoutInflater inflater, View container) {
		bmManager = app.getBitmapManager();
		titleTv.setText(R.string.app_notice);
		backV.setOnClickListener(this);
		backTv.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		backTv.setVisibility(View.VISIBLE);
		backTv.setTag("tag2");
		mc.attachView(backTv);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}
	
	/**
	 * Holds the newest message-list task so that a new load can cancel one still running.
	 */
	private BaseTask<Void, ArrayList<AppMsg>> mTask;
	
	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page, whatever page load-more had reached.
		page = 1;
		updateEmptyStatus(false);
		loadMsgList(LOAD_REFRESH);
	}

	@Override
	public void onLoadMore() {
		// The page number moves forward before the request, so getAppMsgs is asked for the next
		// page.
		page++;
		loadMsgList(LOAD_MORE);
	}
	
	/**
	 * Category filter picked in MenuListWindow; it is written on the UI thread and read in
	 * doInBackground, which is why it is volatile. It stays null until a child category is chosen.
	 */
	private volatile String appid;

	/**
	 * type is LOAD_REFRESH for a refresh and LOAD_MORE for load-more; it is stored in the field so
	 * filter and afterExec can tell which kind of load produced the result. A still-running earlier
	 * task is cancelled first, so only the newest request feeds the list.
	 */
	private void loadMsgList(final int type) {
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
		this.type = type;
		mTask =  new BaseTask<Void, ArrayList<AppMsg>>(){
			@Override
			protected ArrayList<AppMsg> doInBackground(Void... params) {
				try {
					// A null reply, a failed parse or any exception all lead to a null result;
					// only a successful reply returns its list.
					String json = service.getAppMsgs(page, pageLimit, appid);
					if(json != null){
						AppMsgList apl = new Gson().fromJson(json, AppMsgList.class);
						if(apl != null){
							if(apl.isSuccess()){
								return apl.list;
							}else{
								// An unsuccessful reply still returns null, but its server message
								// is first handed to publishProgress as an AlbumConnectException.
								publishProgress(new AlbumConnectException(apl.getMsg()));
							}
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				} 
				return null;
			}
		};
		mTask.setTaskListener(new TaskListenerAdapter(type));
		mTask.execute();
	}
	
	@Override
	protected ArrayList<AppMsg> filter(ArrayList<AppMsg> result) {
		// Only a load-more onto a non-empty list is trimmed. The leading run of new rows whose id
		// equals the id of the last row already shown is collected. For example, if the last row
		// has id 7 and the page holds ids 7, 7, 8, then the two 7s are collected and only 8 is
		// kept.
		if(result != null && type == LOAD_MORE && datas.size() > 0){
			AppMsg item = datas.get(datas.size() - 1);
			List<AppMsg> temp = new ArrayList<AppMsg>();
			for (Iterator<AppMsg> iterator = result.iterator(); iterator.hasNext();) {
				AppMsg appMsg = iterator.next();
				if(appMsg.getId().equals(item.getId())){
					temp.add(appMsg);
				}else{
					break;
				}
			}
			if(temp.size() > 0){
				// removeAll drops every element of result that equals an element of temp, so a row
				// already shown at the end is not added twice.
				result.removeAll(temp);
			}
			return result;
		}
		// Refreshes, empty lists and null results go through the parent's filtering unchanged.
		return super.filter(result);
	}
	
	@Override
	protected void afterExec(int code, Object result) {
		super.afterExec(code, result);
		// After a successful refresh (EXEC_SUCCESS), the newest message, the first row, is
		// written back to the local XMPP store; a database failure here is ignored and leaves the
		// list as loaded.
		if(code == EXEC_SUCCESS && result != null && type == LOAD_REFRESH){
			ArrayList<AppMsg> data = (ArrayList<AppMsg>) result;
			if(!CollectionUtils.isEmpty(data)){
				try {
					XmppDbTool.getInstance(app).updateXmppMsg(data.get(0).convert());
				} catch (DbException e) {
				}
			}
		}
	}

	/**
	 * Reports a message as read. The task has no listener and its reply is not used; any error is
	 * passed to publishProgress.
	 */
	private void syncMsgReadStatus(final String id) {
		BaseTask<Void, String> syncMsgReadStatusTask = new BaseTask<Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					CourseApiImpl api = new CourseApiImpl();
					result = api.syncMsgReadStatus(id);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return result;
			}
		};
		// Runs on the thread pool instead of the default serial executor, so it does not wait
		// behind a message-list task started with execute.
		syncMsgReadStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row is marked read locally and redrawn before any navigation, so even a message with
		// no access shows as read.
		AppMsg item = (AppMsg) l.getAdapter().getItem(position);
		//更新阅读状态为已读
		item.setIsRead(1);
		mAdapter.notifyDataSetChanged();
		syncMsgReadStatus(item.getId());
		// An app status of -1 blocks opening the app and shows a no-permission hint instead.
		if(item.getAppStatus() == -1){
			FoxToast.showToast(app, R.string.no_auth, 0);
			return;
		}
		// isLocalApp opens the built-in screen itself as a side effect; only when it returns false
		// does the message URL or a hint take over.
		if (!isLocalApp(item.getAppId())) {
			if (!TextUtils.isEmpty(item.getUrl())) {
				UIhelper.goToWebView(getActivity(), item.getUrl(), item.getAppName(), false);
			} else {
				FoxToast.showToast(app, R.string.to_web_for_info, 0);
			}
		}
	}
	
	/**
	 * Matches the app id against a fixed set of built-in apps. For a match it sets
	 * Constants.leXueHost, opens that screen and returns true; any other id opens nothing and
	 * returns false.
	 */
	private boolean isLocalApp(String id){
		boolean isContain = false;
		// Switching on a String throws NullPointerException when id is null, so a message with no
		// app id is treated as not local and falls back to the web view or hint.
		if (id == null) {
			return false;
		}
		switch (id) {
			// the district's calendar, then the school's
			case "61c0ebcb685f45cd82f8d7c2bae86e50":
			case "cc8df4a31af140fdb0168ba682faa67e":
				Constants.leXueHost = "61c0ebcb685f45cd82f8d7c2bae86e50".equals(id) ? H5AppsFragment.districthost
						: H5AppsFragment.schoolhost;
				BaseFragment fragment;
				// The user's setting decides whether the calendar opens in week view or month
				// view.
				if (app.getSettingManager().isWeekCalendar()) {
					fragment = new WeekFragment();
				} else {
					fragment = new MonthFragment();
				}
				UIhelper.addFragmentToStack(getActivity(), fragment);
				isContain = true;
				break;
			case "40c3ff9bbf8a4099a8d91c8fe5ba3787": //公共云盘
				Constants.leXueHost = H5AppsFragment.districthost;
				Intent intent=new Intent();
				intent.putExtra("isCloud",true);
				intent.setClass(getActivity(), OnlineDiskActivity.class);
				startActivity(intent);
				isContain = true;
				break;
			case "00dd286646df4307977e728fb61cbe4f": //私有云盘
				Constants.leXueHost = H5AppsFragment.schoolhost;
				intent=new Intent();
				intent.setClass(getActivity(), OnlineDiskActivity.class);
				startActivity(intent);
				isContain = true;
				break;
			case "56bd366e279947a8aa2288f381a55b44": //签到
				Intent i = new Intent();
				i.setClass(getActivity(), CaptureActivity.class);
				i.putExtra("key_page_type",1);
				Constants.leXueHost = H5AppsFragment.schoolhost;
				startActivity(i);
				isContain = true;
				break;
		case "3a388f0ed6c7456188866e4eedfe6fa8": // 公告
			Intent in = new Intent();
			in.setClass(getActivity(), AnnouncementMainActivity.class);
			Constants.leXueHost = H5AppsFragment.schoolhost;
			in.putExtra("isCloud", 
					AppContext.getInstance().getSettingManager().isCloudSchool());
			startActivity(in);
			isContain = true;
			break;
		case "79977098440f4bf4bff9d0978efb522c"://故障报修
			Constants.leXueHost = H5AppsFragment.schoolhost;
			Intent intentz = new Intent();
			intentz.setClass(getActivity(), FleafWebView.class);
			intentz.putExtra("key_url", "file:///android_asset/repair/index.html");
			startActivity(intentz);
			isContain = true;
			break;
		}
		
		return isContain;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.single_ixlistview;
	}

	/**
	 * Built on first use and then shared by every row: a default icon is shown while loading, for
	 * a missing URI and on failure, and images are cached in memory and on disk. Images are
	 * cropped round and decoded as RGB_565, which uses half the memory of ARGB_8888.
	 */
	private DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.app_default)
					.showImageForEmptyUri(R.drawable.app_default)
					.showImageOnFail(R.drawable.app_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new CircleBitmapDisplayer(0))
					.build();
		}
		return options;
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		if(mAdapter == null){
			// The adapter wraps the fragment's datas list itself, so changes to datas appear after
			// notifyDataSetChanged. It is created once and reused.
			mAdapter = new QuickAdapter<AppMsg>(getActivity(), R.layout.app_msg_list, datas) {
				@Override
				protected void convert(BaseAdapterHelper helper, AppMsg item) {
					helper.setText(R.id.appNameTv, item.getAppName());
					helper.setText(R.id.noticeTitleTv, item.getMessage());
					String appProperty = item.getAppProperty();
					if (StringUtils.isEmpty(appProperty)) {
						helper.getView(R.id.app_type).setVisibility(View.GONE);
					} else {
						helper.getView(R.id.app_type).setVisibility(View.VISIBLE);
						// The property string is first mapped to a number and the number then to a
						// small badge icon. A value not listed stays -1 and matches no case, so
						// the badge is shown without a new image being set.
						int type = -1;
						switch(appProperty){
							case "province":
								type = 0;
								break;
							case "town":
								type = 1;
								break;
							case "cloud":
								type = 2;
								break;
							case "school":
								type = 3;
								break;
							case "web":
								type = 4;
								break;
							case "group":
								type = 5;
								break;
						}
						switch (type) {
						case 3:
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_school);
							break;
						case 5:
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_group);
							break;
						case 4:
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_web);
							break;
						case 1:
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_town);
							break;
						case 0:
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_province);
							break;
						case 2:
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_cloud);
							break;
						}
					}
					
					if (item.getSendTime() != null) {
						if (item.getSendTime().contains(curDate)) { 
							try {
								// Only the characters at indices 10 to 15 of the send time are put
								// into the today format; a shorter string throws, the exception is
								// swallowed, and the date view is left unchanged.
								helper.setText(R.id.dateTv, app.getString(R.string.format_today, item.getSendTime().substring(10, 16)));
							} catch (Exception e) {}
						} else {
							helper.setText(R.id.dateTv, item.getSendTime());
						}
					}
					ImageView iv = helper.getView(R.id.icon);
					// An isRead value of 0 means unread and uses the title color; any other value
					// uses the dimmer description color.
					if (item.getIsRead() == 0) {
						helper.setTextColor(R.id.noticeTitleTv, app.getResources().getColor(R.color.notice_title_color));
					} else {
						helper.setTextColor(R.id.noticeTitleTv, app.getResources().getColor(R.color.notice_des_color));
					}
					bmManager.displayImage(item.getIcon(), iv, getOptions());
				}
			};
		}
		return mAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
		case R.id.tv_back:
			// Both back views pop this fragment off the activity's back stack.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.header_title:
			isSelected = !isSelected;
			v.setSelected(isSelected);
			showFlterWindow();
			break;
		}
	}
	
	private void showFlterWindow() {
		// Categories are requested only while categorys is null; the menu is shown from the load's
		// success callback, not here.
		if(categorys == null){
			loadCategorys();
		}
	}
	
	private List<Category> categorys;
	
	private void loadCategorys() {
		// The reply is parsed into CategoryList in the background; null means no reply, a parse
		// failure or an error. onFailed does nothing, so a failed load leaves the popup unshown.
		BaseTask<Void, CategoryList> mTask = new BaseTask<Void, CategoryList>() {
			@Override
			protected CategoryList doInBackground(Void... params) {
				try {
					String json = service.getAppCategory();
					if(json != null){
						CategoryList cl = new Gson().fromJson(json, CategoryList.class);
						return cl;
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				} 
				return null;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(backTv));
		mTask.setTaskListener(new BaseTask.TaskListener<CategoryList>() {
			
			@Override
			public void onSucess(CategoryList result) {
				// The fragment may already be detached when the task ends, so nothing is shown
				// without an activity.
				if(getActivity() != null){
					if(result.isSuccess()){
						if(result.list != null){
							if(mMenu == null){
								mMenu = new MenuListWindow(getActivity());
								mMenu.init(result.list);
							}
							// The popup is placed at the top, pushed down by the status bar height
							// plus the header height so that it opens just below the title bar.
							mMenu.showAtLocation(titleTv, Gravity.TOP, 0, UIhelper.getNativeBarHeight() + getResources().getDimensionPixelSize(R.dimen.widget_header_height_dimen));
						}
					}else{
						FoxToast.showToast(getActivity(), result.getMsg(), 0);
					}
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {}
		});
		mTask.execute();
	}

	/**
	 * Gson fills these fields from the category reply by their names. loaded and children let a
	 * left-list tap reuse child categories instead of requesting them again.
	 */
	static class Category{
		List<ChildCategory> children;
		int count;
		boolean deletable;
		String icon;
		String id;
		boolean loaded;
		long orderno;
		boolean sys;
		String text;
		String url;
		/**
		 * children is created lazily on the first child, and each child gets a back-reference to
		 * this category. An empty list leaves children null.
		 */
		void addChildren(List<ChildCategory> list){
			for (ChildCategory child : list) {
				child.parent = this;
				if(children == null){
					children = new ArrayList<ChildCategory>();
				}
				children.add(child);
			}
		}
	}
	
	/**
	 * Gson matches fields by name, so NAME has to keep the exact spelling of the reply's key.
	 */
	static class ChildCategory{
		String appType;
		String id;
		String NAME;
		Category parent;
	}
	
	/**
	 * A two-pane category picker. The left list holds top-level categories and the right list
	 * their children, and a ViewSwitcher swaps the right list with a loading animation while
	 * children are fetched.
	 */
	class MenuListWindow extends PopupWindow implements AdapterView.OnItemClickListener{

		private ListView leftLv;
		private ListView rightLv;
		private ViewSwitcher switcher;
		private ImageView animIv;
		List<Category> leftData = new ArrayList<AppListFragment.Category>();
		List<ChildCategory> rightData = new ArrayList<AppListFragment.ChildCategory>();
		private QuickAdapter<Category> leftAdapter;
		private QuickAdapter<ChildCategory> rightAdapter;
		
		public MenuListWindow(Context context) {
			super(context);
			View contentView = LayoutInflater.from(context).inflate(R.layout.double_list, null);
			leftLv = (ListView) contentView.findViewById(R.id.leftLv);
			rightLv = (ListView) contentView.findViewById(R.id.rightLv);
			switcher = (ViewSwitcher) contentView.findViewById(R.id.switcher);
			animIv = (ImageView) contentView.findViewById(R.id.loading);
			leftLv.setOnItemClickListener(this);
			leftAdapter = new QuickAdapter<AppListFragment.Category>(context, R.layout.rss_list_item, leftData) {
				@Override
				protected void convert(BaseAdapterHelper helper, Category item) {
					helper.setText(R.id.rss_tv, item.text);
				}
			};
			leftLv.setAdapter(leftAdapter);
			rightLv.setOnItemClickListener(this);
			rightAdapter = new QuickAdapter<AppListFragment.ChildCategory>(context, R.layout.rss_list_item, rightData) {
				@Override
				protected void convert(BaseAdapterHelper helper, ChildCategory item) {
					helper.setText(R.id.rss_tv, item.NAME);
				}
			};
			rightLv.setAdapter(rightAdapter);
			// Focusable with a non-null background, so the popup takes touches and key events and
			// can be dismissed by them.
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable());
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(contentView);
		}
		
		/**
		 * Appends to leftData and rebinds; it is called only once, right after the window is
		 * created, so the list is not duplicated.
		 */
		public void init(List<Category> data){
			leftData.addAll(data);
			leftAdapter.replaceAll(leftData);
		}
		
		/**
		 * @param status EXEC_SUCCESS or EXEC_FAILED: stop anim, anything else: start anim
		 */
		public void updateStatus(int status){
			// The visibility checks make sure showNext flips only from the side currently shown,
			// so repeated calls do not toggle back. The loading view's background must be an
			// AnimationDrawable for the casts to hold.
			switch (status) {
			case EXEC_SUCCESS:
			case EXEC_FAILED:
				if(animIv.getVisibility() == View.VISIBLE){
					switcher.showNext();
					AnimationDrawable anim = (AnimationDrawable) animIv.getBackground();
					if(anim.isRunning()){
						anim.stop();
					}
				}
				break;
			default:
				if(rightLv.getVisibility() == View.VISIBLE){
					switcher.showNext();
					AnimationDrawable anim = (AnimationDrawable) animIv.getBackground();
					if(!anim.isRunning()){
						anim.start();
					}
				}
				break;
			}
		};
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.leftLv:
				Category item = (Category) parent.getAdapter().getItem(position);
				// A category whose children are not yet loaded shows the spinner (-1 reaches the
				// default case) and fetches them. Otherwise its cached children replace the right
				// list.
				if(!item.loaded){
					updateStatus(-1);
					loadChildCategorys(item);
				}else{
					rightData.clear();
					if(item.children != null){
						rightData.addAll(item.children);
					}
					rightAdapter.replaceAll(rightData);
				}
				break;
			default:
				ChildCategory child = (ChildCategory) parent.getAdapter().getItem(position);
				// A child pick sets the filter, closes the popup and starts a list refresh, so the
				// following requests carry this app id.
				appid = child.id;
				dismiss();
				mListView.startRefresh();
				break;
			}
		}
		
		private void loadChildCategorys(final Category category) {
			BaseTask<Void, ChildCategoryList> mTask = new BaseTask<Void, ChildCategoryList>() {
				@Override
				protected ChildCategoryList doInBackground(Void... params) {
					try {
						String json = service.getChildAppCategory(category.id);
						if(json != null){
							ChildCategoryList cl = new Gson().fromJson(json, ChildCategoryList.class);
							return cl;
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage());
					} 
					return null;
				}
			};
			mTask.setTaskListener(new BaseTask.TaskListener<AppListFragment.ChildCategoryList>() {
				@Override
				public void onSucess(ChildCategoryList result) {
					// The spinner is stopped first, whether or not the server reports success.
					updateStatus(EXEC_SUCCESS);
					if(result.isSuccess()){
						rightData.clear();
						if(result.list != null){
							rightData.addAll(result.list);
							// The children are cached on the category through the same rightData
							// list; a failed reply keeps the old right list and shows the server
							// message.
							category.addChildren(rightData);
						}
						rightAdapter.replaceAll(rightData);
					}else{
						FoxToast.showToast(getActivity(), result.getMsg(), 0);
					}
				}
				@Override
				public void onFailed(AlbumConnectException exception) {
					updateStatus(EXEC_FAILED);
				}
			});
			mTask.execute();
		}
	}
	
	/**
	 * Gson target for the message-list reply; list becomes the page's rows, and success and
	 * message come from MsgResult.
	 */
	class AppMsgList extends MsgResult{
		ArrayList<AppMsg> list;
		int count;
	}
	
	class CategoryList extends MsgResult {
		List<Category> list;
	}
	
	class ChildCategoryList extends MsgResult{
		List<ChildCategory> list;
	}
}
