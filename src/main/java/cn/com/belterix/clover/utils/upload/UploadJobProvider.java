package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists of upload jobs of one manager: queued, running (uploading or waiting), completed and
 * failed, with the database that keeps them.
 */
public abstract class UploadJobProvider<T> {

	protected Context mContext;
	protected UploadManager<T> mManager;
	protected UploadDb<T> mDb;
	protected List<UploadJob<T>> mQueuedJobs = new ArrayList<UploadJob<T>>();
	protected List<UploadJob<T>> mCompletedJobs = new ArrayList<UploadJob<T>>();
	protected List<UploadJob<T>> mFailedJobs = new ArrayList<UploadJob<T>>();
	protected List<UploadJob<T>> mUploadAndWaitingJobs = new ArrayList<UploadJob<T>>();

	public UploadJobProvider(Context context, UploadManager<T> manager) {
		mContext = context;
		mManager = manager;
		mDb = getDatabase();
	}

	/** Empties every list, before the stored jobs are loaded again. */
	protected void resertData() {
		mQueuedJobs.clear();
		mCompletedJobs.clear();
		mFailedJobs.clear();
		mUploadAndWaitingJobs.clear();
	}

	public abstract void loadOldDownloads();

	public abstract void loadCompleted(UploadJob<T> job);

	public abstract void loadFailed(Exception err, UploadJob<T> job);

	protected abstract UploadDb<T> getDatabase();

	public abstract boolean queueUploadJob(UploadJob<T> job);
}
