/*
 * Hands out shared executors, a cached thread pool and a single-thread executor, each created on
 * first use and again whenever the previous one has been shut down.
 */
package com.quadara.elnolin.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorCreator {

    public static ExecutorService mExecutor;
    public static ExecutorService mSingleExecutor;

    public static ExecutorService getExecutor() {
        // Double-checked: the unlocked test skips locking in the usual case, and the test inside
        // the lock stops two threads that both saw null from each creating a pool.
        if (mExecutor == null
                || mExecutor.isShutdown()) {
            synchronized (ExecutorCreator.class) {
                if (mExecutor == null
                        || mExecutor.isShutdown()) {
                    mExecutor =
                            Executors.newCachedThreadPool();
                }
            }
        }
        return mExecutor;
    }

    public static ExecutorService createSingleExecutor(String name) {
        return Executors.newSingleThreadExecutor(
                  );
    }

    public static ExecutorService getSingleExecutor(String name) {
        if (mSingleExecutor == null
                || mSingleExecutor.isShutdown()) {
            synchronized (ExecutorService.class) {
                if (mSingleExecutor == null
                        || mSingleExecutor.isShutdown()) {
                    mSingleExecutor = createSingleExecutor(name);
                }
            }
        }
        return mSingleExecutor;
    }

}
