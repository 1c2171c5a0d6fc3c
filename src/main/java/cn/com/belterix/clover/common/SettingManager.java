/*
 * Keeps account settings and login state in the SharedPreferenceUtils store given to the
 * constructor, and answers permission questions from those stored values. The login methods
 * (setDefaultAccount, saveLoginInfos, saveLoginConfig) write the keys that the checks such as
 * isAuth, isCanCreateClass and canPubEssay read later, so the checks only reflect an account after
 * those writes. Keys for one user or school are built from the host's user id or the school id
 * plus a suffix. The scroll positions and refresh tag are kept only in memory.
 */
package cn.com.belterix.clover.common;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.Calendar;
import java.util.List;

/**
 *
 * 账号管理器主要负责账号的管理操作
 * 将账号的判断等操作进行统一管理，其他类一般只接受判断结果
 * 保存登录信息
 *
 */

public class SettingManager {
	
	/**
	 * Distinct single-bit values (1 and 2), so they can be OR-ed into one int and tested
	 * separately.
	 */
	public final static int FR_NOTICE = 1;
	public final static int VIEW_CONTACT_STATE = 1 << 1;

	public final static String COMMENT_SUFFIX = "_s";
	
	public final static String SHOW_GUIDE_KEY_SUFFIX = "_g";

	private final static String WEEK_CALENDAR = "cal_type";

	public final static String XIAONA_SPLASH_SUFFIX = "_xiaona_splash";

	public final static String KEY_ID_IS_RECORD = "i_s_r";
	public static final String KEY_RECORD_UID = "r_uid";
	public static final String KEY_LAST_DELETE_TIME = "last_delete_time";
	public static final String KEY_FREE_TIME_START = "free_time_start";
	public static final String KEY_FREE_TIME_DURATION = "free_time_duration";

	/**
	 * These fields are never written to the store, so a new SettingManager starts them at 0.
	 */
	private int refreshTag;
	private int noticeVisPos;
	private int noticeTopOffet;
	private int tweetVisPos;
	private int tweetTopOffet;

	/**
	 * Returns true at most once per 24 hours (86400000 ms): a stored 0 or a stamp more than a day
	 * old is replaced with now, so the next call within the day returns false.
	 */
	public boolean needClearMsg() {

		long last = prefer.getLong(KEY_LAST_DELETE_TIME);
		boolean needClear;

		long now = System.currentTimeMillis();

		if (last == 0 || (now - last) > 86400000L) {
			prefer.put(KEY_LAST_DELETE_TIME, now);
			needClear = true;
		} else {
			needClear = false;
		}

		return needClear;
	}

	public boolean isWeekCalendar() {
		return prefer.getBoolean(WEEK_CALENDAR);
	}

	public void setWeekCalendarVis(boolean isWeekVis) {
		prefer.put(WEEK_CALENDAR, isWeekVis);
	}

	public int getNoticeTopOffet() {
		return noticeTopOffet;
	}

	public void setNoticeTopOffet(int noticeTopOffet) {
		this.noticeTopOffet = noticeTopOffet;
	}

	public int getTweetTopOffet() {
		return tweetTopOffet;
	}

	public void setTweetTopOffet(int tweetTopOffet) {
		this.tweetTopOffet = tweetTopOffet;
	}

	public int getNoticeVisPos() {
		return noticeVisPos;
	}

	public void setNoticeVisPos(int noticeVisPos) {
		this.noticeVisPos = noticeVisPos;
	}

	public int getTweetVisPos() {
		return tweetVisPos;
	}

	public void setTweetVisPos(int tweetVisPos) {
		this.tweetVisPos = tweetVisPos;
	}

	public void setRefreshTag(int refreshTag) {
		this.refreshTag = refreshTag;
	}

	public int getRefreshTag() {
		return refreshTag;
	}

	private static String baseUrl;

	/**
	 * While baseUrl is null, the host is looked up from the httpUtils bean on every call and is
	 * not cached here.
	 */
	public static String getBaseUrl() {
		if (baseUrl == null) {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy
					.getBean("httpUtils");
			return httpUtils.getHost();
		}
		return baseUrl;
	}

	private SharedPreferenceUtils prefer;
	public SettingManager(SharedPreferenceUtils p) {
		prefer = p;
	}

	public boolean isAuth(Context cxt) {
		// Passes if operAuthorVerify passes or the stored school id is accepted by
		// StringUtils.verfySchoolId.
		return operAuthorVerify() || isAuthTeacherAccount()
				|| StringUtils.verfySchoolId(prefer.getString("key_user_school_id"));
	}

