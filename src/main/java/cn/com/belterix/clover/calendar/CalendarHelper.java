/*
 * Date helpers that lay out the calendar grid, plus one network call for the events. A page calls
 * weekStart for the first cell and buildDays for the cells. It then calls loadEvents off the main
 * thread for the first-to-last-day span, and putEvents to attach the results to the cells. All
 * Calendar and formatter work uses the device's default time zone, so cells, keys and comparisons
 * agree with each other.
 */
package cn.com.belterix.clover.calendar;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Date arithmetic of the calendar pages, and the school calendar's events (on the school or
 * district host in Constants.leXueHost, with Constants.leXueToken).
 */
public class CalendarHelper {

	/**
	 * Its length, 10, is also used to cut the day out of an event's start time.
	 */
	public static final String DAY_FORMAT = "yyyy-MM-dd";

	public static boolean isToday(Date date) {
		return isSameDay(date, new Date());
	}

	public static boolean isSameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		// Only year and day of year are compared, in the default time zone, so two times on the
		// same date with different hours count as equal.
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/** Midnight of the Sunday that starts the week holding date. */
	public static Calendar weekStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Clearing the time fields makes the result exactly midnight, so buildDays produces cells
		// at midnight.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// SUNDAY is 1, so a Wednesday (DAY_OF_WEEK 4) moves by 1 - 4 = -3 days. A Sunday moves by
		// 0. The locale's first day of the week is not used.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c;
	}

	/** count consecutive day cells from start on. */
	public static List<CalendarBean> buildDays(Calendar start, int count) {
		List<CalendarBean> days = new ArrayList<CalendarBean>();
		// Cloned so the caller's start is not moved by the loop.
		Calendar c = (Calendar) start.clone();
		for (int i = 0; i < count; i++) {
			days.add(new CalendarBean(c.getTime()));
			// Adding to DAY_OF_MONTH rolls over into the next month and year, so any count works
			// across month ends.
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/** Gives each day the events that start on it; a day without events keeps null. */
	public static void putEvents(List<CalendarBean> days, List<CalendarEventDTO> events) {
		SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
		Map<String, List<CalendarEventDTO>> byDay = new HashMap<String, List<CalendarEventDTO>>();
		for (CalendarEventDTO event : events) {
			// Start times that are null or shorter than ten characters cannot give a day and are
			// skipped.
			if (event.getStartTime() == null || event.getStartTime().length() < DAY_FORMAT.length()) {
				continue;
			}
			// For a start time "yyyy-MM-dd HH:mm", the key is its leading "yyyy-MM-dd".
			String day = event.getStartTime().substring(0, DAY_FORMAT.length());
			// Several events on one day share a single list, in the order they came.
			List<CalendarEventDTO> list = byDay.get(day);
			if (list == null) {
				list = new ArrayList<CalendarEventDTO>();
				byDay.put(day, list);
			}
			list.add(event);
		}
		for (CalendarBean bean : days) {
			// The cell's date is formatted with the same pattern, so it matches the key. Events on
			// days not among the cells are never attached.
			bean.setEvents(byDay.get(format.format(bean.getDate())));
		}
	}

	/**
	 * The events from the first to the last day (both "yyyy-MM-dd"): POST
	 * leXueHost/schedule/list.do {startDate, endDate}, reply {success, data:[CalendarEventDTO]}.
	 */
	public static List<CalendarEventDTO> loadEvents(Context context, String startDate, String endDate)
			throws Exception {
		// The HTTP client is looked up by name from the bean factory.
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// A reply that is not JSON makes the JSONObject constructor throw, and that exception
		// reaches the caller.
		String json = httpUtils.httpPostForString(Constants.leXueToken, context,
				Constants.leXueHost + "/schedule/list.do", params);
		JSONObject obj = new JSONObject(json);
		// A missing success field counts as false, so the call fails with the msg text.
		if (!obj.optBoolean("success")) {
			throw new Exception(obj.optString("msg"));
		}
		JSONArray data = obj.optJSONArray("data");
		// A reply without a data array gives an empty list, not null.
		if (data == null) {
			return new ArrayList<CalendarEventDTO>();
		}
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// CalendarEventDTO objects rather than maps.
		return new Gson().fromJson(data.toString(), new TypeToken<List<CalendarEventDTO>>() {
		}.getType());
	}
}
