/*
 * Implementations choose how progress is shown; DefaultFeedListener uses a dialog.
 */
package cn.com.belterix.clover.album.task;

/**
 * Shows the user that a task is running: showProgress before it starts, close when it ends or
 * fails.
 */
public interface FeedListener {

	void showProgress();

	void close();
}
