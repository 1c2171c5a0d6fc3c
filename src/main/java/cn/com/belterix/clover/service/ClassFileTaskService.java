/*
 * Each start builds a RemoteJob from the intent's ClassFileDTO and offers it to the remote
 * provider's queue. An accepted job runs on the AsyncTask thread pool, and its listener callbacks
 * report back here. Ended and failed jobs are recorded with the provider; every end, cancel or
 * error removes the job from the running set. The service stops itself when that set empties,
 * using the latest start id. That set and lastStartId are guarded by one lock, shared between
 * onStartCommand and the worker threads.
 */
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

import java.util.HashSet;
import java.util.Set;

/**
 * Runs the download and upload jobs that RemoteManagerImpl.remoteLoad hands over (extra
 * "class_file_entry"), one RemoteJob per start, and stops itself once the last job has ended.
 */
public class ClassFileTaskService extends Service implements RemoteJobListener {

	private RemoteManager manager;

	/** The jobs this service runs that have not ended; each is counted once, whatever it reports. */
	private final Set<RemoteJob> running = new HashSet<RemoteJob>();

	/**
	 * stopSelf(int) only stops when its id is the latest start. A start that arrives while the
	 * last job is ending therefore keeps the service alive.
	 */
	private int lastStartId;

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
		synchronized (running) {
			lastStartId = startId;
			if (manager.getRemoteProvider().queueRemote(job)) {
				job.setListener(this);
				running.add(job);
				job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (running.isEmpty()) {
				stopSelf(startId);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void remoteTaskStarted(RemoteJob job) {
		// Observers hear RUNNING every time any job starts.
		manager.notifyObservers(OperatingStatus.RUNNING);
	}

	@Override
	public void remoteTaskEnded(RemoteJob job) {
		// The provider is told of success before the job leaves the set.
		manager.getRemoteProvider().loadCompleted(job);
		jobFinished(job);
	}

	@Override
	public void remoteTaskCanceled(RemoteJob job) {
		jobFinished(job);
	}

	@Override
	public void remoteTaskErro(RemoteJob job) {
		manager.getRemoteProvider().loadErro(job);
		jobFinished(job);
	}

	/** Called on the jobs' worker threads, and again for a job that already failed when it is removed. */
	private void jobFinished(RemoteJob job) {
		synchronized (running) {
			// remove() returns false for a job already removed. A second report for the same job
			// therefore cannot stop the service twice, or stop it while others run.
			if (running.remove(job) && running.isEmpty()) {
				stopSelf(lastStartId);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
