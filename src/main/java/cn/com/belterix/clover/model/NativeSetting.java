/*
 * Holds on/off flags for sound, vibration and each kind of notice, and is stored keyed by the
 * account's user id, so each account has one row. Several flags have two accessor names that read
 * or write the same field. Callers that use either name therefore see one value.
 */
package cn.com.belterix.clover.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The host's notification switches: the server's notice configuration (Gson) and the row kept
 * for each account.
 */
@Table(name = "t_native_setting")
public class NativeSetting {

	/**
	 * Primary key of the table, which gives one stored row per account id.
	 */
	@Id
	private String userId;
	/**
	 * Each flag defaults to false, so a flag that is absent from the parsed or stored data reads
	 * as off.
	 */
	private boolean soundRemind;
	private boolean vibrationRemind;
	/** class feed notices */
	private boolean tweenNotice;
	private boolean infoNotice;
	private boolean groupNotice;
	private boolean weiKeNotice;
	private boolean homeWorkNotice;
	private boolean examNotice;
	private boolean atMeNotice;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSoundRemind() {
		return soundRemind;
	}

	/**
	 * Reads the same field as isSoundRemind, under a second getter name.
	 */
	public boolean getIsSoundRemind() {
		return soundRemind;
	}

	/**
	 * Its name pairs with getIsSoundRemind. It writes the field that both isSoundRemind and
	 * getIsSoundRemind read.
	 */
	public void setIsSoundRemind(boolean soundRemind) {
		this.soundRemind = soundRemind;
	}

	public boolean isVibrationRemind() {
		return vibrationRemind;
	}

	public void setIsVibrationRemind(boolean vibrationRemind) {
		this.vibrationRemind = vibrationRemind;
	}

	public boolean isTweenNotice() {
		return tweenNotice;
	}

	/**
	 * Reads tweenNotice under a second name. setIsTweet writes the same field.
	 */
	public boolean isTweet() {
		return tweenNotice;
	}

	public void setIsTweet(boolean tweet) {
		this.tweenNotice = tweet;
	}

	public boolean isInfoNotice() {
		return infoNotice;
	}

	public void setInfoNotice(boolean infoNotice) {
		this.infoNotice = infoNotice;
	}

	public boolean isGroupNotice() {
		return groupNotice;
	}

	public void setGroupNotice(boolean groupNotice) {
		this.groupNotice = groupNotice;
	}

	public boolean isWeiKeNotice() {
		return weiKeNotice;
	}

	public void setWeiKeNotice(boolean weiKeNotice) {
		this.weiKeNotice = weiKeNotice;
	}

	public boolean isHomeWorkNotice() {
		return homeWorkNotice;
	}

	public void setHomeWorkNotice(boolean homeWorkNotice) {
		this.homeWorkNotice = homeWorkNotice;
	}

	public boolean isExamNotice() {
		return examNotice;
	}

	public void setExamNotice(boolean examNotice) {
		this.examNotice = examNotice;
	}

	public boolean isAtMeNotice() {
		return atMeNotice;
	}

	public void setAtMeNotice(boolean atMeNotice) {
		this.atMeNotice = atMeNotice;
	}
}
