/*
 * Splash screen that decides where the app goes after launch. When the installed version name
 * differs from the stored one, checkVersion clears caches, saves the new version, opens
 * IntroduceView and finishes before any layout is set. Otherwise it shows the splash, reloads the
 * stored download and upload job lists, and starts an account check if both a username and a
 * password are stored. A delayed schedulerTask is the fallback route, 1 second without credentials
 * and 10 seconds with them. Whichever comes first, the check result or the delayed task, leads to
 * showMainView, errorLogin or a relogin screen. Each of those paths removes pending handler
 * callbacks so that schedulerTask does not fire afterwards.
 */
package cn.com.belterix.clover;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.CheckAccountTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.utils.DiskCacheProxy;
import cn.com.belterix.clover.view.IntroduceView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.widget.FoxToast;

import com.iflytek.sunflower.FlowerCollector;
import com.ioc.view.BaseActivity;
import com.lidroid.xutils.util.LogUtils;
import com.tools.CacheUtils;
import com.tools.SdCardUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

/**
 * 启动页
 * 
 */
public class AppStart extends BaseActivity {

    /**
     * Message code handled by MyHandler. errorLogin sends it from a background executor thread so
     * that toLoginView runs on the handler's thread.
     */
    private static final int TO_LGIN_VIEW = 0;//进入登录页面

    public static final String TAG  = "Clover-"+AppStart.class.getSimpleName();

    @Bind(R.id.splash_screen) ImageView ivSplashScreen;

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     * schedulerTask and the TO_LGIN_VIEW message both run through it.
     */
    private MyHandler mHandler = new MyHandler(this);

    private SettingManager setting;
    private String username;
    private String password;
    private String schoolId;
    /**
     * True only when the launch intent carries the account-trans action. In that case checkAccount
     * sends the stored key_transname, not key_username, as the login name.
     */
    private boolean isTrans;
    private AppContext appContext;
    private CacheUtils cacheUtilsForTweet;
    private CheckAccountTask checkTask;

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a finished
     * activity alive. When the activity has already been collected, the message is dropped.
     */
    static class MyHandler extends Handler{
        WeakReference<AppStart> reference;

