/*
 * Callback that receives a message's send status along with optional extra arguments.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

public interface MessageObserver<T> {
    public void msgSendStatusChanged(OperatingStatus status, T msg, Object... args);
}
