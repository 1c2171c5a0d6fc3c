/*
 * Wraps a SurfaceView that first shows the camera preview, then records up to MAX_SECONDS of
 * MPEG-4 video into a new file under Constants.VIDEO_PATH, then plays that file back on the same
 * surface. The surface callbacks decide which owns the display: before any recording exists the
 * camera preview is opened, and afterwards an existing player is re-attached. record() opens the
 * camera, hands it to a MediaRecorder and starts a timer that counts progress steps. stop() tears
 * down the timer, then the recorder, then the camera. Playback runs through initPlay and
 * startPlay, and releasePlay frees the player.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import cn.com.belterix.clover.manager.utils.Constants;

/**
 * Camera preview that records a short video (at most MAX_SECONDS) with the device's camera and
 * MediaRecorder, then plays it back on the same surface with MediaPlayer. The time is counted in
 * frames of PROGRESS_FRAM per second and shown on the progress bar.
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

	/** Progress steps per second. */
	public static final int PROGRESS_FRAM = 20;
	/**
	 * With PROGRESS_FRAM at 20 the limit is 10 * 20 = 200 progress steps, the value used both by
	 * setMax and by the timer's finish check.
	 */
	private static final int MAX_SECONDS = 10;

	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private ProgressBar progressBar;
	private Timer timer;
	/**
	 * Steps counted by the timer since the last record() call, which resets it to 0.
	 */
	private int timeCount;
	/**
	 * Set by record() and not cleared in this class, so once it is set surfaceCreated re-attaches
	 * the player instead of opening the camera.
	 */
	private File vecordFile;

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceView surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
		progressBar.setMax(MAX_SECONDS * PROGRESS_FRAM);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (vecordFile == null) {
			openCamera();
		} else if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is freed whenever the surface goes away; surfaceCreated reopens it only while
		// no recording file exists.
		releaseCamera();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Portrait preview; the recorder applies the same 90 degrees as an orientation hint.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// On failure the partly opened camera is released and camera stays null, so record()
			// then skips setCamera.
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (RuntimeException e) {
				// the preview was not running
			}
			camera.release();
			camera = null;
		}
	}

	/**
	 * Starts recording into a new file; the listener hears when it starts and, if the time runs
	 * out first, when it finishes.
	 */
	public void record(final OnRecordStateListener listener) {
		openCamera();
		File dir = new File(Constants.VIDEO_PATH);
		dir.mkdirs();
		vecordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		recorder = new MediaRecorder();
		try {
			if (camera != null) {
				// MediaRecorder can only use the camera after it is unlocked; stop() locks it
				// again before releasing it.
				camera.unlock();
				recorder.setCamera(camera);
			}
			// MediaRecorder needs sources, then the output format, then encoders and sizes, before
			// prepare() and start(); a different order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncodingBitRate(1024 * 1024);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOrientationHint(90);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.setOutputFile(vecordFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// stop() frees the recorder and camera; no timer exists yet and the listener is not
			// called.
			stop();
			return;
		}
		timeCount = 0;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeCount++;
				if (progressBar != null) {
					progressBar.setProgress(timeCount);
				}
				// At 1000 / 20 = 50 ms per step, step 200 comes about 10 s after start; cancel()
				// ends only this task, and stopping the recorder is left to the caller.
				if (timeCount >= MAX_SECONDS * PROGRESS_FRAM) {
					cancel();
					listener.onRecordFinish();
				}
			}
		}, 0, 1000 / PROGRESS_FRAM);
		listener.onRecordStart();
	}

	/** Recorded time in progress steps (PROGRESS_FRAM a second). */
	public int getTimeCount() {
		return timeCount;
	}

	public File getmVecordFile() {
		return vecordFile;
	}

	/** Stops recording and frees the camera. */
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped before any frame was written
			}
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			// Re-locks the camera unlocked in record() before releaseCamera frees it.
			camera.lock();
		}
		releaseCamera();
	}

	public void initPlay() {
		releasePlay();
		player = new MediaPlayer();
		try {
			player.setDataSource(vecordFile.getAbsolutePath());
			player.setDisplay(holder);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			releasePlay();
		}
	}

	public void startPlay() {
		if (player == null) {
			initPlay();
		}
		if (player != null) {
			// Rewinding first makes each startPlay begin at the start of the recording, even after
			// a pause.
			player.seekTo(0);
			player.start();
		}
	}

	public void stopPlay() {
		if (player != null && player.isPlaying()) {
			player.pause();
			player.seekTo(0);
		}
	}

	public void releasePlay() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void onPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public interface OnRecordStateListener {
		void onRecordStart();

		void onRecordFinish();
	}
}
