/*
 * A list of BookBean under data, with an int total alongside it.
 */
package cn.com.belterix.clover.bean;

import java.util.List;

public class BookListResult {
	private List<BookBean> data;
	private int total;

	public List<BookBean> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
