/*
 * Sets up process-wide services when the application starts and then acts as the shared holder
 * that screens and services reach through the static instance. onCreate wires the preference
 * store, the setting, message, remote and upload managers, crash handling, the locale and the
 * image loader, so getters that read sharedPreferenceUtils or settingManager assume it has already
 * run. Contact data flows from groupList into a flattened per-user cache and then into the search
 * list, and each is rebuilt lazily when it is empty or a rebuild is forced. The auth token is kept
 * in memory, in a timed object cache and in preferences, and is fetched again on a background task
 * once stale. A nested player forwards playback calls to a registered concrete player or falls
 * back to a service intent.
 */
package cn.com.belterix.clover;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import cn.com.belterix.clover.bean.AuthTokenBean;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.chat.MessageManager;
import cn.com.belterix.clover.chat.MessageManagerImpl;
import cn.com.belterix.clover.common.ActivityMonitor;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.CustomDecoder;
import cn.com.belterix.clover.common.ExecutorProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.OkImageDownloader;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.listener.AudioPlayActionListener;
import cn.com.belterix.clover.common.sort.PinyinComparator;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.LikeUser;
import cn.com.belterix.clover.entity.TweetList;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.manager.dto.ExamCourseDTO;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.Members;
import cn.com.belterix.clover.manager.dto.UpdateData;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.AudioService;
import cn.com.belterix.clover.service.PlayerService;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemoteManagerImpl;
import cn.com.belterix.clover.utils.upload.UploadTweetManager;
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.service.ContactService;
import cn.com.belterix.tweet.entity.Tweet;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tools.CacheUtils;
import com.tools.CrashHandler;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <b>功能描述：</b> 全局上下文参数配置，管理<br />
 */
public class AppContext extends EClassApplication {

    /**
     * Set through setAddHWSuccess; nothing in this class reads it back.
     */
    private boolean isAddHWSuccess=false;

    /**
     * 设置新增家庭作业是否完成
     * @param isAddHWSuccess
     */
    public void setAddHWSuccess(boolean isAddHWSuccess) {
        // Only stores the flag; no other state changes with it.
        this.isAddHWSuccess = isAddHWSuccess;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded before any other application code touches them.
        MultiDex.install(this);
    }

    public static final String TAG = "AppContext";
    /**
     * 是否更新
     */
    public static boolean isUpdateExist = true;

    public BaseActivity baseActivity;
    private List<TweetItem> noticeItems;
    private List<ExamCourseDTO> examItems;
    private SparseArray<View> mViews;
    private ArrayList<Cloze> listblank = new ArrayList<Cloze>();
    private ArrayList<MatchHelper> listmatch = new ArrayList<MatchHelper>();
    public static SharedPreferenceUtils sharedPreferenceUtils;
    private ExecutorProxy executor;

    /**
     * Lazily builds the "account_settings" wrapper from the static instance, so static callers
     * work once onCreate has assigned instance; onCreate also assigns this field directly, so the
     * lazy branch matters only when it was never set.
     */
    public static SharedPreferenceUtils getSharedPreferenceUtils() {
        if (sharedPreferenceUtils == null) {
            sharedPreferenceUtils = SharedPreferenceUtils.getInstances("account_settings", instance);
        }
        return sharedPreferenceUtils;
    }

public String getVfsUrl(){
        // Reads the stored value on every call and also keeps it in the public vfsUrl field; it
        // uses the static field directly, so it relies on onCreate having assigned it.
        vfsUrl = sharedPreferenceUtils.getString("key_vfsUrl");
        return vfsUrl;
}
    public String getApps(){
        // Returns an empty string when nothing is stored; hasPersonReply and hasGroupReply search
        // this string for feature names with contains.
        String apps = sharedPreferenceUtils.getString("key_apps","");
        return apps;
    }

    public ExecutorProxy getExecutor() {
        // Created on first use and reused afterwards; getAuthToken submits its token refresh task
        // to this executor.
        if (executor == null) {
            executor = new ExecutorProxy();
        }
        return executor;
    }

    /**
     * 在线课程书本号集合
     */
    private List<String> bookCodeList;

    public List<String> getBookCodeList() {
        // Never returns null: an empty list is created on first read, and because the list itself
        // is returned, callers can add to it directly.
        if (bookCodeList == null) {
            bookCodeList = new ArrayList<String>();
        }
        return bookCodeList;
    }

    public void setBookCodeList(List<String> bookCodeList) {
        this.bookCodeList = bookCodeList;
    }

    public static AppContext getInstance() {
        // instance is assigned only in onCreate, so this returns null only before the application
        // object has been created.
        return instance;
    }

    public RemoteManager getRemoteManager() {
        return remoteManager;
    }

    public UploadTweetManager getUploadManager() {
        return mUploadManager;
    }

    public MessageManager<XmppMsg> getMessageManager() {
        return messageManager;
    }

    public BitmapManager getBitmapManager(){
        // Created on first request and then shared by every caller.
        if(bitmapManager == null){
            bitmapManager = new BitmapManager();
        }
        return bitmapManager;
    }

    public SettingManager getSettingManager(){
        return settingManager;
    }

    @Override
    public void onCreate() {
        // Order matters here: instance is set first so static helpers work, preferences are built
        // before SettingManager, which receives them, and before initResConfig, which reads the
        // saved language key.
        super.onCreate();
        instance = this;
        DbManager.init(this);
        sharedPreferenceUtils = SharedPreferenceUtils.getInstances("account_settings",
                this);

        settingManager = new SettingManager(sharedPreferenceUtils);
        // Uses the literal system service name; the manager is stored in a static field, and
        // getNotificationManager recreates it if it is ever null.
        notificationManager = (NotificationManager) getSystemService("notification");
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.start(this);
        cacheUtils = new CacheUtils();
        // The message, remote and upload managers each receive this application as their context
        // and are handed out by the plain getters above.
        messageManager = new MessageManagerImpl(this);
        remoteManager = new RemoteManagerImpl(this);
        mUploadManager = new UploadTweetManager(this);
        initResConfig();
        // ActivityMonitor receives lifecycle callbacks for every activity in the process from this
        // point on.
        registerActivityLifecycleCallbacks(new ActivityMonitor());
        initImageLoader(this);

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
    }

    public static void initImageLoader(Context context) {
        // Static so it can be called with any Context; it configures the shared ImageLoader
        // singleton rather than a private instance.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size of each image in the memory cache instead of one per
        // requested view size.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI, so arbitrary URLs map to
        // valid file names.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO means the most recently requested images, such as rows just scrolled into view, are
        // loaded before older queued requests.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new OkImageDownloader(context));
        config.imageDecoder(new CustomDecoder(false));
        ImageLoader.getInstance().init(config.build());
    }

