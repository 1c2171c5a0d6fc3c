/*
 * Downloads media over HTTP and writes it to local storage, reporting results through optional
 * listeners. XmppMsg downloads run one at a time on a lazily created single-thread executor.
 * FoxMedia downloads run on a lazily created five-thread pool. Both wrap the item in a Task that
 * fetches the URL, streams the body to disk through FileUtils, then notifies the listeners.
 * Listeners and the current request live in instance fields shared by all tasks, which read them
 * when they run, not when they are queued.
 */
package cn.com.belterix.clover.manager;

import android.content.Context;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.lidroid.xutils.util.LogUtils;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.utils.StringUtils;

import http.OkHttpUtils;
import http.request.OkRequest;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Response;

public class MediaDownloadManager {

    private ExecutorService singleThread;
    private ExecutorService pool;

    /**
     * Overwritten by every Task.run, so with several pool threads active it refers only to the
     * most recently started request, and destroy cancels just that one.
     */
    private OkRequest request;
    private FileUtils.OnFileDownloadListener onFileDownloadListener;
    private OnMediaDownloadListener onMediaDownloadListener;
    private FileUtils.OnFileSaveListener onFileSaveListener;

    private onFilesListener onFilesListener;

    public void setOnFilesListener(MediaDownloadManager.onFilesListener onFilesListener) {
        this.onFilesListener = onFilesListener;
    }

    /**
     * Null until the first XmppMsg download and again after destroy.
     */
    public ExecutorService getXmppFileLoader() {
        return singleThread;
    }

    private static MediaDownloadManager mediaDownloadManager;
    private static final String TAG = "MediaDownloadManager";
    private MediaDownloadManager(Context context) {
    }

    /**
     * Builds a new manager on every call and replaces the static reference, so executors and
     * listeners set through an earlier call are not carried over; the context is not stored.
     */
    public static MediaDownloadManager getInstance(Context context) {
        mediaDownloadManager = new MediaDownloadManager(context);

        return mediaDownloadManager;
    }

    /**
     * When the message already has a local path that exists on disk, it reports
     * onMediaAlreadyExist and returns null instead of a Future, so callers must null-check the
     * result.
     */
    public Future<?> download(XmppMsg xMsg) {
        if (!StringUtils.isEmpty(xMsg.getLocalPath())) {
            File file = new File(xMsg.getLocalPath());
            if (file.exists()) {
                if (onMediaDownloadListener != null)
                    onMediaDownloadListener.onMediaAlreadyExist(xMsg);
                return null;
            }
        }
        // Created lazily on first use. destroy() shuts this executor down.
        if (singleThread == null) {
            singleThread = Executors.newSingleThreadExecutor();
        }
        return singleThread.submit(new Task(xMsg));
    }

    public void download(FoxMedia foxMedia) {
        // getDownloadFile also writes the final name and uri back into foxMedia, which the Task
        // constructor then reads.
        File file = getDownloadFile(foxMedia);
        if (file.exists()) {
            if (onMediaDownloadListener != null)
                onMediaDownloadListener.onMediaAlreadyExist(foxMedia);
        } else {
            if (pool == null) {
                pool = Executors.newFixedThreadPool(5);
            }
            pool.submit(new Task(foxMedia));
        }
    }
    /**
     * 直接下载文件,本地已存在的文件会先被删除
     * @param foxMedia
     */
    public void downloadNoCache(FoxMedia foxMedia) {
        // Still needed here because it fixes the file name the Task will save under.
        File file = getDownloadFile(foxMedia);
        if (file.exists()) {//如果文件已存在，则删除
            file.delete();
        }
        if (pool == null) {
            pool = Executors.newFixedThreadPool(5);
        }
        pool.submit(new Task(foxMedia));
    }
    private File getDownloadFile(FoxMedia foxMedia) {
        String currentFileSavePath = foxMedia.getFilePath();
        String currentFileSaveName = foxMedia.getFileName();
        if(StringUtils.isEmpty(currentFileSaveName)) {
            currentFileSaveName = foxMedia.getId();
        }
        String ext = FileUtils.getExt(currentFileSaveName);
        // Adds the suffix when the extension is empty or differs from it, so a different existing
        // extension is kept and the suffix is appended after it.
        if(StringUtils.isEmpty(ext) || !ext.equals(foxMedia.suffix)){
            currentFileSaveName += "." + foxMedia.suffix;
        }
        foxMedia.setFileName(currentFileSaveName);
        // Path and name are joined without a separator, so filePath must end with one; "/media/" +
        // "a.mp3" gives "/media/a.mp3".
        foxMedia.setUri(currentFileSavePath + foxMedia.getFileName());
        File file = new File(foxMedia.getUri());
        return file;
    }

