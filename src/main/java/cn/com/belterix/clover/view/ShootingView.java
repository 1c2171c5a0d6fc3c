/*
 * Drives a record-then-review video screen around a MovieRecorderView: the button cycles through
 * recording, stopping, playing and stopping playback, tracked by record_state. Completion can
 * arrive from the recorder callback, a delayed stop, the home key or the playback timer; each one
 * posts a message to ShootHandler, so doRecordFinish and doPlayFinish run on the main thread. On
 * stop, a PNG thumbnail is saved beside the video, and the finish button returns the file path and
 * duration to the caller.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.widget.MovieRecorderView;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 拍摄页面，此页面直接支持拍摄并保存
 */
public class ShootingView extends BaseActivity {
	/**
	 * Values of record_state; each names the state the next button press handles, not the state
	 * now on screen.
	 */
	static final int RECORD_START = 0;
	static final int RECORD_STOP = 1;
	static final int RECORD_PLAY = 2;
	static final int RECORD_PLAY_RESET = 3;
	/**
	 * Message codes for ShootHandler, reused as the what values for timer and callback messages.
	 */
	public static final int SHOOTING_RECORD_FINISH = 1;
	public static final int SHOOTING_PLAY_FINISH = 2;
	/**
	 * Result code passed to setResult when a clip is accepted.
	 */
	public static final int FROM_SHOOTING = 0x28;
	public MovieRecorderView view;

