/*
 * Two states: a thread is either waiting to run or running.
 */
package cn.com.belterix.clover.model;

/**
 * State of a download thread.
 */
public enum ThreadStatus {
	PENDING, RUNNING
}
