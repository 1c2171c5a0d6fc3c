/*
 * Adds love and praise to MsgResult, with the same names and types as Opus's fields, so they can
 * be copied across directly.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * Reply of liking a work: whether the user now likes it and the work's like count.
 */
public class OpusPraise extends MsgResult {

	private boolean love;
	private int praise;

	public boolean isLove() {
		return love;
	}

	public int getPraise() {
		return praise;
	}
}
