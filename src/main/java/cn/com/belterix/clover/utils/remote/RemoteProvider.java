package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import java.util.ArrayList;

/**
 * Keeps the queued and completed transfer jobs, in memory and in the database.
 */
public interface RemoteProvider {
    void loadOldDownloads();

    ArrayList<RemoteJob> getAllRemotes();

    ArrayList<RemoteJob> getCompletedRemotes();

    ArrayList<RemoteJob> getQueuedRemotes();

    void loadCompleted(RemoteJob remoteJob);

    void loadErro(RemoteJob remoteJob);

    /** False when an equal job is already known or the database refuses it. */
    boolean queueRemote(RemoteJob remoteJob);

    void removeRemote(RemoteJob remoteJob);

    void removeRemotes(RemoteJob... jobs);

    /** Whether jobs of this DTO's module are stored in the database. */
    boolean dtoAvailable(ClassFileDTO dto);
}
