/*
 * Keeps two in-memory lists, queued and completed jobs, backed by a RemoteDb for every mode except
 * WEIKE_ID. Construction resets state and reloads stored jobs, and only those at progress 100 come
 * back, as completed. queueRemote rejects duplicate ids, loadCompleted moves a job from the queue
 * to the completed list, and loadErro resets its progress. The remove methods clear both list and
 * database entries. Each change ends by notifying the manager's observers.
 */
package cn.com.belterix.clover.utils.remote;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class RemoteProviderImpl implements RemoteProvider {

    private RemoteManager mManager;
    private RemoteDb mDb;
    private ArrayList<RemoteJob> mQueuedJobs;
    private ArrayList<RemoteJob> mCompletedJobs;

    public RemoteProviderImpl(Context context, RemoteManager manager) {
        mManager = manager;
        mQueuedJobs = new ArrayList<RemoteJob>();
        mCompletedJobs = new ArrayList<RemoteJob>();
        mDb = new RemoteAuthDbImpl(context);
        loadOldDownloads();
    }

    @Override
    public void loadOldDownloads() {
        // Reloading first stops every job still queued and empties both lists, so stored jobs are
        // not added twice.
        resertData();
        ArrayList<RemoteJob> lastJobs = mDb.getAllRemoteJobs();
        if (!CollectionUtils.isEmpty(lastJobs)) {
            for (RemoteJob remoteJob : lastJobs) {
                // Stored jobs below 100 percent go into neither list.
                if (remoteJob.getProgress() == 100) {
                    mCompletedJobs.add(remoteJob);
                }
            }
            mManager.notifyObservers(OperatingStatus.RUNNING);
        }
    }

    private void resertData() {
        AppContext.getInstance().setUploadWeikeState(-1);
        mCompletedJobs.clear();
        // 上传未完成的设置为stop状态
        for (RemoteJob remoteJob : mQueuedJobs) {
            // A job still at 0 percent has its task cancelled. A job with progress instead has its
            // service stopped for that job's start id.
            if (remoteJob.getProgress() == 0) {
                remoteJob.cancel(true);
            }else {
                if (remoteJob.getService() != null) {
                    remoteJob.getService().stopSelf(remoteJob.getStartId());
                }
            }
        }
        mQueuedJobs.clear();
    }

    @Override
    public ArrayList<RemoteJob> getAllRemotes() {
        ArrayList<RemoteJob> mAllJobs = new ArrayList<RemoteJob>();
        mAllJobs.addAll(mCompletedJobs);
        mAllJobs.addAll(mQueuedJobs);
        // Returns a new list with completed jobs before queued ones. The single-list getters below
        // hand out the live lists.
        return mAllJobs;
    }

    @Override
    public ArrayList<RemoteJob> getCompletedRemotes() {
        return mCompletedJobs;
    }

    @Override
    public ArrayList<RemoteJob> getQueuedRemotes() {
        return mQueuedJobs;
    }

    @Override
    public void loadCompleted(RemoteJob remoteJob) {
        mQueuedJobs.remove(remoteJob);

        // WEIKE_ID jobs only leave the queue here. Other jobs enter the completed list unless
        // cancelled, and are marked FINISHED in the database either way.
        if (dtoAvailable(remoteJob.getClassFile())) {
            ClassFileDTO dto = remoteJob.getClassFile();
            if (!remoteJob.isCancel()) {
                mCompletedJobs.add(remoteJob);
            }
            mDb.setStatus(dto, RemoteDb.State.FINISHED);
        }
        mManager.notifyObservers(OperatingStatus.FINISHED);
    }

    @Override
    public void loadErro(RemoteJob remoteJob) {
        // Progress is zeroed before the loaded size, so setLoadedSize sees 0 become 0 and sends no
        // RUNNING notification. Observers hear only ERRED.
        remoteJob.setProgress(0);
        remoteJob.setLoadedSize(0);
        if (dtoAvailable(remoteJob.getClassFile())) {
            mDb.setStatus(remoteJob.getClassFile(), RemoteDb.State.ERRO);
        }
        mManager.notifyObservers(OperatingStatus.ERRED);
    }

    @Override
    public boolean queueRemote(RemoteJob remoteJob) {
        // 避免添加重复
        for (RemoteJob job : mCompletedJobs) {
            // Duplicates are matched by DTO id in either list, so getId must not be null here.
            if (job.getClassFile().getId().equals(remoteJob.getClassFile().getId()))
                return false;
        }
        for (RemoteJob job : mQueuedJobs) {
            if (job.getClassFile().getId().equals(remoteJob.getClassFile().getId()))
                return false;
        }
        int modelId = remoteJob.getClassFile().getModelId();
        switch (modelId) {
            case RemoteJob.WEIKE_ID:
                mQueuedJobs.add(remoteJob);
                return true;
            default:
                // Other modes are queued only after the database accepts the DTO. A refused insert
                // leaves the job out and returns false.
                if (mDb.addToLibrary(remoteJob.getClassFile())) {
                    mQueuedJobs.add(remoteJob);
                    return true;
                }
                return false;
        }
    }

    @Override
    public void removeRemote(RemoteJob remoteJob) {
        // Progress below 100 is taken to mean the job is still queued, so listeners hear the
        // cancellation, the task is cancelled and the job leaves the queue.
        if (remoteJob.getProgress() < 100) {
            remoteJob.notifyCanceled();
            remoteJob.cancel(true);
            mQueuedJobs.remove(remoteJob);
        } else {
            mCompletedJobs.remove(remoteJob);
        }
        if (dtoAvailable(remoteJob.getClassFile()))
            mDb.remove(remoteJob);
        mManager.notifyObservers(OperatingStatus.CANCELED);
    }

    @Override
    public void removeRemotes(RemoteJob... jobs) {
        for (int i = 0; i < jobs.length; i++) {
            if (dtoAvailable(jobs[i].getClassFile()))
                mDb.remove(jobs[i]);
        }
        // Only the completed list changes here, while database records are dropped for every
        // non-WEIKE_ID job passed.
        mCompletedJobs.removeAll(Arrays.asList(jobs));
        mManager.notifyObservers(OperatingStatus.CANCELED);
    }

    // WEIKE_ID jobs are not stored in the database
    @Override
    public boolean dtoAvailable(ClassFileDTO dto) {
        int modelId = dto.getModelId();
        if (modelId == RemoteJob.WEIKE_ID) {
            return false;
        }
        return true;
    }
}
