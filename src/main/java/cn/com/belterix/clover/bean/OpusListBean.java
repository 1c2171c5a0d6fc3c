package cn.com.belterix.clover.bean;

/**
 * A page of an activity's works or achievements.
 */
public class OpusListBean {
}
