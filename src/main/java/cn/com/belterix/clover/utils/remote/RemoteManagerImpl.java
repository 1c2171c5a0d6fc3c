/*
 * Implements the manager by handing job lists and removal to a RemoteProviderImpl it creates
 * itself. Transfers are started through ClassFileTaskService. A plain list of observers is called
 * on each status change. Deleting a download also removes its partial .tmp file from disk.
 */
package cn.com.belterix.clover.utils.remote;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.io.File;
import java.util.ArrayList;

public class RemoteManagerImpl implements RemoteManager {

    private Context mContext;
    private RemoteProvider mProvider;
    private ArrayList<RemotoObserver> mObservers;

    public RemoteManagerImpl(Context context) {
        mContext = context;
        // The observer list must exist before the provider is built, because the provider's
        // constructor reloads stored jobs and may call notifyObservers at once.
        mObservers = new ArrayList<>();
        mProvider = new RemoteProviderImpl(context,this);
    }

    @Override
    public void remoteLoad(ClassFileDTO entry) {
		// The DTO reaches the service as an intent extra under class_file_entry. No RemoteJob is
		// created here.
		Intent intent = new Intent(mContext, ClassFileTaskService.class);
        intent.putExtra("class_file_entry", entry);
        mContext.startService(intent);
    }

    @Override
    public ArrayList<RemoteJob> getAllRemotes() {
        return mProvider.getAllRemotes();
    }

    @Override
    public ArrayList<RemoteJob> getCompletedRemotes() {
        return mProvider.getCompletedRemotes();
    }

    @Override
    public ArrayList<RemoteJob> getQueuedRemotes() {
        return mProvider.getQueuedRemotes();
    }

    @Override
    public RemoteProvider getRemoteProvider() {
        return mProvider;
    }

    @Override
    public void deleteRemote(RemoteJob remoteJob) {
        mProvider.removeRemote(remoteJob);
        // Provider removal cancels an unfinished job and drops its database record before the
        // temporary file is deleted. A finished download was already renamed, so its real file
        // stays.
        removeJobFromDisk(remoteJob);
    }

    private void removeJobFromDisk(RemoteJob remoteJob) {
        // 如果是下载任务，同时把本地的tmp文件删除
        if (RemoteJob.ACTION_DOWNLOAD.equals(remoteJob.getAction())) {
            ClassFileDTO dto = remoteJob.getClassFile();
            String fileName = dto.getSaveName();
            String savePath = dto.getSavePath();
            // The temp file name is built as DownloadTask builds it.
            File deleteFile = new File(savePath, fileName.replace("." + dto.getSuffix(), "") + ".tmp");
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }

    @Override
    public void registerRemoteObserver(RemotoObserver observer) {
        // There is no duplicate check: an observer registered twice is notified twice, and one
        // deregister removes only one entry.
        mObservers.add(observer);
    }

    @Override
    public void deregisterRemoteObserver(RemotoObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void notifyObservers(OperatingStatus type) {
        // Runs on the caller's thread, which includes a transfer's background thread when reached
        // through setLoadedSize.
        for (RemotoObserver o : mObservers) {
            o.onRemoteStatusChanged(this, type);
        }
    }

    @Override
    public ArrayList<RemoteJob> getQueuedRemotes(int modeId) {
        // Filters the provider's queued list by the DTO's model id into a new list and leaves the
        // provider's list unchanged.
        ArrayList<RemoteJob> modelJobs = new ArrayList<RemoteJob>();
        ArrayList<RemoteJob> queuedRemotes = mProvider.getQueuedRemotes();
        for(RemoteJob job:queuedRemotes){
            if(job.getClassFile().getModelId() == modeId){
                modelJobs.add(job);
            }
        }
        return modelJobs;
    }

    @Override
    public ArrayList<RemoteJob> getCompletedRemotes(int modeId) {
        ArrayList<RemoteJob> modelJobs = new ArrayList<RemoteJob>();
        ArrayList<RemoteJob> completedRemotes = mProvider.getCompletedRemotes();
        for(RemoteJob job:completedRemotes){
            if(job.getClassFile().getModelId() == modeId){
                modelJobs.add(job);
            }
        }
        return modelJobs;
    }
}
