/*
 * Defines public string constants that name app modules and reply kinds, so other code can share
 * one literal for each key instead of retyping it.
 */
package cn.com.belterix.clover.manager.app;

public class AppNameString {
    public static final String KEBIAO = "kebiao";//课表
    public static final String RSS = "xiaoyuanzixun";//校园资讯
    public static final String CLASS_NOTIC = "banjitongzhi";//班级通知
    public static final String CLASS_PIC = "banjixiangce";//班级相册
    public static final String CLASS_FILE = "banjiwenjian";//班级文件
    public static final String WEIKE = "weike";//微课
    public static final String ACTION = "huodong";//活动
    public static final String ZUOYE = "zuoye";//作业
    public static final String CEYAN = "ceyan";//测验
    public static final String CHANEL_TA = "jiaoshipindao";//教师频道
    public static final String CHANEL_PA = "jiazhangpindao";//家长频道
    /**
     * The value here, classSquare, does not follow from the constant name, so code that matches
     * strings must use the value.
     */
    public static final String HOMETWEET = "classSquare";//班级广场
    public static final String PERSON_REPLAY="personReply"; //个人回复
    public static final String GROUP_REPLAY="groupReply";	//群回复
}