    /**
     * Stops all downloads the same way destroy does.
     */
    public void cancelDownload(int index){
        destroy();
    }


    public void start() {

    }

    public boolean isStop() {
        // Reports only on the FoxMedia pool; the XmppMsg executor is not considered.
        return pool.isShutdown();
    }

    public void stop() {
        pool.shutdown();
    }

    /**
     * shutdown lets queued and running tasks finish, and only the last request is cancelled.
     * Nulling the executors lets the next download create fresh ones.
     */
    public void destroy() {
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
        if (singleThread != null) {
            singleThread.shutdown();
            singleThread = null;
        }
        if(request != null){
            request.cancel();
        }
    }

    public void setOnMediaDownloadListener(OnMediaDownloadListener onMediaDownloadListener) {
        this.onMediaDownloadListener = onMediaDownloadListener;
    }

    public MediaDownloadManager setOnFileDownloadListener(FileUtils.OnFileDownloadListener onFileDownloadListener) {
        this.onFileDownloadListener = onFileDownloadListener;
        return this;
    }

    public MediaDownloadManager setOnFileSaveListener(FileUtils.OnFileSaveListener onFileSaveListener) {
        this.onFileSaveListener = onFileSaveListener;
        return this;
    }

    /**
     * Generic so the same callbacks can receive either a FoxMedia or an XmppMsg; tasks call it
     * through raw types, so T is not checked.
     */
    public interface OnMediaDownloadListener<T> {
        void onMediaAlreadyExist(T msg);

        void onMediaDownloaded(T msg);
    }

    /**
     * Failure callbacks reach a listener only when the registered media listener implements this
     * subinterface; a plain OnMediaDownloadListener is never told about failures.
     */
    public interface OnVoiceDownloadListener<T> extends OnMediaDownloadListener<T> {
        void onVoiceDownloadFailed(T msg);
    }

    class Task implements Runnable {
        private FoxMedia foxMedia;
        private String url;
        private String savePath;
        private String saveName;
        private long totalLength;
        private XmppMsg voiceMsg;
        // 0: FoxMedia下载, 1: xmpp消息文件下载
        private int  taskAction;

        public Task(FoxMedia foxMedia) {
            // Reads url, path and name from foxMedia, so the final file name must already be set
            // by getDownloadFile.
            this(foxMedia.getUrl(), foxMedia.getFilePath(), foxMedia.getFileName());
            this.foxMedia = foxMedia;
            this.taskAction = 0;
        }

        public Task(XmppMsg voiceMsg) {
            // A directory message is saved as a zip named after the base name, and baseNameOf
            // keeps path parts of the message name out of the save location.
            this(voiceMsg.getSource(), Constants.buildFilePath(),
                 voiceMsg.isDirectory() ? baseNameOf(voiceMsg.getName()) + ".zip" : baseNameOf(voiceMsg.getName()));
            this.voiceMsg = voiceMsg;
            this.taskAction = 1;
        }

        public Task(String url, String savePath, String saveName) {
            this.url = url;
            this.savePath = savePath;
            this.saveName = saveName;

            // Runs on the caller's thread while the task is built, so the directory exists before
            // the task is queued.
            File dir = new File(savePath);
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }

