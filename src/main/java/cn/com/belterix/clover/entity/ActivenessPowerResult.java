package cn.com.belterix.clover.entity;

/**
 * Supports given to a class on one day.
 */
public class ActivenessPowerResult extends MsgResult {
}
