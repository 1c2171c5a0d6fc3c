/*
 * A process-wide Observable for the XMPP login state. updateLoginStatus records the new status and
 * broadcasts it to every observer. getCurStatus lets other threads read the last status without
 * waiting for a notification.
 */
package cn.com.belterix.clover.service.xmpp;

import java.util.Observable;

/**
 * The XMPP login state. Observers are called with the new LoginStatus, on the thread that changed
 * it.
 */
public class LoginObservable extends Observable {

	/** CANCELD: logged out on purpose (or pushed out by another login); no automatic relogin. */
	public enum LoginStatus {
		PENDING, LOGINING, SUCCESS, FAIL, CANCELD
	}

	private static final LoginObservable instance = new LoginObservable();

	/**
	 * volatile, because readers on other threads poll the status without holding a lock.
	 */
	private volatile LoginStatus curStatus = LoginStatus.PENDING;

	public static LoginObservable getInstance() {
		return instance;
	}

	public LoginStatus getCurStatus() {
		return curStatus;
	}

	public void updateLoginStatus(LoginStatus status) {
		curStatus = status;
		// Observable only notifies once setChanged has been called, so dropping this line would
		// silence every observer.
		setChanged();
		notifyObservers(status);
	}
}