        @Override
        public void run() {
            // Only XmppMsg tasks announce a start, keyed by the message uuid.
            if (onFilesListener != null && voiceMsg != null) {
                onFilesListener.onFileDownloadStart(voiceMsg.getUuid());
            }

            request = OkHttpUtils.get().url(url).build();
            Response response = null;
            try {
                response = request.synExecute();

            }catch (Exception e){
                LogUtils.e(e.getMessage());
                if(onMediaDownloadListener instanceof OnVoiceDownloadListener){
                    OnVoiceDownloadListener voiceListener =  (OnVoiceDownloadListener)onMediaDownloadListener;
                    if(taskAction == 0)
                        voiceListener.onVoiceDownloadFailed(foxMedia);
                    else
                        voiceListener.onVoiceDownloadFailed(voiceMsg);
                }
                return;
            }
            // Any status other than 200, including other 2xx codes, counts as failure; the body is
            // closed before returning to release the response.
            if(response.code() != 200){
                response.body().close();
                if(onMediaDownloadListener instanceof OnVoiceDownloadListener){
                    OnVoiceDownloadListener voiceListener =  (OnVoiceDownloadListener)onMediaDownloadListener;
                    if(taskAction == 0)
                        voiceListener.onVoiceDownloadFailed(foxMedia);
                    else
                        voiceListener.onVoiceDownloadFailed(voiceMsg);
                }
                return;
            }

            totalLength = response.body().contentLength();


            // An unknown length of -1 is treated as failure only when a voice listener is
            // registered; otherwise the download continues with totalLength set to -1.
            if(totalLength == -1 && onMediaDownloadListener instanceof OnVoiceDownloadListener){
                OnVoiceDownloadListener voiceListener =  (OnVoiceDownloadListener)onMediaDownloadListener;
                if(taskAction == 0)
                    voiceListener.onVoiceDownloadFailed(foxMedia);
                else
                    voiceListener.onVoiceDownloadFailed(voiceMsg);
                return;
            }

            if (onFileDownloadListener != null) {
                onFileDownloadListener.onFileDownloading(totalLength);
            }
            OnVoiceDownloadListener voiceListener;
            try {
                InputStream in = response.body().byteStream();
                if (in == null && onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                    voiceListener =  (OnVoiceDownloadListener)onMediaDownloadListener;
                    if(taskAction == 0)
                        voiceListener.onVoiceDownloadFailed(foxMedia);
                    else
                        voiceListener.onVoiceDownloadFailed(voiceMsg);
                    return;
                }
                // Messages of type 2 are saved without the save listener, so its callbacks fire
                // only for other downloads.
                if(voiceMsg!=null&&voiceMsg.getMessageType() == 2)
                    FileUtils.persistFileToSdCard(savePath, saveName, in, totalLength, null);
                else
                    FileUtils.persistFileToSdCard(savePath, saveName, in, totalLength, onFileSaveListener);
            } catch (Exception e) {
                // Without a voice listener the exception is dropped, and execution falls through
                // to close the body and report onMediaDownloaded.
                if (onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                    voiceListener =  (OnVoiceDownloadListener)onMediaDownloadListener;
                    if(taskAction == 0)
                        voiceListener.onVoiceDownloadFailed(foxMedia);
                    else
                        voiceListener.onVoiceDownloadFailed(voiceMsg);
                    return;
                }
            }
            response.body().close();
            if (onMediaDownloadListener != null) {
				// taskAction picks the object passed back: 0 returns the FoxMedia, 1 returns the
				// XmppMsg.
				if(taskAction == 0)
                	onMediaDownloadListener.onMediaDownloaded(foxMedia);
				else
					onMediaDownloadListener.onMediaDownloaded(voiceMsg);
			}
        }
    }

    public interface onFilesListener {
        void onFileDownloadStart(String msgId);
    }

    /**
     * Keeps only the last path component after turning backslashes into slashes, so
     * "dir\sub\a.txt" becomes "a.txt"; "." and ".." become "_" so that the name cannot refer to a
     * directory.
     */
    private static String baseNameOf(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name.replace('\\', '/')).getName();
        if (base.equals(".") || base.equals("..")) {
            return "_";
        }
        return base;
    }
}
