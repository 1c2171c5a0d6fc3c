/*
 * Shows the school calendar as a grid of day cells, with the chosen day's events listed below it.
 * isWeek is protected and returns false here, so a subclass can switch to the one-row week layout.
 * current marks the period shown and selected the chosen day. move shifts current, loadPeriod
 * rebuilds days and starts an event load, and showDays recomputes the selected flags and the event
 * list from days. A running load is cancelled when a new period starts or the view is destroyed.
 */
package cn.com.belterix.clover.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The school calendar by month: six weeks of day cells with a dot per event, and the events of
 * the chosen day below. The header button switches to the week page and remembers the choice
 * (SettingManager.setWeekCalendarVis), which the app grid reads to open one or the other.
 */
public class MonthFragment extends BaseFragment implements View.OnClickListener {

	/** A day of the period shown. */
	protected Calendar current = Calendar.getInstance();
	/**
	 * Starts as now and is kept across moves. On a period that does not contain it, no cell is
	 * highlighted and the empty view shows.
	 */
	private Date selected = new Date();
	/**
	 * Filled in place and never reassigned, because the grid click listener and the load callback
	 * read this same list.
	 */
	private List<CalendarBean> days = new ArrayList<CalendarBean>();
	private MonthCalendarAdapter adapter;
	private QuickAdapter<CalendarEventDTO> eventAdapter;
	private TextView titleTv;
	private View emptyView;
	/**
	 * Kept so a newer period or onDestroyView can cancel it.
	 */
	private BaseTask<Void, List<CalendarEventDTO>> loadTask;

