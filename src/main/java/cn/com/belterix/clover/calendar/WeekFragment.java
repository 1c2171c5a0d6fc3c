/*
 * Reuses the MonthFragment calendar screen and switches it into week mode.
 */
package cn.com.belterix.clover.calendar;

/**
 * The school calendar by week: one row of days, Sunday first, moved a week at a time.
 */
public class WeekFragment extends MonthFragment {

	@Override
	protected boolean isWeek() {
		return true;
	}
}
