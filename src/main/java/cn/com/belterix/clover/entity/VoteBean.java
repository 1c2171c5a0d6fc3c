package cn.com.belterix.clover.entity;

/**
 * Current results of a vote.
 */
public class VoteBean {
}