    public void setHost(ContactItem host) {
        // Replaces the cached identity; getHost returns this object without reading preferences
        // again until host is cleared.
        this.host = host;
    }

    /**
     *获取当前用户身份
     */
    public ContactItem getHost() {
        // Rebuilds the identity from preferences only when nothing is cached; since
        // getHost(SharedPreferenceUtils) always constructs an item, this never returns null.
        if (host == null)
            host = getHost(sharedPreferenceUtils);
        return host;
    }

    /**
     * 获取用户身份
     * parent:家长
     * student:学生
     * teacher:老师
     * @return
     */
    public String getHostRole() {
        // Parent is checked first, then student; any other host is reported as "teacher" without
        // consulting isTeacher. Example: isParent false and isStudent false gives "teacher".
        return getHost().isParent()?"parent":getHost().isStudent()?"student":"teacher";
    }


    /**
     * 获取用户操作验证有效时间
     * @return
     */
    public boolean OperAuthorVerify(){

        // Delegates entirely to SettingManager; no state here is read or changed.
        return settingManager.operAuthorVerify();
    }

    /**
     * 获取用户是否是老师
     * @return
     */
    public boolean isHostTeacher() {
        // Goes through getHost, so it may rebuild the identity from preferences first.
        return getHost().isTeacher();
    }

    /**
     * 检查网络连接状态
     *
     * @return
     */
    public boolean isNetworkConnected() {
        // Also returns true while a connection is still being set up, and false when there is no
        // active network at all.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    public List<ContactGroup> getGroupList() {
        // Returns the live list, so callers see every later setGroupList, clear or trim.
        return groupList;
    }

    public void setGroupList(List<ContactGroup> list) {
        // Contents are copied into the existing list rather than the field being replaced, so
        // references returned earlier by getGroupList see the new groups.
        groupList.clear();
        groupList.addAll(list);
    }

    /**
     * Ticks or unticks a person in every contact group that lists him, so a person picked in one
     * group (groupId) shows as picked in the others and is counted once.
     */
    public void updateRepName(long groupId, long uid, boolean checked) {
        // Starts at every top-level group; the private overload descends into child groups.
        for (ContactGroup group : groupList) {
            updateRepName(group, uid, checked);
        }
    }

    /**
     * Sets the flag on every user whose id matches in this group, then recurses into children
     * unless the group is a leaf; a user listed in several groups is updated in all of them, and a
     * group with no user list is skipped.
     */
    private void updateRepName(ContactGroup group, long uid, boolean checked) {
        if (group.getList() != null) {
            for (User user : group.getList()) {
                if (user.getUserId() == uid) {
                    user.setChecked(checked);
                }
            }
        }
        if (!group.isLeaf()) {
            for (ContactGroup child : group.getChilds()) {
                updateRepName(child, uid, checked);
            }
        }
    }

    public void sortList() {
        // One comparator instance is shared for the whole tree; each user list is sorted in place.
        PinyinComparator comparator = new PinyinComparator();
        for (ContactGroup group : groupList) {
            sortList(group, comparator);
        }
    }

    /**
     * Sorts this group's users, then recurses into child groups unless the group is a leaf; lists
     * that CollectionUtils reports empty are skipped.
     */
    public void sortList(ContactGroup group, PinyinComparator comparator) {
        if (!CollectionUtils.isEmpty(group.getList()))
            Collections.sort(group.getList(), comparator);

        if (!group.isLeaf()) {
            for (ContactGroup child : group.getChilds()) {
                sortList(child, comparator);
            }
        }
    }

/**
 * Flattens the given groups into one receiver list, tagging each receiver with its group name. The
 * old contents are cleared first even when the argument is null, so null leaves an empty list.
 * Example: groups with 3 and 0 receivers give 3 items.
 */
public void setClassNoticeGroupList(ArrayList<ClassNoticeGroup>  groupList){
    groupClassNoticelist.clear();

    // The base URL is read once and passed to every ContactItem built below.
    String baseUrl = SettingManager.getBaseUrl();

    if (groupList != null) {
        int gsize = groupList.size();
        for(int i=0;i<gsize;i++){
            String gname=groupList.get(i).getName();
            ArrayList<ClassNoticeReceiver> list=groupList.get(i).getList();
            if(list!=null && list.size()>0){
                for(int j=0;j<list.size();j++){
                    groupClassNoticelist.add(new ContactItem(list.get(j),baseUrl,gname));
                }
            }
        }

    }
}

    /**
     * Finds the cached tweet equal to praiseItem and copies its praise and comment state into that
     * cached object; nothing happens when the tweet is not cached.
     */
    public void flushTweetCache(TweetItem praiseItem) {
        int index = getTweetItems().indexOf(praiseItem);
        if (index != -1) {
            TweetItem tweetItem = getTweetItems().get(index);
            tweetItem.setPraiseCount(praiseItem.getPraiseCount());
            tweetItem.setLove(praiseItem.isLove());
            tweetItem.setCommentsCount(praiseItem.getCommentsCount());
            tweetItem.setTweetCommentItems(praiseItem.getTweetCommentItems());

            // A new LikeUser is built from the host on each call, so contains and remove depend on
            // LikeUser equality matching the stored entry.
            LikeUser user = new LikeUser(getHost().getId(),getHost().getName(),getHost().getRole());
            if (praiseItem.isLove()) {
                if (!tweetItem.getLikeUsers().contains(user)) {
                        // Inserted at the front so the newest liker is listed first; the contains
                        // check above keeps the host from being added twice.
                        tweetItem.getLikeUsers().add(0, user);
                }
            }else {
                tweetItem.getLikeUsers().remove(user);
            }
        }
    }
    
    public void frushPraiseCache(TweetItem praiseItem) {
    		// Updates the in-memory item first, then writes the whole tweet list to disk through
    		// the no-argument flushTweetCache.
    		flushTweetCache(praiseItem);
    		flushTweetCache();
    }

    public ArrayList<ContactItem> getClassNoticeReceiverList(){
        // Returns the live list that setClassNoticeGroupList clears and refills.
        return groupClassNoticelist;
    }

