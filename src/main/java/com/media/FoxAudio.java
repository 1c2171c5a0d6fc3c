/*
 * Adds audio details to FoxMedia. Only the @Expose fields take part in Gson conversion when Gson
 * excludes fields without that annotation, so progress stays on the device.
 */
package com.media;

import com.google.gson.annotations.Expose;

/**
 * An audio resource: duration in milliseconds, play position, file length in bytes and size in KB.
 */
public class FoxAudio extends FoxMedia {

	private static final long serialVersionUID = 1L;

	@Expose
	private long duration;
	private int progress;
	@Expose
	private long length;
	/**
	 * The size in KB is a float, so fractions of a KB are kept.
	 */
	@Expose
	private float size;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getProgress() {
		return progress;
	}

	/** Seconds played so far. */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setSize(float size) {
		this.size = size;
	}
}
