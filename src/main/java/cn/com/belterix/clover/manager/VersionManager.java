/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the APK and
 * opens it once it is saved. checkUpdate runs the network query on a worker thread, and every
 * result is posted to VersionHandler as one of the VIEW_STATE codes. The handler then shows
 * dialogs, moves the progress bar or opens the downloaded file on the handler's thread. The
 * download views must be handed in through intiDownloadView before any download starts, because
 * the dialog buttons and the handler use them directly.
 */
package cn.com.belterix.clover.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.manager.app.AppServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;

import com.media.FoxMedia;
import com.tools.FileUtils;
import com.utils.StringUtils;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds one shared instance that carries the dialogs, the download counters and the current APK
 * between the worker thread, the download callbacks and the handler.
 */
public class VersionManager {

    /**
     * These codes travel as Message.what to VersionHandler, so each value must stay distinct.
     */
    public static final int VIEW_STATE_ERROR                = -1;
    public static final int VIEW_STATE_HAS_NEW_VERSION      = 0;
    public static final int VIEW_STATE_DOWNLOADING          = 1;
    public static final int VIEW_STATE_DOWNLOAD_SUCCESS     = 2;
    public static final int VIEW_STATE_IS_NEW_VERSION       = 3;
    public static final int View_STATE_DOWNLOAD_FAIL        = 4;

    /**
     * Created lazily by getInstance, so later calls get the first instance whatever context they
     * pass.
     */
    private static VersionManager vm;

    /**
     * Replaced by every initDownloadData call and set to null by OnDestory when the optional
     * dialog still exists.
     */
    private Context context;
    private FoxConfirmDialog dialogNewVersion;
    private FoxConfirmDialog forceUpdateVersion;
    private FoxConfirmDialog dialogCancelUpdate;

    /**
     * Filled only when checkUpdate finds a newer version; getUpdateUrl falls back to a URL built
     * from the base URL while it is empty.
     */
    private String downloadUrl;
    /**
     * Set by onShowUpdateView before a dialog is shown, and used by both positive buttons to name
     * the APK file and media id.
     */
    private String updateVersion;
    /**
     * When null, checkUpdate reads the installed package's versionName and keeps it for later
     * checks.
     */
    private String curVersionName;

    private View vDownload;
    private ProgressBar pbDownload;
    private TextView tvDownloadValue;

    /**
     * Written on the checker thread and read by callers on other threads, so volatile makes the
     * latest value visible to them.
     */
    private volatile boolean isChecking;
    private boolean         showVersionToast;
    /**
     * Bytes saved so far, summed from the save callbacks and reset to 0 when a download ends,
     * fails or is cancelled.
     */
    private long            downloadFileLength;
    /**
     * Total size reported by the download listener; it is the divisor in flushUpdateValue.
     */
    private long            totalFileLength;
    private FoxMedia updateAPK;
    private MediaDownloadManager mediaDownloadManager;
    /**
     * A Handler built with no Looper argument binds to the thread that creates this object, so
     * getInstance should first run on a thread with a Looper, usually the main thread.
     */
    private VersionHandler  handler = new VersionHandler(this);

    private AppService appService;

    /**
     * appService is always null here, so the service is always created; curVersionName starts as
     * null.
     */
    private VersionManager(Context context) {
        if(appService==null){
            appService=new AppServiceImpl();
        }
        this.context = context;
        initDownloadData(context);
    }

    public static VersionManager getInstance(Context context){
        if (vm == null) {
            vm = new VersionManager(context);
        }
        return vm;
    }

    /**
     * Builds all three dialogs again against the given context, so calling it with a new context
     * also moves the dialogs to that context.
     */
    public void initDownloadData(String curVersionName, Context context) {
        this.curVersionName = curVersionName;
        this.context = context;
        this.mediaDownloadManager =  MediaDownloadManager.getInstance(context);
        initVersionDialog();
        initCancelDialog();
        initForceUpdateDialog();
    }

    /**
     * 初始化版本升级的下载数据
     * @param context
     */
    public void initDownloadData(Context context) {
        // A null version name makes checkUpdate read the version from the package manager later.
        initDownloadData(null, context);
    }

    /**
     * 初始化下载的View，方便对View的操作
     */
    public void intiDownloadView(View vDownload,TextView tvDownloadValue,ProgressBar pbDownload) {
        // These views are used by both dialogs, the handler callbacks and showCancelDialog, so
        // they must be set before any of them runs.
        this.vDownload = vDownload;
        this.tvDownloadValue = tvDownloadValue;
        this.pbDownload = pbDownload;
    }

