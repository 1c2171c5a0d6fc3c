/*
 * Runs tasks on an injected executor or, when none was given, on the shared fixed thread pool.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.utils.FixedThreadPool;

import com.tools.ExceptionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ExecutorProxy {

	private final ExecutorService exec = FixedThreadPool.getExecutorTask();

	private ExecutorService executor;

	public ExecutorProxy(ExecutorService executor){
		if(executor!=null){
			this.executor = executor;
		}
	}

	public ExecutorProxy(){
		this(null);
	}

	public void execute(Runnable command) {
		try {
			if(executor!=null){
				executor.execute(command);
			}else{
				exec.execute(command);
			}
		} catch (Exception e) {
			// Errors from execute, such as a rejected task, are logged and swallowed; subit lets
			// them propagate.
			new ExceptionUtils().saveErrorLog(e);
		}
	}
	
	public Future<?> subit(Runnable command){
		if (executor != null) {
			return executor.submit(command);
		}else{
			return exec.submit(command);
		}
	}
	
	/**
	 * Returns only the injected executor, so it is null when the default pool is in use.
	 */
	public ExecutorService getExecutor(){
		return executor;
	}
}
