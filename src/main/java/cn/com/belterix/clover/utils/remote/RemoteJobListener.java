package cn.com.belterix.clover.utils.remote;

/**
 * Receives the life cycle of one RemoteJob from its task.
 */
public interface RemoteJobListener {
    void remoteTaskStarted(RemoteJob job);

    void remoteTaskEnded(RemoteJob job);

    void remoteTaskCanceled(RemoteJob job);

    void remoteTaskErro(RemoteJob job);
}