        public MyHandler(AppStart activity) {
            reference = new WeakReference<AppStart>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AppStart activity = reference.get();
            switch (msg.what) {
                case TO_LGIN_VIEW:
                    if (activity != null) {
                        activity.toLoginView();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (AppContext) getApplication();
        cacheUtilsForTweet = appContext.getCacheUtils();
        setting = appContext.getSettingManager();

        //非新版本首次启动时显示启动页
        if (!checkVersion()) {

            showTitleBar = false;

            setContentView(R.layout.view_splash_screen);

            //初始化文件下载相关
            appContext.getRemoteManager().getRemoteProvider().loadOldDownloads();
            appContext.getUploadManager().getUploadJobProvider().loadOldDownloads();

            // 设置科大讯飞 统计接口
            try {
                // Failures in the statistics setup are only logged, so startup continues without
                // it.
                FlowerCollector.setDebugMode(false);
                FlowerCollector.setCaptureUncaughtException(true);
            } catch (Exception e) {
                LogUtils.e("Flower start failed.");
            }

            //SD卡不存在则使用files目录
            if (!SdCardUtils.isSdCardExist()) {
                // Without an SD card, the global file root switches to the app's internal files
                // directory.
                Constants.fileDir = getFilesDir();
                LogUtils.d("没有SD卡，文件保存的根路径是：" + getFilesDir());
            }

            isTrans = "cn.com.belterix.ACCOUNT_TRANS".equals(getIntent().getAction());
            username = setting.getString("key_username");
            password = setting.getString("key_password");

            int delay = 1000;
            // flag is true when either credential is missing. Example: username "a" with an empty
            // password gives flag true, so no check runs and showMainView routes to login after
            // 1000 ms.
            boolean flag = StringUtils.isEmpty(username) || StringUtils.isEmpty(password);
            if (!flag) {
            	
            	checkAccount();
            	
                // With credentials, the check task decides the route, and the 10 second delay only
                // applies if it has not answered by then.
                delay = 10 * 1000;
            }
            
            // Any failure while reading or decoding the cached splash file is ignored, leaving the
            // layout's own image in place.
            if (Constants.isLoadServerSplash()) {
                Bitmap bm = null;
                final String url = Constants.buildSplashUrl();
                try {
                    File file = DiskCacheProxy.sInstance.get().get(url);
                    if(file != null) {
                        bm = BitmapFactory.decodeStream(new FileInputStream(file));
                    }
                } catch (Exception e) {

                }
                if (bm != null) {
                    ivSplashScreen.setImageBitmap(bm);
                }
            }
            
            mHandler.postDelayed(schedulerTask, delay);
        }
    }

    /**
     * 检查当前版本是否为第一次安装后的版本
     * @return 是否第一次安装后的版本
     */
    private boolean checkVersion() {
        // Returns true when the stored version is empty or differs from the installed versionName,
        // for example stored "3.6.0" against installed "3.7.0". A NameNotFoundException leaves it
        // false, so the normal splash path runs.
        boolean isNewVersion = false;
        String version = setting.getString("key_version");
        String newVersion;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            newVersion = info.versionName;
            if (StringUtils.isEmpty(version) || !newVersion.equals(version)) {
                isNewVersion = true;
                appContext.clearAllCaches(cacheUtilsForTweet);
                setting.putConfig("key_version", newVersion);
                Intent intent = new Intent(AppStart.this, IntroduceView.class);
                intent.putExtra("key_welcome_back", true);
                startActivity(intent);
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isNewVersion;
    }

    /**
     * Fallback route used when the account check has not answered before the delay runs out.
     */
    private Runnable schedulerTask = new Runnable() {
        public void run() {
            LogUtils.d("schedulerTask run");
            showMainView();
        }
    };

    private BaseTask.TaskListener<Boolean> checkListener = new BaseTask.TaskListener<Boolean>() {
        @Override
        public void onSucess(Boolean result) {
            // A false result means the stored account was rejected. JXT builds clear data through
            // errorLogin; other builds cancel the fallback and open LoginView with only the
            // username and a relogin action.
            if (!result) {

				if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
					errorLogin();
					return;
				}

                mHandler.removeCallbacks(schedulerTask);
                Intent intent = new Intent(AppStart.this, LoginView.class);
                intent.putExtra("key_username", username);
                intent.setAction("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
                startActivity(intent);
                finish();
                return;
            }
            showMainView();
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
        	// A connection failure still lets the user in with the stored data instead of blocking
        	// on the splash.
        	showMainView();
        }
    };

    /**
     * 验证是否填写用户基本信息
     */
    public void showMainView() {
    	
        // Stored credentials plus a school id accepted by verfySchoolId (default "-1") and a
        // non-empty name go to the main screen. Credentials with a missing id or name show
        // PerfectInfoFragment inside this activity, which stays open. Missing credentials go to
        // login.
        String name = setting.getString("key_name");
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
            schoolId = setting.getString("key_user_school_id", "-1");
            if (StringUtils.verfySchoolId(schoolId) && !TextUtils.isEmpty(name)) {
                toMainView();
            } else {
                UIhelper.addFragmentToStack(AppStart.this, new PerfectInfoFragment());
            }
        } else {
            toLoginView();
        }

        // Cancels the pending schedulerTask and any queued messages once a route has been chosen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 验证账号信息
     */
    private void checkAccount() {
        // 9: 验证账号任务
        checkTask = (CheckAccountTask) TaskFactory.getTaskInstance(
                this,
                9);
        // The listener must be set before execute, otherwise results would not reach
        // checkListener.
        checkTask.setTaskListener(checkListener);
        if (isTrans) {
            String userName = setting.getString("key_transname");
            checkTask.execute(new String[] {
                    userName,
                    password
            });
        } else {
        	checkTask.execute(new String[] {
                    username,
                    password
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key on the info-completion fragment opens its logout dialog and is consumed.
        // Every other key, and back without that fragment, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && fragment instanceof PerfectInfoFragment) {
                PerfectInfoFragment perfectFragment = (PerfectInfoFragment) fragment;
                perfectFragment.showLogoutDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * 进入主界面
     */
    public void toMainView() {
        // The target activity class comes from Constants.getMainClazz.
        Intent intent = new Intent(this, Constants.getMainClazz());
        startActivity(intent);
        finish();
    }

    public void toLoginView() {
        Intent intent = new Intent(this, LoginView.class);
        // The stored credentials and the key_normal_sso flag are passed so that LoginView can
        // start with them.
        intent.putExtra("key_username", username);
        intent.putExtra("key_password", password);
        intent.putExtra("key_normal_sso", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes pending callbacks so that schedulerTask cannot start a screen after this
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	//验证失败时清除数据，断开连接后重新登录
	private void errorLogin() {
		// Cancels the fallback first, then clears context data. The XMPP connection is closed on
		// the app executor before the login screen is requested through the handler.
		FoxToast.showWarning(this, "验证失败，请重新登录", Toast.LENGTH_SHORT);
		mHandler.removeCallbacks(schedulerTask);
		AppContext.getInstance().clearAllContextData();
		AppContext.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				//取消注册XMPP推送服务
				XmppConnectTool.getInstance(appContext).closeConnection();
				// Posting through the handler runs toLoginView back on the main thread.
				mHandler.sendEmptyMessage(TO_LGIN_VIEW);
			}
		});
	}
}