	/** The week page shows one row of days instead of six. */
	protected boolean isWeek() {
		return false;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar, null);
		HeaderView header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.calendar_title);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}
		});
		TextView switcher = header.getOperateTextView();
		switcher.setVisibility(View.VISIBLE);
		// The label names the other layout, the one a tap switches to.
		switcher.setText(isWeek() ? R.string.calendar_by_month : R.string.calendar_by_week);
		switcher.setOnClickListener(this);

		titleTv = (TextView) view.findViewById(R.id.calendar_title);
		view.findViewById(R.id.calendar_prev).setOnClickListener(this);
		view.findViewById(R.id.calendar_next).setOnClickListener(this);
		emptyView = view.findViewById(R.id.empty_view);

		adapter = new MonthCalendarAdapter(getActivity(), R.layout.item_calendar_month, days);
		GridView grid = (GridView) view.findViewById(R.id.calendar_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes days directly, which works because the grid adapter is always
				// given days in the same order.
				selected = days.get(position).getDate();
				showDays();
			}
		});
		eventAdapter = new QuickAdapter<CalendarEventDTO>(getActivity(), R.layout.item_s6_row) {
			@Override
			protected void convert(BaseAdapterHelper helper, CalendarEventDTO item) {
				helper.setText(R.id.tv_name, item.getTitle());
				helper.setText(R.id.tv_date, item.getStartTime() + " - " + item.getEndTime());
				helper.setText(R.id.tv_content, item.getContent());
			}
		};
		((ListView) view.findViewById(R.id.list_view)).setAdapter(eventAdapter);
		// Runs last because loadPeriod needs titleTv, emptyView and both adapters already set.
		loadPeriod();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_prev:
			move(-1);
			break;
		case R.id.calendar_next:
			move(1);
			break;
		default:
			// Stores the opposite mode before swapping pages: on the month page !isWeek() is true,
			// so the week page is remembered. The switch then pops this page and pushes the other
			// one.
			AppContext.getInstance().getSettingManager().setWeekCalendarVis(!isWeek());
			getActivity().getSupportFragmentManager().popBackStack();
			UIhelper.addFragmentToStack(getActivity(), isWeek() ? new MonthFragment() : new WeekFragment());
			break;
		}
	}

	private void move(int step) {
		if (isWeek()) {
			// Steps by whole weeks; for example, step -1 moves back 7 days.
			current.add(Calendar.DAY_OF_MONTH, 7 * step);
		} else {
			// Calendar clamps the day of month. From the 31st, one month forward lands on the 30th
			// of a 30-day month, and the month layout starts from the 1st anyway.
			current.add(Calendar.MONTH, step);
		}
		loadPeriod();
	}

	/** Builds the day cells of the period and loads its events. */
	private void loadPeriod() {
		Calendar start;
		int count;
		// Cloned so current keeps its day, which the week layout and later moves rely on.
		Calendar month = (Calendar) current.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		if (isWeek()) {
			// The week row starts on the Sunday of current's week.
			start = CalendarHelper.weekStart(current.getTime());
			count = 7;
			titleTv.setText(DateUtils.formatDate(start.getTime(), CalendarHelper.DAY_FORMAT));
		} else {
			start = CalendarHelper.weekStart(month.getTime());
			// 42 is 6 rows of 7 days. Starting on the Sunday on or before the 1st, even a 31-day
			// month that begins on a Saturday needs only 6 + 31 = 37 cells.
			count = 42;
			titleTv.setText(DateUtils.formatDate(month.getTime(), "yyyy-MM"));
		}
		// The adapter highlights the month before calStartDate's, so it gets the next month.
		month.add(Calendar.MONTH, 1);
		adapter.setCalStartDate(month);
		// Cleared and refilled instead of replaced, so existing holders of the list see the new
		// cells.
		days.clear();
		days.addAll(CalendarHelper.buildDays(start, count));
		// Shows the new cells at once; their events stay null until the load finishes.
		showDays();

		// Only a RUNNING task is cancelled here, so a previous period's events do not land on the
		// new cells.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		// Computed on the UI thread from the new cells, and final so the task can use them. In
		// month layout they span all 42 cells.
		final String first = DateUtils.formatDate(days.get(0).getDate(), CalendarHelper.DAY_FORMAT);
		final String last = DateUtils.formatDate(days.get(count - 1).getDate(), CalendarHelper.DAY_FORMAT);
		loadTask = new BaseTask<Void, List<CalendarEventDTO>>() {
			@Override
			protected List<CalendarEventDTO> doInBackground(Void... params) {
				try {
					// Uses the application context, so the background call does not depend on this
					// fragment's activity.
					return CalendarHelper.loadEvents(AppContext.getInstance(), first, last);
				} catch (Exception e) {
					// The failure is passed on through publishProgress wrapped in
					// AlbumConnectException, and null is returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		loadTask.setTaskListener(new BaseTask.TaskListener<List<CalendarEventDTO>>() {
			@Override
			public void onSucess(List<CalendarEventDTO> result) {
				// Writes events into the shared cells, then refreshes so the chosen day's list
				// shows them.
				CalendarHelper.putEvents(days, result);
				showDays();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// The fragment may already be detached when the reply arrives, so the toast needs
				// a live activity.
				if (getActivity() != null) {
					FoxToast.showException(getActivity(), R.string.ex_network_error, 0);
				}
			}
		});
		// The thread pool lets the load run in parallel instead of waiting behind other AsyncTasks
		// on the serial default executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Marks the chosen day and lists its events. */
	private void showDays() {
		List<CalendarEventDTO> events = null;
		for (CalendarBean bean : days) {
			// isSameDay ignores the time of day, so selected, which carries one, still matches its
			// midnight cell.
			boolean chosen = CalendarHelper.isSameDay(bean.getDate(), selected);
			bean.setSelected(chosen);
			if (chosen) {
				events = bean.getEvents();
			}
		}
		adapter.replaceAll(days);
		eventAdapter.replaceAll(events == null ? new ArrayList<CalendarEventDTO>() : events);
		// putEvents leaves null for a day without events, so null means none. The empty view also
		// shows when the chosen day is outside the period.
		emptyView.setVisibility(events == null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelled with interruption so a late result does not try to update views that are gone.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
}
