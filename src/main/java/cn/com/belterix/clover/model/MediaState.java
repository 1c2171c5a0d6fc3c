/*
 * The four play states of a clip. This enum defines no transitions between them.
 */
package cn.com.belterix.clover.model;

/**
 * Play state of a voice clip.
 */
public enum MediaState {
	READY, PREPARING, PLAYING, PAUSED
}
