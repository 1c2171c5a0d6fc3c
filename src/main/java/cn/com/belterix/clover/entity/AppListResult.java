package cn.com.belterix.clover.entity;

/**
 * A page of the app store.
 */
public class AppListResult extends MsgResult {
}
