package cn.com.belterix.clover.bean;

/**
 * A school announcement (list item).
 */
public class SchoolAnnouncement {
}
