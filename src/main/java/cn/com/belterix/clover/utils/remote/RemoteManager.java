/*
 * Declares the facade for remote transfers: starting a load, listing all, queued or completed jobs
 * (optionally by mode id), deleting a job, and managing observers of status changes.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;

public interface RemoteManager {
    void remoteLoad(ClassFileDTO entry);
    ArrayList<RemoteJob> getAllRemotes();
    ArrayList<RemoteJob> getCompletedRemotes();
    ArrayList<RemoteJob> getQueuedRemotes();
    RemoteProvider getRemoteProvider();
    void deleteRemote(RemoteJob remoteJob);

    void registerRemoteObserver(RemotoObserver observer);

    void deregisterRemoteObserver(RemotoObserver observer);

    void notifyObservers(OperatingStatus status);

    ArrayList<RemoteJob> getQueuedRemotes(int modeId);

    ArrayList<RemoteJob> getCompletedRemotes(int modeId);
}
