/*
 * An eagerly created singleton java.util.Observable that asks observing tasks to stop by
 * broadcasting CANCEL_ALL.
 */
package cn.com.belterix.clover.album.task;

import java.util.Observable;

/**
 * 任务管理器
 * @see 注意单例限制
 *
 */
public class TaskManager extends Observable{
	
	private static TaskManager instance = new TaskManager();
	
	private TaskManager(){}
	
	public static TaskManager getInstance(){
		return instance;
	}
	
	/**
	 * 关闭所有异步任务
	 */
	public static final Integer CANCEL_ALL = 1;
	public void cancelAll(){
		// Observable skips notification unless setChanged was called first.
		setChanged();
		notifyObservers(CANCEL_ALL);
	}
}
