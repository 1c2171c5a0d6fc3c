/*
 * Serializable wrapper that holds the given TweetItem list as is and has no getter. Serializing it
 * also needs the list and every TweetItem to be serializable.
 */
package cn.com.belterix.clover.entity;

import cn.com.belterix.clover.model.TweetItem;

import java.io.Serializable;
import java.util.List;

/**
 * The cached class feed.
 */
public class TweetList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<TweetItem> list;

	public TweetList(List<TweetItem> list) {
		this.list = list;
	}
}
