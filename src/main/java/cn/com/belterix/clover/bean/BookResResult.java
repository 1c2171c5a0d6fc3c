/*
 * Bundles a book with its unit list, a text field named hornContent, and course totals. Unit and
 * book fields start null until set.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;
import java.util.List;

public class BookResResult implements Serializable {
	private BookBean bookModel;
	/**
	 * Starts as an empty string, so the getter returns non-null unless setHornContent is given
	 * null.
	 */
	private String hornContent = "";
	private List<BookUnitBean> unitReturnList;
	/**
	 * The number of courses learned out of this total is held in learnedCourse; both start at 0.
	 */
	private int totalCourse;// 课程总数
	private int learnedCourse;// 已学课程
	public BookBean getBookModel() {
		return bookModel;
	}
	public void setBookModel(BookBean bookModel) {
		this.bookModel = bookModel;
	}
	public String getHornContent() {
		return hornContent;
	}
	public void setHornContent(String hornContent) {
		this.hornContent = hornContent;
	}
	public List<BookUnitBean> getUnitReturnList() {
		return unitReturnList;
	}
	public void setUnitReturnList(List<BookUnitBean> unitReturnList) {
		this.unitReturnList = unitReturnList;
	}
	public int getTotalCourse() {
	    return totalCourse;
	}
	public void setTotalCourse(int totalCourse) {
	    this.totalCourse = totalCourse;
	}
	public int getLearnedCourse() {
	    return learnedCourse;
	}
	public void setLearnedCourse(int learnedCourse) {
	    this.learnedCourse = learnedCourse;
	}

}
