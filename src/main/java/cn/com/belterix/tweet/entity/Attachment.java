/*
 * Serializable record of one attached file's id, name, suffix and size, with no accessors in this
 * class.
 */
package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * A file attached to a feed item.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String suffix;
	private long size;
}
