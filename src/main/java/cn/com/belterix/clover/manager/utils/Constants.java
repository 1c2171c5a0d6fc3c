/*
 * Holds the app's shared constants and builds local storage paths and server, CDN and
 * single-sign-on URLs. Class initialization runs in text order: the DEVICE_APP_ROLE and
 * SCHOOL_TYPE defaults are set first, the static block then calls initConfig to resolve both from
 * a fixed tag, and only after that are APP_UPDATE_URI and WEIXIN_APPID derived from them. The path
 * builders share one pattern: they use fileDir when there is no SD card and fileDir exists, and
 * otherwise build under the SD card path and create the folders. Resource URLs go through
 * getCDNUrl when a resource path and a VFS URL are both known, and otherwise fall back to server
 * endpoints signed by resourceToken.
 */
package cn.com.belterix.clover.manager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.view.Main;

import com.iflytek.JXTMain;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.MD5;
import com.tools.SdCardUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Constants {

    //@formatter:off

    //Intent Extra  Keys
    public static final String KEY_USERNAME                     = "key_username";
    public static final String KEY_PASSWORD                     = "key_password";
    public static final String KEY_UID                          = "key_uid";
    public static final String KEY_USER_ID                      = "key_user_id";
    public static final String KEY_CLASS_ID					    = "key_class_id";
    public static final String KEY_CLASSROOM_ID				    = "key_classroom_id";
    public static final String KEY_TITLE                        = "key_title";
    public static final String KEY_CONTENT                      = "key_content";
    public static final String KEY_SCHOOL_NAME                  = "key_school_name";
    public static final String KEY_EMAIL                        = "key_email";
    public static final String KEY_MOBILE                       = "key_mobile";
    public static final String KEY_MODIFY_PWD                   = "canModifyPwd ";
    public static final String KEY_VFS_URL                      = "key_vfsUrl";
    public static final String KEY_NEW_STR_C                    = "newStructCourse";
    public static final String KEY_APPS                         = "key_apps";
    public static final String KEY_NORMAL_SSO                   = "key_normal_sso";
    public static final String KEY_UPDATE_URL                   = "key_update_url";
    public static final String KEY_UPDATE_VERSION               = "key_update_version";
    public static final String KEY_NAME                         = "key_name";
    public static final String KEY_PERM                         = "key_perm";
    public static final String KEY_HOME_REFRESH_DATE            = "_refresh_date";
    public static final String KEY_HOMEWORK_CLASS_DATA          = "key_homework_class_data";
    public static final String KEY_IS_LOAD_DATA                 = "loadData";
    public static final String KEY_TWEET_ENTRY                  = "key_tweet_entry";
    public static final String KEY_TWEET_ID                     = "key_tweet_id";
    public static final String KEY_TWEET_TYPE                   = "key_tweet_type";
    public static final String KEY_TWEET_INDEX                  = "key_tweet_index";
    public static final String KEY_APP_FLUSH_BOOLEAN            = "key_flush_boolean";
    public static final String KEY_CONTACT_FLUSH_BOOLEAN        = "key_contact_flush";
    public static final String KEY_VIEW_TYPE                    = "key_view_type";
    public static final String KEY_CONTACT_ID                   = "key_contact_id";
    public static final String KEY_CONTACT_NAME                 = "key_contact_name";
    public static final String KEY_COURSE_TITLE                 = "key_course_title";
    public static final String KEY_COURSE_ID                    = "key_course_id";
    public static final String KEY_URL                          = "key_url";
    public static final String KEY_RELATION                     = "key_relation";
    public static final String KEY_PLATFORM_TOKEN               = "key_platform_token";
    public static final String KEY_TARGET_UID                   = "key_target_uid";
    public static final String KEY_IMAGEPATH                    = "key_imagepath";
    public static final String KEY_AUDIOS_PATH                  = "key_audios_path";
    public static final String KEY_VERSION                      = "key_version";
    public static final String KEY_IS_COMMUNICATE               = "key_isParentViewParent";
    public static final String KEY_WEB_FROM                     = "key_web_from";
    public static final String KEY_SHARE                        = "key_share";
    public static final String KEY_CHAT_COMMONS                 = "key_chat_commons";
    public static final String KEY_IS_FREE                      = "key_is_free";
    public static final String KEY_FLEAF_VERSION                = "fleaf_version";
    public static final String KEY_DISABLE_ADMIN_PUB_NOTICE_DIALOG = "key_disable_admin_pub_notice_dialog";
    public static final String KEY_MAIN_MENU_ID                 = "key_main_menu_id";
    public static final String KEY_CENTER_ROOM_UPDATE           = "center_room_update";
    public static final String KEY_IS_HAVE_NEW                  = "key_is_have_new";
    public static final String KEY_LAST_SHOW_RANK_TIME          = "key_last_show_rank_time";
    public static final String KEY_IS_PAY_WEB                   = "key_is_pay_web";
    public static final String KEY_GROUP_PUB_NUMBER             = "key_group_pub_number";
    public static final String KEY_USER_SCHOOL_ID               = "key_user_school_id";
    /**
     * buildSSO reads KEY_SERVER_TIME and KEY_SERVER_USERNAME from shared preferences. An empty
     * stored time makes it fall back to the device's current day.
     */
    public static final String KEY_SERVER_TIME                  = "key_server_time";
    public static final String KEY_SERVER_USERNAME              = "key_server_username";
    public static final String KEY_AUDIOS_ITEM_ID               = "key_audios_item_id";
    public static final String KEY_AUDIOS_OP                    = "key_audios_op";
    public static final String KEY_USER_PHOTO                   = "key_user_photo";
    public static final String KEY_USER_STATUS                  = "key_user_status";
    public static final String KEY_IS_ORGIN                     = "upload_orgin";
    public static final String KEY_TWEET_MODULE                 = "key_tweet_module";
    public static final String KEY_IS_CLOUD_SCHOOL              = "key_isCloudSchool";
    public static final String KEY_CACHE_TOKEN_BEAN             = "cache_key_token_bean";
    public static final String KEY_USER_ECAMPUS                 = "key_user_ecampus";
    public static final String KEY_USER_DIRECTOR                = "key_user_director";
    public static final String KEY_USER_CENTER_ID               = "key_user_center_id";
    public static final String KEY_TRANSNAME                    = "key_transname";
    public static final String KEY_SERVICE_NAME                 = "service_name";
    public static final String KEY_FORUMDTO                     = "key_forum_dto";
    public static final String KEY_WELCOME_NEED_BACK            = "key_welcome_back";
    
    /**
     * Origin tags that name the screen which started a camera, picker or upload flow. CAMERA_VIDEO
     * is the only one without the start_from_ prefix.
     */
    public static final String UPLOAD_PIC                       = "start_from_upload";
    public static final String CAMERA_PUB                       = "start_from_pub";
    public static final String CAMERA_COMMENT                   = "start_from_comment";
    public static final String CAMERA_TWEET                     = "start_from_tweet";
    public static final String CAMERA_FILE                      = "start_from_file";
    public static final String OPUS_FILE                        = "start_from_opus";
    public static final String CAMERA_UPLOAD_HOMEWORK           = "start_from_upload_homework";
    public static final String CAMERA_HOME_WORK                 = "start_from_homework";
    public static final String CAMERA_VIDEO                     = "chat_video";
    public static final String CAMERA_CHAT                      = "start_from_chat";
    public static final String CAMERA_GROUP_ALBUM               = "start_from_group_album";
    public static final String CAMERA_CREATE_ACTIVITY           = "start_from_create_activity";
    public static final String CAMERA_GROUP_NOTICE              = "start_from_group_notice";
    public static final String CAMERA_MAIL_SEND                = "start_from_mail_send";
    public static final String CAMERA_NOTE						= "start_from_note";

    //Intent Extra  Keys
    public static final String KEY_AD_IS_SHOW                   = "key_ad_is_show";
    public static final String KEY_ACCOUNT_NAME                 = "key_account_name";

    /**
     * Folder names used as path segments by the builders below. IMAGES is the parent of the
     * pictures, thumb, origin, crop and photos folders, and FILES is the parent of downloads,
     * online-disk files and VIDEO_PATH.
     */
    public static final String IMAGES = "images";
    public static final String FILES = "files";
    public static final String VIDEOS = "videos";
    public static final String METALS = "metals";
    public static final String PHOTOS = "photos";
    /**
     * The leading dot is part of the value, so append it directly to a base name without adding a
     * separator.
     */
    public static final String VIDEO_FILE_SUFFIX  =".mp4";

    public static final String QR_CLASS_CODE                    = "classCode";
    public static final String QR_GROUP_CODE                    = "groupCode";

    /**
     * Application ids. Some are short numeric strings and some are long hex strings, and both
     * kinds are compared as plain text. buildOnlineDiskFilePath matches the three online-disk ids
     * here with equals to choose a subfolder, so changing one of them changes where that app's
     * files are stored.
     */
    public static final String APP_ID_DISTRICT_MAIL             = "9f24993a1401400f8302e857189b0b7d";
    public static final String APP_ID_WEIKE                     = "1003";
    public static final String APP_ID_XIAO_NA                   = "1002";
    public static final String APP_ID_HOMEWORK                  = "1000";
    public static final String APP_ID_RES                       = "1015";
    public static final String APP_ID_RSS                       = "1004";
    public static final String APP_ID_COURSE_ELECTIVE			= "cf2a632f5a9e48088bb6419159ba1f60";
    public static final String APP_ID_MAIL                      = "ca88c0a6ba1040bdb16fa71241b72beb";
    public static final String APP_ID_TIME_TABLE                = "1009";
    public static final String APP_ID_PROPERTY                  = "56bd366e279947a8aa2288f381a55b44";
    public static final String APP_ID_SBBX_SCHOOL               = "79977098440f4bf4bff9d0978efb522c";
    public static final String APP_ID_CHANNAL_TEACHER           = "1007";
    public static final String APP_ID_CHANNAL_PARENT            = "1008";
    public static final String APP_ID_ONLINE_DISK_IFLYTEK       = "3a388f0e";
    public static final String APP_ID_ONLINE_DISK_CLOUD         = "40c3ff9bbf8a4099a8d91c8fe5ba3787";
    public static final String APP_ID_ONLINE_DISK_SCHOOL        = "00dd286646df4307977e728fb61cbe4f";
    public static final String APP_ID_SCHOOL_REPORT             = "1022";
    public static final String APP_ID_SCHEDULERS_SCHOOL         = "cc8df4a31af140fdb0168ba682faa67e";
    public static final String APP_ID_SCHEDULERS_CLOUD          = "61c0ebcb685f45cd82f8d7c2bae86e50";
    public static final String APP_ID_ANNOUNCEMENT              = "3a388f0ed6c7456188866e4eedfe6fa8";
    public static final String APP_ID_IFLYTEK_CHINESE_STROKE    = "1024";
    public static final String APP_ID_IFLYTEK_ZAO_WAN_TING      = "1023";
    public static final String APP_ID_IFLYTEK_COMPOSITION       = "1025";
    public static final String APP_ID_ACTIVITY                  = "1026";
    public static final String APP_ID_GROWTH_RECORD             = "1021";
    public static final String APP_ID_PARENT_COURSE             = "1027";
    public static final String APP_ID_APPSTORE                  = "-1";

    public static final String APP_TAG_ID_WEIKE                 ="10012";
    public static final String APP_SBBX_URL                     ="file:///android_asset/repair/index.html";

    /**
     * Broadcast action names. A receiver only matches when its filter uses exactly the same string
     * as the sender.
     */
    public static final String RECEIVER_RELOGIN_INTENTFILTER    = "action.main.relogin";
    public static final String RECEIVER_LOGOUT_INTENTFILTER     = "action.main.logout";
    public static final String RECEIVER_MAIL_CHANGE             = "action_mail_change";

    public static final String ACTION_NEW_MSG_COUNT             = "cn.com.belterix.Message.MESSAGE_RECEIVED";
    public static final String ACTION_FRIEND_REMOVE             = "cn.com.belterix.Message.APPLY_FRIEND";
    public static final String ACTION_APPLY_SUCCESS             = "cn.com.belterix.Message.APPLY_FRIEND";
    public static final String ACTION_TO_SELECT_SCHOOL          = "select_school";
    public static final String ACTION_TO_BIND_SCHOOL            = "bind_school";
    public static final String ACTION_TO_JOIN_SCHOOL            = "join_school";
    public static final String ACTION_TO_JOIN_CLASS             = "join_class";
    public static final String ACTION_AT_ME_HAS_NO              = "cn.com.belterix.Message.AT_HAS_NO";
    public static final String ACTION_OPEN_WEIK                 = "action_open_weik";


    //tweet list refresh automatic
    public static final String ACTION_CONVERSATION_REFRESHED    = "cn.com.belterix.Message.CONVERSATION_REFRESHED";
    public static final String ACTION_TWEET_REFRESHED            = "cn.com.belterix.Message.TWEET_REFRESHED";
    public static final String ACTION_TWEET_HAS_NEW             = "cn.com.belterix.Message.TWEET_HAS_NEW";
    public static final String ACTION_HOMEWORK_HAS_NEW          = "cn.com.belterix.homework.HAS_NEW";
    public static final String ACTION_HOMEWORK_CHOOSE_UNIT      = "cn.com.belterix.homework.ACTION_HOMEWORK_CHOOSE_UNIT";
    public static final String ACTION_SERVICE_ON_DESTROY        = "cn.com.belterix.service.ON_DESTROY";
    public static final String ACTION_CONVERSATION_REFRESH_SUCCESS = "cn.com.belterix.conversation_refresh_success";


    public static final String ACTION_ACCOUNT_RELOGIN           = "cn.com.belterix.Settings.ACCOUNT_RELOGIN";
    public static final String ACTION_ACCOUNT_CHANGED           = "cn.com.belterix.Settings.ACCOUNT_CHANGED";
    public static final String ACTION_USER_REMOVED              = "cn.com.belterix.Settings.USER_REMOVED";
    public static final String ACTION_ADD_ACCOUNT_SUCCESS       = "cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS";
    public static final String ACTION_ACCOUNT_CONFLICT          = "cn.com.belterix.ACTION_ACCOUNT_CONFLICT";
    public static final String ACTION_ACCOUNT_TRANS             = "cn.com.belterix.ACCOUNT_TRANS";
    public static final String ACTION_COURSE_CENTER             = "action_course_center";

    public static final String ACTION_CUSTOM= "action_custum";

    /**
     * Numeric message ids. They are plain ints with no enforced uniqueness, so check the existing
     * values before you add one.
     */
    public static final int ID_GRUOP_REFUSE                     = 3;
    public static final int ID_PUBLISH_EASSY                    = 11;
    
    public static final int ID_MALL_GIFT_SEND_OUT				= 35;
    public static final int ID_REMOVE_CLASS						= 36;
    public static final int ID_SCORE_PUBLISH					= 37;
    public static final int ID_LETTER = 38;		//信一封
    public static final int ID_HOMEWORK_CORRECTED = 39;		//作业批改提醒
    public static final int ID_MSG_CENTER = 39;//消息中心
    

    public static final String FLEAF_SOCIAL_VERSION             = "social";
    public static final String FLEAF_NOIICE_VERSION             = "notice";
    public static final String FLEAF_MISHU_NAME                 = "系统管理员";
    public static final String APP_NAME                         = "Clover";

    public static final String DB_NAME                          = "db_clover.db";
    public static final String DB_NAME_CHAT                     = "db_chat.db";
    public static final int DB_VERSION                          = 20;
    public static final int DB_VERSION_CHAT                     = 6;

    /**
     * A compile-time constant false, so any code guarded by it is fixed at build time rather than
     * switched at run time.
     */
    public static final boolean DEBUG                           = false;
    public static final int REQUEST_FLUSH_CACHE                 = 5;
    public static final int REQUEST_FLUSH_LIST                  = 6;

    public static final int WEIKE_RESULTCODE                    = 0;
    public static final int PUB_WEIKE_RESULTCODE                = 1;

    /**
     * 设备类型。普通或者家长(不同类型安装包可能会有不同的配置）
     * */
    public static AppType DEVICE_APP_ROLE                       = AppType.NORM;

    /**
     * A blank final that is assigned exactly once, in the static block after initConfig. Its value
     * therefore comes from the resolved SCHOOL_TYPE, not from the NORMAL default.
     */
    public static final String APP_UPDATE_URI;

    /**
     * This NORMAL initializer runs before the static block, because static initializers execute in
     * text order. initConfig then replaces it. If the static block were moved above this line or
     * above DEVICE_APP_ROLE, these initializers would overwrite the resolved values with the
     * defaults.
     */
    public static CustomVersion SCHOOL_TYPE                     = CustomVersion.NORMAL;

    /**
     * Computed once at class load by MD5.encode over a fixed seed, so the value is the same for
     * every user and every call.
     */
    public static final String AUTH_KEY                         = MD5.encode("YOUR_AUTH_KEY_SEED");
    public static final String ID_ADD                           = "aaccb330b7814688af3b0022fea779e3";
    public static final int ID_PIC_WALL                         = -1;//图集

    public static final int NOTE_EMOTION_BASE_ID                = 51;
    public static final int NOTE_WORDS_MAX_LENGTH               = 1000;

    public static final int USER_NAME_MAX_LENGTH                = 8;
    public static final int PUB_WORDS_MAX_LENGTH                = 300;

    /**
     * Page sizes for list and comment paging: each request asks for 15 records.
     */
    public static final int TWEET_RECORD_NUMBER_PER_PAGE        = 15;
    public static final int TWEET_COMMENT_NUMBER_PER_PAGE       = 15;
    
    /**
     * 8 * 1000 = 8000, the same sampling rate that buildMediaRecorder sets for AMR-NB recording.
     */
    public static final int ARM_AUDIO_QUENTITY_LOW              = 8 * 1000;
    public static final int AUDIO_EFFECTIVE_LENGTH              = 1;

    /**
     * Notification type codes. They are not contiguous: 2 and 3, and 29 through 32, are not
     * assigned here. A new code must avoid every existing value, including the gaps if those codes
     * are used elsewhere.
     */
    public static final int VALUE_NOTIFICATION_NEW_TWEET        = 0;
    public static final int VALUE_NOTIFICATION_CHAT_MESSAGE     = 1;

    public static final int VALUE_NOTIFICATION_NEW_HOMEWORK     = 4;
    public static final int VALUE_NOTIFICATION_NEW_NOT          = 5;
    public static final int VALUE_NOTIFICATION_MIRCO            = 6;
    public static final int VALUE_NOTIFICATION_EXAM             = 7;
    public static final int VALUE_NOTIFICATION_CLASS_ALBUM      = 8;
    public static final int VALUE_NOTIFICATION_CLASS_FILE       = 9;
    public static final int VALUE_NOTIFICATION_GROUP_NOTICE     = 10;
    public static final int VALUE_NOTIFICATION_GROUP_ALBUM      = 11;
    public static final int VALUE_NOTIFICATION_GROUP_FILE       = 12;
    public static final int VALUE_NOTIFICATION_INFOMATION       = 13;
    public static final int VALUE_NOTIFICATION_PARENT_CHANNEL   = 14;
    public static final int VALUE_NOTIFICATION_TEACHER_CHANEL   = 15;
    public static final int VALUE_NOTIFICATION_NEW_APPLY        = 16;   //申请列表
    public static final int VALUE_NOTIFICATION_NEW_REPLY        = 17;   //互动
    public static final int VALUE_NOTIFICATION_NEW_SHARE        = 18;   //共享
    public static final int VALUE_NOTIFICATION_NEW_COMMENT      = 19;   //评论
    public static final int VALUE_NOTIFICATION_NEW_LIKE         = 20;   //赞
    public static final int VALUE_NOTIFICATION_NEW_AT_ME        = 21;   //at我
    public static final int VALUE_NOTIFICATION_APPLY_SUCESS     = 22;   //审核成功
    public static final int VALUE_NOTIFICATION_APPLY_FAIL       = 23;   //审核失败
    public static final int VALUE_NOTIFICATION_CLASS_REVIEW     = 24;   //班级点评
    public static final int VALUE_NOTIFICATION_EAXM_REMIND      = 25;   //考试提醒
    public static final int VALUE_NOTIFICATION_HOMEWORK_REMIND  = 26;   //作业提醒
    public static final int VALUE_NOTIFICATION_GROUPMEM_REMOVE  = 27;   //群员被移除
    public static final int VALUE_NOTIFICATION_GROUP_REMOVE     = 28;   //班级被移除
    public static final int VALUE_NOTIFICATION_NOTICE_RECEIPT 	= 33;	//通知阅读回执
    public static final int VALUE_NOTIFICATION_NEW_PM           = 34; //新的私信

    /**
     * Request codes for activity results. Each value within this group is distinct, so a result
     * handler can tell them apart. Note that 5 is skipped.
     */
    public static final int REQUEST_TYPE_SELECT_PICTURE_FROM_ALBUM = 0;
    public static final int REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA = 1;//相机
    public static final int REQUEST_TYPE_SELECT_NAME_FROM_GROUP     = 2;//群成员
    public static final int REQUEST_TYPE_SELECT_FLUSH_FROM_CLASSCOURSE     = 3;//课程表
    public static final int REQUEST_TYPE_SELECT_DATA_FROM_HOMEWORK_REPUBLISH = 4;
    public static final int REQUEST_TYPE_GETIMAGE_BY_CROP = 6;
    public static final int REQUEST_TYPE_SELECT_FILE = 8;
    public static final int REQUEST_HOMEWORK_RECEIVER_VIEW = 7;//选择作业对象
    public static final int REQUEST_TYPE_COMMEONS = 9;//评论
    public static final int REQUEST_TYPE_EXAM = 10;//考试
    public static final int REQUEST_SELECT_CLASS = 11;//班级

    public static final int VALUE_ACTIVITY_LAUNCH_MODE_FOR_RESULT = 4;

    /**
     * Tags that record which screen opened the next one. They are passed as strings and compared
     * by value.
     */
    public static final String FROM_GROUP_INFO_VIEW             = "group_info_view";
    public static final String FROM_GROUP_VIEW                 	= "group_view";
    public static final String FROM_NOTICE_CONTANCTS_VIEW       = "notice_contancts";
    public static final String FROM_GROUP_MEMBER_VIEW           = "group_member_contancts";
    public static final String FROM_GROUP_MEMBERS_VIEW          = "group_members_view";
    public static final String FROM_EXAM_VIEW                   = "exam_view";
    
    public static final String FROM_PERSONAL_INFO				= "personal_info";
    public static final String FROM_FORWARD_VIEW				= "forward_view";

    public static final String CONTROLLER_TYPE                  = "*r*e*m*o*t*e*c*o*n*t*r*o*l*";


    /**
     * Mutable host and token fields. Nothing in this class assigns them, so they stay null, and
     * request_iflytek_auth_time stays 0, until they are set from outside.
     */
    public static String leXueHost;
    public static String jwHost;
    public static String xkHost;
    public static String leXueToken;
    public static String access_token;
    public static String openId;
    public static String appkey;
    public static long request_iflytek_auth_time;
    public static boolean isMatching = true;

    static {
        // initConfig must run before APP_UPDATE_URI is read here and before WEIXIN_APPID is
        // initialized below, because both depend on SCHOOL_TYPE, and WEIXIN_APPID also depends on
        // DEVICE_APP_ROLE.
        initConfig();
        APP_UPDATE_URI = SCHOOL_TYPE.getAppUpdateUrl();
    }

    /**
     * Declared after the static block, so initShareID sees the SCHOOL_TYPE and DEVICE_APP_ROLE
     * that initConfig resolved. If this line were placed above the static block, it would read the
     * NORMAL and NORM defaults instead.
     */
    public static final String WEIXIN_APPID                     = initShareID();

    //@formatter:on

    public static File fileDir = null;

    /**
     * Returns the pictures folder. There are three cases. With no SD card and an existing fileDir,
     * the result is fileDir/images/pictures/ and the folder is not created here. With no SD card
     * and no usable fileDir, the path still falls back to SdCardUtils.getSdCardPath(). With an SD
     * card, the path is built under the SD card path. The last two cases call mkdirs. fileDir is
     * null until something outside this class sets it.
     */
    public static String buildPicturePath() {
        String path = "";
        if (!SdCardUtils.isSdCardExist()) {
            // fileDir must be non-null and already exist. This branch does no mkdirs, so the
            // subfolders under fileDir must be created by whoever writes there.
            if (fileDir != null && fileDir.exists()) {
                path = fileDir.toString() + "/" + IMAGES
                        + "/pictures/";
            } else {
                // This branch gives the same path as the SD card branch below. Without an SD card,
                // mkdirs may fail silently because its boolean result is ignored.
                path = FileUtils.buildFilePath(
                        SdCardUtils.getSdCardPath(),
                        Constants.APP_NAME,
                        IMAGES,
                        "pictures"
                );
                File dir = new File(path);
                if (!dir.exists())
                    dir.mkdirs();
            }
        } else {
            path = FileUtils
                    .buildFilePath(SdCardUtils.getSdCardPath(),
                            Constants.APP_NAME, IMAGES, "pictures");
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
        }
        return path;
    }

    /**
     * Same three-way choice as buildPicturePath, one level deeper, at images/pictures/thumb.
     */
    public static String buildThumbPicturePath(){
        String path = "";
        if(!SdCardUtils.isSdCardExist()){
            if(fileDir != null && fileDir.exists()){
                path = fileDir.toString()+"/"+IMAGES+"/pictures/thumb/";
            }else {
                path = FileUtils.buildFilePath(
                        SdCardUtils.getSdCardPath(),Constants.APP_NAME, IMAGES,
                        "pictures","thumb"
                );
                File dir = new File(path);
                if (!dir.exists())
                    dir.mkdirs();
            }
        }else {
            path = FileUtils.buildFilePath(
                    SdCardUtils.getSdCardPath(),Constants.APP_NAME, IMAGES,
                    "pictures","thumb"
            );
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
        }
        return path;
    }

    /**
     * Same three-way choice, ending at images/pictures/origin. buildOriginPictureName builds on
     * this, and buildCropCachPath uses a crop folder inside it.
     */
    public static String buildOriginPicturePath() {
        String path = "";
        if (!SdCardUtils.isSdCardExist()) {
            if (fileDir != null && fileDir.exists()) {
                path = fileDir.toString() + "/" + IMAGES
                        + "/pictures/origin/";
            } else {
                path = FileUtils
                        .buildFilePath(
                                SdCardUtils.getSdCardPath(),
                                Constants.APP_NAME,
                                IMAGES,
                                "pictures",
                                "origin"
                        );
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } else {
            path = FileUtils.buildFilePath(
                    SdCardUtils.getSdCardPath(), Constants.APP_NAME,
                    IMAGES, "pictures", "origin"
            );
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * Returns null when the host has no school id. Otherwise it appends the screen size in pixels:
     * with school id "s1" on a 1080 by 1920 screen, the result ends in
     * "resource/s1/mobile/loading/1080_1920".
     */
    public static String buildSplashUrl() {
        String schoolId = AppContext.getInstance().getHost().getSchoolId();
        if(schoolId==null){
            return null;
        }
        return SettingManager.getBaseUrl() + "resource/" + schoolId + "/mobile/loading/"
                + UIhelper.getScreenWidth() + "_" + UIhelper.getScreenHeight();
    }

    /**
     * Returns null when no SD card exists, so callers must check for null before using the result.
     * Otherwise it creates a folder under DCIM. The folder name is chosen by SCHOOL_TYPE: JXT gets
     * one album name and every other version gets the other.
     */
    public static String buildSavePicturePath(){
        String dir = null;
        if (SdCardUtils.isSdCardExist()){
            dir = FileUtils.buildFilePath(
                    SdCardUtils.getSdCardPath(),"DCIM",
                    Constants.SCHOOL_TYPE == CustomVersion.JXT ? "畅言互联" : "四叶草"
            );
            File file = new File(dir);
            if (!file.exists()){
                file.mkdirs();
            }
        }
        return dir;
    }

    /**
     * Calling buildOriginPicturePath may create the origin folder as a side effect.
     * FileUtils.buildFileName then joins that folder with the given name.
     */
    public static String buildOriginPictureName(String name) {
        return FileUtils.buildFileName(
                new String[]{Constants.buildOriginPicturePath()}, name
        );
    }

    public static String buildContactPhotoPath() {
        String path = "";
        if (!SdCardUtils.isSdCardExist()) {
            if (fileDir != null && fileDir.exists()) {
                path = fileDir.toString() + "/" + IMAGES
                        + "/photos/";
            } else {
                path = FileUtils
                        .buildFilePath(
                                SdCardUtils.getSdCardPath(),
                                Constants.APP_NAME,
                                IMAGES,
                                "photos"
                        );
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } else {
            path = FileUtils.buildFilePath(
                    SdCardUtils.getSdCardPath(), Constants.APP_NAME,
                    IMAGES, "photos"
            );
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * The CDN form is used only when the bitmap has a resource path and the context has a VFS URL.
     * For example, resPath "a/b/", resName "p1" and thumbSuffix ".jpg" give
     * "a/b/transpic/p1.middle.jpg", which getCDNUrl then prefixes with the VFS URL. Otherwise the
     * id-based server thumbnail is used instead.
     */
    public static final String buildThumbPictureUrl(String host, FoxBitmap fBitmap) {
        String vfsUrl = AppContext.getInstance().getVfsUrl();
        if(!StringUtils.isEmpty(fBitmap.getResPath())
                && !StringUtils.isEmpty(vfsUrl)){
            String url = fBitmap.getResPath()+"transpic/"+fBitmap.getResName()+".middle"+fBitmap.getThumbSuffix();
            return getCDNUrl(url);
        }else{
            return buildThumbPictureUrl(host,fBitmap.getId());
        }
    }

    /**
     * resourceToken returns the hash followed by its own parameters, so the URL ends
     * "?size=m&token=HASH&timestamp=DAY&random=100110". Because the token contains the day, the
     * URL for the same id changes every day.
     */
    public static final String buildThumbPictureUrl(String host,String id) {
        return host + "resource/view/img_thumb/" + id + "?size=m&token="
                + resourceToken(id);
    }

    /**
     * Same as the medium thumbnail, but with size=big. It is signed the same daily way.
     */
    public static final String buildPictureUrl(String host, String id) {
        return host + "resource/view/img_thumb/" + id + "?size=big&token="
                + resourceToken(id);
    }
    
	/**
	 * Mirrors the FoxBitmap thumbnail builder, but uses the ".big" transcoded variant in the CDN
	 * case and size=big on fallback.
	 */
	public static final String buildPictureUrl(String host, FoxBitmap fBitmap) {
		String vfsUrl = AppContext.getInstance().getVfsUrl();
		if (!StringUtils.isEmpty(fBitmap.getResPath()) && !StringUtils.isEmpty(vfsUrl)) {
			String url = fBitmap.getResPath() + "transpic/" + fBitmap.getResName() + ".big" + fBitmap.getThumbSuffix();
			return Constants.getCDNUrl(url);
		} else {
			return buildPictureUrl(host, fBitmap.getId());
		}
	}

    /**
     * Points at img_src, the untranscoded original, and is signed with resourceToken like the
     * others.
     */
    @Deprecated
    public static final String buildOriginPictureUrl(String host, String id) {
        return host + "resource/view/img_src/" + id + "?token="
                + resourceToken(id);
    }

	/**
	 * Unlike the thumbnail and big builders, this one skips the transpic folder. It joins resPath,
	 * resName and resSuffix to reach the original file.
	 */
	public static final String buildOriginPictureUrl(String host, FoxBitmap fBitmap) {
		String vfsUrl = AppContext.getInstance().getVfsUrl();
		if (!StringUtils.isEmpty(fBitmap.getResPath()) && !StringUtils.isEmpty(vfsUrl)) {
			String url = fBitmap.getResPath() + fBitmap.getResName() + fBitmap.getResSuffix();
			return getCDNUrl(url);
		} else {
			return buildOriginPictureUrl(host, fBitmap.getId());
		}
	}

	/**
	 * getCDNUrl calls startsWith on the path, so the attachment's transPath must not be null.
	 * Also, this builder does not check the VFS URL first, unlike the FoxBitmap and FoxAudio
	 * builders.
	 */
	public static final String buildAttachCDNUrl(HomeWorkAttachDTO attach){
		return getCDNUrl(attach.getTransPath());
	}
		
    /**
     * A download endpoint signed with the same daily resourceToken. Its output is also the
     * fallback for buildAudioUrl.
     */
    public static final String buildFileUrl(String host, String id) {
        return host + "resource/" + id + "/download?token="
                + resourceToken(id);
    }

	/**
	 * Uses the CDN path when a resource path and a VFS URL exist. Otherwise it downloads by id,
	 * and that id is taken from fAudio.obj.
	 */
	public static final String buildAudioUrl(String host, FoxAudio fAudio) {
		String vfsUrl = AppContext.getInstance().getVfsUrl();
		if (!StringUtils.isEmpty(fAudio.getResPath()) && !StringUtils.isEmpty(vfsUrl)) {
			String url = fAudio.getResPath() + fAudio.getResName() + fAudio.getResSuffix();
			return getCDNUrl(url);
		} else {
			// fAudio.obj must hold the resource id as a String. Any other type fails the cast with
			// ClassCastException.
			return buildFileUrl(host, (String)fAudio.obj);
		}
	}

    /**
     * Same three-way choice as the picture builders, ending at the files folder.
     * buildOnlineDiskFilePath appends to this result.
     */
    public static final String buildFilePath() {
        String path = "";
        if (!SdCardUtils.isSdCardExist()) {
            if (fileDir != null && fileDir.exists()) {
                path = fileDir.toString() + "/" + FILES + "/";
            } else {
                path = FileUtils.buildFilePath(
                        SdCardUtils.getSdCardPath(), Constants.APP_NAME,
                        FILES
                );
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } else {
            path = FileUtils.buildFilePath(
                    SdCardUtils.getSdCardPath(), Constants.APP_NAME,
                    FILES
            );
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * Chooses a subfolder from the app id. For example, tag "u1" with the cloud disk id gives
     * buildFilePath() + "u1/OnlineDiskCloud/". An unknown or null app id gives just
     * buildFilePath() + "u1/". Only buildFilePath creates folders; the tag and disk subfolders are
     * not created here.
     */
    public static final String buildOnlineDiskFilePath(String tag,String app_id) {
        String path;
        if(APP_ID_ONLINE_DISK_CLOUD.equals(app_id)){
            path = buildFilePath() + tag + File.separator + "OnlineDiskCloud" + File.separator;
        }else if(APP_ID_ONLINE_DISK_SCHOOL.equals(app_id)){
            path = buildFilePath() + tag + File.separator + "OnlineDiskSchool" + File.separator;
        }else if(APP_ID_ONLINE_DISK_IFLYTEK.equals(app_id)){
            path = buildFilePath() + tag + File.separator + "OnlineDiskIflytek" + File.separator;
        }else{
            path = buildFilePath() + tag + File.separator;
        }
        return path;
    }

    /**
     * Builds the same img_thumb endpoint as buildThumbPictureUrl, but passes token and size
     * through HttpUtils.formatUrl instead of concatenating them by hand. The token value already
     * contains its own timestamp and random parameters.
     */
    public static final String buildVideoThumbnailUrl(HttpUtils http,String resId){
        String url = http.getHost() + "resource/view/img_thumb/" + resId;
        HashMap<String,Object> params = new HashMap<>();
        params.put("token", resourceToken(resId));
        params.put("size", "m");
        return HttpUtils.formatUrl(url,params);
    }

    /**
     * Unlike buildAvatarUrl, this adds no default=false parameter.
     */
    public static final String buildVideoCommentIconUrl(HttpUtils http,String uid){
        return http.getHost() + "account/" + uid + "/avatar";
    }

    /**
     * Signs a resource id for the current day. It takes the MD5 of the fixed auth "100110", the
     * id, today's date as yyyy-MM-dd, and ANONYMOUSE_ACCESS_PRIVATE_KEY, in that order, and
     * upper-cases the hex. It then appends the date and auth as timestamp and random, so the
     * server can rebuild the same source string. Because the date is part of the hash, a signed
     * URL cached on one day no longer matches on the next day.
     */
    public static final String resourceToken(String id) {
        final String auth = "100110";
        // The date is formatted from the device clock, so a device with the wrong date produces a
        // token for that wrong day.
        String date = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        String src = auth+id+date+ANONYMOUSE_ACCESS_PRIVATE_KEY;
        return MD5.encode(src).toUpperCase()
                + "&timestamp="+date+"&random="+auth;
    }

    /**
     * Same three-way choice as the other path builders, but it returns the app's root folder
     * itself, with no subfolder.
     */
    public static final String buildUpdateAPKPath() {
        String dirPath = "";
        if (!SdCardUtils.isSdCardExist()) {
            if (fileDir != null && fileDir.exists()) {
                dirPath = fileDir.toString() + "/";

            } else {
                dirPath = FileUtils.buildFilePath(
                        SdCardUtils.getSdCardPath(), Constants.APP_NAME
                );
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

        } else {
            dirPath = FileUtils.buildFilePath(
                    SdCardUtils.getSdCardPath(), Constants.APP_NAME
            );
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dirPath;
    }

    /**
     * These three URLs come entirely from the resolved SCHOOL_TYPE, so they differ between custom
     * versions.
     */
    public static final String buildFriendInviteUrl() {
        return SCHOOL_TYPE.getFriendInviteUrl();
    }

    public static final String buildUpdateAPKUrl(String host) {
        return SCHOOL_TYPE.getUpdateAPKUrl(host);
    }

    public static final String buildHomepageUrl() {
        return SCHOOL_TYPE.getHomepageUrl();
    }

    /**
     * Upload endpoints. The ids are inserted unencoded, so they must already be safe to use as
     * path segments.
     */
    public static final String buildUpLoadFileUrl(String host, String uid) {
        return host + "services/lexin/user/" + uid + "/class/lib/save";
    }

    /**
     * For example, uid "u", cId 5 and parentId 0 give host +
     * "services/lexin/forum/u/5/0/lib/save".
     */
    public static final String buildUpLoadGroupFileUrl(String host,
                                                       String uid,long cId,long parentId) {
        return host + "services/lexin/forum/" + uid + "/"+cId+"/"+parentId+"/lib/save";
    }

    public static final String buildUpLoadWeikeUrl(String host, String uid) {
        return host + "services/lexin/course/" + uid + "/uploadSmallClass";
    }

    /**
     * The key is the upper-cased MD5 of the id plus a fixed salt. There is no date in it, so
     * unlike resourceToken a share URL stays valid across days.
     */
    public static final String buildShareUrl(String host, String id) {
        return host + "/feed/share/" + id + "?key="
                + MD5.encode(id + "YOUR_SSO_SALT").toUpperCase();
    }

    /**
     * Builds a cached copy path as the pictures folder, then SCHOOL_TYPE.getValue(), then the
     * fixed file name. If no file is there, it decodes the share_default drawable and saves it
     * under that prefix. If decoding returns null, nothing is written, but the path is still
     * returned, so callers must not assume the file exists.
     */
    public static String getDefaultLanucherBitmapPath(Context ctx) {
        String fileName = "deflauncher0001";
        String filePath = buildPicturePath()+SCHOOL_TYPE.getValue()+fileName;
        if(!FileUtils.isFileExist(filePath)) {
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.share_default);
            if(bitmap!=null) {
                BitmapUtils.persistImageToSdCard(buildPicturePath()+SCHOOL_TYPE.getValue(), fileName, bitmap);
            }
        }

        return filePath;
    }
    
    /**
     * Avatar endpoint for the LeXue host. It is a query-style URL, unlike the path-style account
     * avatar URLs below.
     */
    public static final String buildAvatarUrl4LeXue(String host, String uid) {
    	return host + "/open/userAvatar.do" + "?userId=" + uid;
    }

    /**
     * default=false is sent on this and the related avatar URLs below.
     */
    public static final String buildAvatarUrl(String host, String uid) {
        return host + "account/" + uid + "/avatar?default=false";
    }

    /**
     * Takes its host from SettingManager.getBaseUrl() instead of a parameter, so it always points
     * at the configured base server.
     */
    public static final String buildChatAvatarUrl(String uid){
        return SettingManager.getBaseUrl() + "account/" + uid + "/avatar?default=false";
    }


    public static final String buildGroupAvatarUrl(String host,String forumId) {
        return host + "forum/" + forumId + "/avatar?default=false";
    }

    public static final String buildBigAvatarUrl(String host, String uid) {
        return host + "account/" + uid + "/avatar?size=big&default=false";
    }

    public static final String buildLoadBgViewUrl(String host, String serviceId) {
        return host + "space/" + serviceId + "/frontcover";

    }

    public static final String buildLoadChannelWebUrl(String host, String tid) {
        return host + "forum/bbs/thread/" + tid + "/index";
    }

    /**
     * The forward path is URL-encoded so it can travel as one query value inside the SSO URL:
     * "/rc/pay/resource?from=pad" becomes "%2Frc%2Fpay%2Fresource%3Ffrom%3Dpad".
     */
    public static final String buildPayForVIPResourceUrl(String host){
        String url = URLEncoder.encode("/rc/pay/resource?from=pad");

        return buildSSO(host, url);
    }

    /**
     * Same three-way choice as the picture builders, ending at the crop folder inside the origin
     * folder.
     */
    public static String buildCropCachPath() {
        String path = "";
        if (!SdCardUtils.isSdCardExist()) {
            if (fileDir != null && fileDir.exists()) {
                path = fileDir.toString() + "/" + IMAGES
                        + "/pictures/origin/" + "crop/";
            } else {
                path = FileUtils
                        .buildFilePath(SdCardUtils.getSdCardPath(),
                                Constants.APP_NAME, IMAGES, "pictures",
                                "origin", "crop");
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } else {
            path = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
                    Constants.APP_NAME, IMAGES, "pictures", "origin", "crop");
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * classId is appended only when it is non-empty. For example, uid "7", date "d" and no classId
     * give host + "app/courseSchedule?uid=7&date=d".
     */
    public static final String buildLoadTimeWebUrl(String host,String uId,String date
            ,String classId){
        String url = host+"app/courseSchedule?uid="+uId+"&date="+date;
        if(!StringUtils.isEmpty(classId)) url +="&classId="+classId;
        return url;

    }

    /**
     * Configures a microphone recorder for AMR-NB at 8000 Hz. MediaRecorder requires
     * setAudioSource before setOutputFormat, and setOutputFormat before setAudioEncoder and
     * setOutputFile; reordering these calls throws IllegalStateException. The caller must still
     * call prepare and start, and must release the recorder when finished.
     */
    public static MediaRecorder buildMediaRecorder(String path) throws Exception {

        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioSamplingRate(8 * 1000);
        mediaRecorder
            .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(path);

        return mediaRecorder;

    }

    /**
     * Unlike buildPicturePath, this ignores fileDir and always uses the SD card path. It therefore
     * gives the same folder as the SD card branch there.
     */
    public static String buildTempPicturePath(){
        String path = FileUtils
                .buildFilePath(
                        SdCardUtils.getSdCardPath(),
                        Constants.APP_NAME,
                        IMAGES,
                        "pictures"
                );
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

	/**
	 * Action names for sending a normal message or one that asks for a receipt.
	 */
	public static class Action {
		public static final String SEND_NORM_MSG = "send_norm_msg";
		public static final String SEND_RECEIPT_MSG = "send_receipt_msg";
	}

    /**
     * Contact group ids. The child id bases are the matching top-level id times 100: parent 3
     * gives 300, student 4 gives 400, and tongs 6 gives 600.
     */
    public static class IDS {
        public static final int GROUP_ID                        =1;
        public static final int TEACHER_ID                      =2;
        public static final int PARENT_ID                       =3;
        public static final int STUDENT_ID                      =4;
        public static final int FRIEND_ID                       =5;
        public static final int TONGS_ID                        =6;

        public static final int STUDENT_CHILD_ID_S              =400;
        public static final int PARENT_CHILD_ID_S               =300;
        public static final int TONGS_CHILD_ID_S                =600;
    }
    
    /**
     * Receipt states: -1 when a receipt is still needed, 1 once it has been given.
     */
    public static final class ReceiptStatus {
    	public static final int NEED_RECEIPT = -1;
    	public static final int HAS_RECEIPT = 1;
    }


	/**
	 * Integer status codes. Only the values declared here are defined, and 1 is not among them.
	 */
	@SuppressWarnings("UnusedDeclaration")
    public static final class OStatus {

        public static final int RECEIVING_AND_REMIND = 0;

        public static final int SHIELD = 2;

        public static final int SYN = 3;

        public static final int DOWNLOAD_FAILED = 4;

        public static final int HAS_BEEN_DELETED = 5;

        /**
         * 自定义的状态,zip包是用来预览的, 已解压(看见已解压应该更新下载路径及下载状态)
         */
        public static final int UNZIPED = 6;
    }

    /**
     * Builds an auto-login URL. It hashes the stored username, the server time (or today's day
     * when none is stored), a fresh random UUID and a fixed salt with MD5, upper-cases the result,
     * and sends the username and random value beside it so the server can recompute the hash.
     * Every call uses a new random value, so no two URLs are the same.
     */
    public static String buildSSO(String host,String forwardUrl){
        String random = StringUtils.getUUID();
        String time = AppContext.getSharedPreferenceUtils().getString(Constants.KEY_SERVER_TIME, "");
        // A missing server time makes the device date part of the hash, so a device whose clock
        // disagrees with the server produces a different key.
        if(StringUtils.isEmpty(time)){
            time = DateUtils.formatDay(new Date(System.currentTimeMillis()));
        }
        String username = AppContext.getSharedPreferenceUtils().getString(Constants
                .KEY_SERVER_USERNAME,"");
        // The username may be empty if it was never stored; it is then hashed and sent as an empty
        // string.
        String src = username+time+random+"YOUR_SSO_SALT";
        String key = MD5.encode(src).toUpperCase();
        String urlCodes = "api/autologin?key=" + key + "&username=" + username
                + "&rand="+random;
        // forwardUrl is appended as given, so callers must encode it first, as
        // buildPayForVIPResourceUrl does.
        if(!TextUtils.isEmpty(forwardUrl)){
            urlCodes += "&forwardUrl=" + forwardUrl;
        }

        return host + urlCodes;
    }

    /**
     * Chooses the WeChat app id from SCHOOL_TYPE and switches to the parent variant when
     * DEVICE_APP_ROLE is PARENT. The default branch gives the same result as NORMAL. It runs
     * during class initialization to set WEIXIN_APPID.
     */
    public static String initShareID(){
        String appid;
        switch (SCHOOL_TYPE) {
            case NORMAL: {
                appid = "YOUR_WECHAT_APP_ID";
                if(DEVICE_APP_ROLE == AppType.PARENT) appid = "YOUR_WECHAT_APP_ID_PARENT";
                break;
            }
            case APPSTORE: {
                appid = "YOUR_WECHAT_APP_ID_APPSTORE";
                if(DEVICE_APP_ROLE == AppType.PARENT) appid = "YOUR_WECHAT_APP_ID_APPSTORE_PARENT";
                break;
            }
            case DAXING: {
                appid = "YOUR_WECHAT_APP_ID_DAXING";
                if(DEVICE_APP_ROLE == AppType.PARENT) appid = "YOUR_WECHAT_APP_ID_DAXING_PARENT";
                break;
            }
            default: {
                appid = "YOUR_WECHAT_APP_ID";
                if (DEVICE_APP_ROLE == AppType.PARENT)
                    appid = "YOUR_WECHAT_APP_ID_PARENT";
                break;
            }
        }
        return appid;
    }

    /**
     * Derives the role and custom version from a fixed tag. A tag ending in "_parent" selects
     * PARENT and drops the suffix, so "xyz_parent" becomes role PARENT with tag "xyz". The
     * remaining tag is looked up with CustomVersion.getVersion, and NORMAL is used when the lookup
     * returns null.
     */
    private static void initConfig(){
        String appTag ="bjzxx";
        //如果是*_parent类型默认为是家长版
        if (appTag.endsWith("_parent")) {
            Constants.DEVICE_APP_ROLE = AppType.PARENT;
            // lastIndexOf cuts at the final "_parent", so only the trailing suffix is removed,
            // even if the text appears earlier in the tag.
            appTag = appTag.substring(0, appTag.lastIndexOf("_parent"));
        } else {
            Constants.DEVICE_APP_ROLE = AppType.NORM;
        }

        CustomVersion custom_version = CustomVersion.getVersion(appTag);

        if (custom_version != null){
            Constants.SCHOOL_TYPE = custom_version;
        }else {
            Constants.SCHOOL_TYPE = CustomVersion.NORMAL;
        }
    }

    /**
     * Picks the launch activity class: JXTMain for the JXT version and Main for every other
     * version.
     */
    public static Class<?> getMainClazz() {
        Class<?> clazz = Main.class;
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            clazz = JXTMain.class;
        }
        return clazz;
    }
    /**
     * Groups SysType values into message categories such as group events, home-school messages,
     * letters, mentions, feed, homework and exams. They are filled during class initialization.
     * The arrays and their fields are mutable, so a change made anywhere is seen by every reader.
     */
    public static String[] pm = new String[]{SysType.NEW_APPLY.getSysTypeValue(), SysType.NEW_GROUP_APPLY.getSysTypeValue(),
        SysType.APPLY_SUCCESS.getSysTypeValue(),SysType.GROUP_MEM_EXIT.getSysTypeValue(),
        SysType.GROUP_MEM_REMOVE.getSysTypeValue(),SysType.GROUP_MEN_ADD.getSysTypeValue(),
        SysType.GROUP_NAME_CHANGE.getSysTypeValue(),SysType.NEW_GROUP_NOTICE.getSysTypeValue(),
        SysType.NEW_GROUP_FILE.getSysTypeValue(),SysType.GROUP_MANGER_GRAN.getSysTypeValue(),
        SysType.CANCEL_GROUP_MANGER_AUTH.getSysTypeValue(),SysType.GROUP_APPLY_AGREE.getSysTypeValue(),
        SysType.NEW_GROUP_ALBUM.getSysTypeValue()};
    public static String[] JX_MSG_SET = new String[]{SysType.JX_HOMEWORK_APPRAISE.getSysTypeValue(),
        SysType.JX_HOMEWORK.getSysTypeValue(),SysType.JX_TEACHER_FEED.getSysTypeValue(),
        SysType.JX_TEST.getSysTypeValue(),SysType.JX_APPRAISE.getSysTypeValue(),
        SysType.JX_REMARK.getSysTypeValue(),SysType.JX_REMIND.getSysTypeValue(),
        SysType.JX_TEACHER_COMMENT.getSysTypeValue(),SysType.JX_TEACHER_PRAISE.getSysTypeValue(),
        SysType.JX_PIC_WALL.getSysTypeValue()
    };
    public static String[] letter = new String[]{
        SysType.LETTER.getSysTypeValue()
    };
    public static String[] relatedMe = new String[]{SysType.NEW_LIKE.getSysTypeValue(),
        SysType.NEW_REPLY.getSysTypeValue(),SysType.NEW_COMMENT.getSysTypeValue(),
        SysType.NEW_CALL_ME.getSysTypeValue(),SysType.NEW_RELATIVE.getSysTypeValue()};
    public static String[] feed = new String[]{SysType.NEW_FEED.getSysTypeValue(),
        SysType.NEW_SHARE.getSysTypeValue()};
    public static String[] homework = new String[]{SysType.HOMEWORK_REMIND.getSysTypeValue(),SysType.NEW_HOMEWORK.getSysTypeValue(),SysType.HOMEWORK_CORRECTED.getSysTypeValue()};
    public static String[] exam = new String[]{SysType.EXAM_REMIND.getSysTypeValue(),SysType.NEW_EXAM.getSysTypeValue()};

    /**
     * Keys for account flags and settings. As with the keys above, the string value is what gets
     * stored.
     */
    public static final String KEY_CREDIT_GET="key_creditGet";
    public static final String KEY_CREDIT_LAST="key_creditLast";	
    public static final String KEY_CREDIT_LEVEL="key_creditLevel";	
    public static final String KEY_CREATE_FORUM = "key_createForum";	
    public static final String KEY_CREATE_CLASS="key_createClass";	
    public static final String KEY_PUBLISH_ESSAY="key_publishEssay";
    public static final String KEY_AUTH_TEACHER="key_auth";
    public static final String KEY_CANJOINCLASS="key_canJoinClass";
    public static final String KEY_OPEN_REG="key_open_reg";
    public static final String KEY_AUTHTOKEN_CACHE_TIME = "key_authtoken_cache_time";
    public static final String KEY_CONFIRM_EMAIL = "confirmEmail";
    public static final String KEY_INVITE_CODE = "inviteCode";
    public static final String KEY_CAN_BOUND = "key_canBindAccount";
    public static final String KEY_SHARE_ABLE = "key_share_able";
    public static final String KEY_HAS_SCHOOL_NOTICE = "hasSchoolNotice";
    public static final String KEY_SETTING_LAGUAGE = "key_setting_language";


    public static final String SETTING_LANGUAGE_DEFAULT = "def";

    /**
     * Five circle shapes here, and five line shapes in LINE_RESIDS, so valid indexes run from 0 to
     * 4. Entry i in one array has the same number in its resource name as entry i in the other.
     */
    public static final int[] CRILE_RESIDS = new int[]{
        R.drawable.shape_crile_1,R.drawable.shape_crile_2,R.drawable.shape_crile_3,
        R.drawable.shape_crile_4, R.drawable.shape_crile_5
    };

    public static final int[] LINE_RESIDS = new int[]{
        R.drawable.shape_line_1,R.drawable.shape_line_2,R.drawable.shape_line_3,
        R.drawable.shape_line_4, R.drawable.shape_line_5
    };

    public static final String ALBUM_CREATE = "cn.com.belterix.Album_create";



    /**
     * Used only by resourceToken. It is a compile-time constant, so that method's earlier position
     * in the text does not matter.
     */
    private static final String ANONYMOUSE_ACCESS_PRIVATE_KEY = "YOUR_ANONYMOUS_ACCESS_KEY";
    public static final String ACCOUNT_SETTINGS = "account_settings";
    public static final String ACCOUNT_DOWNLOAD = "account_download";

    public static final String TYPE_NEWTIMETABLE = "new_time_table";
    /**
     * Computed once at class load from the SD card path, without consulting fileDir and without
     * creating the folder. It does not change if storage changes later.
     */
    public static String VIDEO_PATH = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
                    Constants.APP_NAME, Constants.FILES);

    /**
     * Year bounds held in mutable static ints, so any code may change them.
     */
    public  static  int START_YEAR =1990;
    public  static  int END_YEAR =2100;

    public static final String KEY_ROLE = "key_role";

    public static final String ADMIN_ID = "10";

    /**
     * Arrays.asList gives a fixed-size list. add and remove throw UnsupportedOperationException,
     * although set still works.
     */
    public static List<String> filters = Arrays.asList("picture","document","video","notice");
    
    /**
     * True for six custom versions, which are excluded from WeChat sharing. All other versions
     * return false.
     */
    public static boolean noWechatShare(){
        return Constants.SCHOOL_TYPE == CustomVersion.MMJY ||
        		Constants.SCHOOL_TYPE == CustomVersion.BJ8Z ||
        		Constants.SCHOOL_TYPE == CustomVersion.JXT ||
        		Constants.SCHOOL_TYPE == CustomVersion.SXJYZY ||
        		Constants.SCHOOL_TYPE == CustomVersion.HSZYD ||
        		Constants.SCHOOL_TYPE == CustomVersion.BJZXX;
    }
    
    /**
     * False for DAXING, HSZYD and BJZXX, and true for every other version.
     */
    public static boolean isLoadServerSplash(){
    	return !(Constants.SCHOOL_TYPE == CustomVersion.DAXING || Constants.SCHOOL_TYPE == CustomVersion.HSZYD || Constants.SCHOOL_TYPE == CustomVersion.BJZXX);
    }

    /**
     * Only HSZYD returns false.
     */
    public static boolean isLoadLearningView(){
    	return !(Constants.SCHOOL_TYPE == CustomVersion.HSZYD);
	}
    
	public static final String getCDNUrl(String resUrl) {
		String vfsUrl = AppContext.getInstance().getVfsUrl();
		if (!resUrl.startsWith("http")) {
			return vfsUrl + resUrl;
		} else {
			return resUrl;
		}
	}

    /**
     * Returns the Universal Image Loader memory-cache key for the URL at the largest possible
     * size. For example, "u" gives "u_2147483647x2147483647". It returns null for a null or empty
     * URL.
     */
    public static String getChatResBmUrl(String url){
        String key = null;
        if(!TextUtils.isEmpty(url)){
            ImageSize imageSize = new ImageSize(Integer.MAX_VALUE,Integer.MAX_VALUE);
            key = MemoryCacheUtils.generateKey(url,imageSize);
        }
        return key;
    }

}
