/*
 * Static device helpers, each wrapping one Android API sequence: display height, EXIF rotation,
 * and the MediaPlayer and MediaRecorder steps in the order those classes require. Recording starts
 * with startRecording and ends with stopRecording, which also releases the recorder, so the
 * recorder cannot be used after that.
 */
package com.tools;

import android.app.Activity;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Device helpers: screen size, picture orientation, audio playing and recording.
 */
public class PhoneUtils {

	public static int getWindowHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * The rotation (0, 90, 180 or 270) the picture's EXIF data asks for.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Orientations other than the three plain rotations, such as flips, transposes or
			// undefined, give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file that cannot be read counts as needing no rotation.
			return 0;
		}
	}

	public static void playAudio(MediaPlayer mediaPlayer, String path) throws IOException {
		// reset puts the player back in the idle state, so a new source can be set even while it
		// is playing.
		mediaPlayer.reset();
		mediaPlayer.setDataSource(path);
		// prepare blocks until the source is ready to play.
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	/**
	 * Starts a recorder that has its source, format and output file set.
	 */
	public static void startRecording(MediaRecorder recorder) throws IOException {
		recorder.prepare();
		recorder.start();
	}

	public static void stopRecording(MediaRecorder recorder) {
		try {
			recorder.stop();
		} finally {
			// release runs even when stop throws, e.g. when stop is called too soon after start.
			recorder.release();
		}
	}
}
