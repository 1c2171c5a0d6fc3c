/*
 * Logs in with a username and password through the contact service. On success it stores the
 * account as the default in AppContext and may fetch a splash image. The Boolean result is false
 * for rejected credentials (with msg set) or for a null account in the JXT build, and true
 * otherwise. True is also returned after an error has been published, and that error reaches the
 * listener through onProgressUpdate.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.tools.SharedPreferenceUtils;

public class CheckAccountTask extends BaseTask<String, Boolean> {
	private ContactService contactService;
	private String msg;
	private String username;
	private  SettingManager setting;
	private String password;

	public CheckAccountTask( ) {
		super();
		contactService = new ContactServiceImpl();
		setting = AppContext.getInstance().getSettingManager();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// msg is cleared on every run so that text from an earlier failed attempt is not reported
		// again.
		msg = null;
		// At least two params are required, username then password; fewer throws outside the catch
		// blocks.
		username = params[0];
		password = params[1];
		SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
		AppContext app = AppContext.getInstance();
		
		try {

			Account account = contactService.login(username, password, mContext);
			if (account != null) {
	            // The typed credentials are written onto the returned account before it is stored.
	            // The host is cleared before setDefaultAccount runs.
	            account.setUsername(username);
	            account.setPassword(password);
				app.setHost(null);
				app.setDefaultAccount(prefer, account);
				if (Constants.isLoadServerSplash()) {
				    long latestTime = account.getLoadingLatestTime();
					// The splash image is fetched only when server splash loading is on and the
					// settings accept the account's latest loading time. That time is sent as its
					// decimal string, so 42 becomes "42".
					if (setting.isSwitchSplash(latestTime)) {
						TweetApi service = new TweetApiImpl();
						service.getSplashImage(mContext, latestTime+"");
					}
				}
			} else {
				// A null account without an exception is a failure only in the JXT build; other
				// builds return true.
				if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
				    return false;
				} else {
				    return true;
				}
			}
		} catch (ContactLoginException e) {
			// The exception message is compared with the localized invalid-credentials string. On
			// a match, msg is set and false is returned without publishing. Any other login error
			// is wrapped and published, and execution then falls through to return true.
			String exceptionStr = mContext.getString(R.string.ex_login_failed_username_or_password_invalide);
		    if (exceptionStr.equals(e.getMessage())) { 
		        msg = exceptionStr;
				return false;
			}
			publishProgress(new AlbumConnectException(e.getMessage()));
		} catch (AlbumConnectException e) {
		    publishProgress(e);
		}
        return true;
	}

	/**
	 * Null unless the last run ended on invalid credentials. It is written on the worker thread,
	 * so read it after the task completes.
	 */
	public String getMsg() {
		return msg;
	}
	
}
