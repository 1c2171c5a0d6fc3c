/*
 * Holds the state of one upload or download: the ClassFileDTO it works on, loaded and total byte
 * counts, an integer percentage and a cancel flag, plus its listener and service. The action
 * string read from the DTO picks which AsyncTask getTask builds. That task reports back through
 * setLoadedSize and the notify methods. Percentage changes are pushed to the observers of the
 * manager that AppContext supplies at construction.
 */
package cn.com.belterix.clover.utils.remote;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.io.Serializable;
import java.util.concurrent.Executor;

public class RemoteJob implements Serializable {

    private static final long serialVersionUID = 1L;
    // mode id
    public static final int CLASS_FILE_MODE = 0;
    public static final int WEIKE_ID = 1;
    public static final int GROUP_FILE_MODE = 2;
    public static final int OPUS_ID = 3;
    public static final int RESOURCES_MODE = 4;
    public static final int OPUS_RESULT_ID = 5;
    public static final int ATTACH_MODE = 6;
    public static final int THIRD_PARTY_APK = 7;
    public static final int CHAT_FILE = 8;
    public static final int ONLINE_DISK_MODE = 9;
    // 系统通知
    public static final int ANNOUNCEMENT_FILE = 10;
    public static final int ENGLISH_FILE = 11;
    public static final int IFLYTEK_ONLINE_DISK_MODE = 12;    //讯飞云盘
    public static final int MAIL_ATTACHMENT_FILE = 13;    //邮件附件
    public static final int CLOUD_WEIKE_MODE = 122;    //云微课
    public static final int CLOUD_BEIKE_MODE = 121;    //云备课

    public static final String ACTION_UPLOAD = "upload";
    public static final String ACTION_DOWNLOAD = "download";

    private int mStartId;
    private long mLoadedSize;
    private long mTotalSize;
    private int mProgress;
    /**
     * Read by the running task between chunks or progress callbacks, and set through cancel.
     */
    private boolean isCancel;

    private AsyncTask<Object, Object, Void> mTask;

    /**
     * Only a true flag cancels the task, and only if it has not finished. cancel(true) lets
     * AsyncTask interrupt the worker thread, while the flag lets the transfer loops stop
     * themselves. mTask is assigned in getTask, so that must have run first.
     */
    public void cancel(boolean isCancel) {
        this.isCancel = isCancel;
        if (isCancel && mTask.getStatus() != AsyncTask.Status.FINISHED) {

            mTask.cancel(true);
        }
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Builds a new task on every call, chosen by mAction. An action that is neither upload nor
     * download leaves the previous mTask, which is null for a fresh job.
     */
    public AsyncTask<Object, Object, Void> getTask() {
        if (ACTION_UPLOAD.equals(mAction))
            mTask = new UploadTask(this);
        else if (ACTION_DOWNLOAD.equals(mAction))
            mTask = new DownloadTask(this);
        return mTask;
    }

    /**
     * A freshly built task runs each time, so a job can be started again after an earlier task has
     * finished.
     */
    public void executeOnExecutor(Executor exec, Object... args) {
        getTask().executeOnExecutor(exec, args);
    }

    private String mAction;

    private ClassFileDTO classFile;
    private RemoteManager mManager;
    private RemoteJobListener mListener;

    public RemoteJob(int startId, ClassFileDTO classFile) {
        mStartId = startId;
        this.classFile = classFile;
        mAction = classFile.getAction();
        mManager = AppContext.getInstance().getRemoteManager();
    }
    public RemoteJob(int startId, ClassFileDTO classFile,ClassFileTaskService service) {
        mStartId = startId;
        this.classFile = classFile;
        mAction = classFile.getAction();
        this.service=service;
        mManager = AppContext.getInstance().getRemoteManager();
    }

    public ClassFileDTO getClassFile() {
        return classFile;
    }

    public void setClassFile(ClassFileDTO classFile) {
        this.classFile = classFile;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    public long getLoadedSize() {
        return mLoadedSize;
    }

    /**
     * The percentage is loaded times 100 divided by total in integer arithmetic: 512 of 2048 bytes
     * gives 25. With a total of 0 the percentage keeps its old value. Observers hear RUNNING only
     * when the whole-number percentage changes, so many small chunks of a large file trigger
     * nothing.
     */
    public void setLoadedSize(long loadedSize) {
        this.mLoadedSize = loadedSize;
        int oldProgress = mProgress;
        if (mTotalSize != 0) {
            mProgress = (int) (mLoadedSize * 100 / mTotalSize);
        }
        if (mProgress != oldProgress) {
            mManager.notifyObservers(OperatingStatus.RUNNING);
        }
    }

    public int getStartId() {
        return mStartId;
    }

    public void setStartId(int startId) {
        mStartId = startId;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public RemoteJobListener getListener() {
        return mListener;
    }

    public void setListener(RemoteJobListener listener) {
        this.mListener = listener;
    }

    /**
     * The listener is called before progress resets to 0, so it still sees the previous value.
     */
    public void notifyLoadStarted() {
        if (mListener != null)
            mListener.remoteTaskStarted(this);
        mProgress = 0;
    }

    /**
     * Progress 100 is what RemoteProviderImpl uses to tell completed jobs from queued ones.
     */
    public void notifyLoadEnded() {
        if (mListener != null)
            mListener.remoteTaskEnded(this);
        mProgress = 100;
    }

    public void notifyCanceled() {
        if (mListener != null)
            mListener.remoteTaskCanceled(this);
        mProgress = 0;
    }

    /**
     * Unlike the other notify methods, this leaves progress untouched.
     */
    public void notifyErro() {
        if (mListener != null)
            mListener.remoteTaskErro(this);
    }

    public ClassFileTaskService service;

    public ClassFileTaskService getService() {
        return service;
    }

    public void setService(ClassFileTaskService service) {
        this.service = service;
    }
}
