/*
 * A day cell created with its date. events and selected are set afterwards: events by
 * CalendarHelper.putEvents, selected by MonthFragment.showDays. selected starts false.
 */
package cn.com.belterix.clover.calendar;

import java.util.Date;
import java.util.List;

/**
 * One day cell of the calendar: its date, its events (null when it has none) and whether it is
 * the chosen day.
 */
public class CalendarBean {

	private Date date;
	private List<CalendarEventDTO> events;
	private boolean selected;

	/**
	 * The Date is stored as given, not copied, so changing that Date later also changes this cell.
	 */
	public CalendarBean(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public List<CalendarEventDTO> getEvents() {
		return events;
	}

	public void setEvents(List<CalendarEventDTO> events) {
		this.events = events;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
