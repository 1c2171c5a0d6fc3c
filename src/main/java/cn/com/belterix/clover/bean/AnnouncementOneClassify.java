package cn.com.belterix.clover.bean;

/**
 * A top announcement category.
 */
public class AnnouncementOneClassify {
}