	private TextView back;
	private TextView finish;
	private ImageButton button;
	private TextView text;
	private ProgressBar progress;
	private int record_state = RECORD_START;
	private Bitmap bitmap = null;
	private Timer mTimer;
	/**
	 * Playback ticks counted by the timer, compared against view.getTimeCount() to detect the end.
	 */
	private int playTimeCount;
	private Handler mHandler = new ShootHandler(this);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shooting_view);
		view = (MovieRecorderView) findViewById(R.id.view);
		back = (TextView) findViewById(R.id.back);
		finish = (TextView) findViewById(R.id.finish);
		button = (ImageButton) findViewById(R.id.button);
		text = (TextView) findViewById(R.id.text);
		progress = (ProgressBar) findViewById(R.id.progress);

		// Gives the preview a 3:4 portrait shape, e.g. a 1080 pixel wide screen gives a height of
		// 1440.
		int h = UIhelper.getScreenWidth() * 4 / 3;
		// The cast fails if the layout parent is not a RelativeLayout; the default height is then
		// kept.
		try {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
			param.height = h;
			view.setLayoutParams(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.setProgressBar(progress);

		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			// RECORD_PLAY_RESET means playback was running when the screen left, so it restarts
			// from zero.
			if (record_state == RECORD_PLAY_RESET) {
				view.startPlay();
				progress.setProgress(0);
				playTimeCount = 0;
			}
		}
	}

	public void buttonClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBack();
				break;
			case R.id.button: {
				switch (record_state) {
					case RECORD_START:
						// Back and finish are disabled while recording, so the clip cannot be left
						// or returned half written.
						record_state = RECORD_STOP;
						text.setText("点击停止录制");
						back.setEnabled(false);
						finish.setEnabled(false);
						button.setBackgroundResource(R.drawable.shooting_stop);
						view.record(new MovieRecorderView.OnRecordStateListener() {

							@Override
							public void onRecordStart() {

							}

							@Override
							public void onRecordFinish() {
								mHandler.sendEmptyMessage(SHOOTING_RECORD_FINISH);
							}
						});
						break;
					case RECORD_STOP:
						// Very short clips are not stopped at once; the finish is deferred one
						// second, and removing any pending message keeps repeated taps from
						// queuing several.
						if (view.getTimeCount() < 3) {
							mHandler.removeMessages(SHOOTING_RECORD_FINISH);
							mHandler.sendEmptyMessageDelayed(SHOOTING_RECORD_FINISH, 1000);
						} else {
							doRecordFinish();
						}
						break;
					case RECORD_PLAY:
						// 准备播放
						record_state = RECORD_PLAY_RESET;
						text.setText("点击停止播放");
						button.setBackgroundResource(R.drawable.shooting_stop);
						progress.setProgress(0);
						//此处判断总时长大于两帧才需要修正时间，否则无需修正
						progress.setMax(
								view.getTimeCount() > MovieRecorderView.PROGRESS_FRAM * 2 ? view.getTimeCount() - MovieRecorderView.PROGRESS_FRAM : view
										.getTimeCount());
						LogUtils.d("record total time" + view.getTimeCount());
						playTimeCount = 0;
						mTimer = new Timer();
						// Runs on the Timer thread at F ticks per second and reports the end
						// through mHandler rather than touching the recorder state directly.
						mTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								// A manual stop changes record_state, so the next tick ends the
								// timer via doPlayFinish.
								if (record_state != RECORD_PLAY_RESET) {
									mHandler.sendEmptyMessage(SHOOTING_PLAY_FINISH);
									return;
								}
								playTimeCount++;
								progress.setProgress(playTimeCount);
								if (playTimeCount >= view.getTimeCount()) {
									mHandler.sendEmptyMessage(SHOOTING_PLAY_FINISH);
								}
							}
						}, 0, 1000 / MovieRecorderView.PROGRESS_FRAM);
						view.startPlay();
						break;
					case RECORD_PLAY_RESET:
						// 停止播放
						doPlayFinish();
						break;
					default:
						break;
				}
				break;
			}

			case R.id.finish: {
				record_state = RECORD_START;
				button.setBackgroundResource(R.drawable.shooting_record);
				// The state is reset before leaving so the button shows the record icon if the
				// activity is shown again.
				String videoUrl = view.getmVecordFile().getPath();
				Intent data = new Intent();
				data.putExtra("videoUrl", videoUrl);
				// Scales the tick count by 50, e.g. 60 ticks are sent as 3000.
				data.putExtra("time", view.getTimeCount() * 50);
				setResult(FROM_SHOOTING, data);
				finish();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return false;
	}

	/**
	 * Back is ignored while recording (RECORD_STOP), so the recorder is always stopped through
	 * doRecordFinish first.
	 */
	public void onBack() {
		if (record_state == RECORD_START) {
			finish();
		} else if (record_state == RECORD_PLAY || record_state == RECORD_PLAY_RESET) {
			finish();
		}
	}

	/**
	 * Each release step has its own try so that one failure, such as a null bitmap, does not skip
	 * the rest.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mHomeKeyEventReceiver);
		} catch (Exception e) {
		}
		try {
			view.releasePlay();
		} catch (Exception e) {
		}
		try {
			view.stop();
		} catch (Exception e) {
		}
		try {
			if (mTimer != null) mTimer.cancel();
		} catch (Exception e) {
		}
		try {
			bitmap.recycle();
		} catch (Exception e) {
		}
	}

	public void saveBitmap(Bitmap bitmap, String videoPath) {
		// Drops the last four characters, the video extension, so clip.mp4 gets a thumbnail named
		// clip.png.
		String bitmapName = videoPath.substring(0, videoPath.length() - 4);
		File f = new File(bitmapName + ".png");
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		// Leaving while recording ends the clip here with the same steps as doRecordFinish,
		// keeping the thumbnail in the field so onDestroy can recycle it.
		if (record_state == RECORD_STOP) {
			record_state = RECORD_PLAY;
			text.setText("点击播放");
			back.setEnabled(true);
			finish.setEnabled(true);

			button.setBackgroundResource(R.drawable.shooting_play);
			view.stop();
			view.initPlay();
			bitmap = ThumbnailUtils.createVideoThumbnail(view.getmVecordFile().getPath(), 1);
			if (bitmap != null) {
				saveBitmap(bitmap, view.getmVecordFile().getPath());
			}
		}

		if (view != null && view.isPlaying()) view.onPause();

		super.onPause();
	}

	/**
	 * Holds the activity weakly; messages that arrive after it is collected are dropped.
	 */
	private static class ShootHandler extends WeakReferenceHandler<ShootingView> {

		public ShootHandler(ShootingView shootingView) {
			super(shootingView);
		}

		@Override
		public void handleMessage(Message msg) {
			ShootingView mView = get();
			if (mView == null) {
				return;
			}
			switch (msg.what) {
				case SHOOTING_RECORD_FINISH:
					mView.doRecordFinish();
					break;
				case SHOOTING_PLAY_FINISH:
					mView.doPlayFinish();
					break;
				default:
					break;
			}
		}

	}

	private void doRecordFinish() {
		// Guard against the several completion paths (callback, delayed message, home key, button)
		// running the stop sequence twice.
		if (record_state == RECORD_PLAY) {
			return;
		}
		record_state = RECORD_PLAY;
		text.setText("点击播放");
		back.setEnabled(true);
		finish.setEnabled(true);
		button.setBackgroundResource(R.drawable.shooting_play);
		// The recorder must be stopped before playback is prepared and before the thumbnail is
		// read from the finished file.
		view.stop();
		view.initPlay();
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(view.getmVecordFile().getPath(), 1);
		if (bitmap != null) {
			saveBitmap(bitmap, view.getmVecordFile().getPath());
		}
	}

	private void doPlayFinish() {
		// The timer can post several finish messages before it is cancelled; only the first one
		// acts.
		if (record_state == RECORD_PLAY) {
			return;
		}
		record_state = RECORD_PLAY;
		text.setText("点击播放");
		button.setBackgroundResource(R.drawable.shooting_play);
		try {
			if (mTimer != null) mTimer.cancel();
			view.stopPlay();
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		playTimeCount = 0;
	}

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					if (record_state == RECORD_STOP) {
						mHandler.sendEmptyMessage(SHOOTING_RECORD_FINISH);
					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表
				}
			}
		}
	};
}
