/*
 * Base for background jobs built on AsyncTask. A subclass computes a Result in doInBackground.
 * onPreExecute shows progress through the FeedListener, and onPostExecute closes it and routes the
 * result to the TaskListener: non-null goes to onSucess, null to onFailed unless the status is
 * "-1". Subclasses report failure by publishing an exception; onProgressUpdate then cancels the
 * task and calls onFailed. As an Observer, the task cancels itself when it is running and receives
 * TaskManager.CANCEL_ALL.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseTask<Input, Result> extends
		AsyncTask<Input, Object, Result> implements Observer {

	/**
	 * asynExecute runs every subclass on this shared, unbounded cached pool instead of AsyncTask's
	 * default serial executor, so tasks run in parallel.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = Executors
			.newCachedThreadPool();

	public static final String RESULT_OK = "-1";

	protected Context mContext;
	private FeedListener feedListener;

	/**
	 * Set only from the second progress value in onProgressUpdate and otherwise left at 0. With 0,
	 * a null result is reported as a failure, because "0" is not "-1".
	 */
	private int status;

	public FeedListener getFeedListener() {
		return feedListener;
	}

	public void setFeedListener(FeedListener feedListener) {
		this.feedListener = feedListener;
	}

	private TaskListener<Result> taskListener;

	/**
	 * Starts true and nothing in this class changes it, so update acts on every CANCEL_ALL it
	 * receives.
	 */
	private boolean isCancelable = true;

	public TaskListener<Result> getTaskListener() {
		return taskListener;
	}

	public void setTaskListener(TaskListener<Result> taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * Takes the application-wide context from AppContext; it is later used for resource strings
	 * and is passed to the API calls.
	 */
	public BaseTask() {
		this.mContext = AppContext.getInstance();
	}

	@Deprecated
	public BaseTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		if (feedListener != null) {
			feedListener.showProgress();
		}
	}

	/**
	 * Example: result null and status 0 makes String.valueOf give "0", which does not equal
	 * RESULT_OK, so onFailed receives the empty-response message. With status -1, nothing is
	 * reported. Without a TaskListener, only the progress is closed.
	 */
	@Override
	protected void onPostExecute(Result result) {

		if (feedListener != null) {
			feedListener.close();
		}
		if (taskListener != null) {
			if (result != null) {
				if (taskListener != null) {
					taskListener.onSucess(result);
				}
			} else {
				if (taskListener != null) {
					if (!RESULT_OK.equals(String.valueOf(status))) {
						taskListener
								.onFailed(new AlbumConnectException(mContext
										.getString(R.string.warn_service_repose_isnull)));
					}
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Cancelling first means AsyncTask will not call onPostExecute after doInBackground
		// returns, so the listener is not called a second time. The flag true may also interrupt
		// the worker thread.
		this.cancel(true);
		if (feedListener != null)
			feedListener.close();
		if (taskListener != null) {
			if (values[0] instanceof AlbumConnectException) {
				AlbumConnectException excep = (AlbumConnectException) values[0];
				// An exception with no cause is wrapped in a new one that carries it as the cause,
				// so the listener always sees a cause set.
				if (excep.getCause() == null) {
					AlbumConnectException connecting_excep = new AlbumConnectException(
							excep.getMessage(), excep);
					taskListener.onFailed(connecting_excep);
				} else {
					taskListener.onFailed(excep);
				}
			} else {
				// A non-exception publish must be (result, Integer status). It is delivered at
				// once through onPostExecute on the UI thread. For example, publishProgress(null,
				// -1) sets status to -1, and the null result then triggers no failure.
				if (values.length > 1) {
					status = (Integer) values[1];
					onPostExecute((Result) values[0]);
				}
			}
		}
	}

	/**
	 * Acts only when data is the very same object as TaskManager.CANCEL_ALL (a reference
	 * comparison) and the task is currently RUNNING.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (isCancelable) {
			if (TaskManager.CANCEL_ALL == data
					&& this.getStatus() == Status.RUNNING) {
				this.cancel(true);
			}
		}
	}

	/**
	 * The one entry point that uses the shared pool; calling execute directly would bypass it.
	 */
	public final AsyncTask<Input, Object, Result> asynExecute(Input... params) {
		return this.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	protected abstract Result doInBackground(Input... params);

	public interface TaskListener<Result> {
		void onSucess(Result result);

		void onFailed(AlbumConnectException e);
	}

}
