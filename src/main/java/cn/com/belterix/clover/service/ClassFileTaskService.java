package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteJobListener;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * Runs the download and upload jobs that RemoteManagerImpl.remoteLoad hands over (extra
 * "class_file_entry"), one RemoteJob per start, and stops itself once the last job has ended.
 */
public class ClassFileTaskService extends Service implements RemoteJobListener {

	private RemoteManager manager;

	@Override
	public void onCreate() {
		super.onCreate();
		manager = AppContext.getInstance().getRemoteManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ClassFileDTO dto = (ClassFileDTO) intent.getSerializableExtra("class_file_entry");
		RemoteJob job = new RemoteJob(startId, dto, this);
		// A job equal to a known one, or refused by the database, is not run
		if (manager.getRemoteProvider().queueRemote(job)) {
			job.setListener(this);
			job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void remoteTaskStarted(RemoteJob job) {
		manager.notifyObservers(OperatingStatus.RUNNING);
	}

	@Override
	public void remoteTaskEnded(RemoteJob job) {
		manager.getRemoteProvider().loadCompleted(job);
		stopSelf(job.getStartId());
	}

	@Override
	public void remoteTaskCanceled(RemoteJob job) {
		stopSelf(job.getStartId());
	}

	@Override
	public void remoteTaskErro(RemoteJob job) {
		manager.getRemoteProvider().loadErro(job);
		stopSelf(job.getStartId());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
