/*
 * Polls a MediaRecorder's peak amplitude every 250 ms on a background thread, shows a matching
 * level picture in an ImageView and counts elapsed seconds. The constructor starts the polling
 * thread at once, and the loop runs while isRecording is true and the recorder is non-null. Each
 * poll stores a picture index in a shared field and posts a runnable that applies it on the thread
 * whose Looper the Handler was bound to at construction.
 */
package com.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ImageView;

import com.tools.PhoneUtils;

import java.io.IOException;

public class VoiceRecorder {
	private Handler handler = new Handler();
	public static final String TAG = "VoiceRecorder";
	private MediaRecorder mediaRecorder;
	private ImageView ivEffect;
	private int[] effectPicResIds;
	/**
	 * Seconds counted by the poll loop itself, not read from the recorder.
	 */
	private int recordDuration = 0;
	private RecordThread recordThread;
	private boolean isRecording = false;

	/**
	 * Polls seen in the current second, cycling 0 to 3.
	 */
	private int counter = 0;
	/**
	 * Written by the poll thread and read by the posted runnable.
	 */
	private int currentVoicePicIndex = 0;

	public VoiceRecorder(MediaRecorder mdiaRecorder, ImageView ivEffect,
			int[] effectPicResIds) {
		this.mediaRecorder = mdiaRecorder;
		this.ivEffect = ivEffect;
		this.effectPicResIds = effectPicResIds;
		this.recordThread = new RecordThread();
		isRecording = true;
		recordThread.start();
	}

	public void startRecording() throws IOException, RuntimeException {
		isRecording = true;

		PhoneUtils.startRecording(mediaRecorder);// 启动开关
	}

	public void stopRecording() throws IllegalStateException {
		isRecording = false;
		PhoneUtils.stopRecording(mediaRecorder);
	}

	public int getRecordDuration() {
		return recordDuration;
	}

	final class RecordThread extends Thread {
		@Override
		public void run() {
			while (isRecording && mediaRecorder != null) {
				// Four polls of 250 ms each make one second of recordDuration.
				if (counter < 3) {
					counter++;
				} else {
					counter = 0;
					recordDuration++;
				}

				int x = mediaRecorder.getMaxAmplitude();
				if (x != 0) {
					final int MAX_VU_SIZE = effectPicResIds.length;
					// Example: x = 6000 gives 10, then 20*log10(10) = 20 dB, so vuSize = 5; any x
					// below 1200 gives at most 1 and maps to level 0.
					int db = x / 600;
					if (db > 1) {
						db = (int) (20.0 * Math.log10(db));
					} else {
						db = 0;
					}
					int vuSize = db / 4;
					// Clamped so the index stays inside effectPicResIds.
					if (vuSize >= MAX_VU_SIZE) {
						vuSize = MAX_VU_SIZE - 1;
					}
					currentVoicePicIndex = vuSize;
					handler.post(recordEffectRunnable);
				}

				try {
					// 此处戴时间间隔的处理，以避免过于频繁改变ui
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Runnable recordEffectRunnable = new Runnable() {
		@Override
		public void run() {
			ivEffect.setImageResource(effectPicResIds[currentVoicePicIndex]);
		}
	};

}