	public boolean operAuthorVerify() {
		// Any one of these is enough: a stored class id, a stored role of 7, or an auth status of
		// 1.
		return isHaveClass()
				|| prefer.getInt("key_role", -1) == 7
				|| isAuthTeacherAccount();
	}

	public boolean isAuthTeacherAccount() {
		return prefer.getInt("key_auth", 0) == 1;
	}
	
	public boolean isAdminAccount(String appType) {
		return "system".equals(appType)
				|| "district".equals(appType)
				|| "admin".equals(appType);
	}

	/**
	 * Needs the publish flag stored by saveLoginConfig, and the app list must not contain the text
	 * "classSquare" (a substring test).
	 */
	public boolean canPubEssay() {
	    boolean pub = prefer.getBoolean("key_publishEssay", false);
	    String apps = AppContext.getInstance().getApps();
	    boolean open = !apps.contains("classSquare");
	    return pub && open;
    }
	
	public boolean isHaveSchoolNotice() {
		return this.prefer.getBoolean("hasSchoolNotice", false);
	}

	public boolean isDaXingVersion() {
		return Constants.SCHOOL_TYPE == CustomVersion.DAXING;
	}

	public boolean isHaveClass() {
		return !StringUtils.isEmpty(prefer.getString("key_class_id"));
	}

	/** A class joined or created counts at once; a class the account has already stays its class. */
	public void keepClass(String classId) {
		if (!isHaveClass()) {
			prefer.put("key_class_id", classId);
		}
	}

	public boolean isActivenessRank(int host, String appType) {
		return host == 1 && "class_activity".equals(appType);
	}

	public boolean isHaveSchool() {
		return StringUtils.verfySchoolId(prefer.getString("key_user_school_id"));
	}
	
	/**
	 * Only parent hosts are checked; they fail when the relation is empty or the generic value
	 * "家长". Other hosts always pass.
	 */
	public boolean validateRelation() {
		if (AppContext.getInstance().getHost().isParent()) {
			String relation = getString("key_relation");
			if (TextUtils.isEmpty(relation) || "家长".equals(relation ))
				return false;
		}
		return true;
	}

	public void saveRelation(int relation) {
		// Any value other than 1 stores "妈妈". Both values pass validateRelation.
		if (relation == 1) {
			putConfig("key_relation", "爸爸");
		} else {
			putConfig("key_relation", "妈妈");
		}
	}

	/**
	 * Stored under the host's user id plus "_a", so each user keeps a separate approval, read by
	 * getApprovedSchool and removed by resertSchoolApprove.
	 */
	public void recordSchoolApprove(String schoolNameCode) {
		String userId = AppContext.getInstance().getHost().getId();
		putConfig(userId + SCHOOL_AUDIT_KEY_SUFFIX, schoolNameCode);
	}

	public final static String SCHOOL_AUDIT_KEY_SUFFIX = "_a";
	
	public String getApprovedSchool() {
		String userId = AppContext.getInstance().getHost().getId();
		return getString(userId + SCHOOL_AUDIT_KEY_SUFFIX);
	}
	
	public void resertSchoolApprove() {
		String userId = AppContext.getInstance().getHost().getId();
		removeConfig(userId + SCHOOL_AUDIT_KEY_SUFFIX);
	}
	
	public String getString(String key) {
		return prefer.getString(key);
	}

	public String getString(String key, String defValue) {
		return prefer.getString(key, defValue);
	}
	
	public boolean getBoolean(String key) {
		return prefer.getBoolean(key);
	}
	
	public int getInt(String key) {
		// Returns -1 when the key is absent.
		return prefer.getInt(key, -1);
	}

	public long getLong(String key) {
		return prefer.getLong(key);
	}

	public void removeConfig(String key) {
		prefer.remove(key);
	}

	public void removeConfigs(String... key) {
		prefer.remove(key);
	}

