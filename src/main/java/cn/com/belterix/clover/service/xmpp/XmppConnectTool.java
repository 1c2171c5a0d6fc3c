/*
 * Holds the single connection in a synchronized singleton. getConnection creates it lazily,
 * connect opens it and records the server's service name, and login authenticates it. A failed
 * connect or login discards the connection, so the next call builds a new one. closeConnection
 * discards it as well and publishes CANCELD. Callers must call connect before login, as LoginTask
 * does.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.Context;

import cn.com.belterix.clover.BuildConfig;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NativeUtils;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The one XMPP connection of the app: BuildConfig's host, port and service name; the account is
 * {user id}@{service name} with the user's app password (pref "key_password") and resource
 * BuildConfig.XMPP_RESOURCE. The service name is stored in pref "service_name", where
 * NativeUtils.getXmppAccountId reads it.
 */
public class XmppConnectTool {

	private static XmppConnectTool instance;

	private final Context context;
	private XMPPConnection connection;

	private XmppConnectTool(Context context) {
		// The application context is kept, so the singleton never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized XmppConnectTool getInstance(Context context) {
		if (instance == null) {
			instance = new XmppConnectTool(context);
		}
		return instance;
	}

	/**
	 * The current connection, made (not yet connected) when there is none. Smack does not reconnect
	 * it by itself: the XMPP service logs in again when needed.
	 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(BuildConfig.DEFAULT_XMPP_HOST,
					BuildConfig.DEFAULT_XMPP_PORT, BuildConfig.DEFAULT_XMPP_SERVERNAME);
			config.setReconnectionAllowed(false);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	/**
	 * Connects if needed and stores the service name. After a failure the connection is dropped,
	 * so the next try starts with a new one.
	 */
	public synchronized XMPPConnection connect() throws XMPPException {
		XMPPConnection conn = getConnection();
		if (!conn.isConnected()) {
			try {
				conn.connect();
			} catch (XMPPException e) {
				// Discarding the failed connection means the next connect starts with a fresh
				// configuration and object.
				connection = null;
				throw e;
			}
		}
		// Written after every successful connect, so the stored name follows the server's current
		// one.
		NativeUtils.getInstance(context).getSharedPreferenceUtils().put(Constants.KEY_SERVICE_NAME,
				conn.getServiceName());
		return conn;
	}

	/** Logs the current user in on the connected connection, unless already logged in. */
	public synchronized void login() throws XMPPException {
		XMPPConnection conn = getConnection();
		if (!conn.isAuthenticated()) {
			NativeUtils nativeUtils = NativeUtils.getInstance(context);
			String password = nativeUtils.getSharedPreferenceUtils().getString(Constants.KEY_PASSWORD);
			try {
				conn.login(nativeUtils.getHost().getId(), password, BuildConfig.XMPP_RESOURCE);
			} catch (XMPPException e) {
				// Disconnecting before discarding frees the socket of the connected but
				// unauthenticated connection.
				conn.disconnect();
				connection = null;
				throw e;
			}
		}
	}

	public synchronized boolean isXmppLogin() {
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	/**
	 * Not synchronized itself, but getConnection is. It can create an unconnected connection when
	 * none exists.
	 */
	public ChatManager getChatManager() {
		return getConnection().getChatManager();
	}

	/**
	 * Logs out: the connection is dropped and the login state becomes CANCELD, so the service does
	 * not log in again until the next login.
	 */
	public synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		// CANCELD is published even when there was no connection to close.
		LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.CANCELD);
	}
}
