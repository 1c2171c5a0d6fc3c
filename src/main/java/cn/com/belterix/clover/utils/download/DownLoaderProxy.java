/*
 * Puts per-message bookkeeping and observer callbacks in front of the shared MediaDownloadManager.
 * start attaches four listeners to the manager, then stores a Task with the returned Future under
 * the message uuid. The manager's callbacks mark the task running, add up saved bytes into a
 * percentage, and remove the task once it is downloaded, already present or failed. Each change
 * goes to the registered observer as a varargs status plus either a progress int or the XmppMsg.
 * currentId and the byte counters track a single file at a time.
 */
package cn.com.belterix.clover.utils.download;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import com.tools.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class DownLoaderProxy {

	private Context mContext;
	private MediaDownloadManager downloader;
	private String currentId;
	private long currFileLength = 0;
	private long currFileTotalLength = 0;
	private int oldProgress;

	private Map<String, Task> tasks;
	/**
	 * Fires when a file begins. It flips the task to RUNNING and resets the byte counter, so
	 * progress for the new uuid starts from zero.
	 */
	private MediaDownloadManager.onFilesListener onFilesListener = new MediaDownloadManager.onFilesListener() {
		@Override
		public void onFileDownloadStart(String uuid) {
			setStatus(uuid, ThreadStatus.RUNNING);
			currFileLength = 0;
			currentId = uuid;
		}
	};
	private FileUtils.OnFileDownloadListener onFileDownloadListener = new FileUtils.OnFileDownloadListener() {
		@Override
		public void onFileDownloading(long totalLength) {
			currFileTotalLength = totalLength;
		}
	};
	/**
	 * Adds up saved chunk sizes. For example, a 2000-byte total after 500 saved bytes gives 25.
	 * Observers are only told when the whole percentage changes, which keeps repeated chunks
	 * within one percent quiet.
	 */
	private FileUtils.OnFileSaveListener onFileSaveListener = new FileUtils.OnFileSaveListener() {
		@Override
		public void onFileSaving(long savingLength) {
			currFileLength += savingLength;
			if (currFileLength > 0 ) {
				int progress = (int) (currFileLength * 100 / currFileTotalLength);
				if (progress != oldProgress) {
					if (tasks.containsKey(currentId)) {
						tasks.get(currentId).setProgress(progress);
					}
					notifyDataSetChanged(OperatingStatus. RUNNING, progress);
					oldProgress = progress;
				}
			}
		}
	};
	/**
	 * Each outcome removes the uuid from tasks, which lets a later start for the same message
	 * download it again. A file that already exists is reported as PENDING.
	 */
	private MediaDownloadManager.OnVoiceDownloadListener<XmppMsg> onMediaDownloadListener = new MediaDownloadManager.OnVoiceDownloadListener<XmppMsg>() {
		@Override
		public void onMediaDownloaded(XmppMsg foxMedia) {
			tasks.remove(foxMedia.getUuid());
			notifyDataSetChanged(OperatingStatus. FINISHED, foxMedia);
		}

		@Override
		public void onMediaAlreadyExist(XmppMsg foxMedia) {
			tasks.remove(foxMedia.getUuid());
			notifyDataSetChanged(OperatingStatus.PENDING, foxMedia);
		}

		@Override
		public void onVoiceDownloadFailed(XmppMsg foxMedia) {
			tasks.remove(foxMedia.getUuid());
			notifyDataSetChanged(OperatingStatus.ERRED, foxMedia);
		}
	};

	private static DownLoaderProxy instance;

	private DownLoaderProxy(Context context) {
		tasks = new HashMap<String, Task>();
		mContext = context;
		this.downloader = MediaDownloadManager.getInstance (mContext);
	}

	/**
	 * The first caller's context is kept for the life of the instance.
	 */
	public static DownLoaderProxy getDownloader(Context context) {
		if (instance == null) {
			instance = new DownLoaderProxy(context);
		}
		return instance;
	}

	private List<DownloadObserver> observers = new ArrayList<DownloadObserver>(
			2);

	/**
	 * The varargs pass through unchanged, so each observer must know the order: an OperatingStatus
	 * first, then either a progress int or the XmppMsg.
	 */
	public void notifyDataSetChanged(Object... objects) {
		for (DownloadObserver ob : observers) {
			ob.statusChanged(objects);
		}
	}

	public interface DownloadObserver {
		public void statusChanged(Object... objects);
	}

	/**
	 * 停止下载
	 * 
	 */
	public void cancel(XmppMsg task) {
		// Only a tracked, unfinished download is cancelled, and cancel(true) interrupts its
		// thread. The entry itself is not removed here.
		if (tasks.containsKey(task.getUuid())) {
			if (!tasks.get(task.getUuid()).getFuture().isDone()) {
				tasks.get(task.getUuid()).getFuture().cancel(true);
			}
		}
	}

	/**
	 * Returns the same map the listeners add to and remove from, not a snapshot.
	 */
	public Map<String, Task> getAllTask() {
		return tasks;
	}

	public String getDownloadId() {
		return currentId;
	}

	/**
	 * Without a network connection it goes down the failure path, which notifies ERRED, and starts
	 * nothing. A uuid that is already tracked is ignored, so repeated taps do not queue
	 * duplicates.
	 */
	public void start(XmppMsg media) {
		if (!AppContext.getInstance().isNetworkConnected()) {
			onMediaDownloadListener.onVoiceDownloadFailed(media);
			return;
		}
		if (!tasks.containsKey(media.getUuid())) {
			// The listeners are attached to the shared manager before each download.
			downloader.setOnFileDownloadListener(onFileDownloadListener);
			downloader.setOnFileSaveListener(onFileSaveListener);
			downloader.setOnMediaDownloadListener(onMediaDownloadListener);
			downloader.setOnFilesListener(onFilesListener);
			Future<?> future = downloader.download(media);
			// A Task is only recorded when the manager returns a Future. It starts as PENDING
			// until onFileDownloadStart marks it RUNNING.
			if (future != null) {
				Task task = new Task(future, 0, ThreadStatus.PENDING);
				tasks.put(media.getUuid(), task);
			}
		}
	}

	private void setStatus(String uuid, ThreadStatus status) {
		Task mTask = tasks.get(uuid);
		if (mTask != null) {
			mTask.setStatus(status);
		}
	}

	/**
	 * Clears the list before adding, so at most one observer is registered and each call replaces
	 * the previous one.
	 */
	public void registerDownloadObserver(DownloadObserver ob) {
		observers.clear();
		observers.add(ob);
	}

	public void deregisterDownloadObserver(DownloadObserver ob) {
		if(observers.contains(ob)) {
			observers.remove(ob);
		}
	}

	/**
	 * Per-download record of the Future used for cancelling, the last reported percentage and the
	 * thread status.
	 */
	public class Task {
		Future<?> future;
		int progress;
		ThreadStatus status;

		Task(Future<?> future, int progress, ThreadStatus status) {
			super();
			this.future = future;
			this.progress = progress;
			this.status = status;
		}

		public Future<?> getFuture() {
			return future;
		}

		public void setFuture(Future<?> future) {
			this.future = future;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public ThreadStatus getStatus() {
			return status;
		}

		public void setStatus(ThreadStatus status) {
			this.status = status;
		}
	}
}