    private void initGroupContactItems() {
        // Both caches are emptied before the lock is tried.
        if (groupContactItemmap == null) {
            groupContactItemmap = new HashMap<Long, ContactItem>();
        } else {
            groupContactItemmap.clear();
        }
        if (groupContactItemlist == null) {
            groupContactItemlist = new ArrayList<ContactItem>();
        } else {
            groupContactItemlist.clear();
        }
        // tryLock does not wait: when another thread holds the lock, this call returns with both
        // caches left empty.
        if (contactLock.tryLock()) {
            try {
                for (ContactGroup group : groupList) {
                    // Each top-level group starts with a fresh builder so group paths never carry
                    // over from one top-level group to the next.
                    StringBuilder sb = new StringBuilder();
                    fillContactCache(groupContactItemmap, groupContactItemlist, sb, group);
                }
            } finally {
                contactLock.unlock();
            }
        }
    }

    /**
     * 填充部门人员联系人缓存
     *
     * @param group
     */
    public void fillOrgCache(ContactGroup group) {
        // Adds one group's users to the existing cache while holding the map's monitor; it does
        // nothing until initGroupContactItems has created the map. A user already present is
        // replaced in the map but appended again to the list.
        if (group != null && groupContactItemmap != null) {
            synchronized (groupContactItemmap) {
                StringBuilder builder = new StringBuilder();
                fillContactCache(groupContactItemmap, groupContactItemlist, builder, group);
            }
        }
    }

    /**
     * Builds a group path while walking the tree. Groups with id 6 or less are appended without a
     * separator and deeper ids with ">"; example: "School" (id 2) then child "Grade 1" (id 10)
     * gives "School>Grade 1".
     */
    private void fillContactCache(Map<Long, ContactItem> map, List<ContactItem> list, StringBuilder sb, ContactGroup group) {
        if (group.getId() <= 6) {
            sb.append(group.getName());
        } else {
            sb.append(">" + group.getName());
        }
        List<User> users = group.getList();
        if (users != null && users.size() > 0) {
            for (User item : users) {
                // Each user is stamped with the id of the group being walked; for a user in
                // several groups the last group visited wins.
                item.setForumId(group.getId());
                fillContactCache(map, list, sb.toString(), item);
            }
        }
        if (!group.isLeaf()) {
            List<ContactGroup> childs = group.getChilds();
            for (ContactGroup groupItem : childs) {
                // Each child receives a copy of the path, so siblings A and B under "School" get
                // "School>A" and "School>B" rather than "School>A>B".
                StringBuilder builder = new StringBuilder(sb.toString());
                fillContactCache(map, list, builder, groupItem);
            }
        }
    }

    private void fillContactCache(Map<Long, ContactItem> map, List<ContactItem> list, String groupName, User user) {
        // Builds the contact with the current base URL and group path, then records it in the
        // id-keyed map, which keeps the latest item per user, and in the list, which keeps every
        // item.
        ContactItem contactItem = new ContactItem(user, SettingManager.getBaseUrl(), groupName);
        groupContactItemmap.put(user.getUserId(), contactItem);
        groupContactItemlist.add(contactItem);
    }

    /**
     * 初始化群聊成员
     *
     * @param members
     */
    public void initGroupMembers(List<Members> members) {
        // A new list replaces the old one on every call, so earlier references returned by
        // getGroupMembers are not updated.
        contactItems = new ArrayList<ContactItem>();
        for (Members member : members) {
            // Members whose name equals either of these two string resources are left out of the
            // list.
            if (member.getName().equals(getString(R.string.role_creater))) {
                continue;
            }
            if (member.getName().equals(getString(R.string.role_ordinary))) {
                continue;
            }
            ContactItem item = new ContactItem(member);
            contactItems.add(item);
        }
    }

    public ArrayList<ContactItem> getGroupMembers() {
        // Never null: an empty list is created when initGroupMembers has not yet run.
        if (contactItems == null) {
            contactItems = new ArrayList<ContactItem>();
        }
        return contactItems;
    }

    public void initContactSearchItems(boolean force) {
        String baseUrl = SettingManager.getBaseUrl();
        // A new list is assigned on every call, so readers still holding the previous list keep an
        // unchanged snapshot.
        contactItemlist = new CopyOnWriteArrayList<ContactItem>();
        // The list stays empty until groups have been loaded.
        if (groupList.size() > 0) {
            List<ContactItem> contactItemList = getGroupContactItemList(force);
            if (!CollectionUtils.isEmpty(contactItemList)) {
                contactItemlist.addAll(contactItemList);
            }
            // Forums come from the shared GroupInfoModel; one is added only if no contact's
            // forumId equals its id as a string. Example: forum id 42 is skipped when any contact
            // has forumId "42".
            List<ForumDTO> forumList = GroupInfoModel.sInstance.get().getGroupInfos();
            if (forumList != null && forumList.size() > 0) {
                ArrayList<ContactItem> tempForumList = new ArrayList<ContactItem>();
                for (ForumDTO forum : forumList) {
                    String forumId = String.valueOf(forum.getId());
                    boolean isExist = true;
                    for (int i = 0; i < contactItemlist.size(); i++) {
                        if (contactItemlist.get(i).getForumId() != null && contactItemlist.get(i).getForumId().equals(forumId)) {
                            isExist = false;
                        }
                    }
                    if (isExist) {
                        ContactItem item = new ContactItem(forum.toUser(), baseUrl, null);
                        item.setTotal(forum.getTotal());
                        tempForumList.add(item);
                    }
                }
                // Forums are collected first and added in one addAll, because each single add on a
                // copy-on-write list copies the whole array.
                contactItemlist.addAll(tempForumList);
            }
        }
    }

    public List<ContactItem> getContactItemlist() {
        // Rebuilds with force, which also rebuilds the flattened group cache, whenever the search
        // list is missing or empty.
        if (CollectionUtils.isEmpty(contactItemlist)) {
            initContactSearchItems(true);
        }
        return contactItemlist;
    }

    private void clearAllGroupList(){
        // Also clears the forum list held by GroupInfoModel, so later search lists contain no
        // forums until it is filled again; contactItemlist itself is left untouched.
        GroupInfoModel.sInstance.get().getGroupInfos().clear();
        if (groupList != null)
            groupList.clear();
        if (groupContactItemlist != null)
            groupContactItemlist.clear();
        if (groupContactItemmap != null)
            groupContactItemmap.clear();
    }

    public List<ContactItem> getGroupContactItemList(boolean force) {
        // Rebuilds when the cache is missing or empty, or when force is set; the same list object
        // is cleared and refilled, so earlier references see the new contents.
        if (groupContactItemlist == null || (groupContactItemlist != null && groupContactItemlist.size() == 0)) {
            initGroupContactItems();
        } else if (force) {
            initGroupContactItems();
        }
        return groupContactItemlist;
    }

    public List<ContactItem> getContactSearchItemList() {
        // Rebuilds without force, so a filled group cache is reused and only the search list is
        // rebuilt.
        if (contactItemlist == null || (contactItemlist != null && contactItemlist.size() == 0)) {
            initContactSearchItems(false);
        }
        return contactItemlist;
    }