	/**
	 * The default "-1" is used when no school id is stored. When the school id passes the check
	 * and the stored stamp is older than lastUpdateTime, the new time is stored and true is
	 * returned, so a second call with the same time returns false.
	 */
	public boolean isSwitchSplash(long lastUpdateTime) {

		boolean canSwitch = false;
		String schoolId = getString("key_user_school_id", "-1");
		if (StringUtils.verfySchoolId(schoolId)) {
			long spLastUpdateTime = prefer.getLong(schoolId + COMMENT_SUFFIX);
			if (spLastUpdateTime < lastUpdateTime) {
				prefer.put(schoolId + COMMENT_SUFFIX, lastUpdateTime);
				canSwitch = true;
			}
		}

		return canSwitch;

	}

	
	/**
	 * Returns true on the first visit, or when more than 2 minutes (120000 ms) have passed since
	 * the stored time, and then records now. A repeat within 2 minutes returns false and leaves
	 * the time unchanged.
	 */
	public boolean isRefreshNoticeList() {
		boolean refresh = true;
		String userId = AppContext.getInstance().getHost().getId();
		String key = userId + COMMENT_SUFFIX;
		long lastVisTime = prefer.getLong(key, -1);
		long now = System.currentTimeMillis();
		if (lastVisTime > 0) {
			if (now - lastVisTime > 120000)
				prefer.put(key, now);
			else
				refresh = false;
		} else {
			prefer.put(key, now);
		}
		return refresh;
	}

	/**
	 * Overwrites the school id and relation written by setDefaultAccount with the contact's
	 * values. Configs are saved only when present.
	 */
	public void saveLoginInfos(ContactDTO contact) {
		prefer.put("key_vfsUrl", contact.getVfsUrl());
		prefer.put("key_creditGet", contact.getCreditGet());
		prefer.put("key_creditLast", contact.getCreditLast());
		prefer.put("key_creditLevel", contact.getCreditLevel());

		prefer.put("key_mobile", contact.getMobile());
		prefer.put("key_email", contact.getEmail());
		prefer.put("confirmEmail", contact.getNeedConfirmEmail());
		prefer.put("key_school_name", contact.getSchoolName());
		prefer.put("key_user_school_id", contact.getSchoolId());
		prefer.put("key_account_name", contact.getUsername());
		prefer.put("key_relation", contact.getRelation());
		
		Configs cfg = contact.getConfigs();
		if (cfg != null)
			this.saveLoginConfig(cfg);
	}

	public void saveLoginConfig(Configs cfg) {
		if (cfg != null) {
			// Falls back to the application-wide store when this instance has none.
			if(null == prefer){
			    prefer = AppContext.getSharedPreferenceUtils();
			}
			prefer.put("key_createClass", cfg.isCreateClass());
			prefer.put("key_createForum", cfg.isCreateForum());
			prefer.put("key_publishEssay", cfg.isPublishEssay());
			prefer.put("newStructCourse", cfg.isNewStructCourse());
			prefer.put("hasSchoolNotice", cfg.isSchoolNotice());
			prefer.put("fleaf_version", cfg.getFleafVersion());
			prefer.put("inviteCode", cfg.getInviteCode());
			prefer.put("key_is_free", cfg.getNoticeSmsUser());
			prefer.put("key_perm", cfg.getEssayDefaultPerm());
			prefer.put("key_auth", cfg.getAuthStatus());
			prefer.put("key_open_reg", cfg.isOpenReg());
			// The server's "1" strings and int 1 values are stored as booleans here, so the
			// getBoolean-based checks read true or false directly.
			prefer.put("key_canBindAccount", "1".equals(cfg.getCanBindAccount()));
			prefer.put("key_isParentViewParent", "1".equals(cfg.getIsParentViewParent()));
			prefer.put("key_canJoinClass", 1 == cfg.getCanJoinClass());
			prefer.put("canModifyPwd ",1 == cfg.getCanModifyPwd());
			prefer.put("key_isCloudSchool", cfg.isCloudSchool());
			prefer.put("key_platform_token", cfg.getPlatform_token());
			prefer.put("noticeContentLimit", cfg.getNoticeContentCounter());
			prefer.put("noticeTitleLimit", cfg.getNoticeTitleCounter());
		}
	}

	public void putConfig(String key, Object o) {
		prefer.put(key, o);
	}

	/**
	 * Only the first uid is kept; later calls do nothing until resetLoginStatus clears both keys.
	 */
	public void saveLoginStatus(String uid) {
		boolean isRecord = prefer.getBoolean(KEY_ID_IS_RECORD);
		if (!isRecord) {
			prefer.put(KEY_RECORD_UID, uid);
			prefer.put(KEY_ID_IS_RECORD, true);
		}
	}

	public void resetLoginStatus() {
		prefer.remove(KEY_RECORD_UID);
		prefer.remove(KEY_ID_IS_RECORD);
	}

	public boolean isOpenReg() {
		// Accounts without a valid school may always register; otherwise the per-school
		// key_open_reg flag decides.
		boolean isHaveSchool = StringUtils.verfySchoolId(getString(
				"key_user_school_id", "-1"));
		return !isHaveSchool || prefer.getBoolean("key_open_reg");
	}

