/*
 * Drives a single download from start to end and mirrors it in a centered popup. download() stores
 * the file, resets the views and registers with the app-wide remote manager before queuing the
 * load. Each status change is posted to the main thread, where the job is found in the module's
 * queue by file id to update the bar or end the download. Finishing, an early failure and
 * cancelling all go through close(), which deregisters, clears the file and dismisses.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.PopupWindowHelper;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads one file through the remote manager (as a job of the given module) and shows its
 * progress over the screen, with a cancel button. The listener hears when the file is at
 * getFilePath(), when the download failed and when it was cancelled.
 */
public class OpusFileLoadingWindow extends PopupWindowHelper implements RemotoObserver, View.OnClickListener {

	public interface OnLoadingListener {
		void onFinished(OpusFileLoadingWindow window);

		void onError();

		void onCancled();
	}

	/**
	 * The module id under which the manager keeps the queue that findJob searches.
	 */
	private final int modelId;
	/**
	 * Bound to the main looper, so posted status updates touch the views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar progressBar;
	private TextView nameTv;
	private ClassFileDTO file;
	private OnLoadingListener listener;

	public OpusFileLoadingWindow(Activity activity, int modelId) {
		super(activity, activity.getWindow().getDecorView());
		this.modelId = modelId;
	}

	@Override
	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.window_file_loading, null);
		progressBar = (ProgressBar) view.findViewById(R.id.file_loading_progress);
		nameTv = (TextView) view.findViewById(R.id.file_loading_name);
		view.findViewById(R.id.file_loading_cancel).setOnClickListener(this);
		return view;
	}

	/** Where the downloaded file ends up. */
	public String getFilePath() {
		return file.getSavePath() + file.getSaveName();
	}

	public void setOnDownloadListener(OnLoadingListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the views that getView() found, so getView() must have run first. Registering before
	 * remoteLoad lets the first status change of the new job reach this window.
	 */
	public void download(ClassFileDTO file) {
		this.file = file;
		nameTv.setText(file.getName());
		progressBar.setProgress(0);
		AppContext.getInstance().getRemoteManager().registerRemoteObserver(this);
		AppContext.getInstance().getRemoteManager().remoteLoad(file);
	}

	public void show(View parent) {
		this.parent = parent;
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/** The queued (running) job of this file; null when there is none. */
	private RemoteJob findJob(ArrayList<RemoteJob> jobs) {
		for (RemoteJob job : jobs) {
			// A file with a null id never matches, so no job is found, and a cancel then only
			// closes the window.
			if (file.getId() != null && file.getId().equals(job.getClassFile().getId())) {
				return job;
			}
		}
		return null;
	}

	@Override
	public void onRemoteStatusChanged(final RemoteManager manager, final OperatingStatus status) {
		// Observers are told on the worker thread, while the manager walks its observer list.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// close() sets file to null, so updates that were posted before the window closed
				// are dropped here.
				if (file == null) {
					return;
				}
				RemoteJob running = findJob(manager.getQueuedRemotes(modelId));
				// A finished job has left the queue, its file renamed into place.
				if (status == OperatingStatus.FINISHED && running == null && new File(getFilePath()).exists()) {
					close();
					if (listener != null) {
						listener.onFinished(OpusFileLoadingWindow.this);
					}
				} else if (status == OperatingStatus.ERRED && running != null && running.getProgress() == 0) {
					manager.deleteRemote(running);
					close();
					if (listener != null) {
						listener.onError();
					}
				} else if (running != null) {
					progressBar.setProgress(running.getProgress());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The job is looked up before close(), because findJob reads file and close() sets it to
		// null. Deregistering first also means this window no longer observes the manager when the
		// job is removed.
		RemoteJob running = findJob(AppContext.getInstance().getRemoteManager().getQueuedRemotes(modelId));
		close();
		if (running != null) {
			AppContext.getInstance().getRemoteManager().deleteRemote(running);
		}
		if (listener != null) {
			listener.onCancled();
		}
	}

	private void close() {
		AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(this);
		file = null;
		dismiss();
	}
}
