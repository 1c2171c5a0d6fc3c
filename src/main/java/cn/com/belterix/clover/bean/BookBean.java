/*
 * Describes one book: its codes, name, cover and resource URLs, and counts of learned units,
 * completed items and total courses. It is Serializable and is held by BookResResult as the book
 * model.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;

public class BookBean implements Serializable {
    /**
     * Both counters start at 0, so an unfilled bean reports no progress rather than null.
     */
    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getTotalCourseCount() {
        return totalCourseCount;
    }

    public void setTotalCourseCount(int totalCourseCount) {
        this.totalCourseCount = totalCourseCount;
    }

    private String bookCode;
    private String name;
    /**
     * Separate from bookCode despite the similar name; each has its own getter and setter, so
     * setting one leaves the other unchanged.
     */
    private String bookcode;
    private String coverUrl;
    /**
     * Counts learned units, separate from completeCount and totalCourseCount.
     */
    private int totalLearning;// 已学单元
    private String bookResUrl;
    public String getBookCode() {
        return bookCode;
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookcode() {
        return bookcode;
    }

    public void setBookcode(String bookcode) {
        this.bookcode = bookcode;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getTotalLearning() {
        return totalLearning;
    }

    public void setTotalLearning(int totalLearning) {
        this.totalLearning = totalLearning;
    }

    public String getBookResUrl() {
        return bookResUrl;
    }

    public void setBookResUrl(String bookResUrl) {
        this.bookResUrl = bookResUrl;
    }

    private int completeCount = 0;
    private int totalCourseCount = 0;
}
