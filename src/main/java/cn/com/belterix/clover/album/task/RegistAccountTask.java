/*
 * Registers an account and, when the server returns a user id, signs the new user in locally.
 * Profile values go to shared preferences, and the contact becomes the app host. An Account row is
 * then saved and made the default, and the first-run guide flag is set. params[1] and params[2]
 * are used as the username and password.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RegisterApi;
import cn.com.belterix.clover.album.api.RegisterApiImpl;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.model.ContactItem;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;

/**
 * 注册帐号
 *
 */
public class RegistAccountTask extends BaseTask<String, ContactDTO>{

	/**
	 * Passed to registerAccout with every request and exposed through isRegistParent.
	 */
	private boolean registParent;
	
	public boolean isRegistParent() {
		return registParent;
	}

	@Override
	protected ContactDTO doInBackground(String... params) {
		RegisterApi service = new RegisterApiImpl();
		try {
			String json = service.registerAccout(mContext, registParent, params);
			Gson gson = new Gson();
			ContactDTO register = gson.fromJson(json, ContactDTO.class);
			// An empty user id means no account was created; the parsed reply is then returned as
			// is, with its success flag untouched.
			if(!StringUtils.isEmpty(register.getUserId())){
				SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
				prefer.put("key_vfsUrl", register.getVfsUrl());
				prefer.put("key_creditGet", register.getCreditGet());
				prefer.put("key_creditLast", register.getCreditLast());
				prefer.put("key_creditLevel", register.getCreditLevel());
				prefer.put("key_mobile", register.getMobile());
				prefer.put("key_email", register.getEmail());
				prefer.put("confirmEmail", register.getNeedConfirmEmail());
				
				ContactItem contact = register.toContact();
				AppContext appContext = AppContext.getInstance();
				// The host takes the username that was typed in, while the server's own username
				// is saved separately as serverUsername.
				contact.setUserName(params[1]);
				appContext.setHost(contact);
				Account account = new Account();
				account.setUserId(contact.getId());
				account.setPassword(params[2]);
				account.setUsername(params[1]);
				account.setName(contact.getName());
				account.setRole(contact.getType());
				account.setOwenerId(contact.getId());
				// Boolean flags are stored as 1 or 0.
				account.setDirector(contact.isDirector()?1:0);
				account.setSchoolId(contact.getSchoolId());
				account.setStatus(contact.getStatus());
				account.setEcampus(contact.isEcampus()?1:0);
				account.setApps(register.getApps());
				account.setClassId(contact.getClassId());
				account.setServerUsername(register.getUsername());
				account.setCurrDate(register.getCurrDate());
				DbUtils db = DbManager.getCloverDbUtils(mContext);
				// The row is saved first, and setDefaultAccount then receives the same Account.
				db.save(account);
				/*
				 * 保存账户
				 * 1.更新当前账户的密码和name两个字段
				 * 2.更新默认账户
				 */
				appContext.setDefaultAccount(prefer, account);
				// a new user is shown the first-run guide on the messages page
				appContext.getSettingManager().putConfig(contact.getId() + SettingManager.SHOW_GUIDE_KEY_SUFFIX, true);
				// Only this path sets success to true.
				register.setSuccess(true);
				return register;
			}else
				return register;
		} catch (Exception e) {
			// Any exception ends here, including a null parse result from an empty reply, and the
			// task returns null.
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return null;
	}

}
