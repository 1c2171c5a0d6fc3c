/*
 * Binds each SlipButton to one boolean of a NativeSetting and writes the whole object back on
 * every change. It then builds the do-not-disturb controls from two SettingManager integers. While
 * the screen is open the hours live in freeStart and freeEnd. They are stored as a start hour and
 * a duration, so initFreeTime turns the duration into an end hour and saveFreeTime turns it back.
 * Switching the feature off stores only a duration of 0, so the saved start hour is kept.
 */
package cn.com.belterix.clover.view;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SlipButton;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;

/**
 * New-message alerts: sound, vibration and the kinds of notice that notify (the host's
 * NativeSetting, stored per account), and the do-not-disturb hours (SettingManager's free time:
 * start hour and duration; a duration of 0 means off).
 */
public class SettingsMessageView extends BaseActivity {

	/**
	 * These hours are shown while the feature is off, so switching it on starts at 22:00 to 07:00,
	 * a duration of 9.
	 */
	private static final int DEFAULT_FREE_START = 22;
	private static final int DEFAULT_FREE_END = 7;

	private NativeSetting setting;
	private SettingManager settingManager;
	private TextView tvFreeStart, tvFreeEnd;
	private View freeTimeLayout;
	private int freeStart, freeEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_message);
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s3_settings_message);

		setting = NativeUtils.getInstance(this).getNativeSettings();
		// The host's user id is set on the setting before any save, so saveOrUpdate writes the row
		// for the signed-in account.
		setting.setUserId(AppContext.getInstance().getHost().getId());
		settingManager = AppContext.getInstance().getSettingManager();

		bind(R.id.settings_message_sound, setting.isSoundRemind(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setIsSoundRemind(check);
				save();
			}
		});
		bind(R.id.settings_message_vibration, setting.isVibrationRemind(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setIsVibrationRemind(check);
				save();
			}
		});
		bind(R.id.settings_message_tweet, setting.isTweet(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setIsTweet(check);
				save();
			}
		});
		bind(R.id.settings_message_info, setting.isInfoNotice(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setInfoNotice(check);
				save();
			}
		});
		bind(R.id.settings_message_group, setting.isGroupNotice(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setGroupNotice(check);
				save();
			}
		});
		bind(R.id.settings_message_weike, setting.isWeiKeNotice(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setWeiKeNotice(check);
				save();
			}
		});
		bind(R.id.settings_message_homework, setting.isHomeWorkNotice(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setHomeWorkNotice(check);
				save();
			}
		});
		bind(R.id.settings_message_exam, setting.isExamNotice(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setExamNotice(check);
				save();
			}
		});
		bind(R.id.settings_message_at_me, setting.isAtMeNotice(), new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				setting.setAtMeNotice(check);
				save();
			}
		});
		initFreeTime();
	}

	/**
	 * Every switch on the screen goes through here: it finds the button by id, shows the stored
	 * value and attaches the handler.
	 */
	private void bind(int id, boolean checked, SlipButton.OnChangedListener listener) {
		SlipButton button = (SlipButton) findViewById(id);
		button.setCheck(checked);
		button.SetOnChangedListener(listener);
	}

	/** Stores the switches for this account and makes the notifications read them. */
	private void save() {
		try {
			// A database failure is only logged. The in-memory setting is still handed to
			// NativeUtils below either way.
			DbManager.getCloverDbUtils(this).saveOrUpdate(setting);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		NativeUtils.getInstance(this).setNativeSetting(setting);
	}

	private void initFreeTime() {
		tvFreeStart = (TextView) findViewById(R.id.settings_message_free_start);
		tvFreeEnd = (TextView) findViewById(R.id.settings_message_free_end);
		freeTimeLayout = findViewById(R.id.settings_message_free_time);
		int duration = settingManager.getInt(SettingManager.KEY_FREE_TIME_DURATION);
		boolean on = duration > 0;
		freeStart = on ? settingManager.getInt(SettingManager.KEY_FREE_TIME_START) : DEFAULT_FREE_START;
		// The end hour is derived from the stored values. Start 22 with duration 9 gives (22 + 9)
		// % 24 = 7. A stored duration of 24 gives an end equal to the start.
		freeEnd = on ? (freeStart + duration) % 24 : DEFAULT_FREE_END;
		freeTimeLayout.setVisibility(on ? View.VISIBLE : View.GONE);
		showFreeTime();
		// Switching on stores the hours currently held, which are the defaults if the feature was
		// off. Switching off stores duration 0, so the next visit shows it off.
		bind(R.id.settings_message_free, on, new SlipButton.OnChangedListener() {
			public void OnChanged(boolean check) {
				freeTimeLayout.setVisibility(check ? View.VISIBLE : View.GONE);
				if (check) {
					saveFreeTime();
				} else {
					settingManager.putConfig(SettingManager.KEY_FREE_TIME_DURATION, 0);
				}
			}
		});
		tvFreeStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at minute 0 in 24-hour mode, and only the chosen hour is kept.
				new TimePickerDialog(SettingsMessageView.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						freeStart = hourOfDay;
						saveFreeTime();
					}
				}, freeStart, 0, true).show();
			}
		});
		tvFreeEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(SettingsMessageView.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						freeEnd = hourOfDay;
						saveFreeTime();
					}
				}, freeEnd, 0, true).show();
			}
		});
	}

	/** From start to end, over midnight when end is earlier; start equal to end means a whole day. */
	private void saveFreeTime() {
		// Adding 24 before the modulo keeps the result in 0..23 when the end is earlier than the
		// start. For example, 22 to 7 gives (7 - 22 + 24) % 24 = 9, and 9 to 17 gives 8.
		int duration = (freeEnd - freeStart + 24) % 24;
		settingManager.putConfig(SettingManager.KEY_FREE_TIME_START, freeStart);
		// A zero difference is stored as 24 because a duration of 0 already means off.
		settingManager.putConfig(SettingManager.KEY_FREE_TIME_DURATION, duration == 0 ? 24 : duration);
		showFreeTime();
	}

	private void showFreeTime() {
		// Only whole hours are kept, so the minutes always read 00.
		tvFreeStart.setText(String.format("%02d:00", freeStart));
		tvFreeEnd.setText(String.format("%02d:00", freeEnd));
	}
}
