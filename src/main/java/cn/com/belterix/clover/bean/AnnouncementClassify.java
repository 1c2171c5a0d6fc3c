package cn.com.belterix.clover.bean;

/**
 * A column of the announcement tree.
 */
public class AnnouncementClassify {
}