    private boolean isShowVersionToast() {
        return showVersionToast;
    }

    public void setShowVersionToast(boolean showVersionToast) {
        this.showVersionToast = showVersionToast;
    }

    private void initCancelDialog() {
        // Shown only while a download is visible; confirming stops the download and removes its
        // partial file.
        dialogCancelUpdate=new FoxConfirmDialog(context,R.string.sys_cancel_update_title,R.string.sys_cancel_update_content);
        dialogCancelUpdate.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stops the download manager before the partial file is deleted, so the file is no
                // longer being written.
                mediaDownloadManager.destroy();
                // The partial download has the path, the file name and ".tmp" joined, with no
                // separator added.
                FileUtils.deleteFile(updateAPK.getFilePath() + updateAPK.getFileName() + ".tmp");
                dialogCancelUpdate.hide();
                vDownload.setVisibility(View.GONE);
                // Resets the counter so a later download starts at 0% instead of adding to the old
                // total.
                downloadFileLength = 0;
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogCancelUpdate.hide();
            }
        }).setPositiveButtonText(R.string.sys_cancel_now).setNegativeButtonText(R.string.sys_cancel_later);

    }

    private void initForceUpdateDialog(){
        // Used for a forced update: the positive button starts the same download as the optional
        // dialog, and the negative button closes every activity.
        forceUpdateVersion = new FoxConfirmDialog(context, R.string.sys_version_title,R.string.sys_version_content);
        forceUpdateVersion.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Builds the download target from updateVersion; for version "2.3" the id and file
                // name are "clover2.3" and the suffix is "apk".
                updateAPK = new FoxMedia();
                updateAPK.setId("clover" + updateVersion);
                updateAPK.setDownloadState(0);
                updateAPK.setFileName("clover" + updateVersion);
                updateAPK.setSuffix("apk");
                updateAPK.setFilePath(Constants.buildUpdateAPKPath());
                updateAPK.setUrl(getUpdateUrl());
                // The three listeners are set again on each click, so the shared download manager
                // always reports to this dialog's counters and handler.
                mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
                    @Override
                    public void onFileDownloading(long fileCount) {
                        // The total size is reported here; flushUpdateValue uses it as the
                        // divisor.
                        totalFileLength = fileCount;
                    }
                }).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
                    @Override
                    public void onFileSaving(long fileCount) {
                        // Each save callback adds its chunk and then asks the handler to redraw
                        // the progress.
                        downloadFileLength += fileCount;
                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOADING);
                    }
                }).setOnMediaDownloadListener(new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {
                    @Override
                    public void onMediaDownloaded(FoxMedia media) {
                        downloadFileLength = 0;
                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                    }

                    @Override
                    public void onMediaAlreadyExist(FoxMedia media) {
                        // An APK that already exists counts as a finished download and is opened
                        // the same way.
                        downloadFileLength = 0;
                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                    }

                    @Override
                    public void onVoiceDownloadFailed(FoxMedia media) {
                        downloadFileLength = 0;
                        handler.sendEmptyMessage(View_STATE_DOWNLOAD_FAIL);
                    }
                });
                // Starts the download and then shows the progress view; showCancelDialog uses that
                // visibility to tell whether a download is running.
                mediaDownloadManager.downloadNoCache(updateAPK);
                vDownload.setVisibility(View.VISIBLE);
            }
        }).setPositiveButtonText(R.string.sys_update_now).setNegativeButtonText(R.string.login_update_cancle).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Refusing a forced update closes every activity through the app's
                // ActivityManager.
                ActivityManager.getInstance().finishAllActivity();
            }
        });
    }

    private void initVersionDialog() {
        // The optional update dialog: its positive button runs the same download setup as the
        // forced one, and its negative button only hides it.
        dialogNewVersion = new FoxConfirmDialog(context, R.string.sys_version_title,R.string.sys_version_content);
        dialogNewVersion.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                updateAPK = new FoxMedia();
                updateAPK.setId("clover" + updateVersion);
                updateAPK.setDownloadState(0);
                updateAPK.setFileName("clover" + updateVersion);
                updateAPK.setSuffix("apk");
                updateAPK.setFilePath(Constants.buildUpdateAPKPath());
                updateAPK.setUrl(getUpdateUrl());
                mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
                    @Override
                    public void onFileDownloading(long fileCount) {
                        totalFileLength = fileCount;
                    }
                }).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
                    @Override
                    public void onFileSaving(long fileCount) {
                        downloadFileLength += fileCount;
                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOADING);
                    }
                }).setOnMediaDownloadListener(new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {
                    @Override
                    public void onMediaDownloaded(FoxMedia media) {
                        downloadFileLength = 0;
                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                    }

                    @Override
                    public void onMediaAlreadyExist(FoxMedia media) {
                        downloadFileLength = 0;
                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                    }

                    @Override
                    public void onVoiceDownloadFailed(FoxMedia media) {
                        downloadFileLength = 0;
                        handler.sendEmptyMessage(View_STATE_DOWNLOAD_FAIL);
                    }
                });
                mediaDownloadManager.downloadNoCache(updateAPK);
                vDownload.setVisibility(View.VISIBLE);
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is hidden rather than dismissed, so it can be shown again on the next
                // check.
                dialogNewVersion.hide();
            }
        }).setPositiveButtonText(R.string.sys_update_now).setNegativeButtonText(R.string.sys_update_later);
    }

    //更新当前下载资源的显示进度
    private void flushUpdateValue() {
        // Multiplies before dividing so integer division keeps whole percents: 512 of 2048 bytes
        // gives 51200 / 2048 = 25, shown as "25%".
        int progress = (int) (downloadFileLength * 100 / totalFileLength);
        tvDownloadValue.setText(progress + "%");
        pbDownload.setProgress(progress);
    }

    /**
     * Runs on the handler thread after a finished or already existing download, resets the
     * progress views and then asks the system to open the APK.
     */
    public void onDownloadSuccess() {
        FoxToast.showToast(context, context.getString(R.string.file_download_success, ""), Toast.LENGTH_SHORT);
        pbDownload.setProgress(0);
        tvDownloadValue.setText("0%");
        vDownload.setVisibility(View.GONE);
        try {
            FileUtils.openFile(updateAPK.getUri(), context);
        } catch (FileNotFoundException e) {
            FoxToast.showWarning(context, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(context, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Resets the progress views like the success path, then removes the temporary file left for
     * updateAPK.
     */
    public void onDownloadFail() {
        FoxToast.showException(context, context.getString(R.string.ex_network_error),Toast.LENGTH_SHORT);
        pbDownload.setProgress(0);
        tvDownloadValue.setText("0%");
        vDownload.setVisibility(View.GONE);
        FileUtils.deleteTmpFile(updateAPK.getUri());
    }

    public boolean isChecking() {
        return isChecking;
    }

    /**
     * 检测是否需要更新
     */
    public void checkUpdate() {
        // The version query runs off the handler thread, and every outcome goes back through the
        // handler so the UI is only touched there.
        new Thread() {
            public void run() {
                isChecking = true;
                try {
                    if (curVersionName==null) {
                        if (context == null) {
                            return;
                        }
                        // Flag 0 asks only for basic package info, which is enough to read
                        // versionName.
                        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        if (info == null) {
                            return;
                        }
                        curVersionName = info.versionName;
                    }
                    if(appService==null){
                        appService=new AppServiceImpl();
                    }
                    // A null result means the server reported no update; otherwise the remote
                    // version is compared with the local one.
                    Update update= appService.isExistNewVersion(curVersionName,context);
                    if (update != null) {
                        // The download URL is saved before the message is posted, so getUpdateUrl
                        // returns the server's URL when the user confirms.
                        if (isNewer(update.getVersion(), curVersionName)) {
                            downloadUrl=update.getUrl();
                            Message msg = new Message();
                            msg.obj = update;
                            msg.what = VIEW_STATE_HAS_NEW_VERSION;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(VIEW_STATE_IS_NEW_VERSION);
                        }
                    } else {
                        // The no-update case also clears the app-wide update flag before reporting
                        // the version as current.
                        AppContext.isUpdateExist = false;
                        handler.sendEmptyMessage(VIEW_STATE_IS_NEW_VERSION);
                    }
                    isChecking = false;
                } catch (HttpException e) {
                    isChecking = false;
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                } catch (PackageManager.NameNotFoundException e) {
                    isChecking = false;
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                }
            }
        }.start();

    }

    /**
     * 检測某个服务是否在运行
     *
     * @param className
     * @return
     */
    public boolean isServiceRun(String className) {
        // Integer.MAX_VALUE asks for every running service, and the loop matches the full class
        // name exactly.
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (android.app.ActivityManager.RunningServiceInfo info : runningServices) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 销毁这个更新类
     */
    public void OnDestory() {
        // Only the optional dialog is dismissed; the context, the counter and that dialog are
        // cleared only when it still exists, so a second call does nothing.
        if (dialogNewVersion != null) {
            dialogNewVersion.dismiss();
            dialogNewVersion = null;
            downloadFileLength = 0;
            context = null;
        }
    }

    /**
     * 有新版本时，弹出显示更新的Dialog
     *
     * @param update
     */
    private void onShowUpdateView(Update update) {
        // The version is stored first because the positive button builds the file name from it.
        setUpdateVersion(update.getVersion());
        if(update.isForce()){
            if (forceUpdateVersion != null) {
                // The content string is filled with the new version and the server's release
                // notes.
                forceUpdateVersion.setContent(context.getString(R.string.sys_version_content, update.getVersion(),update.getInfo()));
                forceUpdateVersion.show();
                AppContext.isUpdateExist = false;
            }
        }else{
            if (dialogNewVersion != null) {
                dialogNewVersion.setContent(context.getString(R.string.sys_version_content, update.getVersion(),update.getInfo()));
                dialogNewVersion.show();
                AppContext.isUpdateExist = false;
            }
        }
    }

    /**
     * 显示错误提示
     *
     * @param message
     */
    private void showErrorMsg(String message) {
        FoxToast.showException(context, message,Toast.LENGTH_SHORT);
    }

    /**
     * 设置更新的版本号
     * @param updateVersion
     */
    private void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    /**
     * 发送错误提醒
     * @param message
     */
    private void sendErrorMessage(String message) {
        // Carries the text in msg.obj; VIEW_STATE_ERROR tells the handler to cast it back to a
        // String.
        Message msg = new Message();
        msg.what = VIEW_STATE_ERROR;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 显示下载时的取消下载对话框
     */
    public void showCancelDialog() {
        //当正在下载时候才显示取消对话框
        if (vDownload.getVisibility() == View.VISIBLE) {
            // Confirming here runs the cancel steps in initCancelDialog.
            dialogCancelUpdate.show();
        }
    }

    /**
     * Uses the URL from the last successful check when there is one, otherwise the APK URL built
     * from the configured base URL.
     */
    public String getUpdateUrl() {
        String baseUrl = SettingManager.getBaseUrl();
        return StringUtils.isEmpty(downloadUrl)?Constants.buildUpdateAPKUrl(baseUrl):downloadUrl;
    }

    /**
     * Holds the manager through a WeakReference, so a pending message does not keep the manager
     * alive on its own.
     */
    static class VersionHandler extends Handler{
        WeakReference<VersionManager> reference;
        public VersionHandler(VersionManager vm) {
            reference = new WeakReference<VersionManager>(vm);
        }

        @Override
        public void handleMessage(Message msg) {
            VersionManager vm = reference.get();
            switch (msg.what) {
                case VIEW_STATE_ERROR://异常错误
                    // Errors and the "already latest" notice are shown only when showVersionToast
                    // is on, so background checks can stay silent.
                    if (vm.isShowVersionToast()) {
                        String errorMsg = (String) msg.obj;
                        vm.showErrorMsg(errorMsg);
                    }
                    break;
                case VIEW_STATE_HAS_NEW_VERSION://当前有新版本
                    Update update = (Update) msg.obj;
                    // msg.obj holds the Update posted by checkUpdate for this code.
                    vm.onShowUpdateView(update);
                    break;
                case VIEW_STATE_DOWNLOADING://当前正在下载过程中
                    vm.flushUpdateValue();
                    break;
                case VIEW_STATE_DOWNLOAD_SUCCESS://下载文件成功
                    vm.onDownloadSuccess();
                    break;
                case VIEW_STATE_IS_NEW_VERSION://当前已经是最新版本
                    if (vm.isShowVersionToast()) {
                        FoxToast.showWarning(vm.context, R.string.view_about_lastest_version, Toast.LENGTH_SHORT);
                    }
                    break;
                case View_STATE_DOWNLOAD_FAIL:
                    vm.onDownloadFail();
                    break;
            }
            // Calls the base handleMessage after the switch, which passes the message on to
            // Handler's default handling.
            super.handleMessage(msg);
        }
    }


    /** Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". */
    private static boolean isNewer(String version, String current) {
        // Splits both strings on dots; a missing trailing part counts as 0, so "2.0.1" is newer
        // than "2.0" (1 > 0 in the third part).
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Non-digits are removed and "0" is put in front, so "3b" reads as 3 and an empty part
            // reads as 0 instead of failing to parse.
            int x = i < a.length ? Integer.parseInt("0" + a[i].replaceAll("\\D", "")) : 0;
            int y = i < b.length ? Integer.parseInt("0" + b[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Every part equal, as with "2.0" and "2.0.0", means the version is not newer.
        return false;
    }
}
