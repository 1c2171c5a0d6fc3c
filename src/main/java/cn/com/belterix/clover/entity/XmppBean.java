/*
 * Built either by the eleven-argument constructor or by filling fields from JSON. Only w, h and
 * isTrans can be changed afterwards. isDirectory and extras have no setter or constructor
 * argument, so they stay false and null unless filled from outside. getSystemType() resolves
 * sysType through SysType.getByName, and getExtrasStr() turns the extras tree back into text.
 */
package cn.com.belterix.clover.entity;

import com.google.gson.JsonElement;

/**
 * Body of a chat or system message (JSON): t is the message type (0 text, 1 picture, 2 voice,
 * 3 file, 4 folder, 99 video), r the receipt flag; sys above 0 marks a system message whose kind
 * is sysType. extras is a JSON object that some system messages carry.
 */
public class XmppBean {
	private int t;
	private int r;
	private String msg;
	private String source;
	private String name;
	private String thumb;
	private String userName;
	private long size;
	private long length;
	private int sys;
	private String sysType;
	private int w;
	private int h;
	private boolean isDirectory;
	private boolean isTrans;
	/**
	 * A JsonElement, so extras of any shape are kept as received without a matching class.
	 */
	private JsonElement extras;

	public XmppBean(int t, int r, String msg, String source, String name, String thumb, String userName,
			long size, long length, int sys, String sysType) {
		this.t = t;
		this.r = r;
		this.msg = msg;
		this.source = source;
		this.name = name;
		this.thumb = thumb;
		this.userName = userName;
		this.size = size;
		this.length = length;
		this.sys = sys;
		this.sysType = sysType;
	}

	public int getT() {
		return t;
	}

	public int getR() {
		return r;
	}

	public String getMsg() {
		return msg;
	}

	public String getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUserName() {
		return userName;
	}

	public long getSize() {
		return size;
	}

	public long getLength() {
		return length;
	}

	public int getSys() {
		return sys;
	}

	public String getSysType() {
		return sysType;
	}

	/** The known kind of this system message, or null. */
	public SysType getSystemType() {
		// Returns null both when sysType is null and when the string has no SysType constant, so
		// callers must check for null.
		return SysType.getByName(sysType);
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public boolean isTrans() {
		return isTrans;
	}

	public void setTrans(boolean isTrans) {
		this.isTrans = isTrans;
	}

	/** The extras as JSON text, or null when there are none. */
	public String getExtrasStr() {
		// A missing field and a JSON null both give null rather than the text "null". For example,
		// extras {"id":"5"} gives the string {"id":"5"}.
		return extras == null || extras.isJsonNull() ? null : extras.toString();
	}
}
