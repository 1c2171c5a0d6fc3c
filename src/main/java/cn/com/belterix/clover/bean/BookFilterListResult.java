/*
 * Reply wrapping the filter options in its data list.
 */
package cn.com.belterix.clover.bean;

import java.util.List;

public class BookFilterListResult {
	private List<BookFilterBean> data;

	public List<BookFilterBean> getData() {
		return data;
	}
}
