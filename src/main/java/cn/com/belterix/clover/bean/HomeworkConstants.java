package cn.com.belterix.clover.bean;

/**
 * 
 * <p>
 * 包含功能: 作业常量类
 * </p>
 */
public class HomeworkConstants {

    /** 作业完成状态 */
    // 未提交
    public static final int SUBMIT_STATUS_NOT_SUBMIT = 0;
    // 已提交
    public static final int SUBMIT_STATUS_HAS_SUBMITED = 1;

    /** 作业批改状态 */
    // 未批改
    public static final int CORRECT_STATUS_NOT_CORRECT = 0;
    // 已批改
    public static final int CORRECT_STATUS_CORRECTED = 1;
    // 已退改
    public static final int CORRECT_STATUS_REJECT = 10;

    /** 作业是否为优秀作业 */
    // 不是优秀作业
    public static final int HOMEORK_EXCELLENT_FALSE = 0;
    // 是优秀作业
    public static final int HOMEORK_EXCELLENT_TRUE = 1;

    /** 是否点赞状态 */
    public static final int STAR = 1;
    /**
     * Star flags use 1 for starred and 0 for not starred, matching the submit and correct codes
     * that start at 0.
     */
    public static final int NO_STAR = 0;

    /** 作业类型 */
    // 普通作业
    public static final String HOMEWORK_TYPE_ORDINARY = "ordinary";
    // 英语测试类型作业
    public static final String HOMEWORK_TYPE_ENGLISH_READ = "english_read";
}
