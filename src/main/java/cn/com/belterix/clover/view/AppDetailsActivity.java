/*
 * Shows one app's detail page, seeded from the ClassApp passed in the "app" intent extra and then
 * filled from a background details request. onCreate reads that app, fills the icon, name, type
 * badge, category and size at once, and styles the operate button from appStatus. getDetails then
 * fetches the description, developer, date, version and screenshots and reveals the scrolling
 * detail area. The button toggles between addApp and removeApp, each of which updates appStatus
 * and restyles the button. hasOperate records any successful change so that leaving the screen
 * returns RESULT_OK to the caller.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AppApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppScreenShot;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.SimUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.VerticalScrollView;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.List;

/**
 * 应用详情
 */
public class AppDetailsActivity extends BaseActivity {

	/**
	 * Kept as the context for building screenshot ImageViews and for opening the gallery from
	 * click listeners.
	 */
	private Activity ctx;
	/**
	 * Assigned in onCreate before initHeader, which reads it for the title string.
	 */
	private Resources res;
	private BitmapManager bitmapManager;
	private LoadingDialog dialogLoading;
	/**
	 * These fields are filled by the generated view binder; each field name must match the one
	 * that binder assigns.
	 */
	@Bind(R.id.iv_img)              ImageView   iv_img;
	@Bind(R.id.tv_name)             TextView    tv_name;
	@Bind(R.id.tv_content_classify) TextView    tv_content_classify;
	@Bind(R.id.tv_app_size)         TextView    tv_app_size;
	@Bind(R.id.btn_operate)         Button      btn_operate;
	//详情页
	@Bind(R.id.iv_type)         ImageView   iv_type;
	@Bind(R.id.tv_description)  TextView    tv_description;
	@Bind(R.id.tv_name2)        TextView    tv_name2;
	@Bind(R.id.tv_content_classify2) TextView tv_content_classify2;
	@Bind(R.id.tv_dev_name)     TextView    tv_dev_name;
	@Bind(R.id.tv_modify_date)  TextView    tv_modify_date;
	@Bind(R.id.tv_app_version)  TextView    tv_app_version;
	@Bind(R.id.tv_app_size2)    TextView    tv_app_size2;
	@Bind(R.id.ll_screenshot)   LinearLayout ll_screenshot;
	@Bind(R.id.hs_screenshot)   HorizontalScrollView hs_screenshot;
	@Bind(R.id.ll_name2)        LinearLayout ll_name2;
	@Bind(R.id.ll_classify_and_size)        LinearLayout ll_classify_and_size;
	@Bind(R.id.ll_content_classify2)        LinearLayout ll_content_classify2;
	@Bind(R.id.ll_dev_name)     LinearLayout ll_dev_name;
	@Bind(R.id.ll_modify_date)  LinearLayout ll_modify_date;
	@Bind(R.id.ll_app_version)  LinearLayout ll_app_version;
	@Bind(R.id.ll_app_size2)    LinearLayout ll_app_size2;
	@Bind(R.id.divider)			View divider;
	@Bind(R.id.vs_container)	VerticalScrollView vs_container;
	/**
	 * Container for the consulting options, made visible only by initConsulting.
	 */
	@Bind(R.id.consultingL)		View consultingV;
	@Bind(R.id.online)			View onLineV;
	@Bind(R.id.call)			View callV;

