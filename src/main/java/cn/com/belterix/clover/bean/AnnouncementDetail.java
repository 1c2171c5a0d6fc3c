package cn.com.belterix.clover.bean;

/**
 * A school announcement in full.
 */
public class AnnouncementDetail {
}
