/*
 * Reuses NewTimeTableView unchanged and only supplies the class id, taken from the current host in
 * AppContext.
 */
package cn.com.belterix.clover.view;

import cn.com.belterix.clover.AppContext;

/**
 * The timetable of the host's class (from the Me page).
 */
public class TimeTableActivity extends NewTimeTableView {

	@Override
	protected String getClassId() {
		return AppContext.getInstance().getHost().getClassId();
	}
}