	public boolean isCanCreateClass() {
		// Needs a valid school id, the "teacher" host role and the key_createClass flag all
		// together.
		boolean isHaveSchool = StringUtils.verfySchoolId(getString(
				"key_user_school_id", "-1"));
		return isHaveSchool && "teacher".equals(AppContext.getInstance().getHostRole())
				&& getBoolean("key_createClass");
	}
	
	public boolean isCanBoundAccount() {
		return prefer.getBoolean("key_canBindAccount");
	}
	public boolean isCloudSchool() {
		return prefer.getBoolean("key_isCloudSchool");
	}
	public boolean isValidName() {
		String trueName = prefer.getString("key_name");
		return !TextUtils.isEmpty(trueName);
	}

	public boolean isCanJoinClass() {
		// Same pattern as isOpenReg: no valid school means joining is allowed.
		boolean isHaveSchool = StringUtils.verfySchoolId(getString(
				"key_user_school_id", "-1"));
		return !isHaveSchool || prefer.getBoolean("key_canJoinClass");
	}

	public int getNoticeContentLimit() {
		return prefer.getInt("noticeContentLimit", 200);
	}
	public int getNoticeTitleLimit() {
		return prefer.getInt("noticeTitleLimit", 10);
	}

	public void saveLoginName(String uid, String loginName) {
		prefer.put("loginName_" + uid, loginName);
	}

	public String getLoginName(String uid) {
		// A uid recorded by saveLoginStatus replaces the argument, so the recorded account's login
		// name is returned. If no name is stored for that uid, the key_username written by
		// setDefaultAccount is used.
		uid = prefer.getBoolean(KEY_ID_IS_RECORD) ? prefer
				.getString(KEY_RECORD_UID) : uid;
		String loginName = prefer.getString("loginName_" + uid);
		if (loginName == null) {
			loginName = prefer.getString("key_username");
		}
		return loginName;
	}

	/**
	 * Writes the key_class_id that isHaveClass and keepClass read, and the key_role used by
	 * operAuthorVerify.
	 */
	public void setDefaultAccount(Account acc) {
		prefer.put("key_user_id", acc.getUserId());
		prefer.put("key_username", acc.getUsername());
		prefer.put("key_name", acc.getName());
		prefer.put("key_password", acc.getPassword());
		prefer.put("key_role", acc.getRole());
		prefer.put("key_user_director", acc.getDirector());
		prefer.put("key_user_school_id", acc.getSchoolId());
		prefer.put("key_user_status", acc.getStatus());
		prefer.put("key_user_ecampus", acc.getEcampus());
		prefer.put("key_class_id", acc.getClassId());
		prefer.put("key_apps", acc.getApps());
	}

	public String getPlatFormToken() {
		return prefer.getString("key_platform_token", "");
	}

	public void saveGroupInfos() {
		List<ForumDTO> groupInfos = GroupInfoModel.sInstance.get().getGroupInfos();
		// An empty list is not written, so the earlier cached groups stay in place.
		if (!CollectionUtils.isEmpty(groupInfos)) {
			String uid = AppContext.getInstance().getHost().getId();
			prefer.put(uid+"_groups", new Gson().toJson(groupInfos));
		}
	}

	public List<ForumDTO> getGroupInfos() {
		String uid = AppContext.getInstance().getHost().getId();
		String json = prefer.getString(uid+"_groups");
		// Returns null when nothing has been saved for this user, not an empty list.
		if (json != null) {
			return new Gson().fromJson(json, new TypeToken<List<ForumDTO>>(){}.getType());
		}
		return null;
	}

	/**
	 * 当前时间是否在免打扰时段之外
	 */
	public boolean shouldNotify() {
		// Hours of the day are stored as a start hour and a length in hours; a length of 0 means
		// there is no quiet period.
		int start = prefer.getInt(KEY_FREE_TIME_START, 0);
		int duration = prefer.getInt(KEY_FREE_TIME_DURATION, 0);
		if (duration > 0) {
			// Wraps past midnight: start 22 with duration 8 gives end 30 - 24 = 6.
			int end = start + duration > 24 ? start + duration - 24 : start + duration;
			int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// For 22 to 6, start < end is false, so notifying needs now < 22 and now >= 6, which
			// covers hours 6 to 21. For start 13 and duration 2, end is 15, so any hour before 13
			// or from 15 on notifies.
			return start < end ? (now < start || now >= end) : (now < start && now >= end);
		} else {
			return true;
		}
	}
}