    public List<TweetItem> getTweetItems() {
        // Guards against the field having been set to null; it is initialized at declaration.
        if (tweetItems == null) {
            tweetItems = new ArrayList<TweetItem>(0);
        }
        return tweetItems;
    }

    public boolean refreshDeletedCache(TweetItem item) {
        boolean isRemove = false;
        // Removal matches by equals; returns false when the item is not cached.
        if (getTweetItems().size() > 0 && getTweetItems().contains(item)) {
            isRemove = getTweetItems().remove(item);
        }
        return isRemove;
    }

    public List<TagItem> getGradeList() {
        return gradeList;
    }

    public List<TagItem> getSubjectList() {
        return subjectList;
    }

    public String getTweetCacheName() {
        // Cache names include the host id so accounts on the same device keep separate files;
        // example: host id "1001" gives "cache_tweet_1001.data".
        return "cache_tweet_" + getHost().getId() + ".data";
    }

    public String getContactCacheName() {

        return "cache_contact_" + getHost().getId() + ".data";
    }

    public String getNotificationTweetCacheName() {
        return "cache_tweet_notification_" + getHost().getId() + ".data";
    }

    public String getPrivacySettingCacheName() {

        return "cache_settings_privacy_" + getHost().getId() + ".data";
    }

    public void Exit() {
        // Ends the whole process immediately with status 0; no activity or application callbacks
        // run afterwards.
        System.exit(0);
    }

    public void setDefaultAccount(SharedPreferenceUtils sharedPreferenceUtils, Account account) {
        // Writes to the store passed in; getHost(SharedPreferenceUtils) reads these same keys back
        // to rebuild the identity.
        sharedPreferenceUtils.put("key_user_id", account.getUserId());
        sharedPreferenceUtils.put("key_username", account.getUsername());
        sharedPreferenceUtils.put("key_name", account.getName());
        sharedPreferenceUtils.put("key_password", account.getPassword());
        sharedPreferenceUtils.put("key_role", account.getRole());
        sharedPreferenceUtils.put("key_user_director", account.getDirector());
        sharedPreferenceUtils.put("key_user_school_id", account.getSchoolId());
        sharedPreferenceUtils.put("key_user_status", account.getStatus());
        sharedPreferenceUtils.put("key_user_ecampus", account.getEcampus());
        sharedPreferenceUtils.put("key_class_id", account.getClassId());
        sharedPreferenceUtils.put("key_apps", account.getApps());
        sharedPreferenceUtils.put("key_server_username", account.getServerUsername());
        sharedPreferenceUtils.put("key_server_time", account.getCurrDate());
    }

    public void setDefaultAuthTokenBean(AuthTokenBean auth) {
        // The in-memory token is replaced before caching, so getAuthToken returns it immediately.
        authToken = auth;
        CacheUtils authCacheUtil = new CacheUtils();
        // expires_in is in seconds; multiplying by 1000L gives milliseconds and keeps the product
        // a long.
        long tokenExpiresTime = auth.getExpires_in() * 1000L;
        //获取缓存时间
        if (tokenExpiresTime <= 0 || tokenExpiresTime >= ACCESS_TOKEN_CACHE_TIME) {
            // Clamps to at most two hours: a non-positive value or one of two hours or more
            // becomes 7,200,000 ms. Example: 3600 s gives 3,600,000 ms and is kept; 86,400 s is
            // cut to 7,200,000.
            tokenExpiresTime = ACCESS_TOKEN_CACHE_TIME;
        }
        authCacheUtil.setCacheTime(tokenExpiresTime);
        authCacheUtil.saveObject(auth, "cache_key_token_bean");
        // The same duration is saved so getAuthToken later checks the cached object against the
        // time it was saved with.
        sharedPreferenceUtils.put("key_authtoken_cache_time", tokenExpiresTime);

        // Other code reads these static Constants fields directly, so they must be updated
        // whenever the token changes.
        Constants.access_token=auth.getAccess_Token();
        Constants.appkey=auth.getAppkey();
        Constants.openId=auth.getOpenId();

    }

