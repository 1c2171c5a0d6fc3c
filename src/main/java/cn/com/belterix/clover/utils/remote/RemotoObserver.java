package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * Told by the RemoteManager whenever a transfer job starts, progresses, ends, fails or is removed.
 * It may be called from a worker thread.
 */
public interface RemotoObserver {
    void onRemoteStatusChanged(RemoteManager manager, OperatingStatus status);
}