	private AppApiImpl api = new AppApiImpl();
	/**
	 * The app object from the intent; its id drives every network call on this screen.
	 */
	private ClassApp lastApp;
	private String id;
	/**
	 * Holds "-1", "0" or "1" as in the comments below; any other value hides the operate button.
	 */
	private String appStatus;
	/**
	 * Each task is kept so that starting the same request again cancels one still running.
	 */
	private BaseTask<Void, AppDetailsResult> getDetailsTask;
	private BaseTask<Void, MsgResult>        addAppTask;
	private BaseTask<Void, MsgResult>        removeAppTask;
	/**
	 * Becomes true after any successful add or remove and decides the result set on leaving.
	 */
	private boolean hasOperate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_details_layout);
		ctx = this;
		// res must be set before initHeader runs, because initHeader reads its strings.
		res = getResources();
		initHeader();
		dialogLoading = new LoadingDialog(this);
		bitmapManager = AppContext.getInstance().getBitmapManager();

		// Without extras the activity finishes and returns before any view is filled or any
		// request is sent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			lastApp = (ClassApp) bundle.get("app");
			id = lastApp.getId();
			appStatus = lastApp.getAppStatus();
		} else {
			finish();
			return;
		}
		// The header is filled from the passed app first, so it shows while the details request is
		// still loading.
		initDefaultView();

		getDetails();
	}

	private void initDefaultView() {
		bitmapManager.displayAppIcon(iv_img, lastApp.getImg());

		// The detail area is made visible while its fields are set, then hidden at the end of this
		// method; it reappears only when getDetails succeeds.
		vs_container.setVisibility(View.VISIBLE);
		tv_name.setText(lastApp.getName());
		tv_name2.setText(lastApp.getName());
		//属性
		if(StringUtils.isEmpty(lastApp.getAppProperty())) {
			iv_type.setVisibility(View.GONE);
		}else {
			iv_type.setVisibility(View.VISIBLE);
			int type;
			String appProperty = lastApp.getAppProperty();
			switch (appProperty) {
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
				default:
					type = -1;
					break;
			}
			switch (type) {
				case 0:
					iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_province));
					break;
				case 1:
					iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_town));
					break;
				case 2:
					iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_cloud));
					break;
				case 3:
					iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_school));
					break;
				case 4:
					iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_web));
					break;
				case 5:
					iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_group));
					break;
			}

		}

		//内容分类
		String contentClassifyStr = lastApp.getContentClassify();
		// The header category is set even when empty, while the matching detail row is hidden in
		// that case.
		tv_content_classify.setText(contentClassifyStr);
		if(StringUtils.isEmpty(contentClassifyStr)) {
			ll_content_classify2.setVisibility(View.GONE);
		}else {
			tv_content_classify2.setText(contentClassifyStr);
		}

		//应用大小
		long appSize = lastApp.getAppSize();
		// A size of zero hides the header size, its divider and the detail size row; any other
		// size is formatted once and shown in both places.
		if(appSize == 0) {
			divider.setVisibility(View.GONE);
			tv_app_size.setVisibility(View.GONE);
			ll_app_size2.setVisibility(View.GONE);
		}else {
			String appSizeStr = FileUtils.formatFileSize(appSize);
			tv_app_size.setText(appSizeStr);
			tv_app_size2.setText(appSizeStr);
		}

		// When both the size and the category are missing, the whole category-and-size row is
		// hidden.
		if(appSize==0 && StringUtils.isEmpty(contentClassifyStr)) {
			ll_classify_and_size.setVisibility(View.GONE);
		}

		// The button is styled from the initial status before its click listener is attached.
		showOPButtonByStatus();
		btn_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// appStatus is read at click time, so after an add or remove the same button
				// performs the opposite action. "-1" and unknown values do nothing.
				if("0".equals(appStatus) ) {//[0:已授权未安装] [1:已授权已安装] [-1:未授权 无法操作]
					addApp();
				}else if("1".equals(appStatus)){
					removeApp();
				}
			}
		});
		vs_container.setVisibility(View.GONE);
	}

	/**
	 * 显示操作按钮
	 */
	private void showOPButtonByStatus() {
		// Each known status sets the button's text, text colour and background together; "-1"
		// shows a non-authorised button that has no click action.
		if("-1".equals(appStatus) ){//[0:已授权未安装] [1:已授权已安装] [-1:未授权 无法操作]
			btn_operate.setText(res.getString(R.string.app_op_not_auth));
			btn_operate.setTextColor(res.getColor(R.color.app_op_gray));
			btn_operate.setBackgroundResource(R.drawable.bg_btn_app_not_auth);
		}else if("0".equals(appStatus)) {
			btn_operate.setText(res.getString(R.string.app_op_add));
			btn_operate.setTextColor(res.getColorStateList(R.color.theme_color));
			btn_operate.setBackgroundResource(R.drawable.bg_btn_app_add);
		}else if("1".equals(appStatus)) {
			btn_operate.setText(res.getString(R.string.app_op_remove));
			btn_operate.setTextColor(res.getColorStateList(R.color.app_op_remove_textcolor));
			btn_operate.setBackgroundResource(R.drawable.bg_btn_app_remove);
		}else {
			btn_operate.setVisibility(View.GONE);
		}
	}

	/**
	 * The header back button follows the same path as the hardware back key: set the result if
	 * needed, then finish.
	 */
	private void initHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.app_app_details));
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultIfNeed();
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets the result and finishes; every key is still passed on to the
		// superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			setResultIfNeed();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * If nothing changed, no result is set here, so the caller gets the activity's default result.
	 */
	private void setResultIfNeed() {
		if (hasOperate) {
			setResult(Activity.RESULT_OK);
		}
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.hide();
		}
	}

	/**
	 * Returns the fallback for an empty value; for example, an empty description becomes the "no
	 * data" string.
	 */
	private String checkEmptyData(String value, String defaultValue){
		return StringUtils.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * 获取应用详情
	 */
	private void getDetails() {
		showLoadingDialog();
		// A details request still running is cancelled before the new one replaces it in the
		// field.
		if (getDetailsTask != null && getDetailsTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDetailsTask.cancel(true);
		}
		getDetailsTask = new BaseTask<Void, AppDetailsResult>() {

			@Override
			protected AppDetailsResult doInBackground(Void... params) {
				// If the call throws, the exception is wrapped in AlbumConnectException and passed
				// to publishProgress, and null is returned.
				AppDetailsResult result = null;
				try {
					result = api.appDetails(id);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};

		getDetailsTask.setTaskListener(new BaseTask.TaskListener<AppDetailsResult>() {

			@Override
			public void onSucess(AppDetailsResult result) {
				hideLoadingDialog();

				// A reply that reports failure shows its message and leaves the detail area
				// hidden.
				if (!result.isSuccess()) {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				} else {
					//初始化view
					ClassApp item = result.getData();
					vs_container.setVisibility(View.VISIBLE);

					// The consulting options appear only outside the JXT build and only for an app
					// whose status is "-1".
					if(Constants.SCHOOL_TYPE != CustomVersion.JXT){
						if("-1".equals(AppDetailsActivity.this.appStatus) ){//[0:已授权未安装] [1:已授权已安装] [-1:未授权 无法操作]
							initConsulting();
						}
					}

					//暂无数据 默认文字
					String nodata = getResources().getString(R.string.no_data);

					//详细描述
					String descriptionStr = checkEmptyData(item.getDescription(), nodata);
					tv_description.setText(descriptionStr);
					//开发者
					if(StringUtils.isEmpty(item.getDevName())) {
						ll_dev_name.setVisibility(View.GONE);
					}else {
						tv_dev_name.setText(item.getDevName());
					}
					//上一次更新时间
					if(StringUtils.isEmpty(item.getModifyDate())) {
						ll_modify_date.setVisibility(View.GONE);
					}else {
						tv_modify_date.setText( item.getModifyDate() );
					}
					//应用版本
					if(StringUtils.isEmpty(item.getAppVersion())) {
						ll_app_version.setVisibility(View.GONE);
					}else {
						tv_app_version.setText( item.getAppVersion() );
					}
					//content_classify 在初始化已设置
					//应用大小 在初始化已设置
					//截图集合
					List<AppScreenShot> ss = item.getScreenshots();
					if( !CollectionUtils.isEmpty(ss) ) {

						// Thumbnails are sized from the screen width. For example, a width of 1080
						// gives 1080 / 2.3 = 469 pixels wide, and 469 * 16 / 9 = 833 pixels high
						// in integer arithmetic.
						int scrWidth = UIhelper.getScreenWidth();
						int itemWidth = (int)(scrWidth / 2.3);
						int itemHeight = itemWidth * 16 / 9;

						// The scroller is given the thumbnail height, so each thumbnail's
						// MATCH_PARENT height resolves to that value.
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, itemHeight );
						ll.topMargin = res.getDimensionPixelSize(R.dimen.padding_medium);
						hs_screenshot.setLayoutParams(ll);

						// The full URL list is built before the thumbnails, so every thumbnail can
						// open the gallery with all screenshots.
						final GalleryParam[] params = new GalleryParam[ss.size()];
						for (int i = 0; i < ss.size(); i++) {
							GalleryParam param = new GalleryParam();
							param.setUrl(ss.get(i).getPath());
							params[i] = param;
						}
						for ( int i=0; i<ss.size(); i++ ) {
							final AppScreenShot child = ss.get(i);
							ImageView screenShot = new ImageView(ctx);
							// The tag stores the thumbnail's index; the click handler parses it
							// back to open the gallery at that position.
							screenShot.setTag(i);
							LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams ( itemWidth, LinearLayout.LayoutParams.MATCH_PARENT );
							// Every thumbnail except the last gets a right margin, so there is no
							// gap after the final one.
							if (i != ss.size() - 1) {
								itemLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
							}
							screenShot.setLayoutParams(itemLayoutParams);
							screenShot.setBackgroundResource(R.drawable.image_bg_border);
							// The one-pixel padding leaves the border background visible around
							// the cropped image.
							screenShot.setPadding(1, 1, 1, 1);
							screenShot.setScaleType(ImageView.ScaleType.CENTER_CROP);

							screenShot.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int pos = Integer.parseInt(v.getTag().toString());
									UIhelper.showPicInGallery(ctx, GalleryType.tweetImages.getType(), pos, params);
								}
							});
							bitmapManager.displayImage(child.getPath(), screenShot);
							ll_screenshot.addView(screenShot);
						}

					} else {
						// With no screenshots the whole scroller is hidden rather than left empty.
						hs_screenshot.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				// A failed request shows a generic network error toast and leaves the screen as it
				// was.
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});

		getDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Sets up the two consulting actions: an in-app chat opened with a fixed contact id and the
	 * default name string, and a phone dial.
	 */
	private void initConsulting(){
		consultingV.setVisibility(View.VISIBLE);
		onLineV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AppDetailsActivity.this, FleafChatView.class);
				intent.putExtra("key_contact_id","10");
				intent.putExtra("key_contact_name",getString(R.string.default_fbr));
				startActivity(intent);
			}
		});
		callV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialer is opened only when the SIM check passes; otherwise a warning toast
				// is shown.
				boolean isSimCanUse = SimUtils.isCanUseSim(AppDetailsActivity.this);
				if (isSimCanUse) {
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:01000000000"));
					startActivity(intent);
				}else {
					FoxToast.showWarning(AppDetailsActivity.this, R.string.warn_simcard_not_available, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * 添加到我的应用
	 */
	private void addApp() {
		// Follows the same task pattern as getDetails: show the dialog, cancel a running add task,
		// run the call on the thread pool.
		showLoadingDialog();
		if (addAppTask != null && addAppTask.getStatus() == AsyncTask.Status.RUNNING) {
			addAppTask.cancel(true);
		}
		addAppTask = new BaseTask<Void, MsgResult>() {

			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult result = null;
				try {
					result = api.addApp(id);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};

		addAppTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

			@Override
			public void onSucess(MsgResult result) {
				hideLoadingDialog();

				// On success the status becomes "1" and the button is restyled as remove; a failed
				// reply shows the server message and keeps the status.
				if (result.isSuccess()) {
					hasOperate = true;
					appStatus = "1";//[0:已授权未安装] [1:已授权已安装] [-1:未授权 无法操作]
					showOPButtonByStatus();
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});

		addAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//从我的应用中删除对应用
	private void removeApp() {
		// Mirrors addApp with the remove call.
		showLoadingDialog();
		if (removeAppTask != null && removeAppTask.getStatus() == AsyncTask.Status.RUNNING) {
			removeAppTask.cancel(true);
		}
		removeAppTask = new BaseTask<Void, MsgResult>() {

			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult result = null;
				try {
					result = api.removeApp(id);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};

		removeAppTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

			@Override
			public void onSucess(MsgResult result) {
				hideLoadingDialog();

				if (result.isSuccess()) {
					hasOperate = true;
					// Success sets the status back to "0", so the next click adds the app again.
					appStatus = "0";//[0:已授权未安装] [1:已授权已安装] [-1:未授权 无法操作]
					showOPButtonByStatus();
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});

		removeAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
