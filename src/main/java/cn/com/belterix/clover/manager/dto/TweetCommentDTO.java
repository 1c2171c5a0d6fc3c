/*
 * Comment fields with no accessors; nothing in this class reads or sets them.
 */
package cn.com.belterix.clover.manager.dto;

/**
 * A comment on a feed item or an evaluation.
 */
public class TweetCommentDTO {

	private String id;
	private String uid;
	private String name;
	private String content;
}
