/*
 * Holds the reply's success flag and message next to the two honour lists. All four are read only
 * through getters, and a list is null when nothing filled it.
 */
package cn.com.belterix.clover.album.model;

import java.util.List;

/**
 * Honour wall: the honours a user has got ("get") and has not got yet ("no").
 */
public class HonourWallModle {
	private boolean success;
	private String message;
	private List<ProfileHonourModle> get;
	private List<ProfileHonourModle> no;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public List<ProfileHonourModle> getGet() {
		return get;
	}

	public List<ProfileHonourModle> getNo() {
		return no;
	}
}
