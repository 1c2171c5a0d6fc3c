package cn.com.belterix.clover.bean;

/**
 * A page of an activity's participants.
 */
public class AttendListBean {
}