    public AuthTokenBean getAuthToken() {
        // The stored duration defaults to two hours and is capped at two hours again on read.
        if (authToken == null) {
            long cacheTime = sharedPreferenceUtils.getLong("key_authtoken_cache_time", ACCESS_TOKEN_CACHE_TIME);
            //获取缓存时间
            if (cacheTime > ACCESS_TOKEN_CACHE_TIME) {
                cacheTime = ACCESS_TOKEN_CACHE_TIME;
            }
            // The cached token is reused only while the object cache reports it fresh for that
            // duration.
            if (!cacheUtils.isCacheDataFailure("cache_key_token_bean", cacheTime)) {
                authToken = (AuthTokenBean) cacheUtils.readObject("cache_key_token_bean");
            } else {
                LogUtils.e("authToken过期");
                // Only one refresh runs at a time: while the previous task is still running,
                // callers get null instead of starting another.
                if (future != null && !future.isDone()) {
                    LogUtils.e("正在获取token");
                    return null;
                }
                // On this path the call returns whatever authToken holds, which stays null; the
                // submitted task does not set the field itself.
                future = getExecutor().subit(new Runnable() {
                    @Override
                    public void run() {
                        ContactService contactService = BeanFactoryProxy.getBean("contactService");
                        String username = getSharedPreferenceUtils().getString("key_username");
                        String password = getSharedPreferenceUtils().getString("key_password");
                        // The refresh runs only when both a stored username and password exist;
                        // otherwise the task ends without a request.
                        if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
                            if (getHost() == null) {
                                return;
                            }
                            ContactDTO contactDTO = new ContactDTO();
                            contactDTO.setUserId(getHost().getId());
                            contactDTO.setUsername(getHost().getUserName());
                            contactDTO.setMobile(getSharedPreferenceUtils().getString("key_mobile", ""));
                            contactDTO.setEmail(getSharedPreferenceUtils().getString("key_email", ""));
                            contactDTO.setName(getHost().getName());
                            contactDTO.setRole(getHost().getRole());
                            // Failures are only logged; once the task has finished, the next
                            // getAuthToken call can submit a new refresh.
                            try {
                                contactService.initJXTData(username, password, AppContext.getInstance(), contactDTO);
                                LogUtils.e("authToken 获取成功：" + contactDTO.getName());
                            } catch (Exception e) {
                                LogUtils.e("authToken获取失败");
                            }
                        }
                    }
                });
            }
        }
        return authToken;
    }

    public boolean checkHttpResponseStatus(int status, int code) {
        boolean isCheck = true;
        // Returns false for status 401, code 106, or status 400 together with code 117. Example:
        // (400, 117) gives false; (400, 10) gives true.
        if (status == 401 || code == 106 || (status == 400 && code == 117)) {
            LogUtils.e("checkHttpResponseStatus: status=" + status + ";code=" + code);
            // Both the memory copy and the cached object are dropped before getAuthToken runs, so
            // it takes the refresh path.
            authToken = null;
            cacheUtils.deleteCache("cache_key_token_bean");
            FoxToast.showWarning(this, "请求获取失败，请稍后重试", 0);
            getAuthToken();
            isCheck = false;
        }
        return isCheck;
    }


    /**
     * 获取accessToken
     *
     * @return
     */
    public String getAccess_Token(String url) {
        // A missing or blank token is replaced by a random UUID string so a value is still sent;
        // otherwise the rest token is used for URLs containing UrlConfig.AppBaseHost when it is
        // not blank.
        AuthTokenBean authTokenBean = getAuthToken();
        String access_Token;
        if (authTokenBean == null || !StringUtils.isNotBlank(authTokenBean.getAccess_Token())) {
            access_Token = UUID.randomUUID().toString();
        } else {
            access_Token = authTokenBean.getAccess_Token();
            if (url.contains(UrlConfig.AppBaseHost) && StringUtils.isNotBlank(authTokenBean.getRest_Token())) {
                access_Token = authTokenBean.getRest_Token();
            }
        }
        return access_Token;
    }

    public void removeDefaultAccount() {
        // Removes the stored login, profile and token-time keys in one call.
        sharedPreferenceUtils.remove("key_user_id", "key_username", "key_password",
                "key_role", "key_is_free", "key_user_photo", "key_user_director",
                "key_user_school_id", "key_user_status", "key_user_ecampus", "key_class_id",
                "key_apps", "key_mobile", "key_email", "key_school_name", "i_s_r", "r_uid","key_server_username","key_server_time","key_authtoken_cache_time");
    }

    public ContactItem getHost(SharedPreferenceUtils sharedPreferenceUtils) {
        // Builds a new item on every call and never returns null; the stored director and ecampus
        // ints map to true when non-zero.
        ContactItem contact = new ContactItem();
        contact.setId(sharedPreferenceUtils.getString("key_user_id"));
        contact.setName(sharedPreferenceUtils.getString("key_name"));
        contact.setUserName(sharedPreferenceUtils.getString("key_username"));
        contact.setType(sharedPreferenceUtils.getInt("key_role"));
        contact.setDirector(sharedPreferenceUtils.getInt("key_user_director", 0) != 0);
        contact.setSchoolId(sharedPreferenceUtils.getString("key_user_school_id"));
        contact.setStatus(sharedPreferenceUtils.getString("key_user_status"));
        contact.setEcampus(sharedPreferenceUtils.getInt("key_user_ecampus", 0) != 0);
        contact.setClassId(sharedPreferenceUtils.getString("key_class_id"));
        contact.setApps(sharedPreferenceUtils.getString("key_apps"));
        FoxBitmap fb = new FoxBitmap();
        fb.setId(contact.getId());
        // The avatar URL is set only when the httpUtils bean is available; otherwise the photo
        // carries just the id.
        HttpUtils httpUtils = BeanFactoryProxy.getBean("httpUtils");
        if (httpUtils != null){
            fb.setUrl(Constants.buildAvatarUrl(httpUtils.getHost(), contact.getId()));
        }
        contact.setPhoto(fb);
        return contact;
    }

    public String getDevicesInfo() {
        return Build.MODEL;
    }

    public void clearAllCaches(CacheUtils cacheUtils) {
        // Passes the current time in milliseconds to clearCacheFolder for the app cache directory
        // and logs the count it returns; a null argument skips everything.
        if (cacheUtils != null) {
            File dir = getCacheDir();
            Date date = new Date();
            long now = date.getTime();
            int filesCount = cacheUtils.clearCacheFolder(dir, now);
            LogUtils.d("删除了" + filesCount + "个文件。");
        }
    }


    /**
     * Starts at -1 until setUploadWeikeState is called.
     */
    private int uploadWeikeState = -1;

    public String creditGet(){
        // Credit values are stored and returned as strings, defaulting to "0".
        return sharedPreferenceUtils.getString("key_creditGet","0");
    }

    public String creditLevel(){
        return sharedPreferenceUtils.getString("key_creditLevel","0");
    }

    public String creditLast(){
        return sharedPreferenceUtils.getString("key_creditLast","0");
    }

    public void startAudioService(int op, TweetItem item) {
        // Starts AudioService only when the item has a voice; the operation, item id and voice URI
        // travel as extras.
        if(null != item && null != item.getVoice()){
            Intent service = new Intent(this, AudioService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_audios_op", op);
            bundle.putString("key_audios_item_id", item.getId());
            bundle.putString("key_audios_path", item.getVoice().getUri());
            service.putExtras(bundle);
            startService(service);
        }
    }

    public void dismissMsgState(int id) {
        // Goes through the getter so a missing manager is recreated before cancelling.
        this.getNotificationManager().cancel(id);
    }

    public NotificationManager getNotificationManager() {
        // The field is static, so all callers share one manager.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService("notification");
        }
        return notificationManager;
    }

    public boolean isLogin() {
        // Reads the identity from preferences instead of the cached host, so the result follows
        // the stored user id rather than what is in memory.
        ContactItem host = getHost(sharedPreferenceUtils);
        if(host == null || host.getId() == null){
            return false;
        }
        return true;
    }

    /**
     * 退出注销的时候清空所有的缓存
     */
    public synchronized void clearAllContextData() {
        // Synchronized on the application object so it cannot interleave with the other clearing
        // method; the user id is removed first and the in-memory data cleared after.
        getSharedPreferenceUtils().remove("key_user_id");
        clearAllContextDataWithoutUserID();

        // Only JXT builds also call clearJXTCurrentAccout.
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            getApplication().clearJXTCurrentAccout();
        }
    }

    /**
     * 清空缓存，但不删除本地存储的账户信息
     */
    public synchronized void clearAllContextDataWithoutUserID() {
        // host is nulled before the cache names are computed, so getContactCacheName re-reads the
        // identity from preferences and uses the id stored at that moment.
        groupList.clear();
        host = null;
        getCacheUtils().deleteCache("friend_" + getContactCacheName());
        getCacheUtils().deleteCache("clazz_" + getContactCacheName());
        getNotificationManager().cancelAll();
        clearAllGroupList();
    }

    public CacheUtils getCacheUtils() {
        // Created here when onCreate has not yet assigned it.
        if (cacheUtils == null) {
            cacheUtils = new CacheUtils();
        }
        return cacheUtils;
    }

    public PowerManager.WakeLock getmWakeLock() {
        // Creates a full wake lock tagged "AppContext" on first request; it is not acquired here.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK, "AppContext");
        }
        return mWakeLock;
    }

    public synchronized void flushTweetCache() {
        // -1 makes the overload write the whole list.
        flushTweetCache(-1);
    }

    public synchronized void flushTweetCache(int limit) {
        List<TweetItem> tweetItems;
        // A positive limit writes a copy of the first min(limit, size) items; zero or less writes
        // the live list. Example: limit 20 with 35 cached writes 20; limit -1 writes all 35.
        if(limit > 0){
            int size = Math.min(limit, getTweetItems().size());
            tweetItems = new ArrayList<TweetItem>();
            List<TweetItem> temp = getTweetItems();
            for(int i = 0; i < size; i++){
                tweetItems.add(temp.get(i));
            }
        }else{
            tweetItems = getTweetItems();
        }
        TweetList tweetListModel = new TweetList(tweetItems);
        // Uses the field assigned in onCreate and saves under the per-host tweet cache name.
        cacheUtils.saveObject(tweetListModel, getTweetCacheName());
    }

    public String getCameraAction() {
        return cameraAction;
    }

    public void setCameraAction(String cameraAction) {
        this.cameraAction = cameraAction;
    }

    public List<AudioPlayActionListener> getAudioListenners() {
        // Guards against null; the field is initialized at declaration.
        if(audioListenners == null){
            audioListenners = new ArrayList<AudioPlayActionListener>(0);
        }
        return audioListenners;
    }

    public void addAudioListenner(AudioPlayActionListener audioListenner) {
        if(audioListenners == null){
            audioListenners = new ArrayList<AudioPlayActionListener>(0);
        }
        // Duplicates by equals are ignored, so one listener is never called twice per event.
        if(! audioListenners.contains(audioListenner)){
            audioListenners.add(audioListenner);
        }
    }

    public void audioListenerExecute(int op, String itemId, String path) {
        // Calls listeners in registration order with the same arguments.
        for(AudioPlayActionListener listener : getAudioListenners()){
            listener.onPlayActionListenner(op, itemId, path);
        }
    }

    public TweetItem getCurrTweetComment() {
        return currTweetItem;
    }

    public void setCurrTweetComment(TweetItem item) {
        this.currTweetItem = item;
    }

    public int getUploadWeikeState() {
        return uploadWeikeState;
    }

    public void setUploadWeikeState(int uploadWeikeState) {
        this.uploadWeikeState = uploadWeikeState;
    }

    public Bitmap getTempBm() {
        return tempBm;
    }

    public void setTempBm(Bitmap tempBm) {
        this.tempBm = tempBm;
    }

    public void UpdateResConfiguration(Locale locale, boolean isDefault) {
        // Default requests store "def" and apply the device locale, returning before locale is
        // examined.
        if (isDefault) {
            sharedPreferenceUtils.put("key_setting_language", "def");
            language = "def";
            setResConfiguration(Locale.getDefault());
            return;
        }
        // Only English and Chinese are stored by language code; null or any other language falls
        // back to "def". Example: a French locale stores "def" and applies the device default.
        if (locale == null) {
            sharedPreferenceUtils.put("key_setting_language", "def");
            language = "def";
            setResConfiguration(Locale.getDefault());
        } else if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            language = locale.getLanguage();
            sharedPreferenceUtils.put("key_setting_language", locale.getLanguage());
            setResConfiguration(locale);
        } else if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            language = locale.getLanguage();
            sharedPreferenceUtils.put("key_setting_language", locale.getLanguage());
            setResConfiguration(locale);
        } else {
            sharedPreferenceUtils.put("key_setting_language", "def");
            language = "def";
            setResConfiguration(Locale.getDefault());
        }
    }

    private void setResConfiguration(Locale locale) {
        // Logs the requested language before any substitution.
        LogUtils.e(locale.getLanguage());
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = locale;
        // Any language other than English or Chinese is shown in English. Example: a French device
        // default with the "def" setting still gets English resources.
        if (!(Locale.ENGLISH.getLanguage().equals(locale.getLanguage())
                || Locale.CHINESE.getLanguage().equals(locale.getLanguage()))) {
            configuration.locale = Locale.ENGLISH;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Changes the application's own Resources, so strings read through this context afterwards
        // use the new locale.
        getResources().updateConfiguration(configuration, displayMetrics);
    }

    private void initResConfig() {
        // Maps the stored value back to a locale; any unknown value is treated like "def".
        String config = sharedPreferenceUtils.getString("key_setting_language", "def");
        if (config.equals("def")) {
            UpdateResConfiguration(Locale.getDefault(), true);
        } else if (config.equals(Locale.CHINESE.getLanguage())) {
            UpdateResConfiguration(Locale.CHINESE, false);
        } else if (config.equals(Locale.ENGLISH.getLanguage())) {
            UpdateResConfiguration(Locale.ENGLISH, false);
        } else {
            UpdateResConfiguration(Locale.getDefault(), true);
        }
    }


    public TweetItem getTempTweetItem() {
        return tempTweetItem;
    }

    public void setTempTweetItem(TweetItem tempTweetItem) {
        this.tempTweetItem = tempTweetItem;
    }

    public Map<String, UpdateData> getUpdataMaps() {
        // Returns the live map.
        return updateDataMaps;
    }

    public TweetItem getCurrentAudioSource(){
        // Holds the item last bound through IntentMediaPlayer.bindAudioSource.
        return mTweetItem;
    }

    public IntentMediaPlayer getOpenMediaPlayer(){
        // IntentMediaPlayer's constructor is private, so this getter is where the single instance
        // is created.
        if(mIntentPlayer == null){
            mIntentPlayer = new IntentMediaPlayer();
        }
        return mIntentPlayer;
    }

    public List<MediaplayerListener<TweetItem>> getBindPlayerListener(){
        // Returns the live list that registMediaListener and unregistMediaListener change.
        return mPlayerListeners;
    }

    public void bindPlayerListener(MediaplayerListener<TweetItem> mediaplayerListener) {
        // Listeners are stored in mPlayerListeners and are not passed on to the concrete player.
        getOpenMediaPlayer().registMediaListener(mediaplayerListener);
    }

    public void unbindPlayerListener(MediaplayerListener<TweetItem> mediaplayerListener){
        getOpenMediaPlayer().unregistMediaListener(mediaplayerListener);
    }

    public void setConcreteMediaPlayer(FleafMediaPlayer<TweetItem> mediaPlayer) {
        // Once set, IntentMediaPlayer forwards its calls here instead of starting PlayerService.
        mMediaPlayer = mediaPlayer;
    }
    private String userAgent;
    public String getUserAgent(){
        // Built once and cached; if building throws, the field stays empty and the next call tries
        // again.
        if(StringUtils.isEmpty(userAgent)){
            try {
                String formatStr = "Mozilla/5.0 (Linux; U; Android %s; zh-cn; %s Build/%s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The Android version slot also carries package name, version name and version
                // code. Example: release "9", package "a.b", version "1.2" and code 12 give
                // "9/a.b/1.2_12".
                String str = String.format(formatStr, Build.VERSION.RELEASE + "/"
                                + info.packageName + "/"
                                + info.versionName + "_"
                                + info.versionCode
                        , Build.MODEL, Build.ID);
                StringBuilder stringBuilder = new StringBuilder();
                int length = str.length();
                for (int i = 0; i < length; i++) {
                    char c = str.charAt(i);
                    // Keeps only printable ASCII 32 to 126, dropping control characters and
                    // non-ASCII text such as a localized model name, so the result can be sent as
                    // a header value.
                    if (c > 31 && c < 127) {
                        stringBuilder.append(c);
                    }
                }
                userAgent = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userAgent;
    }

    /**
     * Synchronized creation, together with the volatile field, means concurrent first calls all
     * get the same map.
     */
    public synchronized HashMap<String, ThreadStatus> getPraiseIdMap() {
        if (praiseIdMap == null)
            praiseIdMap = new HashMap<String, ThreadStatus>();
        return praiseIdMap;
    }

    public void setOnSendMessageListener(OnSendMessageListener listener) {
        // Only one listener is kept; setting a new one replaces the previous one.
        mSendMsgListener = listener;
    }

    public void notiySend(Map<String,Object> datas) {
        // Nothing happens when no listener has been set.
        if(mSendMsgListener != null){
            mSendMsgListener.onSend(datas);
        }
    }

    /**
     * Drops the four tables in this order and then clears the stored account; if a drop throws
     * DbException, the later drops and the key removal are skipped.
     */
    public void dropAllTable(DbUtils dbUtil) throws DbException {
        dbUtil.dropTable(Account.class);
        dbUtil.dropTable(Tweet.class);
        dbUtil.dropTable(ClassFileDTO.class);
        dbUtil.dropTable(User.class);

        //清除默认账户信息缓存
        removeDefaultAccount();
    }


    public boolean isCreateForum(){
        // These flags default to false when the key was never stored.
        return sharedPreferenceUtils.getBoolean("key_createForum",false);
    }

    public boolean isSchoolNotice(){
        return sharedPreferenceUtils.getBoolean("hasSchoolNotice",false);
    }

    public boolean isPublishEssay(){
        return sharedPreferenceUtils.getBoolean("key_publishEssay",false);
    }

    public boolean isNewStructCourse(){
        return sharedPreferenceUtils.getBoolean("newStructCourse",false);
    }

    public String getUserMobile(){
        return sharedPreferenceUtils.getString("key_mobile");
    }

    public void setUserMobile(String mobile){
        sharedPreferenceUtils.put("key_mobile",mobile);
    }

    public String getUserEmail(){
        return sharedPreferenceUtils.getString("key_email");
    }

    public String getNoticeSmsUser(){
        return sharedPreferenceUtils.getString("key_is_free");
    }

    public String getPraiseString(TweetItem item){
        // Joins up to five liker names with the full-width comma, appends the think_praise string
        // after the fifth and stops. substring(1) drops the leading separator; example: A and B
        // give "，A，B", returned as "A，B".
        String likeUserString = "";
        int i = 0;
        for(LikeUser user : item.getLikeUsers()){
            likeUserString = likeUserString + "，" + user.getName();
            if(++i == 5){
                likeUserString = likeUserString + getString(R.string.think_praise);
                break;
            }
        }
        return likeUserString.substring(1);
    }

    public void stopPlayOtherVoice() {
    }

    /**
     * 获取公告版本
     *
     * @return
     */
    public boolean isNoticeVersion() {
        // Teachers always get false; others get true only when "fleaf_version" equals "notice",
        // and calling equals on the literal also covers a missing stored value.
        if (getHost().isTeacher())
            return false;
        String versionSettings = sharedPreferenceUtils.getString("fleaf_version");
        boolean bool = "notice".equals(versionSettings);
        return bool;
    }

    /**
     * 有个人回复的权限
     *
     * @return
     */
    public boolean hasPersonReply() {
        // Teachers get true; others get true when the apps string does not contain "personReply",
        // a plain substring test.
        if (getHost().isTeacher())
            return true;
        if (!getApps().contains("personReply"))
            return true;
        else return false;
    }

    /**
     * 有群组回复的权限
     *
     * @return
     */
    public boolean hasGroupReply() {
        // Teachers get false; others get true when the apps string does not contain "groupReply".
        if (getHost().isTeacher())
            return false;
        if (!getApps().contains("groupReply"))
            return true;
        else return false;
    }

    /**
     * 获取功能默认权限
     * default:-1;(-1表示从来没设置过)
     *
     * @return
     */
    public int getEssayDefaultPerm() {
        int index = sharedPreferenceUtils.getInt("key_perm", -1);
        return index;
    }

    /**
     * 判断老师账号是否进行身份验证
     *
     * @return
     */
    public boolean isAuthTeacherAccount() {
        // Delegates to SettingManager; no state here is read or changed.
        return settingManager.isAuthTeacherAccount();
    }

    /**
     * 判断是否是管理员账号
     *
     * @return
     */
    public boolean isAdminAccount(String role) {
        return settingManager.isAdminAccount(role);
    }

    public int getAppVersion() {
        // Returns 1 when the package lookup fails.
        int versionCode = 1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public List<TweetItem> getNoticeItems() {
        return noticeItems;
    }

    public void setNoticeItems(List<TweetItem> noticeItems) {
        this.noticeItems = noticeItems;
    }

    public List<ExamCourseDTO> getExamItems() {
        return examItems;
    }

    public void setExamItems(List<ExamCourseDTO> examItems) {
        this.examItems = examItems;
    }


	public ArrayList<Cloze> getListblank() {
		// Returns the live list, so callers change the shared contents directly.
		return listblank;
	}

    public ArrayList<MatchHelper> getListmatcher() {
        return listmatch;
    }

    public SparseArray<View> getExamViews() {
        // Created on first request and kept for later exam screens.
        if (mViews == null)
            mViews = new SparseArray<View>();
        return mViews;
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Levels are matched exactly, so the complete level clears the contact caches but does not
        // also clear the image memory cache; all other levels do nothing.
        switch (level) {
            case TRIM_MEMORY_BACKGROUND: // 内存不足，并且该进程在后台时,清理图片内存缓存
                ImageLoader.getInstance().clearMemoryCache();
                break;
            case TRIM_MEMORY_COMPLETE: // 内存不足，并且该进程在后台时,清理联系人缓存
                // The dropped caches are rebuilt lazily the next time getContactItemlist,
                // getContactSearchItemList or getGroupContactItemList find them empty.
                clearAllGroupList();
                if (contactItemlist != null) {
                    contactItemlist.clear();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Playback facade handed out by getOpenMediaPlayer: controls go to the concrete player when
     * one is set, play falls back to sending a "play" action to PlayerService, and the other
     * controls do nothing without a player.
     */
    public class IntentMediaPlayer implements FleafMediaPlayer<TweetItem> {
        private IntentMediaPlayer() {
        }

        private void startAction(String action){
            Intent intent = new Intent(AppContext.this, PlayerService.class);
            intent.setAction(action);
            startService(intent);
        }
        @Override public void play() {
            if(mMediaPlayer != null){
                mMediaPlayer.play();
            }else{
                startAction("play");
            }
        }

        @Override public boolean isPlaying() {
            // Reports not playing when no concrete player is set.
            return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
        }

        @Override public void stop() {
            if (mMediaPlayer != null) mMediaPlayer.stop();
        }

        @Override public void pause() {
            if (mMediaPlayer != null) mMediaPlayer.pause();
        }

        @Override public void next() {

        }

        @Override public void prev() {

        }

        @Override public void setListener(MediaplayerListener<TweetItem> mediaplayerListener) {

        }

        @Override public void forward(int time) {
            if (mMediaPlayer != null) mMediaPlayer.forward(time);
        }

        @Override public void rewind(int time) {
            if (mMediaPlayer != null) mMediaPlayer.rewind(time);
        }

        @Override public void bindAudioSource(TweetItem item) {
            // The item is recorded even without a concrete player, so getBindedAudioSource and
            // getCurrentAudioSource still return it.
            mTweetItem = item;
            if (mMediaPlayer != null) mMediaPlayer.bindAudioSource(item);
        }

        @Override public TweetItem getBindedAudioSource() {
            return mTweetItem;
        }

        public void registMediaListener(MediaplayerListener<TweetItem> mediaplayerListener){
            // The contains check keeps a listener from being registered twice.
            if(!mPlayerListeners.contains(mediaplayerListener)){
                mPlayerListeners.add(mediaplayerListener);
            }
        }

        public void unregistMediaListener(MediaplayerListener<TweetItem> mediaplayerListener){
            // Removes by equals; does nothing when the listener was never registered.
            if(mPlayerListeners.contains(mediaplayerListener)){
                mPlayerListeners.remove(mediaplayerListener);
            }
        }
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        // Stores the activity reference as given, replacing any earlier one.
        this.baseActivity=baseActivity;
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public ChildThirdBean getCurrentChild() {
        return currentChild;
    }

    public void setCurrentChild(ChildThirdBean currentChild) {
        this.currentChild = currentChild;
    }

    /**
     * 用户身份对象缓存
     */
    private ContactItem host;
    /**
     * 服务器session
     */
	private String access_Token;

    /**
     * In-memory token; null until set or loaded, and cleared by checkHttpResponseStatus.
     */
    private AuthTokenBean authToken;
	public String vfsUrl;
    public String language;
	/**
	 * The background refresh task submitted by getAuthToken, checked so only one refresh runs at a
	 * time.
	 */
	Future<?> future;
	private CacheUtils cacheUtils;
	private BitmapManager bitmapManager;
	private TweetItem currTweetItem;
	/**
	 * Held by initGroupContactItems while it fills the flattened contact caches.
	 */
	private Lock contactLock = new ReentrantLock();
	/**
	 * Static, so it is shared across the process.
	 */
	private static NotificationManager notificationManager;


	private List<TweetItem> tweetItems = new ArrayList<TweetItem>();
	private List<TagItem> gradeList = new ArrayList<TagItem>();
	private List<TagItem> subjectList = new ArrayList<TagItem>();
	/**
	 * Copy-on-write, so loops over it work on a snapshot and do not throw
	 * ConcurrentModificationException when setGroupList runs during iteration.
	 */
	private CopyOnWriteArrayList<ContactGroup> groupList = new CopyOnWriteArrayList<ContactGroup>();
	private List<ContactItem> groupContactItemlist;

	/**
	 * Search list rebuilt by initContactSearchItems: flattened contacts followed by forums.
	 */
	private CopyOnWriteArrayList<ContactItem> contactItemlist;
	private ArrayList<ContactItem> groupClassNoticelist = new ArrayList<ContactItem>();
	/**
	 * Keyed by user id; fillContactCache puts each user here and appends the same item to
	 * groupContactItemlist.
	 */
	private Map<Long, ContactItem> groupContactItemmap;
	private ArrayList<ContactItem> contactItems;
    private ChildThirdBean currentChild;

    private OnSendMessageListener mSendMsgListener;

    private Bitmap tempBm;
    public TweetItem tempTweetItem;

    private UploadTweetManager mUploadManager;
    private MessageManager<XmppMsg> messageManager;
    private RemoteManager remoteManager;
    private SettingManager settingManager;
    /**
     * Access_Token 缓存时长:2小时内有效
     */
    private final long ACCESS_TOKEN_CACHE_TIME = 2 * 60 * 60 * 1000;
    /**
     * Volatile and created inside the synchronized getPraiseIdMap.
     */
    private volatile HashMap<String, ThreadStatus> praiseIdMap;

    private IntentMediaPlayer mIntentPlayer;
    private TweetItem mTweetItem;

	/**
	 * Optional concrete player; when null, IntentMediaPlayer uses its fallbacks.
	 */
	private FleafMediaPlayer<TweetItem> mMediaPlayer;

	private PowerManager.WakeLock mWakeLock = null;
	private List<AudioPlayActionListener> audioListenners = new ArrayList<AudioPlayActionListener>(0);
	private static AppContext instance;

	private String cameraAction;

	/**
	 * Listeners registered through IntentMediaPlayer; duplicates are rejected on registration.
	 */
	private List<MediaplayerListener<TweetItem>> mPlayerListeners = new ArrayList<MediaplayerListener<TweetItem>>();

	public ViewType currViewType = ViewType.TWEET;

	private Map<String, UpdateData> updateDataMaps = new HashMap<String, UpdateData>();

}
