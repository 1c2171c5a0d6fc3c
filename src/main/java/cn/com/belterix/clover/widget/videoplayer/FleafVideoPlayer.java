package cn.com.belterix.clover.widget.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.SingleToast;

/**
 * Video player on the device's VideoView: play/pause button, a seek bar and the time. Only one
 * player plays at a time; releaseAllVideos stops it and keeps where it was, which
 * getCurrentSeconds still gives.
 */
public class FleafVideoPlayer extends FrameLayout {

	/** Turning the device this far (m/s² of gravity on one axis) turns the picture. */
	private static final float TURN_GRAVITY = 9f;

	private static FleafVideoPlayer current;

	protected VideoView videoView;
	protected TextView tvTitle;
	private ImageView btnStart;
	private SeekBar seekBar;
	private TextView tvTime;
	private int lastPosition;

	public FleafVideoPlayer(Context context) {
		this(context, null);
	}

	public FleafVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.widget_video_player, this);
		videoView = (VideoView) findViewById(R.id.widget_video_view);
		tvTitle = (TextView) findViewById(R.id.widget_video_title);
		btnStart = (ImageView) findViewById(R.id.widget_video_start);
		seekBar = (SeekBar) findViewById(R.id.widget_video_seekbar);
		tvTime = (TextView) findViewById(R.id.widget_video_time);
		btnStart.setImageResource(R.drawable.btn_play);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
					btnStart.setImageResource(R.drawable.btn_play);
				} else {
					if (current != null && current != FleafVideoPlayer.this) {
						current.lastPosition = current.videoView.getCurrentPosition();
						current.videoView.pause();
						current.btnStart.setImageResource(R.drawable.btn_play);
					}
					current = FleafVideoPlayer.this;
					videoView.start();
					btnStart.setImageResource(R.drawable.btn_pause);
					post(progressTask);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					videoView.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				seekBar.setMax(mp.getDuration());
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				btnStart.setImageResource(R.drawable.btn_play);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				btnStart.setImageResource(R.drawable.btn_play);
				SingleToast.show(getContext(), R.string.not_play, 0);
				return true;
			}
		});
	}

	/** Stops any other player and plays the address from its start. */
	protected void play(String url) {
		releaseAllVideos();
		current = this;
		lastPosition = 0;
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		btnStart.setImageResource(R.drawable.btn_pause);
		post(progressTask);
	}

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (current != FleafVideoPlayer.this || !videoView.isPlaying()) {
				return;
			}
			int position = videoView.getCurrentPosition();
			seekBar.setProgress(position);
			tvTime.setText(format(position) + "/" + format(seekBar.getMax()));
			postDelayed(this, 500);
		}
	};

	private static String format(int ms) {
		int s = ms / 1000;
		return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
	}

	/** Where the video is, in milliseconds (where it stopped once released). */
	public int getCurrentSeconds() {
		return current == this ? videoView.getCurrentPosition() : lastPosition;
	}

	public static void releaseAllVideos() {
		if (current != null) {
			current.lastPosition = current.videoView.getCurrentPosition();
			current.videoView.stopPlayback();
			current.btnStart.setImageResource(R.drawable.btn_play);
			current = null;
		}
	}

	/**
	 * Turns the page to landscape when the device is held sideways while a video plays, and
	 * back to portrait when it is held upright.
	 */
	public static class JCAutoFullscreenListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (current == null || !current.videoView.isPlaying() || !(current.getContext() instanceof Activity)) {
				return;
			}
			Activity activity = (Activity) current.getContext();
			float x = event.values[0], y = event.values[1];
			if (Math.abs(x) > TURN_GRAVITY) {
				activity.setRequestedOrientation(x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else if (y > TURN_GRAVITY) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
