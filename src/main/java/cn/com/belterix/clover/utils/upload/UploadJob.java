package cn.com.belterix.clover.utils.upload;

import cn.com.belterix.clover.AppContext;

/**
 * One upload of one piece of data. Its task reports start, failure and end here, and the job hands
 * them on to the provider of the app's upload manager.
 */
public class UploadJob<T> {

	private int mStartId;
	private T mData;
	private int mProgress;

	public UploadJob(int startId, T data) {
		mStartId = startId;
		mData = data;
	}

	public T getUploadData() {
		return mData;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	public void notifyUpLoadStarted() {
		mProgress = 0;
		UploadJobProvider<T> provider = provider();
		provider.mUploadAndWaitingJobs.add(this);
		provider.mManager.notifyObservers(mData, OperatingStatus.RUNNING);
	}

	public void notifyErr(Exception err) {
		UploadJobProvider<T> provider = provider();
		provider.mUploadAndWaitingJobs.remove(this);
		provider.loadFailed(err, this);
	}

	public void notifyLoadEnded() {
		mProgress = 100;
		provider().loadCompleted(this);
	}

	/** The app has one upload manager; its provider keeps this job. */
	@SuppressWarnings("unchecked")
	private UploadJobProvider<T> provider() {
		return (UploadJobProvider<T>) (UploadJobProvider<?>) AppContext.getInstance().getUploadManager()
				.getUploadJobProvider();
	}
}
