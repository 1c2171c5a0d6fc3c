/*
 * Keeps one shared per-process object that hands out account-scoped helpers: the signed-in user
 * read from the "account_settings" preferences, notification settings loaded from the Clover
 * database, the XMPP account id, and lazily created service objects. getHost is the common root,
 * since getNativeSettings keys its query by the host id and getXmppAccountId prefixes the address
 * with it. Message cache calls go to the MessageCache singleton.
 */
package cn.com.belterix.clover.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.BuildConfig;
import cn.com.belterix.clover.common.MessageCache;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.media.FoxBitmap;
import com.tools.SharedPreferenceUtils;

public class NativeUtils {

    private Context context;
    private ServiceBuilder serviceBuilder;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private NotificationManager notificationManager;
    private NativeSetting nativeSetting;
    private static NativeUtils nativeUtils;
    private DbUtils db;

    /**
     * Records which conversation gets cached. A non-empty groupId wins over friendId, so passing
     * both caches only the group. Passing both empty throws IllegalArgumentException.
     */
    public void addMsgCache(String friendId, String groupId){
        if(TextUtils.isEmpty(friendId) && TextUtils.isEmpty(groupId)){
            throw new IllegalArgumentException("fId,groupId the two parameters can not be all empty!");
        }
        if(!TextUtils.isEmpty(groupId)){
            MessageCache.getInstance().addCache(groupId);
        }else{
            MessageCache.getInstance().addCache(friendId);
        }
    }
    /**
     * Sends an empty key through the same MessageCache.addCache call that addMsgCache uses.
     */
    public void clearMsgCache(){
        MessageCache.getInstance().addCache("");
    }

    private NativeUtils(Context context) {
        this.context = context;
    }

    /**
     * The context only matters on the first call, which builds the instance. Later calls return
     * that instance and ignore the argument. A null context falls back to the application context.
     */
    public static NativeUtils getInstance(Context context) {
        if (context == null) {
            context = AppContext.getInstance();
        }
        if (nativeUtils == null) {
            nativeUtils = new NativeUtils(context);
        }
        return nativeUtils;
    }


    /**
     * Fetched once and then reused. Returns null if the instance was built without a context.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null && context != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Builds a new ContactItem from stored preferences on every call, so it reflects the latest
     * saved login. Director and ecampus are stored as ints: a missing value defaults to 0 and
     * reads as false, and any non-zero value reads as true. The photo carries only the user id.
     */
    public ContactItem getHost() {
        ContactItem contact = new ContactItem();
        contact.setId(getSharedPreferenceUtils().getString("key_user_id"));
        contact.setName(getSharedPreferenceUtils().getString("key_name"));
        contact.setUserName(getSharedPreferenceUtils().getString("key_username"));
        contact.setType(getSharedPreferenceUtils().getInt("key_role"));
        contact.setDirector(getSharedPreferenceUtils().getInt("key_user_director", 0) != 0);
        contact.setSchoolId(getSharedPreferenceUtils().getString("key_user_school_id"));
        contact.setStatus(getSharedPreferenceUtils().getString("key_user_status"));
        contact.setEcampus(getSharedPreferenceUtils().getInt("key_user_ecampus", 0) != 0);
        contact.setClassId(getSharedPreferenceUtils().getString("key_class_id"));
        contact.setApps(getSharedPreferenceUtils().getString("key_apps"));

        FoxBitmap fb = new FoxBitmap();
        fb.setId(contact.getId());
        contact.setPhoto(fb);
        return contact;
    }

    public SharedPreferenceUtils getSharedPreferenceUtils() {
        if (sharedPreferenceUtils == null) {
            sharedPreferenceUtils = SharedPreferenceUtils.getInstances("account_settings", context);
        }
        return sharedPreferenceUtils;
    }

    /**
     * Returns the object given to setNativeSetting if there is one. Otherwise it looks up the row
     * whose userId matches the current host.
     */
    public NativeSetting getNativeSettings() {
        if (nativeSetting != null) {
            return nativeSetting;
        }
        // The database handle is opened on first use and kept for later lookups.
        if (db == null) {
            db = DbManager.getCloverDbUtils(context);
        }
        WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", getHost().getId());
        // Loaded settings are not cached; only setNativeSetting fills the field
        NativeSetting setting = null;
        try {
            setting = db.findFirst(NativeSetting.class, whereBuilder);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
        // With no stored row, every one of the nine notification and reminder switches starts
        // enabled.
        if (setting == null) {
            setting = new NativeSetting();
            setting.setIsSoundRemind(true);
            setting.setIsVibrationRemind(true);
            setting.setHomeWorkNotice(true);
            setting.setIsTweet(true);
            setting.setInfoNotice(true);
            setting.setGroupNotice(true);
            setting.setWeiKeNotice(true);
            setting.setExamNotice(true);
            setting.setAtMeNotice(true);
        }
        return setting;
    }

    public void setNativeSetting(NativeSetting nativeSetting) {
        this.nativeSetting = nativeSetting;
    }

    public ServiceBuilder getServiceBuilder() {
        if (serviceBuilder == null) {
            serviceBuilder = new ServiceBuilder();
        }
        return serviceBuilder;
    }

    /**
     * Forms the XMPP address as user id, "@", service name. For example, id 1001 with a stored
     * service name of chat gives 1001@chat. An empty stored name is replaced by the build's
     * default server name.
     */
    public String getXmppAccountId () {
        String uid = getHost().getId();
        String serviceName = getSharedPreferenceUtils().getString("service_name");
        if (TextUtils.isEmpty(serviceName)) {
            serviceName = BuildConfig.DEFAULT_XMPP_SERVERNAME;
        }
        return uid + "@" + serviceName;
    }

    public XmppDbTool getXmppDbInstance () {
        return XmppDbTool.getInstance(context);
    }
}
