/*
 * Keeps tweet upload jobs in the inherited queued, waiting, failed and completed lists and
 * notifies the UploadManager's observers at each transition. Queuing adds a job as RUNNING.
 * Completion moves it to the completed list as FINISHED. Failure moves it to the failed list,
 * writes a status code back through UploadTweetDb and reports ERRED.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import cn.com.belterix.tweet.entity.Tweet;

import com.utils.CollectionUtils;

import java.util.ArrayList;

public class UploadTweetProvider extends UploadJobProvider<Tweet>{

	public UploadTweetProvider(Context cxt, UploadManager<Tweet> man) {
		super(cxt, man);
	}

	@Override
	public void loadOldDownloads() {
		// The in-memory lists are reset first, then only stored jobs with status 2 are restored,
		// into the failed list; finished rows are not reloaded.
		resertData();
		ArrayList<UploadJob<Tweet>> oldJobs = mDb.getAllUploadJobs();
		if(!CollectionUtils.isEmpty(oldJobs)){
			for(UploadJob<Tweet> mJob : oldJobs){
				if(mJob.getUploadData().getStatus() == 2){
					mFailedJobs.add(mJob);
				}
			}
		}
	}

	@Override
	public void loadCompleted(UploadJob<Tweet> job) {
		mQueuedJobs.remove(job);
		mUploadAndWaitingJobs.remove(job);
		mCompletedJobs.add(job);
		mManager.notifyObservers(job.getUploadData(), OperatingStatus.FINISHED);
	}

	@Override
	public void loadFailed(Exception err, UploadJob<Tweet> job) {
		mQueuedJobs.remove(job);
		mFailedJobs.add(job);
		if (mDb != null && job.getUploadData() != null) {
			// An emotion tweet (emotion id above 1) that fails with IllegalStateException is
			// stored with status 1, so storage does not keep it as failed, though it still joins
			// the in-memory failed list.
			if(job.getUploadData().getEmotionId()>1&&err instanceof IllegalStateException){
				job.getUploadData().setStatus(1);
			}else{
				job.getUploadData().setStatus(2);
			}
			mDb.addToLibrary(job.getUploadData());
		}
		mManager.notifyObservers(job.getUploadData(), OperatingStatus.ERRED);
	}

	@Override
	protected UploadDb<Tweet> getDatabase() {
		return new UploadTweetDb(mContext);
	}

	@Override
	public boolean queueUploadJob(UploadJob<Tweet> job) {
		// A tweet equal to one already completed or queued is rejected with false and no observer
		// notification; the failed list is not checked, so a failed tweet can be queued again.
		for (UploadJob<Tweet> mJob : mCompletedJobs) {
			if (mJob.getUploadData().equals(job.getUploadData())) {
				return false;
			}
		}
		for (UploadJob<Tweet> mJob : mQueuedJobs) {
			if (mJob.getUploadData().equals(job.getUploadData())) {
				return false;
			}
		}
		mQueuedJobs.add(job);
		mManager.notifyObservers(job.getUploadData(), OperatingStatus.RUNNING);
		return true;
	}

}
