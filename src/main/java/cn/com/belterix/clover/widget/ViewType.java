package cn.com.belterix.clover.widget;

/**
 * The screens and tabs of the app. Screens pass one to HeaderView, to AttachModel and to each
 * other (as its name, through toString and valueOf) to say where a page was opened from.
 */
public enum ViewType {
	MAIN,
	TWEET,
	TWEET_HOMEWORK,
	TWEET_WEIKE,
	TWEET_PUB_NOTE,
	TWEET_PUB_HOMEWORK,
	TWEET_PUB_NOTIFACATION,
	TWEET_NOTIFIFATION,
	TWEET_AT_ME,
	TWEET_COMMENT_AT_ME,
	TWEET_PRAISE_ME,
	CLASS_APP,
	CLASS_PICTURE,
	APP,
	ME,
	SCAN,
	CHAT,
	GROUP_CHAT,
	CONVERSATION,
	LETTER,
	DISCOVER,
	SCHOOL_REPORT,
	SETTINGS_SON,
	ACTIVITY_LIST,
	CREATE_ACTIVITY,
	COMMENT_LIST,
	REQLY_LIST,
	FROM_HOMEWORK
}
