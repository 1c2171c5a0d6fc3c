package cn.com.belterix.clover.bean;

/**
 * Who has read an announcement.
 */
public class AnnouncementStatistics {
}
