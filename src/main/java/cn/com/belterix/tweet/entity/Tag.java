/*
 * Serializable value holding id, title, name, level and count. name and level have setters but no
 * getters here, and num starts at 0 until it is set. Fields are plain, with no checks on what is
 * stored.
 */
package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * A labelled choice, e.g. a class to publish to: id, title and name, level (a grade or class
 * code) and a count.
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String name;
	private String level;
	private int num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
