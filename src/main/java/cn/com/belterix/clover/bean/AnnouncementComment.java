/*
 * Holds one reply payload for an announcement: a length value kept as text, plus two lists of
 * reply messages called parent and all.
 */
package cn.com.belterix.clover.bean;

import java.util.List;

/**
 * 
 * 公告回复实体类
 */
public class AnnouncementComment {
    /**
     * Kept as a String, not a number, so callers must parse it themselves.
     */
    private String lenght;

    private List<AnnouncementCommentMessage> parent;

    private List<AnnouncementCommentMessage> all;

    public String getLenght() {
	return lenght;
    }

    public void setLenght(String lenght) {
	this.lenght = lenght;
    }

    public List<AnnouncementCommentMessage> getParent() {
	return parent;
    }

    public void setParent(List<AnnouncementCommentMessage> parent) {
	this.parent = parent;
    }

    public List<AnnouncementCommentMessage> getAll() {
	return all;
    }

    public void setAll(List<AnnouncementCommentMessage> all) {
	this.all = all;
    }

}
