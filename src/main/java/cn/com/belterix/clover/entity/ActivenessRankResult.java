package cn.com.belterix.clover.entity;

/**
 * Last week's activeness ranking.
 */
public class ActivenessRankResult extends MsgResult {
}
