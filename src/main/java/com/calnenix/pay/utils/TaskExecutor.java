/*
 * One shared pool of 10 threads; tasks beyond ten wait in the pool's queue instead of starting new
 * threads.
 */
package com.calnenix.pay.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 固定大小的线程池
 */
public class TaskExecutor {
    public static ThreadPoolExecutor executor;

    static {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(
                10);
    }

    public static void execute(Runnable mTask) {
        executor.execute(mTask);
    }
}
