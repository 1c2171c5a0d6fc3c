/*
 * Holds one room's reply: fjmc, the total count and a list of CaptureResultZc items.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Asset query reply for a room (name "fj"): its name, how many assets it holds, and a page of them.
 */
public class CaptureResultFj {
	private String fjmc;
	/**
	 * Counts all assets of the room, so it can be larger than the size of list, which holds only
	 * one page.
	 */
	private int total;
	private List<CaptureResultZc> list;

	public String getFjmc() {
		return fjmc;
	}

	public int getTotal() {
		return total;
	}

	public List<CaptureResultZc> getList() {
		return list;
	}
}
