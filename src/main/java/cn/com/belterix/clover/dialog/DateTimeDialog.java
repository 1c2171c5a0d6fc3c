/*
 * Nothing is built in the constructor; init() creates both pickers. So setOnlyShowYearMonthDay and
 * any click need init() first. The time picker's visibility later decides whether the hour and
 * minute go into the result.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and a time, starting from now. init() shows the dialog; "OK" hands the choice to
 * the listener as "yyyy-MM-dd HH:mm:ss" (seconds always 00) and closes.
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

	public interface DateTimeChange {
		void onDateTimeChange(String dateTime);
	}

	private DatePicker datePicker;
	private TimePicker timePicker;
	private DateTimeChange listener;

	public DateTimeDialog(Context context) {
		super(context);
	}

	/** Builds the pickers and shows the dialog. */
	public void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_time);
		getWindow().setLayout(UIhelper.getScreenWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
		datePicker = (DatePicker) findViewById(R.id.date_time_date);
		timePicker = (TimePicker) findViewById(R.id.date_time_time);
		Calendar now = Calendar.getInstance();
		// DatePicker and Calendar both count months from 0, so no shift is needed here.
		datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// Shows hours 0 to 23, the same range that getCurrentHour returns and HH prints.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		findViewById(R.id.date_time_ok).setOnClickListener(this);
		findViewById(R.id.date_time_cancel).setOnClickListener(this);
		show();
	}

	/** Only the date is picked; the time part is then 00:00:00. */
	public void setOnlyShowYearMonthDay() {
		// timePicker is null until init() runs, so calling this first throws.
		timePicker.setVisibility(View.GONE);
	}

	public void setOnDateTimeChanged(DateTimeChange listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Cancel, and OK without a listener, only close the dialog.
		if (v.getId() == R.id.date_time_ok && listener != null) {
			boolean withTime = timePicker.getVisibility() == View.VISIBLE;
			// getMonth() counts from 0, hence the +1: January formats as "01". Locale.US keeps the
			// digits ASCII whatever the device language.
			listener.onDateTimeChange(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
					datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
					withTime ? timePicker.getCurrentHour() : 0, withTime ? timePicker.getCurrentMinute() : 0));
		}
		dismiss();
	}
}
