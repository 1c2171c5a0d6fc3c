/*
 * Drives one MediaRecorder through start, pause, resume and stop. A null recorder means no
 * session, and the recording flag marks a running stretch. running() and stopped() are the only
 * places that move the clock and start or stop the main-thread level loop, so every state change
 * passes through them.
 */
package cn.com.belterix.clover.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.FileUtils;
import com.tools.PhoneUtils;

/**
 * Records a voice clip (AMR) into one file, with pause and resume, and shows the input level in an
 * ImageView while recording. The duration counts recorded time only, in whole seconds.
 */
public class FleafMediaRecorder {

	/** Level images, quietest first. */
	public static final int[] recorderEffectPicResources = {R.drawable.record_level_1, R.drawable.record_level_2,
			R.drawable.record_level_3, R.drawable.record_level_4, R.drawable.record_level_5};

	private static final long LEVEL_INTERVAL = 256;

	private final ImageView levelView;
	private final String path;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaRecorder recorder;
	private boolean recording;
	/** recorded time before the running stretch */
	private long recordedMillis;
	/**
	 * The elapsedRealtime at which the running stretch began; wall-clock changes do not affect it.
	 */
	private long startedAt;

	public FleafMediaRecorder(ImageView levelView, String path) {
		this.levelView = levelView;
		this.path = path;
	}

	/** Starts recording, or resumes a paused one. */
	public void start() throws Exception {
		if (recorder != null) {
			continueToPlay();
			return;
		}
		recorder = Constants.buildMediaRecorder(path);
		try {
			PhoneUtils.startRecording(recorder);
		} catch (Exception e) {
			// A recorder that failed to start is released and cleared, so the next start() builds
			// a fresh one; the exception is then passed on.
			recorder.release();
			recorder = null;
			throw e;
		}
		// Only a new recording resets the count; a resume keeps adding to it.
		recordedMillis = 0;
		running();
	}

	public void pause() {
		if (recording) {
			recorder.pause();
			stopped();
		}
	}

	/** Resumes a paused recording. */
	public void continueToPlay() {
		if (recorder != null && !recording) {
			recorder.resume();
			running();
		}
	}

	public void stop() {
		if (recording) {
			stopped();
		}
		// Cleared before stop(), which can throw, so the state is reset whatever happens and
		// release still runs in the finally block.
		MediaRecorder r = recorder;
		recorder = null;
		if (r != null) {
			try {
				r.stop();
			} finally {
				r.release();
			}
		}
	}

	/** Stops and throws the file away. */
	public void cancel() {
		try {
			stop();
		} finally {
			// Deletes the file even when stopping throws.
			FileUtils.deleteFile(path);
		}
	}

	/** Drops the recorder, keeping what was recorded. */
	public void resertMediaRecord() {
		if (recording) {
			stopped();
		}
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	public void onDestroy() {
		resertMediaRecord();
		handler.removeCallbacksAndMessages(null);
	}

	public int getRecordDuration() {
		// Example: 3.5 s recorded, a pause, then 2 s into a resumed stretch gives 3500 + 2000 =
		// 5500 ms, reported as 5. Whole seconds are cut, not rounded.
		long millis = recordedMillis + (recording ? SystemClock.elapsedRealtime() - startedAt : 0);
		return (int) (millis / 1000);
	}

	private void running() {
		recording = true;
		startedAt = SystemClock.elapsedRealtime();
		handler.post(showLevel);
	}

	private void stopped() {
		recording = false;
		recordedMillis += SystemClock.elapsedRealtime() - startedAt;
		handler.removeCallbacks(showLevel);
	}

	private final Runnable showLevel = new Runnable() {
		@Override
		public void run() {
			if (!recording || recorder == null) {
				return;
			}
			// Same scale as VoiceRecorder: 20*log10(amplitude/600), one image per 4 dB.
			int db = recorder.getMaxAmplitude() / 600;
			// The amplitude is divided by 600 before the log. Example: 6000 gives 10, then 20 dB,
			// then 20/4 = 5, capped to 4, the last image. 1200 gives 2, then 6 dB, then index 1.
			// Anything below 1200 shows the first image.
			db = db > 1 ? (int) (20 * Math.log10(db)) : 0;
			levelView.setImageResource(recorderEffectPicResources[Math.min(db / 4, recorderEffectPicResources.length - 1)]);
			// Reschedules itself only while recording; stopped() removes the pending post.
			handler.postDelayed(this, LEVEL_INTERVAL);
		}
	};
}
