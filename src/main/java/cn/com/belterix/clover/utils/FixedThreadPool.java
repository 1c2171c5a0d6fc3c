package cn.com.belterix.clover.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared fixed-size pool for background work.
 */
public class FixedThreadPool {
    private static final int POOL_SIZE = 5;

    private static ExecutorService sExecutor;

    public static synchronized ExecutorService getExecutorTask() {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        return sExecutor;
    }
}
