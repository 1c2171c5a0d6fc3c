/*
 * Maps the strings of system message kinds to constants. Each constant keeps its string in
 * sysTypeValue, and getByName scans values() to turn a received string back into a constant, as
 * XmppBean.getSystemType() does. Matching is exact and case-sensitive, so a string with no
 * constant here maps to null.
 */
package cn.com.belterix.clover.entity;

/**
 * Sub-types of system messages (XmppBean "sysType"). PICTURE, DOCUMENT, VIDEO and
 * NEW_GROUP_NOTICE ("notice") also mark chat messages, see Constants.filters.
 */
public enum SysType {
	APPLY_FAIL("apply_fail"),
	APPLY_SUCCESS("apply_success"),
	APP_MSG("app_msg"),
	CANCEL_GROUP_MANGER_AUTH("cancel_group_manger_auth"),
	CLASS_REVIEW("class_review"),
	DOCUMENT("document"),
	EXAM_REMIND("exam_remind"),
	GIFT_SEND_OUT("gift_send_out"),
	GROUP_APPLY_AGREE("group_apply_agree"),
	GROUP_APPLY_REFUSE("group_apply_refuse"),
	GROUP_MANGER_GRAN("group_manger_gran"),
	GROUP_MEM_EXIT("group_mem_exit"),
	GROUP_MEM_REMOVE("group_mem_remove"),
	GROUP_MEN_ADD("group_men_add"),
	GROUP_NAME_CHANGE("group_name_change"),
	GROUP_REMOVE("group_remove"),
	HOMEWORK_CORRECTED("homework_corrected"),
	HOMEWORK_REMIND("homework_remind"),
	LETTER("letter"),
	NEW_APPLY("new_apply"),
	NEW_CALL_ME("new_call_me"),
	NEW_CLASS_ALBUM("new_class_album"),
	NEW_CLASS_FILE("new_class_file"),
	NEW_COMMENT("new_comment"),
	NEW_EXAM("new_exam"),
	NEW_FEED("new_feed"),
	NEW_GROUP_ALBUM("new_group_album"),
	NEW_GROUP_APPLY("new_group_apply"),
	NEW_GROUP_FILE("new_group_file"),
	/**
	 * Its string does not follow the constant's name: look it up with "notice".
	 * getByName("new_group_notice") returns null.
	 */
	NEW_GROUP_NOTICE("notice"),
	NEW_HOMEWORK("new_homework"),
	NEW_INFOMATION("new_infomation"),
	NEW_LIKE("new_like"),
	NEW_MICRO("new_micro"),
	NEW_NOTICE("new_notice"),
	NEW_PARENT_CHANNEL("new_parent_channel"),
	NEW_PM("new_pm"),
	NEW_RELATIVE("new_relative"),
	NEW_REPLY("new_reply"),
	NEW_SHARE("new_share"),
	NEW_TEACHER_CHANEL("new_teacher_chanel"),
	NOTICE_RECEIPT("notice_receipt"),
	PICTURE("picture"),
	SCORE_PUBLISH("score_publish"),
	VIDEO("video"),
	JX_APPRAISE("jx_appraise"),
	JX_HOMEWORK("jx_homework"),
	JX_HOMEWORK_APPRAISE("jx_homework_appraise"),
	JX_PIC_WALL("jx_pic_wall"),
	JX_REMARK("jx_remark"),
	JX_REMIND("jx_remind"),
	JX_TEACHER_COMMENT("jx_teacher_comment"),
	JX_TEACHER_FEED("jx_teacher_feed"),
	JX_TEACHER_PRAISE("jx_teacher_praise"),
	JX_TEST("jx_test");

	/**
	 * Compared as exact text, so changing a spelling here stops received messages of that kind
	 * from matching.
	 */
	private final String sysTypeValue;

	SysType(String sysTypeValue) {
		this.sysTypeValue = sysTypeValue;
	}

	public String getSysTypeValue() {
		return sysTypeValue;
	}

	/** The type whose value is the given string, or null. */
	public static SysType getByName(String value) {
		for (SysType t : values()) {
			// No constant holds a null string, so a null value never matches and the loop ends
			// with null. values() copies the array on every call.
			if (t.sysTypeValue.equals(value)) {
				return t;
			}
		}
		return null;
	}
}
