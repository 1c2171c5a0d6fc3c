/*
 * Read-only event fields that CalendarHelper.loadEvents fills with Gson; id has no getter.
 */
package cn.com.belterix.clover.calendar;

/**
 * One event of the school calendar. Times are "yyyy-MM-dd HH:mm".
 */
public class CalendarEventDTO {

	private String id;
	private String title;
	private String content;
	/**
	 * putEvents reads only its first ten characters, the yyyy-MM-dd part, to choose the event's
	 * day.
	 */
	private String startTime;
	private String endTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
